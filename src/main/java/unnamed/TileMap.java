/*
 * Loads a byte-per-tile map from a resource file and a tileset image, then draws the visible
 * window with the map wrapping at its edges. The file begins with a 24-byte header whose first two
 * little-endian ints give the width and height. Rows of width bytes follow. Each tile value maps
 * through tileIndices to a tileset cell. Animations rewrite entries in tileIndices, so every map
 * cell with an animated value changes at once. setOffset clamps scrolling to the map unless an
 * axis is set free. tileAt looks up the tile value under a pixel position.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {


    public int offsetX;
    public int offsetY;
    public int mapWidth;
    public int mapHeight;
    public int viewWidth;
    public int viewHeight;
    /**
     * Indexed [row][column]. 0 means an empty cell that is never drawn.
     */
    public byte[][] tiles;

    private Image tilesetImage;
    public int tileWidth;
    public int tileHeight;
    /**
     * Pixel x and y of each tileset cell, numbered left to right and then top to bottom. Example:
     * a tileset 64 px wide with 16 px tiles has 4 cells across, so cell 5 starts at (16, 16).
     */
    private int[][] tileSources;
    private boolean freeX;
    private boolean freeY;
    /**
     * -1 means no background fill, so anything already drawn behind empty tiles stays visible.
     */
    private int clearColor;

    /**
     * Maps a tile value to the tileset cell drawn for it. It starts as the identity mapping and is
     * changed by tickAnimations.
     */
    private byte[] tileIndices;
    private TileAnimation animations;


    TileMap(String fileName, String tilesetFileName, int tileW, int tileH, int view_width, int view_height) {
        InputStream is = getClass().getResourceAsStream(fileName);
        byte[] buf = new byte[4 * 6];

        try {
            is.read(buf);
        } catch ( Exception e ) {
            if ( GameCanvas.debug ) {
                System.out.println("Error opening map file! (" + fileName + ")");
            }
        }
        
        // Only the first 8 header bytes are used. The other 16 are read and ignored.
        int map_width = TileMap.readLE(buf, 0, 4);
        int map_height = TileMap.readLE(buf, 4, 4);

        // Read map/tile info
        this.tiles = new byte[map_height][map_width];
        for ( int y = 0; y < map_height; y++ ) {
            try {
                is.read(this.tiles[y]);
            } catch ( Exception e ) {
                if ( GameCanvas.debug ) {
                    System.out.println("Error reading the map data! (" + fileName + ")");
                }
            }
        }

        this.tilesetImage = ImageCache.load(tilesetFileName, false);
        this.tileWidth = tileW;
        this.tileHeight = tileH;

        int numTilesAcross = this.tilesetImage.getWidth() / this.tileWidth;
        int numTilesDown = this.tilesetImage.getHeight() / this.tileHeight;
        this.tileSources = new int[numTilesAcross * numTilesDown][2];

        for ( int i = 0, y = 0; y < numTilesDown; y++ ) {
            for ( int x = 0; x < numTilesAcross; x++ ) {
                this.tileSources[i][0] = x * this.tileWidth;
                this.tileSources[i][1] = y * this.tileHeight;
                i++;
            }
        }

        this.tileIndices = new byte[TileFlags.flags.length];
        for ( int i = 0; i < this.tileIndices.length; i++ ) {
            this.tileIndices[i] = (byte)(i & 255);
        }

        this.mapWidth = map_width;
        this.mapHeight = map_height;

        this.viewWidth = view_width;
        this.viewHeight = view_height;

        this.offsetX = 0;
        this.offsetY = 0;
        this.freeX = false;
        this.freeY = false;
        this.clearColor = -1;
    }


    public static final int readLE(byte[] b, int offset, int length) {

        int val = 0;

        // Builds the value least significant byte first. Example: bytes 0x10, 0x02, 0, 0 give 16 +
        // 2 × 256 = 528.
        for ( int place = 1, i = 0; i < length; i++ ) {
            val += (b[offset + i] & 255) * place;
            place <<= 8;
        }
        return val;
    }


    // n modulo size, never negative (offsets left of or above the map wrap round).
    private static int floorMod(int n, int size) {

        // Example: floorMod(-3, 16) gives (-3 + 16) % 16 = 13, and floorMod(5, 16) gives 21 % 16 =
        // 5.
        return (n % size + size) % size;
    }


    public final void setFree(boolean free_x, boolean free_y) {

        this.freeX = free_x;
        this.freeY = free_y;
    }


    public final void setClearColor(int color) {

        this.clearColor = color;
    }


    public final void render(Graphics g, int view_x, int view_y) {
        
        g.setClip(view_x, view_y, this.viewWidth, this.viewHeight);
        this.drawTiles(g, view_x, view_y, view_x + this.viewWidth, view_y + this.viewHeight);
        // Resets the clip to a fixed 1000 × 1000 area after drawing.
        g.setClip(0, 0, 1000, 1000);
    }


    public final int getOffsetX() {

        // offsetX is stored in whole pixels. This converts it back to the FixedMath units that
        // sprites use.
        return FixedMath.toFixed(this.offsetX);
    }


    public final int getOffsetY() {

        return FixedMath.toFixed(this.offsetY);
    }


    /**
     * Takes FixedMath values and stores whole pixels. On an axis that is not free, the offset is
     * held between 0 and map size in pixels minus view size. Example: a map 20 tiles wide with 16
     * px tiles and a view 176 wide allows x up to 320 − 176 = 144. If the map is smaller than the
     * view, the upper limit is negative and is applied last, so the offset ends negative.
     */
    public final void setOffset(int offset_x, int offset_y) {

        int new_offset_x = FixedMath.toInt(offset_x);
        int new_offset_y = FixedMath.toInt(offset_y);

        if ( !this.freeX ) {

            if ( new_offset_x < 0 ) {
                new_offset_x = 0;
            }
            if ( new_offset_x > (this.mapWidth * this.tileWidth) - this.viewWidth ) {
                new_offset_x = (this.mapWidth * this.tileWidth) - this.viewWidth;
            }
        }
        if ( !this.freeY ) {

            if ( new_offset_y < 0 ) {
                new_offset_y = 0;
            }
            if ( new_offset_y > (this.mapHeight * this.tileHeight) - this.viewHeight ) {
                new_offset_y = (this.mapHeight * this.tileHeight) - this.viewHeight;
            }
        }

        this.offsetX = new_offset_x;
        this.offsetY = new_offset_y;
    }


    private void drawTiles(Graphics g, int start_x, int start_y, int end_x, int end_y) {

        if ( this.clearColor != -1 ) {
            g.setColor(this.clearColor);
            g.fillRect(start_x, start_y, (end_x - start_x), (end_y - start_y));
        }

        // Steps back to the left edge of the tile under start_x. Example: offsetX 37, start_x 0
        // and 16 px tiles give floorMod(37, 16) = 5, so drawing starts at x −5 and that tile is
        // clipped at the left.
        int row_start_x = start_x - TileMap.floorMod(this.offsetX + start_x, this.tileWidth);
        int cur_x = row_start_x;
        // offsetX + cur_x is now a multiple of tileWidth, so the division is exact even when it is
        // negative. floorMod then wraps the column into the map. In the example, 32 / 16 gives
        // column 2.
        int tile_x = TileMap.floorMod((this.offsetX + cur_x) / this.tileWidth, this.mapWidth);
        int cur_y = start_y - TileMap.floorMod(this.offsetY + start_y, this.tileHeight);
        int tile_y = TileMap.floorMod((this.offsetY + cur_y) / this.tileHeight, this.mapHeight);

        while ( cur_y < end_y ) {

            int tmp_x = tile_x;

            while ( cur_x < end_x ) {

                // Bytes are signed in Java, so & 255 gives tile values from 0 to 255.
                int tile = this.tiles[tile_y][tmp_x] & 255;

                if ( tile != 0 ) {

                    // Tiles with flag 2 are not drawn
                    if ( (TileFlags.flags[tile] & 2) != 0 ) {

                        cur_x += this.tileWidth;
                        tmp_x++;

                        if ( tmp_x >= this.mapWidth ) {
                            tmp_x = 0;
                        }

                        continue;
                    }

                    if ( tile > this.tileIndices.length ) {
                        System.out.println("Tile error: " + tmp_x + " " + tile_y + " " + tile);
                        // An out-of-range tile value stops drawing the rest of the view for this
                        // frame.
                        return;
                    }
                    int index = this.tileIndices[(this.tiles[tile_y][tmp_x] & 255)] & 255;
                    g.setClip(cur_x, cur_y, this.tileWidth, this.tileHeight);
                    // The clip limits drawing to this one cell. The whole tileset is offset so the
                    // chosen cell lands at (cur_x, cur_y).
                    g.drawImage(this.tilesetImage, cur_x - this.tileSources[index][0], cur_y -
                        this.tileSources[index][1], Graphics.TOP | Graphics.LEFT);
                }
                cur_x += this.tileWidth;
                tmp_x++;
                // The column wraps to 0 at the right edge, so the map repeats horizontally. tile_y
                // does the same vertically below.
                if ( tmp_x >= this.mapWidth ) {
                    tmp_x = 0;
                }
            }
            cur_x = row_start_x;
            cur_y += this.tileHeight;
            tile_y++;
            if ( tile_y >= this.mapHeight ) {
                tile_y = 0;
            }
        }
    }


    /**
     * frames and delays are read as parallel arrays, one delay in ticks for each frame. Starting
     * both counters at -1 makes the first tickAnimations call apply frame 0 at once.
     */
    public final void addAnimation(int tile, byte[] frames, byte[] delays) {

        TileAnimation anm = new TileAnimation(this);
        anm.next = this.animations;
        this.animations = anm;
        anm.tileIndex = tile;
        anm.delays = delays;
        anm.frames = frames;
        anm.frameIndex = -1;
        anm.ticksLeft = -1;
    }


    /**
     * Call once per game tick. When a counter reaches 0 or below, the animation moves to the next
     * frame, wrapping at the end, reloads the counter from that frame's delay, and points the tile
     * value at the frame's tileset cell. Example: a delay of 3 keeps a frame for 3 ticks. A delay
     * of 0 or 1 changes the frame every tick.
     */
    public final void tickAnimations() {

        TileAnimation anm = this.animations;

        while ( anm != null ) {

            anm.ticksLeft--;

            if ( anm.ticksLeft <= 0 ) {

                anm.frameIndex++;

                if ( anm.frameIndex >= anm.frames.length ) {
                    anm.frameIndex = 0;
                }
                anm.ticksLeft = anm.delays[anm.frameIndex];
                this.tileIndices[anm.tileIndex] = anm.frames[anm.frameIndex];
            }
            anm = anm.next;
        }
    }


    /**
     * Takes pixel coordinates and returns -1 when either is negative. Positions past the right or
     * bottom edge wrap around. Example: with 16 px tiles and a map 20 wide, x 330 gives 20 % 20 =
     * column 0.
     */
    public final int tileAt(int x, int y) {

        if ( x < 0 || y < 0 ) {
            return -1;
        }

        int tx = x / this.tileWidth % this.mapWidth;
        int ty = y / this.tileHeight % this.mapHeight;

        return this.tiles[ty][tx] & 255;
    }
}
