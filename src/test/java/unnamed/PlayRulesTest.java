package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The rules of play, frame by frame: the game loop is stopped and the test runs
// episode 1's PlayScreen itself on a stretch of floor it lays out (columns 30 to 37);
// then what the menu does when an episode ends.
public class PlayRulesTest {

    static Phone phone;
    static Graphics g;
    PlayScreen play;
    TileMap map;
    Player guy;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone();
        phone.menu();
        phone.canvas.stopLoop();
        Thread.sleep(200);
        g = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
    }

    @Before
    public void action() throws Exception {
        ScreenManager.episode = 0;
        ScreenManager.takes = 3;
        play = new PlayScreen(phone.canvas);
        for (int i = 0; i < 1000 && Phone.<Integer>get(play, "phase") != 1; i++) {
            step(0x20);
            step(0);
        }
        map = Phone.get(play, "map");
        guy = Phone.get(play, "player");
    }

    private void step(int keys) {
        phone.canvas.keysPressed = keys & ~phone.canvas.keysPrevious;
        phone.canvas.keysPrevious = keys;
        play.update();
        play.paint(g);
    }

    private void steps(int n) {
        for (int i = 0; i < n; i++) {
            step(0);
        }
    }

    // Puts the player's feet over the middle of column col, height px above the top of row 13.
    private void place(int col, int height) {
        guy.x = FixedMath.toFixed(col * 16 + 8 - 15);
        guy.y = FixedMath.toFixed(13 * 16 - 32 - height);
        guy.verticalSpeed = 0;
    }

    @Test
    public void landsOnSolidTilesOnly() {
        int[] solid = { 1, 38, 40, 41, 44 };
        int[] through = { 0, 27, 68, 72 };
        for (int i = 0; i < solid.length; i++) {
            map.tiles[13][30] = (byte) solid[i];
            place(30, 20);
            steps(40);
            assertEquals("tile " + solid[i], FixedMath.toFixed(13 * 16 - 32), guy.y);
            assertTrue(guy.grounded);
            map.tiles[13][30] = 1;
        }
        for (int i = 0; i < through.length; i++) {
            map.tiles[13][30] = (byte) through[i];
            place(30, 20);
            steps(40);
            assertTrue("tile " + through[i], guy.y > FixedMath.toFixed(13 * 16 - 32));
        }
    }

    @Test
    public void pickupsScoreAndGuts() throws Exception {
        place(30, 0);
        steps(5);
        int[] tiles = { 77, 76, 60, 78, 79 };
        int[] cash = { 250, 1000, 5000, 100, 100 };
        for (int i = 0; i < tiles.length; i++) {
            guy.guts = 100;
            int score = guy.score;
            map.tiles[12][30] = (byte) tiles[i];
            step(0);
            assertEquals("tile " + tiles[i], score + cash[i], guy.score);
            assertEquals("tile " + tiles[i], tiles[i] >= 78 ? 164 : 100, guy.guts);
            int left = tiles[i] == 79 ? 29 : 30;
            assertEquals(tiles[i] >= 78 ? 27 : 0, map.tiles[12][left]);
            if (tiles[i] >= 78) {
                assertEquals(28, map.tiles[12][left + 1]);
            }
            map.tiles[12][29] = map.tiles[12][30] = map.tiles[12][31] = 0;
        }
        // the flag opened the truck
        assertEquals(1, ((Door) Phone.get(play, "door")).state);
    }

    @Test
    public void gutsDrainOnHazardsAndHotFloorAndAllOnTheDeep() throws Exception {
        place(30, 0);
        steps(5);
        map.tiles[12][30] = 67;
        steps(10);
        assertEquals(246, guy.guts);
        map.tiles[12][30] = 0;
        map.tiles[13][30] = 44;
        steps(10);
        assertEquals(236, guy.guts);
        map.tiles[13][30] = 1;
        map.tiles[12][30] = 31;
        step(0);
        // out of guts: a take lost, the wipe and back at the start
        assertEquals(2, guy.takes);
        assertEquals(4, (int) Phone.<Integer>get(play, "phase"));
    }

    @Test
    public void crumblingFloorSpreadsToAHoleAndStopsAtItsWalls() {
        map.tiles[13][30] = 38;
        for (int col = 31; col <= 36; col++) {
            map.tiles[13][col] = 39;
        }
        map.tiles[13][37] = 40;
        map.tiles[13][32] = 0;
        place(35, 0);
        steps(40);
        byte[] row = map.tiles[13];
        assertArrayEquals(new byte[] { 38, 39, 0, 0, 0, 0, 39, 40 },
                new byte[] { row[30], row[31], row[32], row[33], row[34], row[35], row[36], row[37] });
    }

    @Test
    public void introTextWrapsAtSpacesAndBreaksAWordLongerThanALine() {
        assertArrayEquals(new String[] { "AB", "CDEFGHIJK", "LMNOP" },
                ScreenManager.font.wrapText("AB CDEFGHIJKLMNOP", 60));
    }

    // What the menu does when an episode hands back to it.
    private static MainMenu backFrom(int row, int takes, int score) {
        ScreenManager.episode = row;
        ScreenManager.takes = takes;
        ScreenManager.score = score;
        return new MainMenu(phone.canvas);
    }

    @Test
    public void menuGoesOnAfterEachKindOfEpisodeEnd() {
        int last = MainMenu.episodes.length - 2;
        // completed campaign row: the next one starts
        assertNull(backFrom(0, 2, 99999).nameBox);
        assertEquals(1, ScreenManager.episode);
        assertEquals(2, backFrom(0, 2, 99999).update());
        // game over, and the completed game: the name for a score that makes the table
        assertNotNull(backFrom(0, -1, 99999).nameBox);
        assertEquals(-1, ScreenManager.episode);
        assertNotNull(backFrom(last, 1, 99999).nameBox);
        assertNull(backFrom(last, 1, 10).nameBox);
        assertEquals(-1, ScreenManager.episode);
        // training and QUIT: the menu
        assertNull(backFrom(last + 1, 1, 99999).nameBox);
        assertEquals(-1, ScreenManager.episode);
        assertNull(backFrom(-1, 1, 99999).nameBox);
        assertEquals(1, backFrom(-1, 1, 99999).update());
    }
}
