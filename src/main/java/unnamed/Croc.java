/*
 * Drives an enemy that swims one pixel per tick along a row of tiles 68 or 69, turns back at any
 * other tile or when far off screen, and after a countdown leaps up and falls back to its starting
 * height. state 1 is swimming and state 2 is airborne; update moves it, picks the frame, then
 * hands off to Sprite.update.
 */
package unnamed;

public final class Croc extends Sprite {


    private SpriteList spriteList;
    private int direction;
    private int velocityY;
    private int timer;
    private int idleTicks;
    private int state;
    private int baseY;
    private int animTick;


    public Croc(int x, int y, int additionalDelay, SpriteList spriteList) {

        super(x, y);

        this.image = ImageCache.load("/FF_Bad_Croc.png", false);
        this.width = FixedMath.toFixed(16);
        this.height = FixedMath.toFixed(this.image.getHeight());
        this.spriteList = spriteList;
        // A random start phase from 0 to 15 keeps several crocs from animating in step.
        this.animTick = ScreenManager.game.nextRandom() & 15;
        this.direction = -1;
        // Ticks of swimming before the first leap; later leaps wait 300.
        this.timer = 200 + additionalDelay;
        this.baseY = y;
        this.idleTicks = 8 * 60;
        this.state = 1;
    }


    public final boolean update(TileMap map) {

        this.animTick++;

        if ( this.state == 2 ) {

            // Airborne frames 2 and 3 swap every 4 ticks.
            this.frame = 2 + (this.animTick >> 2 & 1);

            // Gravity in 16.16: starting at -4 px per tick and adding 0x3333 each tick, upward
            // speed reaches zero after 20 ticks, so a leap lasts about 40 ticks.
            this.velocityY += 0x3333;
            this.worldY += this.velocityY;

            if ( this.worldY >= FixedMath.toFixed(baseY) ) {

                // Snap to baseY so the fall never overshoots, then spawn a splash 10 px above at
                // the croc's x.
                this.worldY = FixedMath.toFixed(baseY);
                this.state = 1;
                int[] frames = { 0, 1, 2 };
                int[] delays = { 10, 10, 10 };
                this.spriteList.add(new Animation(FixedMath.toInt(this.worldX),
                    FixedMath.toInt(this.worldY) - 10, "/FF_Splashes.png", 16, 7, frames, delays, false));
                this.timer = 300;
            }
        } else if ( this.state == 1 ) {

            if ( direction < 0 ) {
                this.worldX -= 65536;
                // Past 200 px left of the map offset it turns and returns at once, skipping the
                // frame, tile and timer steps for this tick.
                if ( FixedMath.toInt(this.worldX) <= map.offsetX - 200 ) {
                    this.direction = 1;
                    return super.update(map);
                }
                this.frame = 0 + (this.animTick >> 3 & 1);
            } else if ( direction > 0 ) {
                this.worldX += 65536;
                if ( FixedMath.toInt(this.worldX) >= map.offsetX + 400 ) {
                    this.direction = -1;
                    return super.update(map);
                }
                this.frame = 4 + (this.animTick >> 3 & 1);
            }

            int x = FixedMath.toInt(this.worldX);
            int y = FixedMath.toInt(this.worldY);
            // Probe one pixel beyond each side of the 16 px body on its top row.
            int blockL = map.tileAt(x - 1, y);
            int blockR = map.tileAt(x + 16 + 1, y);

            if ( direction < 0 && blockL != 68 && blockL != 69 ) {
                this.direction = 1;
            }

            if ( direction > 0 && blockR != 68 && blockR != 69 ) {
                this.direction = -1;
            }

            timer--;
            if ( timer <= 0 ) {
                this.velocityY = FixedMath.toFixed(-4);
                this.state = 2;
            }
        }

        return super.update(map);
    }
}
