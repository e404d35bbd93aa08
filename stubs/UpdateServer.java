// Stand-in for the vendor's update server, which the programs reach as http://www.vendor.example,
// http://www.updates.example (pointed at 127.0.0.1 by the JVM hosts file stubs/hosts) and, once
// serverip.txt has been read, at the address that it gives.
// java stubs/UpdateServer.java FOLDER [port]   (port 80 if none is given: the code's URLs carry none)
// A request's path names a file or a folder under FOLDER. A file is sent as it is (serverip.txt). A
// folder is sent as a zip of what it holds: a folder in it named *.jar or *.zip becomes a zip of its
// own (Aspect7.jar/packages/aspect/core/main.asp gives a jar holding that entry), any other folder a
// path. A folder whose name ends in .html (a file set, /Aspect7/packages/NAME.html) is sent in the
// %%%% encoding that utils.tokenize(..., false) decodes. Anything else answers 404.
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {
    public static void main(String[] args) throws Exception {
        File root = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File f = new File(root, exchange.getRequestURI().getPath());
            byte[] body = null;
            if (f.isFile()) body = Files.readAllBytes(f.toPath());
            else if (f.isDirectory()) body = f.getName().endsWith(".html") ? encode(zip(f)) : zip(f);
            System.out.println(exchange.getRequestURI() + " -> " + (body == null ? "404" : body.length + " bytes"));
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Update server stand-in on 127.0.0.1:" + port + " serving " + root.getAbsolutePath());
    }

    static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            add(zip, folder, "");
        }
        return out.toByteArray();
    }

    static void add(ZipOutputStream zip, File folder, String prefix) throws IOException {
        for (File f : folder.listFiles()) {
            if (f.isDirectory() && prefix.isEmpty() && f.getName().matches(".*[.](jar|zip)")) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(zip(f));
            } else if (f.isDirectory()) {
                add(zip, f, prefix + f.getName() + "/");
                continue;
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
            zip.closeEntry();
        }
    }

    // Letters and digits stay; any other byte becomes %XX, a byte of 0x80 and over %FFXX.
    static byte[] encode(byte[] data) {
        StringBuilder sb = new StringBuilder("%%%%");
        for (byte b : data) {
            if (Character.isLetterOrDigit(b) && b > 0) sb.append((char) b);
            else sb.append('%').append(b < 0 ? "FF" : "").append(String.format("%02X", b & 0xFF));
        }
        return sb.toString().getBytes();
    }
}
