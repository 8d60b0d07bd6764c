package net.eldatra;

import static org.junit.Assert.*;

import org.junit.Test;

public class RecordListTest {

    private static RecordList table() {
        return new RecordList(new String[] { "A", "B", "C" }, new int[] { 300, 200, 100 });
    }

    private static String names(RecordList list) {
        String s = "";
        for (int i = 0; i < list.count; i++) {
            s += new String(list.nodeAt(i).data) + list.nodeAt(i).value + " ";
        }
        return s.trim();
    }

    @Test
    public void insertShiftingPutsTheEntryInItsPlaceAndDropsTheLast() {
        RecordList top = table();
        assertEquals(1, top.insertShifting("N", 400));
        assertEquals("N400 A300 B200", names(top));
        assertEquals(RecordList.TYPE_MIXED, top.nodeAt(0).type);
        assertEquals(RecordList.TYPE_ON, top.nodeAt(1).type);

        RecordList middle = table();
        assertEquals(2, middle.insertShifting("N", 250));
        assertEquals("A300 N250 B200", names(middle));

        RecordList end = table();
        assertEquals(3, end.insertShifting("N", 150));
        assertEquals("A300 B200 N150", names(end));

        RecordList below = table();
        assertEquals(4, below.insertShifting("N", 100));
        assertEquals("A300 B200 C100", names(below));
    }

    @Test
    public void bytesReadBackWhatWasWritten() {
        RecordList saved = table();
        saved.insertShifting("NEW ONE", 250);
        saved.nodeAt(0).type = RecordList.TYPE_OFF;
        RecordList loaded = table();
        assertTrue(loaded.fromBytes(saved.toBytes()));
        assertEquals("A300 NEW ONE250 B200", names(loaded));
        for (int i = 0; i < 3; i++) {
            assertEquals(saved.nodeAt(i).index, loaded.nodeAt(i).index);
            assertEquals(saved.nodeAt(i).type, loaded.nodeAt(i).type);
        }
        assertFalse(table().fromBytes(null));
    }
}
