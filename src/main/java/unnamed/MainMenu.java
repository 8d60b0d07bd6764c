package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import net.eldatra.RecordList;
import net.eldatra.RequestSender;
import net.eldatra.ResultListener;

public final class MainMenu implements Screen, CommandListener, ResultListener {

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
    // Name of the record store that keeps the high score table.
    private static final String SCORES = "scores";

    // The high score table: its defaults, or what the phone has saved.
    final RecordList table = new RecordList(new String[] { "ACE", "DUKE", "ROCKY", "MAX", "JOE" },
            new int[] { 50000, 40000, 30000, 20000, 10000 });

    private final GameCanvas game;
    final MenuItem[] items;
    SelectMenu menu;
    // Sends the table to the score server. Made once, so that its queue is already waiting
    // when the first request comes.
    private static RequestSender sender;
    // The score server's top list, filled by its answer.
    final RecordList topList = new RecordList(new String[] { "" }, new int[5]);
    // Said instead of the hint while it is set; the lines of the server's answer until shown.
    volatile String message;
    private volatile String[] answer;
    // Lines of text with no bar, shown instead of the menu until FIRE.
    private SelectMenu board;
    TextBox nameBox;

    public MainMenu(GameCanvas game) {
        this.game = game;
        items = new MenuItem[] {
            item("PLAY", "play", "START THE CAMPAIGN"),
            item("TRAINING", "training", "LEARN THE STUNTS"),
            item("HIGH SCORES", "scores", "THE BEST STUNTMEN"),
            item("SUBMIT SCORES", "submit", "SEND TO THE SCORE SERVER"),
            item("SOUND", "sound", "TURN THE SOUND ON OR OFF"),
            item("EXIT", "exit", "LEAVE THE GAME")
        };
        table.fromBytes(SaveStore.load(SCORES));
        if (sender == null) {
            sender = new RequestSender(1, "GAME", 255);
        }
        showMenu(0);
        // back from an episode: a completed campaign row goes on to the next one
        int row = ScreenManager.episode;
        ScreenManager.episode = -1;
        if (row >= 0 && row < episodes.length - 2 && ScreenManager.takes >= 0) {
            ScreenManager.episode = row + 1;
        } else if (row >= 0 && row < episodes.length - 1
                && ScreenManager.score > table.nodeAt(table.count - 1).value) {
            // game over or game completed with a score that makes the table
            nameBox = new TextBox("HIGH SCORE! YOUR NAME", "", 8, TextField.ANY);
            nameBox.addCommand(new Command("OK", Command.OK, 1));
            nameBox.setCommandListener(this);
        }
    }

    // The name is typed: the score goes in its place and the table is saved.
    public final void commandAction(Command c, Displayable d) {
        table.insertShifting(nameBox.getString().toUpperCase(), ScreenManager.score);
        SaveStore.save(SCORES, table.toBytes());
        nameBox = null;
        Display.getDisplay(game.midlet).setCurrent(game);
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
        menu = list(labels, true);
        menu.selected = selected;
    }

    public final int update() {
        if (ScreenManager.episode != -1) {
            return 2;
        }
        // the name is asked once the key that ended the episode is let go, or its release is lost
        if (nameBox != null && game.keysPrevious == 0 && Display.getDisplay(game.midlet).getCurrent() == game) {
            Display.getDisplay(game.midlet).setCurrent(nameBox);
        }
        if (answer != null) {
            showBoard(answer);
            answer = null;
        }
        if (board != null) {
            board.updateMenu();
            if (board.isSettled()) {
                board = null;
            }
            return 1;
        }
        menu.updateMenu();
        if (!menu.isSettled()) {
            return 1;
        }
        String action = items[menu.selected].action;
        message = null;
        if (action.equals("play") || action.equals("training")) {
            ScreenManager.score = 0;
            ScreenManager.takes = TAKES;
            ScreenManager.episode = action.equals("play") ? 0 : episodes.length - 1;
            return 2;
        } else if (action.equals("scores")) {
            String[] lines = new String[table.count];
            for (int i = 0; i < table.count; i++) {
                RecordList entry = table.nodeAt(i);
                lines[i] = (i + 1) + ". " + new String(entry.data) + " " + entry.value;
            }
            showBoard(lines);
        } else if (action.equals("submit")) {
            message = "SENDING SCORES...";
            sender.send(game.midlet, table, topList, this);
        } else if (action.equals("sound")) {
            ScreenManager.soundOn = !ScreenManager.soundOn;
            game.soundOn = ScreenManager.soundOn;
        } else if (action.equals("exit")) {
            game.midlet.exitGame();
        }
        showMenu(menu.selected);
        return 1;
    }

    private void showBoard(String[] lines) {
        board = list(lines, false);
    }

    // The menu's lines, sliding in, with or without the bar.
    private static SelectMenu list(String[] lines, boolean bar) {
        return new SelectMenu(0, GameCanvas.screenHeight * 15 / 100, GameCanvas.screenWidth,
                GameCanvas.screenHeight * 65 / 100, lines, bar);
    }

    // The server answered: the ranks of the player's entries and its top list are shown,
    // and the table is saved with those entries marked as sent.
    public final void onResult(String errorInfo) {
        SaveStore.save(SCORES, table.toBytes());
        String text = "YOUR RANKS\n";
        for (int i = 0; i < table.count; i++) {
            RecordList entry = table.nodeAt(i);
            if (entry.type != RecordList.TYPE_ON) {
                text += "RANK " + entry.index + ": " + new String(entry.data) + "\n";
            }
        }
        text += "\nTOP LIST";
        for (int i = 0; i < topList.count; i++) {
            RecordList entry = topList.nodeAt(i);
            if (entry.data.length > 0) {
                text += "\n" + entry.index + ". " + new String(entry.data) + " " + entry.value;
            }
        }
        message = null;
        answer = ScreenManager.font.wrapText(text, GameCanvas.screenWidth);
    }

    public final void onError(int errorCode) {
        message = "SCORES NOT SENT";
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (board != null) {
            board.draw(g);
        } else {
            menu.draw(g);
        }
        String hint = message != null ? message : items[menu.selected].hint;
        ScreenManager.font.setClipRect(0, 0, 1000, 1000);
        ScreenManager.font.drawString(g, hint, (GameCanvas.screenWidth - ScreenManager.font.textWidth(hint)) / 2,
                GameCanvas.screenHeight - 20);
    }
}
