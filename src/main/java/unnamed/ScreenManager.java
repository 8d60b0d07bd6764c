package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenManager implements Screen {
    private Screen screen;
    private int screenId;

    public static GameCanvas game;

    public static BitmapFont font;

    public static int episode = -1;
    public static int score;
    public static int takes;

    public static boolean soundOn = true;
    public static boolean paused = false;
    public static boolean started = false;
    public static boolean dirty = false;

    public ScreenManager(GameCanvas gc) {
        game = gc;

        font = new BitmapFont("/FF_fnt_Tahoma.png", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789$:.!-\u0001\u0002", new int[] {
                0, 6, 6, 6, 12, 6, 18, 6, 24, 6, 30, 6, 36, 6, 42, 6, 48, 6, 54, 6, 60, 6, 66, 6, 72, 6, 78, 6,
                84, 6, 90, 6, 96, 6, 102, 6, 108, 6, 114, 6, 120, 6, 126, 6, 132, 6, 138, 6, 144, 6, 150, 6,
                156, 6, 162, 6, 168, 6, 174, 6, 180, 6, 186, 6, 192, 6, 198, 6, 204, 6, 210, 6, 216, 6,
                222, 2, 224, 2, 226, 2, 228, 5, 233, 10, 243, 10 }, 4, 1);

        switchScreen(0);
    }

    // Ids are the values returned by Screen.update().
    private void switchScreen(int id) {
        screen = null;
        System.gc();

        switch (id) {
            case 0:
                screen = new SplashScreen();
                break;
            case 1:
                screen = new MainMenu(game);
                break;
            case 2:
                screen = new PlayScreen(game);
                break;
            default:
                break;
        }

        System.gc();

        screenId = id;
    }

    public final int update() {
        final int nextId;

        if (this.screen != null) {
            nextId = this.screen.update();

            if (nextId != screenId) {
                switchScreen(nextId);
            }
        }
        return 0;
    }

    public final void paint(Graphics g) {
        if (screen != null) {
            font.setClipRect(0, 0, 1000, 1000);
            screen.paint(g);
        }
    }
}
