package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenu implements Screen {

    // Each row: title, map, tileset, intro text, time limit (MMSSt). The last row is the training.
    public static final String[][] episodes = {};
    // Clear colour of each row.
    public static final int[] colors = {};

    private final GameCanvas game;
    final MenuItem[] items;
    SelectMenu menu;

    public MainMenu(GameCanvas game) {
        this.game = game;
        items = new MenuItem[] {
            item("SOUND", "sound", "TURN THE SOUND ON OR OFF"),
            item("EXIT", "exit", "LEAVE THE GAME")
        };
        showMenu(0);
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
        menu.updateMenu();
        if (!menu.isSettled()) {
            return 1;
        }
        String action = items[menu.selected].action;
        if (action.equals("sound")) {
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
