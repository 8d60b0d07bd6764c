package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenManager implements Screen {
    private Screen screen;
    private int screenId;

    public static GameCanvas game;

    public static BitmapFont font;

    public static int selectedScreen = -1;
    public static int score;
    public static int time;

    public static boolean soundOn = true;
    public static boolean paused = false;
    public static boolean started = false;
    public static boolean dirty = false;

    public ScreenManager(GameCanvas gc) {
        game = gc;

        font = new BitmapFont("/FF_fnt_Tahoma.png", "", new int[] {}, 4, 1);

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
        final int screen;

        if (this.screen != null) {
            screen = this.screen.update();

            if (screen != screenId) {
                switchScreen(screen);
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
