package unnamed;

import static org.junit.Assert.*;

import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class HighScoreTest {

    @BeforeClass
    public static void home() throws Exception {
        // the phone keeps its record stores under user.home: a fresh one for these tests
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
    }

    @Test
    public void scoreAfterGameOverGoesInTheTableAndSurvivesARestart() throws Exception {
        Phone phone = new Phone("--rms", "file");
        phone.start("play");
        // as if the earlier episodes had paid 25000
        ScreenManager.score = 25000;
        phone.down(Phone.LEFT);
        assertTrue(Phone.waitFor(40000, () -> phone.phase() == 5));
        phone.up(Phone.LEFT);
        Thread.sleep(2500);
        phone.press(Phone.FIRE);
        phone.enterName("zed");
        phone.choose("exit");
        assertTrue(Phone.waitFor(3000, () -> MIDletBridge.getCurrentMIDlet() != phone.midlet));

        Phone again = new Phone("--rms", "file");
        again.choose("scores");
        MainMenu shown = (MainMenu) again.screen();
        assertEquals("ZED", new String(shown.table.nodeAt(3).data));
        assertEquals(25000, shown.table.nodeAt(3).value);
        assertEquals(20000, shown.table.nodeAt(4).value);
    }

    @Test
    public void aSavedRecordWithABrokenChecksumLoadsAsNothing() throws Exception {
        new Phone().menu();
        SaveStore.save("broken", new byte[] { 1, 2, 3 });
        assertArrayEquals(new byte[] { 1, 2, 3 }, SaveStore.load("broken"));
        RecordStore rs = RecordStore.openRecordStore("broken", false);
        byte[] record = rs.getRecord(1);
        record[0] ^= 0x11;
        rs.setRecord(1, record, 0, record.length);
        rs.closeRecordStore();
        assertNull(SaveStore.load("broken"));
    }
}
