/*
 * Simulates and draws the player character. applyPhysics moves it through a TileMap using
 * fixed-point speeds, gravity and solid-tile collision. update either runs that physics or carries
 * the player under a Helicopter, then clamps the position and converts it to screen coordinates
 * for draw. guts acts as health and gates running, jumping and riding; it drains on some tiles and
 * drops to zero below the map, while a lagging displayedGuts drives the HUD bar. init must run
 * before update or draw, because it loads the images and calls reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player {
    private GameCanvas canvas;
    private Image guyImage;
    private SpriteList sprites;
    public int x;
    public int y;
    public int maxX;
    int horizontalSpeed;
    int verticalSpeed;
    public Bounds bounds;
    private int screenX;
    private int screenY;
    /**
     * 1 runs applyPhysics each update; 2 rides the target helicopter.
     */
    private int mode;
    /**
     * Kept in 0..256 by addGuts; 256 fills the HUD bar completely.
     */
    public int guts;
    public int takes;
    public int score;
    /**
     * Eases toward guts so the bar animates instead of jumping; reset starts it at half.
     */
    private int displayedGuts;
    /**
     * Column index into the horizontal strip in guyImage, each column 32 pixels wide.
     */
    private int animFrame;
    public boolean grounded;
    private int tileIndex;
    private int barWidth;
    private int gutsBarWidth;
    public int swayOffset;
    private int swayLimit;
    private int animTicks;
    /**
     * 2 means facing right (positive speed), 1 means facing left.
     */
    private int facing;
    public int scoreX;
    public int scoreY;
    private int scoreTextWidth;
    private int scoreTextHeight;
    private int iconX;
    private int iconY;
    private Image iconImage;
    /**
     * Frames left before the idle animation starts; any held key restores it to 1200.
     */
    private int idleTimer;
    private Helicopter target;
    /**
     * Fixed-point offset of the player's centre from the helicopter's anchor point (worldX + 23
     * px), mirrored whenever the helicopter turns.
     */
    private int targetOffset;
    private int lastSide;
    private Object rideSound;

    public Player(GameCanvas canvas, SpriteList sprites) {
        this.canvas = canvas;
        this.sprites = sprites;
        this.bounds = new Bounds();
        this.swayLimit = GameCanvas.screenHeight / 4;
        this.scoreTextWidth = ScreenManager.font.textWidth(" $ 9.999.999 ");
        this.scoreTextHeight = ScreenManager.font.getLineHeight();
        // Places the score box in the bottom-right corner with a 5-pixel margin, sized to the
        // widest text the capped score can produce.
        this.scoreX = (GameCanvas.screenWidth - 5) - this.scoreTextWidth;
        this.scoreY = (GameCanvas.screenHeight - 5) - this.scoreTextHeight;
        this.iconX = 5;
        this.rideSound = canvas.loadSound("/heli.bin");
    }

    public final void init() {
        this.guyImage = ImageCache.load("/FF_Guy.png", false);
        this.iconImage = ImageCache.load("/FF_Take.png", false);
        // Set here rather than in the constructor because it needs the icon image that is loaded
        // just above.
        this.iconY = (GameCanvas.screenHeight - this.iconImage.getHeight()) - 5;
        this.x = 0;
        this.y = 0;
        this.score = 0;
        this.takes = ScreenManager.takes;
        this.animFrame = 0;
        this.barWidth = (GameCanvas.screenWidth * 90) / 100;
        this.gutsBarWidth = 0;
        this.idleTimer = 1200;
        reset(this.x, this.y);
    }

    public final void reset(int startX, int startY) {
        this.x = startX;
        this.y = startY;
        this.horizontalSpeed = 0;
        this.verticalSpeed = 0;
        // Full health after each respawn; displayedGuts then climbs from 128 to 256 one step per
        // physics call, refilling the bar.
        this.guts = 256;
        this.swayOffset = 0;
        this.displayedGuts = 128;
        this.grounded = false;
        this.animTicks = 0;
        this.facing = 2;
        this.mode = 1;
    }

    public final void addGuts(int amount) {
        // While ScreenManager.started is set, guts changes are ignored entirely.
        if (ScreenManager.started) {
            return;
        }
        this.guts += amount;
        if (this.guts < 0) {
            this.guts = 0;
        } else if (this.guts > 256) {
            this.guts = 256;
        }
    }

    public final void addScore(int amount) {
        this.score += amount;
        // The cap keeps the score inside the " $ 9.999.999 " width the score box was sized for.
        if (this.score > 9999999) {
            this.score = 9999999;
        }
    }

    public final void applyPhysics(TileMap map) {
        // keysPrevious holds the keys currently held; any of them postpones the idle animation.
        if (this.canvas.keysPrevious != 0) {
            this.idleTimer = 1200;
        }
        // Bit 2 accelerates left by 6553 per call up to -65536, cycling walk frames 13..19 every 8
        // ticks; a dead player cannot run.
        if ((this.canvas.keysPrevious & 2) != 0 && this.guts > 0) {
            this.horizontalSpeed -= 6553;
            if (this.horizontalSpeed < -65536) {
                this.horizontalSpeed = -65536;
            }
            this.animTicks++;
            this.animFrame = 13 + ((this.animTicks >> 3) % 7);
        } else if ((this.canvas.keysPrevious & 4) == 0 || this.guts <= 0) {
            if (this.horizontalSpeed > 0) {
                this.horizontalSpeed -= 9830;
                if (this.horizontalSpeed < 0) {
                    this.animTicks = 0;
                    this.animFrame = 0;
                    this.horizontalSpeed = 0;
                }
            } else if (this.horizontalSpeed < 0) {
                this.horizontalSpeed += 9830;
                if (this.horizontalSpeed > 0) {
                    this.animTicks = 0;
                    this.animFrame = 12;
                    this.horizontalSpeed = 0;
                }
            }
        } else {
            this.horizontalSpeed += 6553;
            if (this.horizontalSpeed > 65536) {
                this.horizontalSpeed = 65536;
            }
            this.animTicks++;
            this.animFrame = 1 + ((this.animTicks >> 3) % 7);
        }
        if (this.horizontalSpeed > 0) {
            this.facing = 2;
        } else if (this.horizontalSpeed < 0) {
            this.facing = 1;
        } else if (this.facing == 1) {
            this.animFrame = 12;
        } else {
            this.animFrame = 0;
        }
        // keysPressed bits 2080 trigger a jump only when grounded and alive; otherwise gravity
        // adds 6553 per call while speed is below 262144, so it can overshoot that value by less
        // than one step.
        boolean jumpPressed = (this.canvas.keysPressed & 2080) != 0;
        if (this.grounded && jumpPressed && this.guts > 0) {
            // A stronger jump is used while ScreenManager.dirty is set.
            this.verticalSpeed = ScreenManager.dirty ? -294912 : -229376;
            this.grounded = false;
        } else if (this.verticalSpeed < 262144) {
            this.verticalSpeed += 6553;
        }
        if (this.verticalSpeed < 0) {
            // Rising with a small horizontal speed (under 19660 either way) picks the straight-up
            // frame (9/21); faster picks the leaning frame (8/20).
            if (this.horizontalSpeed < 19660 && this.horizontalSpeed > -19660) {
                if (this.facing == 1) {
                    this.animFrame = 21;
                } else {
                    this.animFrame = 9;
                }
            } else if (this.facing == 1) {
                this.animFrame = 20;
            } else {
                this.animFrame = 8;
            }
        } else if (this.verticalSpeed > 65536) {
            if (this.facing == 1) {
                this.animFrame = 23;
            } else {
                this.animFrame = 11;
            }
            this.grounded = false;
        }
        if (this.guts <= 0) {
            // A dead player sinks at a constant slow speed, and because the landing check needs
            // guts > 0, drops through floors.
            this.verticalSpeed = 26214;
        }
        this.y += this.verticalSpeed;
        // Probes the tile under the centre of the feet: 15 px right of x and 32 px below y, the
        // bottom of the 32x32 sprite.
        this.tileIndex = map.tileAt(FixedMath.toInt(this.x) + 15, FixedMath.toInt(this.y) + 32);
        if ((TileFlags.flags[this.tileIndex] & 1) != 0 && this.verticalSpeed >= 0 && this.guts > 0) {
            // snap the feet onto the top of the solid tile
            this.y = FixedMath.toFixed(((FixedMath.toInt(this.y) + 32) / map.tileHeight) * map.tileHeight
                     - 32);
            this.verticalSpeed = 0;
            this.grounded = true;
        }
        this.x += this.horizontalSpeed;
        // Four side probes: left column x and right column x+31, each at mid-height (y+16) and
        // bottom row (y+31).
        int leftMidY = map.tileAt(FixedMath.toInt(this.x), FixedMath.toInt(this.y) + 16);
        int leftBotY = map.tileAt(FixedMath.toInt(this.x), (FixedMath.toInt(this.y) + 32) - 1);
        int rightMidY = map.tileAt((FixedMath.toInt(this.x) + 32) - 1, FixedMath.toInt(this.y) + 16);
        int rightBotY = map.tileAt((FixedMath.toInt(this.x) + 32) - 1, (FixedMath.toInt(this.y) + 32) - 1);
        // While not rising, a solid side pushes the player back by one pixel per call; when both
        // sides are solid the pushes cancel.
        if (((TileFlags.flags[leftMidY] & 1) != 0 || (TileFlags.flags[leftBotY] & 1) != 0) && this.verticalSpeed >= 0) {
            this.x += FixedMath.toFixed(1);
        }
        if (((TileFlags.flags[rightMidY] & 1) != 0 || (TileFlags.flags[rightBotY] & 1) != 0) && this.verticalSpeed >= 0) {
            this.x -= FixedMath.toFixed(1);
        }
        // Tile flag 4 under the feet drains one guts per call.
        if ((TileFlags.flags[this.tileIndex] & 4) != 0) {
            this.guts--;
        }
        // The hitbox is inset from the 32x32 sprite: pixels 5..22 across and 1..30 down.
        this.bounds.left = this.x + FixedMath.toFixed(5);
        this.bounds.top = this.y + FixedMath.toFixed(1);
        this.bounds.right = this.x + FixedMath.toFixed(22);
        this.bounds.bottom = this.y + FixedMath.toFixed(30);
        if (this.displayedGuts < this.guts) {
            this.displayedGuts++;
            this.gutsBarWidth = (this.barWidth * this.displayedGuts) >> 8;
        } else if (this.displayedGuts > this.guts && this.displayedGuts > 0) {
            // Falls by a quarter of the gap, at least 1. For example, displayed 128 and guts 100
            // give a step of 7, leaving 121; the bar width is barWidth * displayed / 256.
            int step = (this.displayedGuts - this.guts) >> 2;
            if (step == 0) {
                step = 1;
            }
            this.displayedGuts -= step;
            this.gutsBarWidth = (this.barWidth * this.displayedGuts) >> 8;
        }
        // Post-decrement tests the old value, then the timer keeps running negative. Its low 5
        // bits alternate frames 25 and 26, and below -240 the idle cycle restarts.
        if (this.idleTimer-- <= 0) {
            this.animFrame = 25;
            if ((this.idleTimer & 31) >= 20) {
                this.animFrame = 26;
            }
            if (this.idleTimer < -240) {
                this.idleTimer = 1200;
            }
        }
        if (this.guts <= 0) {
            // The dead frame overrides every frame chosen above.
            this.animFrame = 24;
        }
    }

    public final void update(TileMap map, boolean allowControl) {
        switch (this.mode) {
            case 1:
                applyPhysics(map);
                break;
            case 2:
                // carried by the target until jump is pressed or the guts runs out
                this.idleTimer = 1200;
                // Any change of the helicopter's frame is treated as it turning, so the offset is
                // mirrored to keep the player on the same relative side.
                if (this.lastSide != this.target.frame) {
                    this.targetOffset = -this.targetOffset;
                    this.lastSide = this.target.frame;
                }
                if (this.target.frame == 0) {
                    this.animFrame = 22;
                } else {
                    this.animFrame = 10;
                }
                // Centres the 32-pixel-wide player on anchor + offset. For example, with the
                // offset set at boarding from x=100 px and worldX=90 px ((100+16) - (90+23) = 3),
                // this gives 90 + 23 + 3 - 16 = 100, so boarding does not move the player.
                this.x = this.target.worldX + FixedMath.toFixed(23) + this.targetOffset
                         - (FixedMath.toFixed(32) / 2);
                // Hangs the player directly below the helicopter's bottom edge.
                this.y = this.target.worldY + this.target.height;
                if ((this.canvas.keysPressed & 2080) != 0 || this.guts <= 0) {
                    // Drops back to physics with a small downward speed; grounded stays false
                    // until the next landing.
                    this.verticalSpeed = FixedMath.toFixed(1);
                    this.mode = 1;
                    break;
                }
                break;
        }
        // Keys 16 and 8 shift swayOffset by 2 per call toward plus or minus a quarter of the
        // screen height; otherwise it returns by 2 toward 0. Since it starts at 0 and only moves
        // in steps of 2, it stays even and lands exactly on 0.
        if (allowControl && (this.canvas.keysPrevious & 16) != 0 && this.guts > 0) {
            if (this.swayOffset < this.swayLimit) {
                this.swayOffset += 2;
            }
        } else if (allowControl && (this.canvas.keysPrevious & 8) != 0 && this.guts > 0) {
            if (this.swayOffset > -this.swayLimit) {
                this.swayOffset -= 2;
            }
        } else if (this.swayOffset < 0) {
            this.swayOffset += 2;
        } else if (this.swayOffset > 0) {
            this.swayOffset -= 2;
        }
        if (this.x < FixedMath.toFixed(1)) {
            this.x = FixedMath.toFixed(1);
        }
        if (this.y < FixedMath.toFixed(1)) {
            this.y = FixedMath.toFixed(1);
        }
        // maxX is assigned from outside; it bounds the right edge.
        if (this.x >= this.maxX) {
            this.x = this.maxX;
        }
        // Reaching the map's bottom limit (mapHeight rows times tileWidth pixels) kills the
        // player.
        if (this.y >= FixedMath.toFixed(map.mapHeight * map.tileWidth)) {
            this.guts = 0;
        }
        // Cached for draw; the map offset is the camera scroll.
        this.screenX = FixedMath.toInt(this.x - map.getOffsetX());
        this.screenY = FixedMath.toInt(this.y - map.getOffsetY());
    }

    public final int tileAt(TileMap tileMap, Point pos) {
        // Writes the probed foot pixel into the caller's Point and returns the tile there, the
        // same probe applyPhysics uses for landing.
        pos.x = FixedMath.toInt(this.x) + 15;
        pos.y = FixedMath.toInt(this.y) + 32;
        return tileMap.tileAt(pos.x, pos.y);
    }

    public final int tileTouched(TileMap tileMap, Point pos) {
        pos.x = FixedMath.toInt(this.x) + 15;
        // Checks 4 px above the feet first, then 4 px below the top; tile 0 counts as nothing, so
        // a nonzero foot tile wins.
        pos.y = (FixedMath.toInt(this.y) + 32) - 4;
        int t = tileMap.tileAt(pos.x, pos.y);
        if (t != 0) {
            return t;
        }
        pos.x = FixedMath.toInt(this.x) + 15;
        pos.y = FixedMath.toInt(this.y) + 4;
        return tileMap.tileAt(pos.x, pos.y);
    }

    public final void ride(Helicopter helicopter) {
        // Only the first call per boarding plays the sound and captures the offset; repeated calls
        // while riding do nothing.
        if (this.mode != 2) {
            this.canvas.playSound(this.rideSound, 1);
            this.mode = 2;
            this.targetOffset = (this.x + FixedMath.toFixed(16))
                                - (helicopter.worldX + FixedMath.toFixed(23));
            this.target = helicopter;
            this.lastSide = helicopter.frame;
        }
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The bar is skipped while its width is 0. Up to half of barWidth it is red; the part
        // beyond half is drawn cyan after a red first half.
        if (this.gutsBarWidth > 0) {
            g.setColor(255, 0, 0);
            int barX = (GameCanvas.screenWidth * 5) / 100;
            if (this.gutsBarWidth > this.barWidth / 2) {
                g.fillRect(barX, 6, this.barWidth / 2, 6);
                int barX2 = barX + (this.barWidth / 2);
                g.setColor(0, 255, 255);
                g.fillRect(barX2, 6, this.gutsBarWidth - (this.barWidth / 2), 6);
            } else {
                g.fillRect(barX, 6, this.gutsBarWidth, 6);
            }
            g.setColor(0, 0, 0);
            g.drawRect((GameCanvas.screenWidth * 5) / 100, 6, this.barWidth, 6);
        }
        int iconDrawX = this.iconX;
        int iconDrawY = this.iconY;
        // One icon per take from the bottom-left, spaced by the icon width plus 4 pixels.
        for (int i = 0; i < this.takes; i++) {
            g.drawImage(this.iconImage, iconDrawX, iconDrawY, Graphics.TOP | Graphics.LEFT);
            iconDrawX += this.iconImage.getWidth() + 4;
        }
        g.setColor(0, 0, 0);
        g.fillRect(this.scoreX - 1, this.scoreY - 1, this.scoreTextWidth + 1,
                   this.scoreTextHeight + 1);
        g.setColor(255, 255, 0);
        g.drawRect(this.scoreX - 1, this.scoreY - 1, this.scoreTextWidth + 1,
                   this.scoreTextHeight + 1);
        // The font gets a broad clip area so the score text is not cut off.
        ScreenManager.font.setClipRect(0, 0, 1000, 1000);
        ScreenManager.font.drawString(g, new StringBuffer().append(" $ ").append(this.score).toString(),
                                      this.scoreX, this.scoreY);
        // Clipping to one 32x32 cell and shifting the strip left by animFrame * 32 shows exactly
        // that frame; the full-screen clip is then restored.
        g.setClip(this.screenX, this.screenY, 32, 32);
        g.drawImage(this.guyImage, this.screenX - (this.animFrame * 32), this.screenY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}
