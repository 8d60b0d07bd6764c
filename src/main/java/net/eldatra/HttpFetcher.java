package net.eldatra;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher extends Thread {

    public static final byte ERROR_OPEN = 0;
    public static final byte ERROR_EMPTY = 1;
    public static final byte ERROR_READ = 2;
    public static final byte ERROR_CLOSE = 3;

    private Thread worker = null;
    private String url = null;

    private RequestSender listener = null;
    private RequestQueue queue = null;

    private InputStream stream = null;
    protected HttpConnection connection = null;

    public HttpFetcher(RequestQueue queue, String url,
                       RequestSender listener) {
        this.queue = queue;
        this.url = url;
        this.listener = listener;
        worker = new Thread(this);
        worker.start();
    }

    public final void run() {
        int charAsInt;
        String out = "";

        System.gc();

        try {
            connection = (HttpConnection) Connector.open(url);
            stream = connection.openInputStream();
        } catch (Exception ex) {
            listener.onFailure(ERROR_OPEN);
            queue.dequeue();
            return;
        }

        try {
            final InputStreamReader reader = new InputStreamReader(stream);

            for (charAsInt = reader.read(); charAsInt != -1;
                    charAsInt = reader.read()) {
                out += (char) charAsInt;
            }
            // Called with the server response.
            listener.onResponse(out);
            if (out.length() == 0) {
                listener.onFailure(ERROR_EMPTY);
            }
        } catch (Exception ex) {
            listener.onFailure(ERROR_READ);
        }

        try {
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (Exception ex) {
            listener.onFailure(ERROR_CLOSE);
        }

        System.gc();

        queue.dequeue();
    }

}
