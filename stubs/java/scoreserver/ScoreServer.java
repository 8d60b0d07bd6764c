// Stand-in for the game's score server (a game's server is not rebuilt): a plain HTTPS server
// that keeps, in memory, the new scores it is sent and answers each request from them.
// It runs on the host, not on the phone; MicroEmulator reaches it as game-server.example
// through the JVM's proxy settings (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT): the stand-in
// takes the proxy's CONNECT itself, then the TLS connection on it. Its key and certificate for
// game-server.example are made once by the JDK's keytool in target/score-server.p12, which the phone
// is told to trust (-Djavax.net.ssl.trustStore=target/score-server.p12).
package scoreserver;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ScoreServer {

    private static final String CHUNK = "splain&data=";
    private static final String LAST_CHUNK = "255";
    private static final String KEYS = "target/score-server.p12";
    // The stand-in's own key store, made here for it alone.
    private static final char[] KEYS_PASSWORD = "score-server".toCharArray();

    // The scores kept, best first: name and value.
    private final List<String[]> scores = new ArrayList<>();
    // Chunked requests being received, by the four-digit id handed to their first chunk.
    private final Map<String, StringBuilder> uploads = new HashMap<>();
    private int nextUpload = 1000;

    public static ServerSocket start(int port) throws IOException, GeneralSecurityException, InterruptedException {
        SSLContext tls = tls();
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        ScoreServer scores = new ScoreServer();
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket connection = server.accept()) {
                    connection.setSoTimeout(10000);
                    scores.serve(tls, connection);
                } catch (IOException e) {
                    // that request is lost; the next one is served
                }
            }
        }).start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        start(port);
        System.out.println("score server on 127.0.0.1:" + port);
    }

    // The key and certificate for game-server.example, made by keytool the first time.
    private static SSLContext tls() throws IOException, GeneralSecurityException, InterruptedException {
        if (!new File(KEYS).exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "game-server", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=game-server.example",
                    "-ext", "SAN=dns:game-server.example", "-storetype", "PKCS12", "-keystore", KEYS,
                    "-storepass", new String(KEYS_PASSWORD)).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + KEYS);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYS)) {
            keys.load(in, KEYS_PASSWORD);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, KEYS_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        return tls;
    }

    // The proxy's CONNECT is answered, then the request is read over TLS and answered; one at a time.
    private void serve(SSLContext tls, Socket connection) throws IOException {
        head(connection.getInputStream());
        connection.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
        Socket secure = tls.getSocketFactory().createSocket(connection, null, true);
        String request = head(secure.getInputStream());
        byte[] body;
        String status = "200 OK";
        try {
            body = answer(URI.create(request.split(" ")[1]).getRawQuery()).getBytes("UTF-8");
        } catch (RuntimeException e) {
            status = "400 Bad Request";
            body = "bad request".getBytes("UTF-8");
        }
        OutputStream out = secure.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                .getBytes("US-ASCII"));
        out.write(body);
        out.flush();
        secure.close();
    }

    // A request line and its headers, read to the blank line and no further.
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) {
                throw new EOFException();
            }
            head.append((char) c);
        }
        return head.toString();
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
