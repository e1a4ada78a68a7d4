// Stand-in for the subtitle service that SubtitleDownloadDialog calls, which can't be reached here:
// a small XML-RPC server on this machine. It answers the calls the opensub4j client makes (LogIn,
// SearchSubtitles, DownloadSubtitles, LogOut) the way the real service's protocol does, from the
// subtitle files in one folder:
// - a subtitle is "<name>.srt" (any of srt, ssa, ass, sub, smi, txt), optionally tagged with its
//   ISO 639-2 language as "<name>.<lang>.srt"; an untagged file is listed for every language;
// - a search by name lists the subtitles whose file name holds every word of the query;
// - a search by hash lists the subtitles of a video "<name>.<ext>" lying in the same folder whose
//   OpenSubtitles hash and byte size match;
// - a download answers the file as base64 of its gzip, as the protocol carries it.
// Start: java -cp <app classes>:<xmlrpc-common, ws-commons-util, opensub4j jars> subtitleserver.SubtitleServer
//        <folder> [port], then point the app at http://<host>:<port>/xml-rpc through the preference
// SubtitleDownloadDialog.PREF_SERVER_URL. Tests start it on 127.0.0.1 with port 0 (any free port).
package subtitleserver;

import com.github.wtekiela.opensub4j.impl.OpenSubtitlesFileHashCalculator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ws.commons.serialize.XMLWriterImpl;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.parser.XmlRpcRequestParser;
import org.apache.xmlrpc.serializer.XmlRpcWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SubtitleServer {

    private static final List<String> FORMATS = Arrays.asList("srt", "ssa", "ass", "sub", "smi", "txt");

    private final File folder;
    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();
    private final XmlRpcHttpRequestConfigImpl config = new XmlRpcHttpRequestConfigImpl();
    private final TypeFactoryImpl typeFactory = new TypeFactoryImpl(null);

    public SubtitleServer(File folder, String host, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/xml-rpc", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the client, e.g. http://127.0.0.1:40123/xml-rpc. */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/xml-rpc";
    }

    public static void main(String[] args) throws IOException {
        SubtitleServer s = new SubtitleServer(new File(args[0]), "0.0.0.0", args.length > 1 ? Integer.parseInt(args[1]) : 8091);
        s.start();
        System.out.println("Subtitle server on " + s.getUrl() + " serving " + s.folder.getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            XmlRpcRequestParser parser = new XmlRpcRequestParser(config, typeFactory);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(parser);
            reader.parse(new InputSource(exchange.getRequestBody()));
            Object result = call(parser.getMethodName(), parser.getParams());
            body = write(result, null);
        } catch (Exception e) {
            try {
                body = write(null, e);
            } catch (Exception e2) {
                throw new IOException(e2);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] write(Object result, Exception fault) throws Exception {
        StringWriter sw = new StringWriter();
        XMLWriterImpl xw = new XMLWriterImpl();
        xw.setEncoding("UTF-8");
        xw.setDeclarating(true);
        xw.setWriter(sw);
        XmlRpcWriter writer = new XmlRpcWriter(config, xw, typeFactory);
        if (fault == null) {
            writer.write(config, result);
        } else {
            writer.write(config, 0, String.valueOf(fault.getMessage()));
        }
        return sw.toString().getBytes(StandardCharsets.UTF_8);
    }

    private Object call(String method, List params) throws IOException {
        Map<String, Object> response = new HashMap<>();
        if ("LogIn".equals(method)) {
            // LogIn ignores its parameters, so any user name, password and user agent get a token
            // here, unlike the real service, which checks them and answers an error status when
            // they are refused.
            String token = UUID.randomUUID().toString().replace("-", "").substring(0, 26);
            synchronized (tokens) {
                tokens.add(token);
            }
            response.put("token", token);
            return status(response, "200 OK");
        }
        boolean known;
        synchronized (tokens) {
            known = !params.isEmpty() && tokens.contains(String.valueOf(params.get(0)));
            if (known && "LogOut".equals(method)) tokens.remove(String.valueOf(params.get(0)));
        }
        if ("LogOut".equals(method)) {
            return status(response, "200 OK");
        }
        if (!known) {
            return status(response, "401 Unauthorized");
        }
        if ("SearchSubtitles".equals(method)) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Object q : (Object[]) params.get(1)) {
                found.addAll(search((Map) q));
            }
            response.put("data", found.isEmpty() ? Boolean.FALSE : found.toArray());
            return status(response, "200 OK");
        }
        if ("DownloadSubtitles".equals(method)) {
            List<Map<String, Object>> files = new ArrayList<>();
            for (Object id : (Object[]) params.get(1)) {
                File file = fileById(Integer.parseInt(String.valueOf(id)));
                if (file == null) continue;
                Map<String, Object> entry = new HashMap<>();
                entry.put("idsubtitlefile", String.valueOf(id));
                entry.put("data", gzipBase64(Files.readAllBytes(file.toPath())));
                files.add(entry);
            }
            response.put("data", files.isEmpty() ? Boolean.FALSE : files.toArray());
            return status(response, "200 OK");
        }
        return status(response, "405 Method not allowed");
    }

    private static Map<String, Object> status(Map<String, Object> response, String status) {
        response.put("status", status);
        // The seconds field is always 0.001 here, where the real service reports how long the call
        // took.
        response.put("seconds", 0.001);
        return response;
    }

    private List<Map<String, Object>> search(Map query) throws IOException {
        String languages = String.valueOf(query.getOrDefault("sublanguageid", "all"));
        String text = (String) query.get("query");
        String hash = (String) query.get("moviehash");
        String size = String.valueOf(query.get("moviebytesize"));
        Set<String> videoNames = new HashSet<>();
        if (hash != null) {
            OpenSubtitlesFileHashCalculator calculator = new OpenSubtitlesFileHashCalculator();
            for (File f : listFiles()) {
                if (!FORMATS.contains(extension(f.getName())) && String.valueOf(f.length()).equals(size)
                        && hash.equalsIgnoreCase(calculator.calculateHash(f))) {
                    videoNames.add(baseName(f.getName()));
                }
            }
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (File f : listFiles()) {
            String format = extension(f.getName());
            if (!FORMATS.contains(format)) continue;
            String name = baseName(f.getName());
            String lang = "";
            int dot = name.lastIndexOf('.');
            if (dot > 0 && name.length() - dot == 4) {
                lang = name.substring(dot + 1).toLowerCase(Locale.ROOT);
                name = name.substring(0, dot);
            }
            if (!lang.isEmpty() && !"all".equals(languages) && !Arrays.asList(languages.split(",")).contains(lang)) {
                continue;
            }
            boolean match = hash != null ? videoNames.contains(name) : text != null && containsWords(f.getName(), text);
            if (!match) continue;
            // The ID is the file name's hash code with the sign bit cleared, where the real
            // service answers database IDs; renaming a file here changes its ID, and
            // DownloadSubtitles finds the file again only by recomputing this value over the
            // folder.
            String id = String.valueOf(idOf(f));
            Map<String, Object> row = new HashMap<>();
            row.put("IDSubtitle", id);
            row.put("IDSubtitleFile", id);
            row.put("SubFileName", f.getName());
            row.put("SubFormat", format);
            row.put("SubLanguageID", lang.isEmpty() ? languages.split(",")[0] : lang);
            row.put("LanguageName", new Locale(lang.isEmpty() ? languages.split(",")[0] : lang).getDisplayLanguage(Locale.ENGLISH));
            // The download count is always "0" and the links below are empty strings, where the
            // real service fills in counts and download and page URLs.
            row.put("SubDownloadsCnt", "0");
            row.put("SubEncoding", "UTF-8");
            row.put("SubDownloadLink", "");
            row.put("ZipDownloadLink", "");
            row.put("SubtitlesLink", "");
            found.add(row);
        }
        return found;
    }

    private static boolean containsWords(String fileName, String query) {
        String name = fileName.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ");
        for (String word : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty() && !(" " + name + " ").contains(" " + word + " ")) return false;
        }
        return true;
    }

    private File fileById(int id) {
        for (File f : listFiles()) {
            if (FORMATS.contains(extension(f.getName())) && idOf(f) == id) return f;
        }
        return null;
    }

    private static int idOf(File f) {
        return f.getName().hashCode() & 0x7fffffff;
    }

    private List<File> listFiles() {
        File[] files = folder.listFiles(File::isFile);
        return files == null ? new ArrayList<>() : Arrays.asList(files);
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private static String gzipBase64(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(data);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
