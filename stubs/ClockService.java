// Stand-in for the clock service that AtomicClockBlock asks for the time (system property
// clockservice). Answers a GET of /clockservice/AtomicClock on localhost with one line: this
// machine's time in milliseconds since 1970, plus OFFSET_MS.
// Start: java stubs/ClockService.java PORT [OFFSET_MS]
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ClockService {

    public static void main(String[] args) throws Exception {
        long offset = args.length > 1 ? Long.parseLong(args[1]) : 0;
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/clockservice/AtomicClock", exchange -> {
            byte[] line = ((System.currentTimeMillis() + offset) + "\n").getBytes();
            exchange.sendResponseHeaders(200, line.length);
            exchange.getResponseBody().write(line);
            exchange.close();
        });
        server.start();
    }
}
