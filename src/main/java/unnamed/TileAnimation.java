/*
 * Linked-list node stepping one animated tile through its frames and per-frame delays.
 */
package unnamed;

class TileAnimation {
    
    
    private final TileMap map;
    
    public byte[] frames;
    public byte[] delays;
    public int frameIndex;
    public int ticksLeft;
    public int tileIndex;
    public TileAnimation next;


    TileAnimation(TileMap map) {
        this.map = map;
    }
}
