/*
 * Patrols a scorpion back and forth along a ledge. It walks left or right until it reaches a tile
 * with index 72 or 73 at its lower-left pixel, which turns it around. After 300 calls of walking
 * it pauses for 180 to 360 calls, then resumes in a random direction. The movement and timing feed
 * into Sprite.update, whose result decides whether the list keeps it.
 */
package unnamed;

public final class Scorpion extends Sprite {
    /**
     * 1 walks left, 2 walks right, 3 pauses.
     */
    private int state;
    private int prevState;
    private int tick;
    private int stateTimer;

    public Scorpion(int startX, int startY) {
        super(startX, startY);
        this.image = ImageCache.load("/FF_Scorp.png", false);
        this.width = FixedMath.toFixed(16);
        this.height = FixedMath.toFixed(this.image.getHeight());
        // Aligns the sprite's bottom with startY + 16 px, whatever the image height.
        this.worldY += FixedMath.toFixed(16) - this.height;
        // Random phase 0..15 so several scorpions do not animate in step.
        this.tick = ScreenManager.game.nextRandom() & 15;
        this.stateTimer = 5 * 60;
        this.state = 1;
    }

    @Override // unnamed.Sprite
    public final boolean update(TileMap collidableTileMap) {
        this.tick++;
        // The pause begins in the same call, so the pause branch below also runs once immediately.
        if (this.state == 1 || this.state == 2) {
            this.stateTimer--;
            if (this.stateTimer <= 0) {
                int stay = 3 + (ScreenManager.game.nextRandom() & 3);
                this.stateTimer = stay * 60;
                this.prevState = this.state;
                this.state = 3;
            }
        }
        if (this.state == 1) {
            this.frame = 0 + ((this.tick >> 3) % 3);
            this.worldX -= 52428;
            // Probes the bottom-left pixel; tile 72 sends it right.
            if (collidableTileMap.tileAt(FixedMath.toInt(this.worldX),
                                         FixedMath.toInt(this.worldY + this.height - 1)) == 72) {
                this.state = 2;
            }
        } else if (this.state == 2) {
            this.frame = 3 + ((this.tick >> 3) % 3);
            this.worldX += 52428;
            if (collidableTileMap.tileAt(FixedMath.toInt(this.worldX),
                                         FixedMath.toInt(this.worldY + this.height - 1)) == 73) {
                this.state = 1;
            }
        } else if (this.state == 3) {
            if (this.prevState == 1) {
                // The pause reuses the last direction's frames at a quarter of the walking rate
                // (tick >> 5 instead of >> 3).
                this.frame = 0 + ((this.tick >> 5) % 3);
            } else {
                this.frame = 3 + ((this.tick >> 5) % 3);
            }
            this.stateTimer--;
            if (this.stateTimer <= 0) {
                this.stateTimer = 5 * 60;
                int j = ScreenManager.game.nextRandom() & 1;
                if (j == 0) {
                    this.state = 1;
                } else {
                    this.state = 2;
                }
            }
        }
        return super.update(collidableTileMap);
    }
}
