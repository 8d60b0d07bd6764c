package net.eldatra;

import java.util.Vector;

public final class RequestQueue extends Thread {
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUSY = 2;

    public int state;

    private Thread worker = null;
    private Vector callbacks = new Vector();
    private Vector urls = new Vector();
    // Set while the first request is fetched, until it is dequeued.
    private boolean fetching = false;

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
        fetching = false;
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
                    while (fetching || urls.size() == 0) {
                        wait();
                    }
                    fetching = true;
                    new HttpFetcher(this, (String) urls
                            .elementAt(0),
                            (RequestSender) callbacks.elementAt(0));
                }
            } catch (Exception e) {
            }
        }
    }
}
