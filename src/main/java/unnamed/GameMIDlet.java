/*
 * Application entry point that shows a GameCanvas and maps the lifecycle calls onto its paused
 * flag and loop.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {


    private GameCanvas gameCanvas;
    private Displayable previous;


    public GameMIDlet() {

        super();
        this.gameCanvas = new GameCanvas(this, Display.getDisplay(this));
    }


    public final void startApp() {

        // Resuming from a pause only clears the flag; otherwise the current screen is remembered
        // and the loop started.
        if ( !this.gameCanvas.paused ) {

            previous = Display.getDisplay(this).getCurrent();
            Display.getDisplay(this).setCurrent(gameCanvas);
            gameCanvas.startLoop();
        } else {

            this.gameCanvas.paused = false;
        }
    }


    public final void pauseApp() {

        this.gameCanvas.paused = true;
    }


    public final void destroyApp(boolean unconditional) {

        gameCanvas.stopLoop();
    }


    public final void exitGame() {

        // Restore the screen shown before the game, stop the loop, then tell the platform the
        // MIDlet has ended.
        Display.getDisplay(this).setCurrent(this.previous);
        this.destroyApp(false);
        notifyDestroyed();
    }
}
