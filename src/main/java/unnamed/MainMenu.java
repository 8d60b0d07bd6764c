package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenu implements Screen {

    // Each row: title, map, tileset, intro text, time limit (MMSSt). The last row is the training.
    public static final String[][] episodes = {
        { "THE DESERT RUN", "/episode1.bin", "/tiles.png",
            "EPISODE 1\n\nTHE DESERT RUN\n\nRUN PAST THE CAMERA MEN - SNAG THE FLAG AND ESCAPE IN THE TRUCK!", "01300" },
        { "THE BIG FINALE", "/episode2.bin", "/tiles.png",
            "EPISODE 2\n\nTHE BIG FINALE\n\nDOGS - CROCS AND A CRUMBLING BRIDGE. HITCH A RIDE ON THE HELICOPTERS!", "03000" },
        { "TRAINING", "/training.bin", "/tiles.png",
            "TRAINING\n\nLEFT AND RIGHT RUN. FIRE JUMPS. UP AND DOWN LOOK AROUND. SNAG THE FLAG TO OPEN THE TRUCK.", "02000" }
    };
    // Clear colour of each row.
    public static final int[] colors = { 0xF0C080, 0x80B0E0, 0x808080 };

    // Takes (lives) at the start of the campaign and of the training.
    private static final int TAKES = 3;

    private final GameCanvas game;
    final MenuItem[] items;
    SelectMenu menu;

    public MainMenu(GameCanvas game) {
        this.game = game;
        items = new MenuItem[] {
            item("PLAY", "play", "START THE CAMPAIGN"),
            item("TRAINING", "training", "LEARN THE STUNTS"),
            item("SOUND", "sound", "TURN THE SOUND ON OR OFF"),
            item("EXIT", "exit", "LEAVE THE GAME")
        };
        showMenu(0);
        // back from an episode: a completed campaign row goes on to the next one
        int row = ScreenManager.selectedScreen;
        ScreenManager.selectedScreen = -1;
        if (row >= 0 && row < episodes.length - 2 && ScreenManager.time >= 0) {
            ScreenManager.selectedScreen = row + 1;
        }
    }

    private MenuItem item(String label, String action, String hint) {
        MenuItem item = new MenuItem(this);
        item.label = label;
        item.action = action;
        item.hint = hint;
        return item;
    }

    // Slides the items in again with the bar on the given item.
    private void showMenu(int selected) {
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            if (items[i].action.equals("sound")) {
                items[i].label = ScreenManager.soundOn ? "SOUND ON" : "SOUND OFF";
            }
            labels[i] = items[i].label;
        }
        menu = new SelectMenu(0, GameCanvas.screenHeight * 15 / 100, GameCanvas.screenWidth,
                GameCanvas.screenHeight * 65 / 100, labels, true);
        menu.selected = selected;
    }

    public final int update() {
        if (ScreenManager.selectedScreen != -1) {
            return 2;
        }
        menu.updateMenu();
        if (!menu.isSettled()) {
            return 1;
        }
        String action = items[menu.selected].action;
        if (action.equals("play") || action.equals("training")) {
            ScreenManager.score = 0;
            ScreenManager.time = TAKES;
            ScreenManager.selectedScreen = action.equals("play") ? 0 : episodes.length - 1;
            return 2;
        } else if (action.equals("sound")) {
            ScreenManager.soundOn = !ScreenManager.soundOn;
            game.soundOn = ScreenManager.soundOn;
        } else if (action.equals("exit")) {
            game.midlet.exitGame();
        }
        showMenu(menu.selected);
        return 1;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        menu.draw(g);
        String hint = items[menu.selected].hint;
        ScreenManager.font.setClipRect(0, 0, 1000, 1000);
        ScreenManager.font.drawString(g, hint, (GameCanvas.screenWidth - ScreenManager.font.textWidth(hint)) / 2,
                GameCanvas.screenHeight - 20);
    }
}
