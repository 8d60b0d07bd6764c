package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the real GameMIDlet in MicroEmulator with no display and presses its keys.
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6;

    final GameMIDlet midlet;
    final GameCanvas canvas;

    Phone(String... rms) throws Exception {
        String[] args = new String[rms.length + 3];
        System.arraycopy(rms, 0, args, 0, rms.length);
        args[rms.length] = "--appclassloader";
        args[rms.length + 1] = "system";
        args[rms.length + 2] = "unnamed.GameMIDlet";
        Headless.main(args);
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        Field f = GameMIDlet.class.getDeclaredField("gameCanvas");
        f.setAccessible(true);
        canvas = (GameCanvas) f.get(midlet);
    }

    // The Screen that ScreenManager runs now.
    Screen screen() throws Exception {
        Field f = ScreenManager.class.getDeclaredField("screen");
        f.setAccessible(true);
        return (Screen) f.get(canvas.screen);
    }

    void press(int key) throws Exception {
        down(key);
        Thread.sleep(60);
        up(key);
        Thread.sleep(60);
    }

    void down(int key) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
    }

    void up(int key) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
    }

    // A private field of the game's objects, read as the test needs it.
    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    // The phase of the episode being played, -1 when none is.
    int phase() throws Exception {
        Screen s = screen();
        return s instanceof PlayScreen ? (Integer) get(s, "phase") : -1;
    }

    // Chooses an item that starts an episode and plays its intro through to ACTION!
    PlayScreen start(String action) throws Exception {
        choose(action);
        return intro();
    }

    // Plays the intro of the episode that the menu has started through to ACTION!
    PlayScreen intro() throws Exception {
        if (!waitFor(5000, () -> phase() == 8)) {
            throw new AssertionError("no intro");
        }
        Thread.sleep(500);
        press(FIRE);
        if (!waitFor(8000, () -> phase() == 1)) {
            throw new AssertionError("no ACTION!");
        }
        return (PlayScreen) screen();
    }

    // Types the name that a high score asks for and presses OK.
    void enterName(String name) throws Exception {
        Display display = Display.getDisplay(midlet);
        if (!waitFor(3000, () -> display.getCurrent() instanceof TextBox)) {
            throw new AssertionError("no name asked");
        }
        TextBox box = ((MainMenu) screen()).nameBox;
        box.setString(name);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command ok = (Command) ((Vector<?>) commands.invoke(box)).elementAt(0);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(ok, box);
        if (!waitFor(3000, () -> display.getCurrent() == canvas)) {
            throw new AssertionError("name not taken");
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static boolean waitFor(long millis, Condition c) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    // Moves the bar of the main menu to the item with this action and chooses it.
    void choose(String action) throws Exception {
        MainMenu m = menu();
        int target = index(m, action);
        while (m.menu.selected != target) {
            press(DOWN);
        }
        press(FIRE);
    }

    private static int index(MainMenu m, String action) {
        int i = 0;
        while (!m.items[i].action.equals(action)) {
            i++;
        }
        return i;
    }

    MenuItem item(String action) throws Exception {
        MainMenu m = (MainMenu) screen();
        return m.items[index(m, action)];
    }

    // Waits until the main menu has slid in and settled.
    MainMenu menu() throws Exception {
        if (!waitFor(8000, () -> screen() instanceof MainMenu)) {
            throw new AssertionError("no main menu");
        }
        Thread.sleep(1500);
        return (MainMenu) screen();
    }
}
