package net.eldatra;

public final class RecordList {

    public static final byte TYPE_OFF = 0;
    public static final byte TYPE_ON = 1;
    public static final byte TYPE_MIXED = 2;
    private static final char[] FLAG_CHARS = { '0', '1', '2' };

    public int index;
    public byte[] data;
    public int value;
    public byte type = TYPE_ON;

    private RecordList cursor = null;
    private RecordList next = null;
    public int count = 0;

    public RecordList() {
        cursor = this;
    }

    public RecordList(String[] data, int[] value) {
        cursor = this;
        for (int i = 0; i < value.length; i++) {
            if (this.count != 0) {
                cursor.next = new RecordList();
                cursor = cursor.next;
            }
            this.count += 1;
            cursor.index = this.count;
            cursor.data = (i < data.length ? data[i] : data[data.length - 1]).getBytes();
            cursor.value = value[i];
        }
    }

    public final int insertShifting(String data, int value) {
        byte type = TYPE_MIXED;
        int iter = 1;
        for (RecordList cursor = this; cursor != null; cursor = cursor.next) {
            if (cursor.value < value) {
                int shiftedIndex = cursor.index;
                // Write the new entry here and push every following entry one place down.
                for (; cursor != null; cursor = cursor.next) {
                    final int newIndex = cursor.index + 1;
                    final byte[] oldData = cursor.data;
                    final int oldValue = cursor.value;
                    final byte oldType = cursor.type;
                    cursor.index = shiftedIndex;
                    cursor.data = data.getBytes();
                    cursor.value = value;
                    cursor.type = type;
                    shiftedIndex = newIndex;
                    data = new String(oldData);
                    value = oldValue;
                    type = oldType;
                }
                return iter;
            }
            iter += 1;
        }
        return iter;
    }

    public final RecordList nodeAt(final int index) {
        RecordList nodeAt = this;
        for (int i = index; i > 0; i -= 1) {
            nodeAt = nodeAt.next;
            if (nodeAt == null) {
                return null;
            }
        }
        return nodeAt;
    }

    public final byte[] toBytes() {
        String str = "";
        for (RecordList cursor = this; cursor != null; cursor = cursor.next) {
            str += cursor.index
                    + "," + new String(cursor.data) + ',' + cursor.value + ','
                    + FLAG_CHARS[cursor.type] + ',';
        }
        return str.getBytes();
    }

    public final boolean fromBytes(final byte[] data) {
        if (data == null) {
            return false;
        }

        RequestSender.tokenPos = 0;
        RequestSender.responseText = new String(data);
        try {
            for (int i = 0; i < count; i += 1) {
                final RecordList node = this.nodeAt(i);
                if (node != null) {
                    node.index = RequestSender.parseIntOrZero(RequestSender
                            .nextToken());
                    node.data = RequestSender.nextToken().getBytes();
                    node.value = RequestSender.parseIntOrZero(RequestSender
                            .nextToken());
                    final String token = RequestSender.nextToken();
                    if (token.charAt(0) == FLAG_CHARS[0]) {
                        node.type = TYPE_OFF;
                    } else if (token.charAt(0) == FLAG_CHARS[1]) {
                        node.type = TYPE_ON;
                    } else {
                        node.type = TYPE_MIXED;
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

}
