/*
 * The base for objects placed on a TileMap. Positions and sizes are kept in FixedMath units.
 * update turns world position into screen pixels by subtracting the map's offset. paint draws one
 * frame from a strip of frames laid out horizontally in the image. The next field lets sprites be
 * chained into a list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite {
    
    
    public int worldX;
    public int worldY;

    public int screenX;
    public int screenY;
    
    public Image image;
    public int frame;
    public int width;
    public int height;

    public Sprite next;


    public Sprite(int worldX, int worldY) {

        this.worldX = FixedMath.toFixed(worldX);
        this.worldY = FixedMath.toFixed(worldY);
        
        // The sprite stays off-screen until the first update sets real screen coordinates.
        this.screenX = -1000;
        this.screenY = -1000;
        
        this.image = null;
        this.frame = 0;
        this.width = 0;
        this.height = 0;
    }


    public boolean overlaps(Bounds bounds) {

        // Edges are inclusive, so a sprite that only touches the bounds counts as overlapping.
        return  this.worldX <= bounds.right && this.worldX + this.width >= bounds.left &&
                this.worldY <= bounds.bottom && this.worldY + this.height >= bounds.top;
    }


    public boolean update(TileMap map) {

        this.screenX = FixedMath.toInt(this.worldX - map.getOffsetX());
        this.screenY = FixedMath.toInt(this.worldY - map.getOffsetY());
        
        return true;
    }
    
    
    public void paint(Graphics g) {
        if ( this.image == null ) {
            return;
        }

        int w = FixedMath.toInt(this.width);
        g.setClip(this.screenX, this.screenY, w, FixedMath.toInt(this.height));
        // Shifts the image left by frame × w so that only that frame's column falls inside the
        // clip. Example: with w 16 and frame 1, the image is drawn at screenX − 16 and shows
        // source pixels 16 to 31. The clip is left set to this rectangle.
        g.drawImage(this.image, this.screenX - this.frame * w, this.screenY, Graphics.TOP | Graphics.LEFT);
    }
}
