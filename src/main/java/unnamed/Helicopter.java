/*
 * Moves an enemy helicopter along a path marked in the tile map: each tick it steps about 1.4 px
 * in its current direction, then the tile under its bottom-left corner may set a new direction and
 * facing. The body, tail and rotor images sit in static fields shared by all instances and are
 * reloaded by each constructor. paint assembles the sprite from those three images with clipping,
 * and overlaps tests a small strip rather than the full bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Helicopter extends Sprite {

    private int moveDir;
    private int moveSpeed;
    private static Image rotorImage;
    private static Image tailImage;
    private static int rotorWidth;
    private static int rotorHeight;
    private int rotorTick;


    public Helicopter(int x, int y) {

        super(x, y);
        this.image = ImageCache.load("/heli.png", false);
        tailImage = ImageCache.load("/tail.png", false);
        // Width counts one half of each image, since each holds two facings side by side and paint
        // shows one half.
        this.width = FixedMath.toFixed((this.image.getWidth() / 2) + (tailImage.getWidth() / 2));
        this.height = FixedMath.toFixed(this.image.getHeight());
        rotorImage = ImageCache.load("/FF_Rotors.png", false);
        rotorWidth = rotorImage.getWidth() / 2;
        rotorHeight = rotorImage.getHeight();
        // 0x16666 in 16.16 is about 1.4 px per tick.
        this.moveSpeed = 0x16666;
        // A random start of 0 or 1 keeps rotors out of step.
        this.rotorTick = ScreenManager.game.nextRandom() & 1;

        this.moveDir = 2;
    }


    public final boolean update(TileMap map) {

        // moveDir 1 is up, 2 down, 3 left, 4 right; it starts at 2.
        if ( this.moveDir == 1 ) {
            this.worldY -= moveSpeed;
        } else if ( this.moveDir == 2 ) {
            this.worldY += moveSpeed;
        } else if ( this.moveDir == 3 ) {
            this.worldX -= moveSpeed;
        } else if ( this.moveDir == 4 ) {
            this.worldX += moveSpeed;
        }

        // The tile is read at the left x and the bottom edge; unmarked tiles keep the current
        // direction.
        int blockIndex = map.tileAt(FixedMath.toInt(this.worldX), FixedMath.toInt(this.worldY + this.height));

        if ( blockIndex == 74 ) {
            this.moveDir = 1;
        } else if ( blockIndex == 75 ) {
            this.moveDir = 2;
        } else if ( blockIndex == 73 ) { // left
            this.frame = 0;
            this.moveDir = 3;
        } else if ( blockIndex == 72 ) {
            this.frame = 1;
            this.moveDir = 4;
        }

        this.rotorTick++;

        return super.update(map);
    }


    public final boolean overlaps(Bounds bounds) {

        // Hits only between 14 and 26 px from the left and within the bottom 10 px.
        return  this.worldX + FixedMath.toFixed(14) <= bounds.right && this.worldX + FixedMath.toFixed(26) >= bounds.left &&
                this.worldY + this.height - FixedMath.toFixed(10) <= bounds.bottom && this.worldY + this.height >= bounds.top;
    }


    public final void paint(Graphics g) {

        if ( this.frame == 0 ) {
            g.setClip(this.screenX, this.screenY, 48, 30);
            g.drawImage(this.image, this.screenX, this.screenY, Graphics.TOP | Graphics.LEFT);
            g.setClip(this.screenX + 48, this.screenY - 4, 27, 30);
            g.drawImage(tailImage, this.screenX + 48, this.screenY - 4, Graphics.TOP | Graphics.LEFT);
        } else {
            // Moving right (frame 1) the tail sits on the left; the 48 and 27 offsets show the
            // second half of each image, e.g. the body is drawn at screenX-49 but clipped from
            // screenX-1.
            int hSprite = 28;
            g.setClip(this.screenX - hSprite, this.screenY - 4, 27, 30);
            g.drawImage(tailImage, this.screenX - 27 - hSprite, this.screenY - 4, Graphics.TOP | Graphics.LEFT);
            g.setClip(this.screenX + 27 - hSprite, this.screenY, 48, 30);
            g.drawImage(this.image, this.screenX - 48 + 27 - hSprite, this.screenY, Graphics.TOP | Graphics.LEFT);
        }

        // The rotor is clipped to one cell at screenX-18; shifting by rotorWidth when bit 3 of
        // rotorTick is set swaps cells every 8 ticks.
        g.setClip(this.screenX + 23 - 41, this.screenY - 4, rotorWidth, rotorHeight);
        g.drawImage(rotorImage, this.screenX + 23 - 41 - (this.rotorTick >> 3 & 1) * rotorWidth,
            this.screenY - 4, Graphics.TOP | Graphics.LEFT);


    }
}
