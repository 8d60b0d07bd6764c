package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// The episodes played through the real game, each test from the main menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone();
    }

    @Test
    public void a_pauseContinuesWithTheClockKeptAndQuitsToTheMenu() throws Exception {
        PlayScreen play = phone.start("play");
        // the phone pauses the MIDlet, then starts it again
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        assertTrue(Phone.waitFor(2000, () -> phone.phase() == 7));
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        Thread.sleep(300);
        phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(3000, () -> phone.phase() == 1));

        phone.press(Phone.SOFT1);
        assertTrue(Phone.waitFor(2000, () -> phone.phase() == 7));
        long time = Phone.<Long>get(play, "timeLeft");
        Thread.sleep(1500);
        phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(3000, () -> phone.phase() == 1));
        assertTrue(time - Phone.<Long>get(play, "timeLeft") <= 3);

        phone.press(Phone.SOFT1);
        assertTrue(Phone.waitFor(2000, () -> phone.phase() == 7));
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(3000, () -> phone.screen() instanceof MainMenu));
        assertEquals(-1, ScreenManager.selectedScreen);
    }

    @Test
    public void b_trainingPlaysTheLastRowThenBackToTheMenu() throws Exception {
        phone.start("training");
        assertEquals(MainMenu.episodes.length - 1, ScreenManager.selectedScreen);
        runToTheTally();
        phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(3000, () -> phone.screen() instanceof MainMenu));
        Thread.sleep(500);
        assertTrue(phone.screen() instanceof MainMenu);
        assertEquals(-1, ScreenManager.selectedScreen);
    }

    @Test
    public void c_losingEveryTakeIsGameOverThenTheMenu() throws Exception {
        PlayScreen play = phone.start("play");
        Helicopter2 guy = Phone.get(play, "helicopter");
        assertEquals(3, guy.keys);
        // the cliff left of the start
        phone.down(Phone.LEFT);
        assertTrue(Phone.waitFor(40000, () -> phone.phase() == 5));
        phone.up(Phone.LEFT);
        assertEquals(-1, guy.keys);
        assertTrue(Phone.waitFor(5000, () -> Phone.<Boolean>get(play, "wipeDone")));
        phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(3000, () -> phone.screen() instanceof MainMenu));
        assertTrue(ScreenManager.time < 0);
        assertEquals(-1, ScreenManager.selectedScreen);
    }

    @Test
    public void d_episodeFromIntroThroughFlagAndTruckToTheNextEpisode() throws Exception {
        PlayScreen play = phone.start("play");
        assertEquals(0, ScreenManager.selectedScreen);
        assertEquals(0, ScreenManager.score);
        Helicopter2 guy = Phone.get(play, "helicopter");
        runToTheTally();
        // camera man at the first take, flag, guts pair and two $ 250
        assertEquals(10000 + 5000 + 100 + 250 + 250, guy.score);
        long time = Phone.<Long>get(play, "timeLeft");
        int total = guy.score + guy.keys * 500 + guy.fuel * 500 / 256 + (int) time;
        int takes = guy.keys;
        phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(3000, () -> phone.phase() == 8));
        assertEquals(1, ScreenManager.selectedScreen);
        assertEquals(total, ScreenManager.score);
        assertEquals(takes, ScreenManager.time);
        assertEquals(takes, Phone.<Helicopter2>get(phone.screen(), "helicopter").keys);
    }

    // Runs right through the camera man and the flag into the truck, and waits for the tally.
    private void runToTheTally() throws Exception {
        PlayScreen play = (PlayScreen) phone.screen();
        phone.down(Phone.RIGHT);
        assertTrue(Phone.waitFor(20000, () -> phone.phase() == 2));
        phone.up(Phone.RIGHT);
        assertTrue(Phone.waitFor(15000, () -> phone.phase() == 6));
        assertTrue(Phone.waitFor(5000, () -> Phone.<Boolean>get(play, "wipeDone")));
    }
}
