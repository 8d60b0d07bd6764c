package net.eldatra;

import javax.microedition.midlet.MIDlet;

public final class RequestSender {
    public static final byte MODE_PLAIN = 0;
    public static final byte MODE_DATA = 1;
    public static final String PROTOCOL_VERSION = "0.3";
    private static final String BASE_URL = "https://game-server.example/?";
    private static final String PLAIN_PREFIX = "plain&data=";
    private static final int MAX_BYTE = 255;

    private ResultListener listener;
    private RecordList requestList, extraList;
    private int clientId;
    private String clientTag = "";
    private boolean chunked;

    public static int tokenPos = 0;
    public static String responseText;

    private int maxLength;

    public int sequence;
    public int chunkIndex;
    public String chunkUrl;
    public String encodedData;
    public int offset;
    public int chunkSize;

    private RequestQueue queue;

    public RequestSender(int clientId, String clientTag, int maxLength) {
        this.clientId = clientId;
        this.clientTag = clientTag;
        this.maxLength = maxLength;

        queue = new RequestQueue();
    }

    public final void send(MIDlet midlet, RecordList requestList,
                           RecordList extraList, ResultListener listener) {
        String mobileNumber = "0", certificate = "0";
        String out = "";

        this.listener = listener;
        this.requestList = requestList;
        this.extraList = extraList;

        if (midlet != null) {
            mobileNumber = midlet.getAppProperty("MIDlet-MobileNumber");
            certificate = midlet.getAppProperty("MIDlet-Certificate");
            if (mobileNumber == null || certificate == null) {
                mobileNumber = (certificate = "0");
            }
        }

        out += PROTOCOL_VERSION + ','
                + clientId + ',' + clientTag + ',';
        out += mobileNumber + ','
                + certificate + ',';
        out += requestList.count
                + "," + new String(requestList.toBytes());
        out += extraList.count;

        String encodedData = "";
        for (int i = 0; i < out.length(); i++) {
            char c = out.charAt(i);
            switch (c) {
                case ' ':
                    encodedData += "%20";
                    break;
                case '"':
                    encodedData += "%22";
                    break;
                case ',':
                    encodedData += "%2C";
                    break;
                case '.':
                    encodedData += "%2E";
                    break;
                case '%':
                    encodedData += "%25";
                    break;
                case '&':
                    encodedData += "%26";
                    break;
                case '#':
                    encodedData += "%23";
                    break;
                case '+':
                    encodedData += "%2B";
                    break;
                default:
                    encodedData += c;
                    break;
            }
        }

        if (encodedData.length() < maxLength) {
            chunked = false;
            this.encodedData = "";
            offset = this.encodedData.length();
            queue.enqueue(BASE_URL + encodedData, this);
        } else {
            chunked = true;
            chunkUrl = BASE_URL + "s" + PLAIN_PREFIX;
            this.encodedData = encodedData;
            offset = 0;
            chunkSize = maxLength - chunkUrl.length();
            sequence = 0;
            chunkIndex = 0;
            sendChunk();
        }
    }

    private boolean isPercentAt(int index) {
        if (index < this.encodedData.length()) {
            return this.encodedData.charAt(index) == '%';
        }
        return false;
    }

    private void sendChunk() {
        int sentChunkSize = this.chunkSize;

        // Avoid cutting a %XX escape in half.
        if (isPercentAt(this.offset + this.chunkSize - 1)) {
            sentChunkSize--;
        }
        if (isPercentAt(this.offset + this.chunkSize - 2)) {
            sentChunkSize -= 2;
        }

        final String chunk = this.encodedData.substring(
                this.offset,
                this.offset + Math.min(this.encodedData.length() - this.offset,
                        sentChunkSize));
        this.offset += chunk.length();

        if (this.offset >= this.encodedData.length()) {
            this.sequence = 255;
        }

        queue.enqueue(this.chunkUrl + chunk + "&seq="
                + this.sequence + this.chunkIndex, this);
    }

    public static final int parseIntOrZero(String strValue) {
        try {
            return Integer.parseInt(strValue);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static final String nextToken() {
        try {
            String result = "";
            final int nextComma = responseText.indexOf(',', tokenPos);
            if (nextComma > 0) {
                result = responseText.substring(tokenPos, nextComma);
                tokenPos = nextComma + 1;
            } else {
                if (tokenPos >= responseText.length()) {
                    throw new Exception();
                }
                result = responseText.substring(tokenPos);
                tokenPos = responseText.length();
            }
            return result;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final void onResponse(String out) {
        try {
            tokenPos = 0;
            responseText = out;
            if (chunked && offset != encodedData.length()) {
                if (nextToken().charAt(0) == '0') {
                    listener.onError(0);
                } else if (parseIntOrZero(nextToken()) != sequence) {
                    listener.onError(0);
                } else {
                    sequence++;
                    chunkIndex = parseIntOrZero(nextToken());
                    sendChunk();
                }
                return;
            }

            for (int i = 0; i < requestList.count; i++) {
                final RecordList node = requestList.nodeAt(i);
                if (node != null) {
                    node.index = parseIntOrZero(nextToken());
                    if ((node.type == RecordList.TYPE_MIXED)) {
                        node.type = RecordList.TYPE_OFF;
                    }
                }
            }

            for (int i = 0; i < extraList.count; i++) {
                final RecordList node = extraList.nodeAt(i);
                if (node != null) {
                    node.index = i + 1;
                    node.data = nextToken().getBytes();
                    node.value = parseIntOrZero(nextToken());
                }
            }

            listener.onResult("");
        } catch (Exception ex) {
            listener.onError(1);
        }
    }

    public final void onFailure(int errorCode) {
        listener.onError(1);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
