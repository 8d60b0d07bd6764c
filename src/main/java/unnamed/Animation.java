package unnamed;

public final class Animation extends Sprite {
    private boolean loop;

    private int[] frames;

    private int[] durations;

    private int frameIndex;

    private int frameTicks;

    public Animation(int x, int y, String url, int frameWidth, int frameHeight,
                     int[] frames, int[] durations, boolean loop) {
        super(x, y);

        image = ImageCache.load(url, false);
        this.loop = loop;
        this.frames = frames;
        this.durations = durations;
        width = FixedMath.toFixed(frameWidth);
        height = FixedMath.toFixed(frameHeight);

        frameIndex = frames[0];
        frameTicks = durations[0];
        this.frame = this.frames[frameIndex];
    }

    public final boolean update(TileMap map) {
        frameTicks--;

        if (frameTicks <= 0) {
            frameIndex++;

            if (frameIndex >= frames.length) {
                if (loop) {
                    frameIndex = 0;
                } else {
                    return false;
                }
            }
            frame = frames[frameIndex];
            frameTicks = durations[frameIndex];
        }
        super.update(map);
        return true;
    }
}
