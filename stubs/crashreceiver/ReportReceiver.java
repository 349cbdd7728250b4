// Stand-in for the crash report server (http://crash-reports.example, which cannot be had here):
// takes the events the app posts and prints each one. Run it, then point the app at it with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT; the report URL itself stays as it is.
package crashreceiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public final class ReportReceiver {

    /**
     * Listens on loopback at port (0 picks a free one) and hands the body of each POST to onEvent
     * on a daemon thread; close the returned socket to stop.
     */
    public static ServerSocket start(int port, Consumer<String> onEvent) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    receive(socket, onEvent);
                } catch (IOException e) {
                    if (!server.isClosed()) e.printStackTrace();
                }
            }
        }, "ReportReceiver");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    private static void receive(Socket socket, Consumer<String> onEvent) throws IOException {
        InputStream in = socket.getInputStream();
        String requestLine = readLine(in);
        int length = 0;
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
        }
        boolean post = requestLine.startsWith("POST ");
        if (post) onEvent.accept(new String(in.readNBytes(length), StandardCharsets.UTF_8));
        OutputStream out = socket.getOutputStream();
        out.write((post ? "HTTP/1.1 204 No Content" : "HTTP/1.1 405 Method Not Allowed").concat("\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** One header line without its CRLF; an empty string at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, System.out::println);
        System.out.println("Receiving crash reports on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
