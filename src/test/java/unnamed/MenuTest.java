package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    static Phone phone;
    static long started;

    @BeforeClass
    public static void start() throws Exception {
        started = System.currentTimeMillis();
        phone = new Phone();
    }

    @Test
    public void a_splashForThreeSecondsThenMenuWithWrappingBar() throws Exception {
        assertTrue(Phone.waitFor(2000, () -> phone.screen() instanceof SplashScreen));
        assertTrue(Phone.waitFor(5000, () -> phone.screen() instanceof MainMenu));
        assertTrue(System.currentTimeMillis() - started >= 2900);
        MainMenu menu = phone.menu();
        phone.press(Phone.UP);
        assertEquals(menu.items.length - 1, menu.menu.selected);
        phone.press(Phone.DOWN);
        assertEquals(0, menu.menu.selected);
    }

    @Test
    public void b_soundItemFlipsTheSound() throws Exception {
        boolean sound = ScreenManager.soundOn;
        phone.choose("sound");
        assertTrue(Phone.waitFor(3000, () -> ScreenManager.soundOn != sound && phone.canvas.soundOn != sound));
        assertTrue(Phone.waitFor(3000, () -> phone.item("sound").label.equals(sound ? "SOUND OFF" : "SOUND ON")));
    }

    @Test
    public void c_exitEndsTheMidlet() throws Exception {
        phone.choose("exit");
        assertTrue(Phone.waitFor(3000, () -> MIDletBridge.getCurrentMIDlet() != phone.midlet));
        int frames = phone.canvas.frameCount;
        Thread.sleep(200);
        assertEquals(frames, phone.canvas.frameCount);
    }
}
