/*
 * Saves and restores one byte array per record store name, as a single record wrapped in random
 * padding, a checksum and a one-byte key. save replaces the whole store; load returns the original
 * bytes, or null when the store is missing, empty or unreadable or fails the checksum.
 */
package unnamed;

import java.util.Random;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveStore {

    // Record layout: random padding, data, padding length, checksum, key.
    // Everything except the key is XORed with the key.
    public static final void save(String name, byte[] data) {
        Random random = new Random(System.currentTimeMillis());
        byte code = (byte)(random.nextInt() & 255);
        // 0 to 15 random padding bytes, so saving the same data gives differing records.
        byte padding = (byte)(random.nextInt() & 15);
        byte[] encrypted = new byte[data.length + padding + 1 + 1 + 1];

        for ( int i = 0; i < padding; i++ ) {
            encrypted[i] = (byte)(random.nextInt());
        }
        System.arraycopy(data, 0, encrypted, padding, data.length);
        encrypted[encrypted.length - 3] = padding;
        
        byte checksum = 0;
        for ( int i = 0; i < encrypted.length - 2; i++ ) {
            checksum += encrypted[i];
        }
        // Makes all bytes before the key sum to 0xAA modulo 256, which load checks.
        encrypted[encrypted.length - 2] = (byte)(0xAA - checksum);

        for ( int i = 0; i < encrypted.length; i++ ) {
            encrypted[i] ^= code;
        }
        encrypted[encrypted.length - 1] = code;
        
        try {
            // Deleting first leaves only the new record in the store; a missing store throws here
            // and is ignored, as is any write failure below.
            RecordStore.deleteRecordStore(name);
        } catch ( Exception e ) {}
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            rs.addRecord(encrypted, 0, encrypted.length);
            rs.closeRecordStore();
        } catch ( Exception e ) {}
    }

    public static final byte[] load(String name) {
        byte[] data = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            RecordEnumeration e = rs.enumerateRecords(null, null, false);

            if ( e.hasNextElement() ) {
                data = rs.getRecord(e.nextRecordId());
            }
            rs.closeRecordStore();
        } catch ( Exception e ) {
            return null;
        }

        if ( data != null ) {
            // XOR with the key also turns the key byte to zero, and the sum below leaves it out
            // anyway.
            byte code = data[data.length - 1];
            for ( int i = 0; i < data.length; ++i ) {
                data[i] ^= code;
            }

            byte checksum = 0;
            for ( int i = 0; i < data.length - 1; ++i ) {
                checksum += data[i];
            }
            if ( checksum != (byte)0xAA ) {
                return null;
            }

            // Example: 5 data bytes with 3 padding give an 11-byte record; 11-3-3 leaves 5 bytes,
            // copied from offset 3.
            byte[] buf = new byte[data.length - data[data.length - 3] - 1 - 1 - 1];
            System.arraycopy(data, data[data.length - 3], buf, 0, buf.length);
            return buf;
        }
        return null;
    }
}
