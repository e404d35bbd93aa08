package net.TorraRen;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Test helpers of both programs' tests: loopback servers, zips, and the files that the code's
// c:\aspect7\... paths make in the working directory, /.
public class Loopback {

    // A server on 127.0.0.1 that answers "path?query" with answer's bytes, or 404 where it gives null
    public static HttpServer serve(Function<String, byte[]> answer) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.apply(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // A zip of entries given as name, then content (String or byte[])
    public static byte[] zip(Object... namesAndContents) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) namesAndContents[i]));
                Object content = namesAndContents[i + 1];
                zip.write(content instanceof String ? ((String) content).getBytes() : (byte[]) content);
            }
        }
        return out.toByteArray();
    }

    // A file set as the update server sends it: a zip in the %%%% encoding
    public static byte[] fileSet(Object... namesAndContents) throws Exception {
        return utils.tokenize(utils.byteToString(zip(namesAndContents)), true).getBytes();
    }

    // GreenLight's preferences.txt, whose 7th field is its port
    public static void greenLightPort(String filename, HttpServer server) {
        write(filename, "a,b,c,d,e,f," + server.getAddress().getPort());
    }

    public static void write(String filename, String text) {
        utils.writeFile(filename, utils.stringToByte(text));
    }

    public static String read(String filename) {
        return utils.byteToString(utils.getFile(filename));
    }

    // The file's text once it holds text, or what it holds after the seconds have passed
    public static String waitFor(String filename, String text, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && !read(filename).contains(text); i++) Thread.sleep(100);
        return read(filename);
    }

    public static String serviceLog() {
        return "c:\\aspect7\\bin\\service\\Servicelog_" + utils.formatDate(new java.util.Date(), "MM-dd-yyyy") + ".txt";
    }

    // Removes what the c:\... paths made in /
    public static void removeWindowsFiles() {
        for (File f : new File("/").listFiles()) {
            if (f.getName().startsWith("c:")) remove(f);
        }
    }

    static void remove(File f) {
        if (f.isDirectory()) for (File child : f.listFiles()) remove(child);
        f.delete();
    }
}
