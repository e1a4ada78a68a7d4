/*
 * Starts CastServer.FileServer on a free port with two registered folders and fetches files over
 * HTTP. A file must be reachable by its encoded folder path plus its name. Neither a ../ step nor
 * an unregistered parent folder may reach a file outside those folders.
 */
package app.cast;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CastServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void servesAFileOfEachFolderItIsGivenByTheFolderAndNameInTheAddressAndNothingOutsideThem() throws Exception {
        File movies = tmp.newFolder("Movies"), clips = tmp.newFolder("Clips");
        Files.write(new File(movies, "a+b.mp4").toPath(), "clip".getBytes());
        Files.write(new File(clips, "c.mp4").toPath(), "other".getBytes());
        Files.write(tmp.newFile("secret.txt").toPath(), "secret".getBytes());
        // Port 0 lets the system pick a free port, which is read back with getListeningPort().
        CastServer.FileServer server = new CastServer.FileServer(0);
        server.addRootDirectory(movies);
        server.addRootDirectory(clips);
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getListeningPort() + "/";
            // The name is encoded too, so its + travels as %2B and is not read as a space.
            HttpURLConnection file = (HttpURLConnection) new URL(base + URLEncoder.encode(movies.getPath(), "utf-8") + "/"
                    + URLEncoder.encode("a+b.mp4", "utf-8")).openConnection();
            assertEquals(200, file.getResponseCode());
            assertEquals("clip", new String(file.getInputStream().readAllBytes()));
            HttpURLConnection other = (HttpURLConnection) new URL(base + URLEncoder.encode(clips.getPath(), "utf-8") + "/c.mp4").openConnection();
            assertEquals("other", new String(other.getInputStream().readAllBytes()));
            HttpURLConnection outside = (HttpURLConnection) new URL(base + URLEncoder.encode(movies.getPath(), "utf-8")
                    + "/..%2Fsecret.txt").openConnection();
            assertEquals(404, outside.getResponseCode());
            HttpURLConnection parent = (HttpURLConnection) new URL(base + URLEncoder.encode(tmp.getRoot().getPath(), "utf-8")
                    + "/secret.txt").openConnection();
            assertEquals(404, parent.getResponseCode());
        } finally {
            // Stopped in finally so a failed assertion still frees the port.
            server.stop();
        }
    }
}
