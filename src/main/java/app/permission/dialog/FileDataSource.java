/*
 * Opens the given file read-only with RandomAccessFile and records its length once at
 * construction, exposing both as public fields.
 */
package app.permission.dialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import player.source.ReadableSource;

public class FileDataSource implements ReadableSource {
    public RandomAccessFile file;
    public long length;

    public FileDataSource(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
        this.length = this.file.length();
    }
}
