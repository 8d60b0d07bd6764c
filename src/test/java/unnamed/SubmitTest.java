package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import net.eldatra.RecordList;
import net.eldatra.RequestSender;
import net.eldatra.ResultListener;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import scoreserver.ScoreServer;

// Scores sent to the score server stand-in, which the phone reaches through the JVM's proxy settings.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SubmitTest {

    static ServerSocket server;
    static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        server = ScoreServer.start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", "target/score-server.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "score-server");
        phone = new Phone();
        phone.menu();
    }

    private static String entry(RecordList list, int i) {
        return list.nodeAt(i).index + " " + new String(list.nodeAt(i).data) + " " + list.nodeAt(i).value;
    }

    @Test
    public void a_ranksAndTopListComeBackAndASecondGameRanksAgainstTheFirst() throws Exception {
        MainMenu menu = (MainMenu) phone.screen();
        // as after a game
        submit(menu, "ZED", 25000);
        assertEquals("1 ZED 25000", entry(menu.table, 3));
        assertEquals(RecordList.TYPE_OFF, menu.table.nodeAt(3).type);
        assertEquals("1 ZED 25000", entry(menu.topList, 0));
        assertEquals(0, menu.topList.nodeAt(1).data.length);
        closeBoard(menu);
        // saved, marked as sent
        assertTrue(new String(SaveStore.load("scores")).contains(",ZED,25000,0,"));

        submit(menu, "AMY", 30000);
        assertEquals("1 AMY 30000", entry(menu.table, 3));
        assertEquals("2 ZED 25000", entry(menu.table, 4));
        assertEquals("2 ZED 25000", entry(menu.topList, 1));
        closeBoard(menu);
    }

    // Puts a score in the table as after a game, chooses SUBMIT SCORES and waits until the
    // server's top list comes back with it first.
    private static void submit(MainMenu menu, String name, int score) throws Exception {
        menu.table.insertShifting(name, score);
        phone.choose("submit");
        assertTrue(Phone.waitFor(5000, () -> menu.topList.nodeAt(0).value == score));
    }

    // Waits for the board that shows the server's answer, and closes it.
    private static void closeBoard(MainMenu menu) throws Exception {
        assertTrue(Phone.waitFor(3000, () -> Phone.get(menu, "board") != null));
        Thread.sleep(500);
        phone.press(Phone.FIRE);
    }

    @Test
    public void b_aLongRequestGoesInChunks() throws Exception {
        RecordList table = new RecordList(new String[] { "A" }, new int[] { 100, 50 });
        table.insertShifting("BOB", 27000);
        RecordList top = new RecordList(new String[] { "" }, new int[3]);
        String[] result = new String[1];
        // sent at once: the queue's worker may not be waiting yet
        RequestSender sender = new RequestSender(2, "GAME", 60);
        sender.send(null, table, top, new ResultListener() {
            public void onResult(String errorInfo) {
                result[0] = "result";
            }

            public void onError(int errorCode) {
                result[0] = "error " + errorCode;
            }
        });
        assertTrue(Phone.waitFor(5000, () -> result[0] != null));
        assertEquals("result", result[0]);
        assertEquals(255, sender.sequence);
        assertEquals("2 BOB 27000", entry(table, 0));
        assertEquals("4 A 100", entry(table, 1));
        assertEquals("1 AMY 30000", entry(top, 0));
        assertEquals("2 BOB 27000", entry(top, 1));
        assertEquals("3 ZED 25000", entry(top, 2));
    }

    @Test
    public void c_aNameWithReservedCharactersArrivesAsTyped() throws Exception {
        MainMenu menu = (MainMenu) phone.screen();
        submit(menu, "R&B+#1%", 35000);
        assertEquals("1 R&B+#1% 35000", entry(menu.topList, 0));
        closeBoard(menu);
    }

    @Test
    public void d_withNoServerTheMenuSaysTheScoresWereNotSent() throws Exception {
        server.close();
        MainMenu menu = (MainMenu) phone.screen();
        phone.choose("submit");
        assertTrue(Phone.waitFor(5000, () -> "SCORES NOT SENT".equals(menu.message)));
    }
}
