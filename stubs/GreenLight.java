// Stand-in for Aspect7's GreenLight web server, the program that AspectService keeps running.
// java stubs/GreenLight.java [port] [Part=seconds ...]
// On 127.0.0.1 at the port (6601, the launcher's default, if none is given) it answers
// ID=Ping with ok, ID=getPID with its process id, and ID=getWidget with query=CheckThreadResponse with
// each part's lag in seconds: 0, unless set by an argument such as TransportQueue=700.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public class GreenLight {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6601;
        Map<String, String> lag = new LinkedHashMap<>();
        for (String part : new String[]{"NotificationServer", "NotificationClient", "SocketQueue", "TaskScheduler", "TransportQueue"}) lag.put(part, "0");
        for (int i = 1; i < args.length; i++) lag.put(args[i].split("=")[0], args[i].split("=")[1]);
        String pid = Long.toString(ProcessHandle.current().pid());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
            String answer = "<html><body>GreenLight stand-in</body></html>";
            if (query.contains("ID=Ping")) answer = "ok";
            else if (query.contains("ID=getPID")) answer = pid;
            else if (query.contains("ID=getWidget") && query.contains("query=CheckThreadResponse")) {
                StringBuilder sb = new StringBuilder();
                lag.forEach((part, seconds) -> sb.append(part).append('=').append(seconds).append('|'));
                answer = sb.append("PID=").append(pid).toString();
            }
            System.out.println(exchange.getRequestURI() + " -> " + answer);
            byte[] body = answer.getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("GreenLight stand-in on 127.0.0.1:" + port + ", pid " + pid);
    }
}
