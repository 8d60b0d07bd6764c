package unnamed;

public final class BadDog extends Sprite {

    private static final int STATE_LEFT   = 1;          // sprite is walking to left
    private static final int STATE_RIGHT  = 2;          // sprite is walking to right
    private static final int STATE_STOP   = 3;          // sprite is stoped.

    private int state;                                  // current state: RIGHT, LEFT or STOP?
    private int resumeState;                            // state to resume after stop.
    private int animFrame;                              // animation frame
    private int stunTimer;                              // 'stop' timer

    public BadDog(int x, int y) {

        super(x, y);

        image = ImageCache.load("/FF_Bad_Dog.png", false);
        width = FixedMath.toFixed(40);
        height = FixedMath.toFixed(image.getHeight());
        // Puts the bottom edge at y plus 16 whatever the image height.
        this.worldY += FixedMath.toFixed(16) - height;

        // Random start phase from 0 to 15, so dogs do not animate in step.
        animFrame = ScreenManager.game.nextRandom() & 0xf;

        state = STATE_LEFT;
    }

    public final boolean update(TileMap tileMap) {
        // move doggie
        animFrame++;

        // select frame
        if (state == STATE_LEFT) {
            // Frame advances every 8 updates, cycling 0, 1, 2.
            frame = 0 + ((animFrame >> 3) % 3);
            // Moves 65536 worldX units per update, the same units FixedMath.toFixed gives width
            // and height.
            worldX -= 65536;
        } else if (state == STATE_RIGHT) {
            frame = 4 + ((animFrame >> 3) % 3);
            worldX += 65536;
        } else {
            frame = 3;
        }

        // stunned?
        if (stunTimer > 0) {
            stunTimer--;
            if (stunTimer == 0) {
                state = resumeState;
            }
        } else {
            // turn at a marker
            int marker = tileMap.tileAt(FixedMath.toInt(worldX + (width >> 1)), FixedMath.toInt(worldY + height - 1));
            // Tile 73 pauses 10 updates then walks left; tile 72 then right.
            if (marker == 73) { // stop state
                state = STATE_STOP;
                resumeState = STATE_LEFT;
                stunTimer = 10;
            } else if (marker == 72) {
                state = STATE_STOP;
                resumeState = STATE_RIGHT;
                stunTimer = 10;
            }
        }
        return super.update(tileMap);
    }
}
