/*
 * Contract for a screen: update returns an int result, paint draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen {

    public int update();


    public void paint(Graphics g);
}
