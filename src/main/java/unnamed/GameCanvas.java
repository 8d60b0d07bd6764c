/*
 * A full-screen canvas that runs the game on its own thread, advancing one step every 16 ms. Key
 * events set and clear bits in keysHeld. Each step of run() works out which keys were newly
 * pressed, calls screen.update, repaints unless frames are being skipped, and then waits to stay
 * on schedule. startLoop must be called to begin. stopLoop ends the loop by clearing loopThread,
 * which run() checks on each pass. loadSound and playSound wrap the Nokia Sound API; a null sound
 * and soundOn == false both make playback a no-op.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {

    public static boolean debug = false;

    public final GameMIDlet midlet;
    private final Display display;
    public boolean paused = false;

    private Random random;
    private volatile Thread loopThread = null;
    private int lagFrames;
    private boolean behind;
    private int skipCount = 0;
    public static int screenWidth;
    public static int screenHeight;
    public int frameCount;
    /**
     * Bitmask of keys held down right now. keyPressed sets a key's bit and keyReleased clears the
     * same bit.
     */
    private int keysHeld;
    public int keysPressed;
    public int keysPrevious;
    public Screen screen;
    long nextFrameTime;
    public boolean soundOn;


    public GameCanvas(GameMIDlet midlet, Display display) {

        super();

        this.midlet = midlet;
        this.display = display;
        this.random = new Random(System.currentTimeMillis());
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        frameCount = 0;
        keysHeld = 0;
        keysPressed = 0;
        keysPrevious = 0;
        lagFrames = 0;
        behind = false;
        skipCount = 0;
        soundOn = true;
        screen = new ScreenManager(this);
    }


    /**
     * Star, 1, 3 and the two soft keys are matched by raw key code first. Any other key falls
     * through to getGameAction, so only the direction and fire actions add further bits.
     */
    protected final void keyPressed(int keyCode) {

        switch ( keyCode ) {

            case Canvas.KEY_STAR:
                keysHeld |= 0x40;
                break;
            case Canvas.KEY_NUM1:
                keysHeld |= 0x400;
                break;
            case Canvas.KEY_NUM3:
                keysHeld |= 0x800;
                break;
            case FullCanvas.KEY_SOFTKEY1:
                keysHeld |= 0x100;
                break;
            case FullCanvas.KEY_SOFTKEY2:
                keysHeld |= 0x200;
                break;
            default:
                switch ( this.getGameAction(keyCode) ) {

                    case Canvas.UP:
                        keysHeld |= 0x08;
                        break;
                    case Canvas.DOWN:
                        keysHeld |= 0x10;
                        break;
                    case Canvas.LEFT:
                        keysHeld |= 0x02;
                        break;
                    case Canvas.RIGHT:
                        keysHeld |= 0x04;
                        break;
                    case Canvas.FIRE:
                        keysHeld |= 0x20;
                        break;
                    default:
                        break;
                }
        }
    }


    protected final void keyReleased(int keyCode) {

        switch ( keyCode ) {

            case Canvas.KEY_STAR:
                keysHeld &= ~(0x40);
                break;
            case Canvas.KEY_NUM1:
                keysHeld &= ~(0x400);
                break;
            case Canvas.KEY_NUM3:
                keysHeld &= ~(0x800);
                break;
            case FullCanvas.KEY_SOFTKEY1:
                keysHeld &= ~(0x100);
                break;
            case FullCanvas.KEY_SOFTKEY2:
                keysHeld &= ~(0x200);
                break;
            default:
                switch ( this.getGameAction(keyCode) ) {

                    case Canvas.UP:
                        keysHeld &= ~(0x08);
                        break;
                    case Canvas.DOWN:
                        keysHeld &= ~(0x10);
                        break;
                    case Canvas.LEFT:
                        keysHeld &= ~(0x02);
                        break;
                    case Canvas.RIGHT:
                        keysHeld &= ~(0x04);
                        break;
                    case Canvas.FIRE:
                        keysHeld &= ~(0x20);
                        break;
                    default:
                        break;
                }
        }
    }


    public final int nextRandom() {

        return this.random.nextInt();
    }


    public final synchronized void startLoop() {

        loopThread = new Thread(this);
        loopThread.start();
    }


    public final synchronized void stopLoop() {

        loopThread = null;
    }


    /**
     * Restarts the schedule from the current time, so lag built up earlier is dropped and the loop
     * stops running frames back to back to catch up.
     */
    public final void resetFrameTimer() {

        nextFrameTime = System.currentTimeMillis() + 16;
    }


    public final void run() {

        Thread thisThread = Thread.currentThread();
        // The loop thread runs at the lowest priority, below the threads that deliver key and
        // paint events.
        thisThread.setPriority(Thread.MIN_PRIORITY);
        long frameDelay;
        nextFrameTime = System.currentTimeMillis();

        try {
            // The loop exits once stopLoop or a new startLoop has replaced loopThread, at the next
            // check.
            while ( thisThread == loopThread ) {

                // Keeps only bits that are held now but were not held on the last frame. Example:
                // previous 0x20, held 0x22 gives 0x22 ^ 0x20 = 0x02, and 0x02 & 0x22 = 0x02, so
                // only LEFT counts as newly pressed.
                keysPressed = keysHeld & (keysHeld ^ keysPrevious);
                keysPrevious = keysHeld;
                try {
                    screen.update();
                } catch ( Exception e ) {
                    if ( GameCanvas.debug ) {
                        System.out.println("Update error!" + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // When late, painting is skipped but updating is not. skipCount goes from 0 up to
                // 6 over six skipped frames. On the seventh, the test fails, the frame is painted
                // and the count resets, so no more than 6 paints are skipped in a row.
                if ( behind && skipCount <= 5 ) {
                    skipCount++;
                } else {
                    this.repaint();
                    this.serviceRepaints();
                    skipCount = 0;
                }
                frameCount++;

                // Time left until this frame's slot ends. Example: nextFrameTime 1000 and now 1010
                // gives 6, so the thread waits 6 ms. At now 1020 it gives -4, and the next frame
                // starts at once with behind set.
                frameDelay = nextFrameTime + 16 - System.currentTimeMillis();

                // If not behind, wait until next frame
                if ( frameDelay > 0 ) {
                    // wait needs this object's monitor, which the synchronized block provides.
                    synchronized ( this ) {
                        this.wait(frameDelay);
                    }
                    behind = false;
                } else {
                    behind = true;
                    lagFrames++;
                }
                // The schedule moves on by a fixed 16 ms whether or not the frame was late, so
                // after a delay the loop runs several frames without waiting until it is back on
                // time.
                nextFrameTime += 16;
            }
        } catch ( InterruptedException e ) {}
    }


    public final void paint(Graphics g) {
        
        try {
            screen.paint(g);
        } catch ( Exception e ) {
            if ( GameCanvas.debug ) {
                System.out.println("Draw error!" + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    public final Object loadSound(String soundFile) {

        // Returns null when the resource is missing or cannot be read. playSound ignores null, so
        // callers can pass the result straight through.
        InputStream in = this.getClass().getResourceAsStream(soundFile);
        if ( in == null ) {
            if ( GameCanvas.debug ) {
                System.out.println("Soundfile not found! (" + soundFile + ")");
            }
            return null;
        }

        // The stream is read one byte at a time into a StringBuffer, and the bytes are taken back
        // out with getBytes for Sound.
        StringBuffer data = new StringBuffer();

        try {
            int v = in.read();

            while ( v >= 0 ) {
                data.append((char)v);
                v = in.read();
            }
        } catch ( Exception e ) {
            if ( GameCanvas.debug ) {
                System.out.println("Error reading sound " + e.getMessage());
            }
            return null;
        }

        Sound snd = new Sound(data.toString().getBytes(), 1);
        snd.init(data.toString().getBytes(), 1);

        System.gc();
        
        // Returned as Object. playSound casts it back to Sound.
        return snd;
    }


    public final void playSound(Object sound, int loops) {

        if ( soundOn && sound != null ) {

            ((Sound)sound).play(loops);
        }
    }
}
