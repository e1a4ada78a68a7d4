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
    public void servesAFileOfItsFolderByTheNameInTheAddressAndNothingOutsideIt() throws Exception {
        File dir = tmp.newFolder("Movies");
        Files.write(new File(dir, "a+b.mp4").toPath(), "clip".getBytes());
        Files.write(tmp.newFile("secret.txt").toPath(), "secret".getBytes());
        CastServer.FileServer server = new CastServer.FileServer(0);
        server.setRootDirectory(dir);
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getListeningPort() + "/";
            HttpURLConnection file = (HttpURLConnection) new URL(base + URLEncoder.encode("a+b.mp4", "utf-8")).openConnection();
            assertEquals(200, file.getResponseCode());
            assertEquals("clip", new String(file.getInputStream().readAllBytes()));
            HttpURLConnection outside = (HttpURLConnection) new URL(base + "..%2Fsecret.txt").openConnection();
            assertEquals(404, outside.getResponseCode());
        } finally {
            server.stop();
        }
    }
}
