/*
 * Shows a logo centred on white for three seconds, then reports that it has finished.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen implements Screen {

    private Image logo;
    private long startTime;

    public SplashScreen() {

        try {
            this.logo = Image.createImage("/splash.png");
        } catch ( IOException e ) {
            // On failure logo stays null; the message prints only when GameCanvas.debug is set.
            if ( GameCanvas.debug ) {
                System.out.println("Unable to load splashscreen!");
            }
        }
        ScreenManager.game.resetFrameTimer();
        // Timing starts after the image load, so loading does not shorten the three seconds.
        startTime = System.currentTimeMillis();
    }

    public final int update() {
        
        // Returns 1 once more than 3000 ms have passed since construction, otherwise 0.
        if ( System.currentTimeMillis() - startTime > 3000 ) {
            return 1;
        }
        return 0;
    }
    
    
    public final void paint(Graphics g) {


        g.setColor(255, 255, 255);
        g.fillRect(0, 0, ScreenManager.game.screenWidth, ScreenManager.game.screenHeight);
        // Centres by subtracting half the logo size from half the screen size.
        g.drawImage(this.logo, ScreenManager.game.screenWidth / 2 - this.logo.getWidth() / 2,
            ScreenManager.game.screenHeight / 2 - this.logo.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

}
