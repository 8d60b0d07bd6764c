package net.eldatra;

import java.util.Vector;

public final class RequestQueue extends Thread {
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUSY = 2;

    public int state;

    private Thread worker = null;
    private static Vector callbacks = new Vector();
    private static Vector urls = new Vector();

    public RequestQueue() {
        state = STATE_IDLE;
        worker = new Thread(this);
        worker.start();
    }

    public final synchronized void enqueue(String url, RequestSender callback) {
        callbacks.addElement(callback);
        urls.addElement(url);
        state = STATE_BUSY;
        if (urls.size() == 1) {
            notify();
        }
    }

    public final synchronized void dequeue() {
        callbacks.removeElementAt(0);
        urls.removeElementAt(0);
        if (callbacks.size() != 0) {
            notify();
        } else {
            state = STATE_IDLE;
        }
    }

    public final void run() {
        while (worker == Thread.currentThread()) {
            try {
                synchronized (this) {
                    wait();
                    new HttpFetcher(this, (String) urls
                            .elementAt(0),
                            (RequestSender) callbacks.elementAt(0));
                }
            } catch (Exception e) {
            }
        }
    }
}
