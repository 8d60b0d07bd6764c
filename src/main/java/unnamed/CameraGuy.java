/*
 * A sprite with two frames that turns toward its target: each update shows frame 1 while the
 * target's x plus FixedMath.toFixed(16) is at or right of the sprite's own centre, and frame 0
 * otherwise or with no target.
 */
package unnamed;

public final class CameraGuy extends Sprite {


    private Player target;
    public boolean filmed;


    public CameraGuy(int x, int y, Player target) {

        super(x, y);

        this.filmed = false;

        this.target = target;
        this.image = ImageCache.load("/FF_CameraGuy.png", false);
        // The image holds both frames side by side, so one frame is half its width.
        this.width = FixedMath.toFixed(this.image.getWidth() / 2);
        this.height = FixedMath.toFixed(this.image.getHeight());

        // Moves the sprite up by its own height, so its bottom edge sits FixedMath.toFixed(16)
        // below the y it was given.
        this.worldY += FixedMath.toFixed(16) - this.height;
    }
    
    
    public final boolean update(TileMap map) {

        if ( target != null ) {
            if ( target.x + FixedMath.toFixed(32 / 2) >= this.worldX + (this.width >> 1) ) {
                this.frame = 1;
            } else {
                this.frame = 0;
            }
        } else {
            this.frame = 0;
        }

        return super.update(map);
    }
}
