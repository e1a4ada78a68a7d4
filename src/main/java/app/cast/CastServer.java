package app.cast;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.webkit.MimeTypeMap;

import com.pelnotra.player.mp3player.white.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the files of the folders it is given over HTTP on port 8090, so that a Cast receiver can
 * stream a local video or song from this device's Wi-Fi address.
 */
public class CastServer {
    public static FileServer httpServer;
    public static String hostAddress;

    public void start(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi != null ? wifi.getConnectionInfo().getIpAddress() : 0;
        hostAddress = String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
        FileServer server = new FileServer(8090);
        try {
            server.start();
            httpServer = server;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The address of a local file on the app's one server, as VideoPlaybackHelper builds it for
     * videos: the server (created and started once) serves the file's folder too, and the address
     * ends with the file's encoded folder and name.
     */
    public static String urlOf(Context context, String path) throws IOException {
        CastServer server = MyApplication.instance.castServer;
        if (server == null) {
            server = new CastServer();
            MyApplication.instance.castServer = server;
        }
        if (httpServer == null) server.start(context);
        if (httpServer == null) throw new IOException("Cast server could not be started on port 8090");
        File file = new File(path).getAbsoluteFile();
        httpServer.addRootDirectory(file.getParentFile());
        return "http://" + hostAddress + ":8090/" + URLEncoder.encode(file.getParent(), "utf-8") + "/"
                + URLEncoder.encode(file.getName(), "utf-8");
    }

    public static class FileServer extends NanoHTTPD {
        private final Set<File> rootDirectories = Collections.synchronizedSet(new HashSet<File>());

        public FileServer(int port) {
            super(port);
        }

        public void addRootDirectory(File rootDirectory) {
            rootDirectories.add(rootDirectory);
        }

        @Override
        public Response serve(IHTTPSession session) {
            try {
                // The address ends with the file's folder and name, URL-encoded as the caller builds
                // them; NanoHTTPD has already decoded it.
                File file = new File(session.getUri().substring(1));
                if (!rootDirectories.contains(file.getParentFile()) || !file.isFile()) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
                }
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                return newFixedLengthResponse(Response.Status.OK, mime != null ? mime : "application/octet-stream",
                        new FileInputStream(file), file.length());
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
            }
        }
    }
}
