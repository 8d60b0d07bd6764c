package unnamed;

import static org.junit.Assert.*;

import java.util.function.Predicate;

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
        // paused in the intro, CONTINUE goes back to the intro
        phone.choose("play");
        assertTrue(Phone.waitFor(5000, () -> phone.phase() == 8));
        phone.press(Phone.SOFT1);
        assertTrue(Phone.waitFor(2000, () -> phone.phase() == 7));
        Thread.sleep(1500);
        phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(3000, () -> phone.phase() != 7));
        assertEquals(8, phone.phase());
        PlayScreen play = phone.intro();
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
        assertEquals(-1, ScreenManager.episode);
    }

    @Test
    public void b_trainingPlaysTheLastRowThenBackToTheMenu() throws Exception {
        phone.start("training");
        assertEquals(MainMenu.episodes.length - 1, ScreenManager.episode);
        runToTheTally();
        phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(3000, () -> phone.screen() instanceof MainMenu));
        Thread.sleep(500);
        assertTrue(phone.screen() instanceof MainMenu);
        assertEquals(-1, ScreenManager.episode);
    }

    @Test
    public void c_losingEveryTakeIsGameOverThenTheMenu() throws Exception {
        PlayScreen play = phone.start("play");
        Player guy = Phone.get(play, "player");
        assertEquals(3, guy.takes);
        // the cliff left of the start
        phone.down(Phone.LEFT);
        assertTrue(Phone.waitFor(40000, () -> phone.phase() == 5));
        phone.up(Phone.LEFT);
        assertEquals(-1, guy.takes);
        assertTrue(Phone.waitFor(5000, () -> Phone.<Boolean>get(play, "wipeDone")));
        phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(3000, () -> phone.screen() instanceof MainMenu));
        assertTrue(ScreenManager.takes < 0);
        assertEquals(-1, ScreenManager.episode);
    }

    @Test
    public void d_episodeFromIntroThroughFlagAndTruckToTheNextEpisode() throws Exception {
        PlayScreen play = phone.start("play");
        assertEquals(0, ScreenManager.episode);
        assertEquals(0, ScreenManager.score);
        Player guy = Phone.get(play, "player");
        runToTheTally();
        // camera man at the first take, flag, guts pair and two $ 250
        assertEquals(10000 + 5000 + 100 + 250 + 250, guy.score);
        long time = Phone.<Long>get(play, "timeLeft");
        int total = guy.score + guy.takes * 500 + guy.guts * 500 / 256 + (int) time;
        int takes = guy.takes;
        phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(3000, () -> phone.phase() == 8));
        assertEquals(1, ScreenManager.episode);
        assertEquals(total, ScreenManager.score);
        assertEquals(takes, ScreenManager.takes);
        assertEquals(takes, Phone.<Player>get(phone.screen(), "player").takes);
    }

    @Test
    public void e_lastEpisodePlayedToGameCompletedThenItsScoreInTheTable() throws Exception {
        // d_ left the game at the intro of the last campaign row
        assertEquals(MainMenu.episodes.length - 2, ScreenManager.episode);
        PlayScreen play = phone.intro();
        Player guy = Phone.get(play, "player");
        Sprite dog = first(play, "enemies", s -> s instanceof BadDog);
        // the helicopter over the pit, not the lift at the start
        Sprite ride = first(play, "helicopters", s -> s.worldX > FixedMath.toFixed(600));
        long end = System.currentTimeMillis() + 120000;
        while (phone.phase() != 2 && phone.phase() != 5 && System.currentTimeMillis() < end) {
            int x = FixedMath.toInt(guy.x);
            int feet = x + 15;
            int gap = FixedMath.toInt(dog.worldX) - (x + 22);
            boolean dogAhead = feet < 400 && gap > -57 && gap < 48;
            // standing on the ledge over the bounce tile (row 8)
            boolean onLedge = guy.y == FixedMath.toFixed(128 - 32) && feet > 740 && feet < 900;
            boolean atLedgeEnd = onLedge && feet >= 886;
            boolean jump;
            if (Phone.<Integer>get(guy, "mode") == 2) {
                // off the lift at once, off the helicopter over the far side of the pit
                jump = feet < 600 || feet >= 1232;
            } else if (dogAhead) {
                // over the dog as it comes, else wait for it to turn
                jump = guy.grounded && dog.frame < 3 && gap > 8;
            } else if (onLedge) {
                // onto the helicopter as it comes back to its left end
                int rideX = FixedMath.toInt(ride.worldX);
                jump = atLedgeEnd && ride.frame == 0 && rideX >= 1044 && rideX <= 1068;
            } else {
                // over the water
                jump = guy.grounded && feet >= 398 && feet < 416;
            }
            if (jump || !guy.grounded || !(dogAhead || atLedgeEnd)) {
                phone.down(Phone.RIGHT);
            } else {
                phone.up(Phone.RIGHT);
            }
            if (jump) {
                phone.press(Phone.FIRE);
            }
            Thread.sleep(5);
        }
        phone.up(Phone.RIGHT);
        // the truck drives off: the last campaign row's tally says GAME COMPLETED!
        assertTrue(Phone.waitFor(15000, () -> phone.phase() == 6));
        assertTrue(Phone.waitFor(5000, () -> Phone.<Boolean>get(play, "wipeDone")));
        phone.press(Phone.FIRE);
        phone.enterName("meg");
        MainMenu menu = (MainMenu) phone.screen();
        int place = 0;
        while (menu.table.nodeAt(place).value > ScreenManager.score) {
            place++;
        }
        assertEquals("MEG", new String(menu.table.nodeAt(place).data));
        assertEquals(ScreenManager.score, menu.table.nodeAt(place).value);
    }

    // The first sprite that matches in one of the episode's sprite lists.
    private static Sprite first(PlayScreen play, String list, Predicate<Sprite> match) throws Exception {
        Sprite s = Phone.get(Phone.get(play, list), "head");
        while (!match.test(s)) {
            s = s.next;
        }
        return s;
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
