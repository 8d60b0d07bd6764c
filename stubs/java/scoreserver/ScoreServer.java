// Stand-in for the game's score server (a game's server is not rebuilt): a plain HTTP server
// that keeps, in memory, the new scores it is sent and answers each request from them.
// It runs on the host, not on the phone; MicroEmulator reaches it as game-server.example
// through the JVM's proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
package scoreserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer implements HttpHandler {

    private static final String CHUNK = "splain&data=";
    private static final String LAST_CHUNK = "255";

    // The scores kept, best first: name and value.
    private final List<String[]> scores = new ArrayList<>();
    // Chunked requests being received, by the four-digit id handed to their first chunk.
    private final Map<String, StringBuilder> uploads = new HashMap<>();
    private int nextUpload = 1000;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ScoreServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        start(port);
        System.out.println("score server on 127.0.0.1:" + port);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            body = answer(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
        } catch (RuntimeException e) {
            status = 400;
            body = "bad request".getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(String query) {
        if (!query.startsWith(CHUNK)) {
            return result(query);
        }
        // a chunk: splain&data=CHUNK&seq=SEQUENCE followed by the upload id (0 on the first chunk)
        int seqAt = query.lastIndexOf("&seq=");
        String chunk = query.substring(CHUNK.length(), seqAt);
        String seq = query.substring(seqAt + 5);
        boolean first = seq.length() <= 4;
        String id = first ? String.valueOf(nextUpload++) : seq.substring(seq.length() - 4);
        String sequence = seq.substring(0, seq.length() - (first ? 1 : 4));
        if (first) {
            uploads.put(id, new StringBuilder());
        }
        StringBuilder data = uploads.get(id);
        if (data == null) {
            return "0,0,0";
        }
        data.append(chunk);
        if (!sequence.equals(LAST_CHUNK)) {
            return "1," + sequence + "," + id;
        }
        uploads.remove(id);
        return result(data.toString());
    }

    // The request: version, client id, tag, number, certificate, the entry count, each entry
    // as index, name, value and type (2: not sent before), then the size of the top list asked for.
    // The answer: each entry's rank, then the top list's names and scores.
    private String result(String encoded) {
        String[] fields;
        try {
            fields = URLDecoder.decode(encoded, "UTF-8").split(",", -1);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        int count = Integer.parseInt(fields[5]);
        int top = Integer.parseInt(fields[6 + count * 4]);
        for (int i = 0; i < count; i++) {
            if (fields[6 + i * 4 + 3].equals("2")) {
                keep(fields[6 + i * 4 + 1], Integer.parseInt(fields[6 + i * 4 + 2]));
            }
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            int value = Integer.parseInt(fields[6 + i * 4 + 2]);
            int rank = 1;
            while (rank <= scores.size() && Integer.parseInt(scores.get(rank - 1)[1]) > value) {
                rank++;
            }
            out.append(rank).append(',');
        }
        for (int i = 0; i < top; i++) {
            String[] entry = i < scores.size() ? scores.get(i) : new String[] { "", "0" };
            out.append(entry[0]).append(',').append(entry[1]).append(',');
        }
        out.setLength(Math.max(0, out.length() - 1));
        return out.toString();
    }

    private void keep(String name, int value) {
        int at = 0;
        while (at < scores.size() && Integer.parseInt(scores.get(at)[1]) >= value) {
            at++;
        }
        scores.add(at, new String[] { name, String.valueOf(value) });
    }
}
