package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Helicopter2 {
    private GameCanvas canvas;
    private Image guyImage;
    private SpriteList sprites;
    public int x;
    public int y;
    public int maxX;
    int velocityY;
    int verticalSpeed;
    public Bounds bounds;
    private int screenX;
    private int screenY;
    private int mode;
    public int fuel;
    public int keys;
    public int score;
    private int displayedFuel;
    private int animFrame;
    public boolean grounded;
    private int tileIndex;
    private int barWidth;
    private int fuelBarWidth;
    public int swayOffset;
    private int swayLimit;
    private int animTicks;
    private int groundState;
    public int scoreX;
    public int scoreY;
    private int scoreTextWidth;
    private int scoreTextHeight;
    private int iconX;
    private int iconY;
    private Image iconImage;
    private int idleTimer;
    private Helicopter target;
    private int targetOffset;
    private int lastSide;
    private Object spriteData;

    public Helicopter2(GameCanvas canvas, SpriteList sprites) {
        this.canvas = canvas;
        this.sprites = sprites;
        this.bounds = new Bounds();
        this.swayLimit = GameCanvas.screenHeight / 4;
        this.scoreTextWidth = ScreenManager.font.textWidth(" $ 9.999.999 ");
        this.scoreTextHeight = ScreenManager.font.getLineHeight();
        this.scoreX = (GameCanvas.screenWidth - 5) - this.scoreTextWidth;
        this.scoreY = (GameCanvas.screenHeight - 5) - this.scoreTextHeight;
        this.iconX = 5;
        this.spriteData = canvas.loadSound("/heli.bin");
    }

    public final void init() {
        this.guyImage = ImageCache.load("/FF_Guy.png", false);
        this.iconImage = ImageCache.load("/FF_Take.png", false);
        GameCanvas canvas = this.canvas;
        this.iconY = (GameCanvas.screenHeight - this.iconImage.getHeight()) - 5;
        this.x = 0;
        this.y = 0;
        this.score = 0;
        this.keys = ScreenManager.time;
        this.animFrame = 0;
        GameCanvas canvas2 = this.canvas;
        this.barWidth = (GameCanvas.screenWidth * 90) / 100;
        this.fuelBarWidth = 0;
        this.idleTimer = 1200;
        reset(this.x, this.y);
    }

    public final void reset(int startX, int startY) {
        this.x = startX;
        this.y = startY;
        this.velocityY = 0;
        this.verticalSpeed = 0;
        this.fuel = 256;
        this.swayOffset = 0;
        this.displayedFuel = 128;
        this.grounded = false;
        this.animTicks = 0;
        this.groundState = 2;
        this.mode = 1;
    }

    public final void addFuel(int amount) {
        if (ScreenManager.started) {
            return;
        }
        this.fuel += amount;
        if (this.fuel < 0) {
            this.fuel = 0;
        } else if (this.fuel > 256) {
            this.fuel = 256;
        }
    }

    public final void addScore(int amount) {
        this.score += amount;
        if (this.score > 9999999) {
            this.score = 9999999;
        }
    }

    public final void applyPhysics(TileMap map) {
        if (this.canvas.keysPrevious != 0) {
            this.idleTimer = 1200;
        }
        if ((this.canvas.keysPrevious & 2) != 0 && this.fuel > 0) {
            this.velocityY -= 6553;
            if (this.velocityY < -65536) {
                this.velocityY = -65536;
            }
            this.animTicks++;
            this.animFrame = 13 + ((this.animTicks >> 3) % 7);
        } else if ((this.canvas.keysPrevious & 4) == 0 || this.fuel <= 0) {
            if (this.velocityY > 0) {
                this.velocityY -= 9830;
                if (this.velocityY < 0) {
                    this.animTicks = 0;
                    this.animFrame = 0;
                    this.velocityY = 0;
                }
            } else if (this.velocityY < 0) {
                this.velocityY += 9830;
                if (this.velocityY > 0) {
                    this.animTicks = 0;
                    this.animFrame = 12;
                    this.velocityY = 0;
                }
            }
        } else {
            this.velocityY += 6553;
            if (this.velocityY > 65536) {
                this.velocityY = 65536;
            }
            this.animTicks++;
            this.animFrame = 1 + ((this.animTicks >> 3) % 7);
        }
        if (this.velocityY > 0) {
            this.groundState = 2;
        } else if (this.velocityY < 0) {
            this.groundState = 1;
        } else if (this.groundState == 1) {
            this.animFrame = 12;
        } else {
            this.animFrame = 0;
        }
        boolean jumpPressed = (this.canvas.keysPressed & 2080) != 0;
        if (this.grounded && jumpPressed && this.fuel > 0) {
            this.verticalSpeed = ScreenManager.dirty ? -294912 : -229376;
            this.grounded = false;
        } else if (this.verticalSpeed < 262144) {
            this.verticalSpeed += 6553;
        }
        if (this.verticalSpeed < 0) {
            if (this.velocityY < 19660 && this.velocityY > -19660) {
                if (this.groundState == 1) {
                    this.animFrame = 21;
                } else {
                    this.animFrame = 9;
                }
            } else if (this.groundState == 1) {
                this.animFrame = 20;
            } else {
                this.animFrame = 8;
            }
        } else if (this.verticalSpeed > 65536) {
            if (this.groundState == 1) {
                this.animFrame = 23;
            } else {
                this.animFrame = 11;
            }
            this.grounded = false;
        }
        if (this.fuel <= 0) {
            this.verticalSpeed = 26214;
        }
        this.y += this.verticalSpeed;
        this.tileIndex = map.tileAt(FixedMath.toInt(this.x) + 15, FixedMath.toInt(this.y) + 32);
        if ((TileFlags.flags[this.tileIndex] & 1) != 0 && this.verticalSpeed >= 0 && this.fuel > 0) {
            // snap the feet onto the top of the solid tile
            this.y = FixedMath.toFixed(((FixedMath.toInt(this.y) + 32) / map.tileHeight) * map.tileHeight
                     - 32);
            this.verticalSpeed = 0;
            this.grounded = true;
        }
        this.x += this.velocityY;
        int leftMidY = map.tileAt(FixedMath.toInt(this.x), FixedMath.toInt(this.y) + 16);
        int leftBotY = map.tileAt(FixedMath.toInt(this.x), (FixedMath.toInt(this.y) + 32) - 1);
        int rightMidY = map.tileAt((FixedMath.toInt(this.x) + 32) - 1, FixedMath.toInt(this.y) + 16);
        int rightBotY = map.tileAt((FixedMath.toInt(this.x) + 32) - 1, (FixedMath.toInt(this.y) + 32) - 1);
        if (((TileFlags.flags[leftMidY] & 1) != 0 || (TileFlags.flags[leftBotY] & 1) != 0) && this.verticalSpeed >= 0) {
            this.x += FixedMath.toFixed(1);
        }
        if (((TileFlags.flags[rightMidY] & 1) != 0 || (TileFlags.flags[rightBotY] & 1) != 0) && this.verticalSpeed >= 0) {
            this.x -= FixedMath.toFixed(1);
        }
        if ((TileFlags.flags[this.tileIndex] & 4) != 0) {
            this.fuel--;
        }
        this.bounds.left = this.x + FixedMath.toFixed(5);
        this.bounds.top = this.y + FixedMath.toFixed(1);
        this.bounds.right = this.x + FixedMath.toFixed(22);
        this.bounds.bottom = this.y + FixedMath.toFixed(30);
        if (this.displayedFuel < this.fuel) {
            this.displayedFuel++;
            this.fuelBarWidth = (this.barWidth * this.displayedFuel) >> 8;
        } else if (this.displayedFuel > this.fuel && this.displayedFuel > 0) {
            int step = (this.displayedFuel - this.fuel) >> 2;
            if (step == 0) {
                step = 1;
            }
            this.displayedFuel -= step;
            this.fuelBarWidth = (this.barWidth * this.displayedFuel) >> 8;
        }
        if (this.idleTimer-- <= 0) {
            this.animFrame = 25;
            if ((this.idleTimer & 31) >= 20) {
                this.animFrame = 26;
            }
            if (this.idleTimer < -240) {
                this.idleTimer = 1200;
            }
        }
        if (this.fuel <= 0) {
            this.animFrame = 24;
        }
    }

    public final void update(TileMap map, boolean allowControl) {
        switch (this.mode) {
            case 1:
                applyPhysics(map);
                break;
            case 2:
                // carried by the target until jump is pressed or the fuel runs out
                this.idleTimer = 1200;
                if (this.lastSide != this.target.frame) {
                    this.targetOffset = -this.targetOffset;
                    this.lastSide = this.target.frame;
                }
                if (this.target.frame == 0) {
                    this.animFrame = 22;
                } else {
                    this.animFrame = 10;
                }
                this.x = this.target.worldX + FixedMath.toFixed(23) + this.targetOffset
                         - (FixedMath.toFixed(32) / 2);
                this.y = this.target.worldY + this.target.height;
                if ((this.canvas.keysPressed & 2080) != 0 || this.fuel <= 0) {
                    this.verticalSpeed = FixedMath.toFixed(1);
                    this.mode = 1;
                    break;
                }
                break;
        }
        if (allowControl && (this.canvas.keysPrevious & 16) != 0 && this.fuel > 0) {
            if (this.swayOffset < this.swayLimit) {
                this.swayOffset += 2;
            }
        } else if (allowControl && (this.canvas.keysPrevious & 8) != 0 && this.fuel > 0) {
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
        if (this.x >= this.maxX) {
            this.x = this.maxX;
        }
        if (this.y >= FixedMath.toFixed(map.mapHeight * map.tileWidth)) {
            this.fuel = 0;
        }
        this.screenX = FixedMath.toInt(this.x - map.getOffsetX());
        this.screenY = FixedMath.toInt(this.y - map.getOffsetY());
    }

    public final int tileAt(TileMap tileMap, Point pos) {
        pos.x = FixedMath.toInt(this.x) + 15;
        pos.y = FixedMath.toInt(this.y) + 32;
        return tileMap.tileAt(pos.x, pos.y);
    }

    public final int tileBelow(TileMap tileMap, Point pos) {
        pos.x = FixedMath.toInt(this.x) + 15;
        pos.y = (FixedMath.toInt(this.y) + 32) - 4;
        int t = tileMap.tileAt(pos.x, pos.y);
        if (t != 0) {
            return t;
        }
        pos.x = FixedMath.toInt(this.x) + 15;
        pos.y = FixedMath.toInt(this.y) + 4;
        int t2 = tileMap.tileAt(pos.x, pos.y);
        return t2;
    }

    public final void attack(Helicopter enemy) {
        if (this.mode != 2) {
            this.canvas.playSound(this.spriteData, 1);
            this.mode = 2;
            this.targetOffset = (this.x + FixedMath.toFixed(16))
                                - (enemy.worldX + FixedMath.toFixed(23));
            this.target = enemy;
            this.lastSide = enemy.frame;
        }
    }

    public final void draw(Graphics g) {
        GameCanvas canvas = this.canvas;
        int screenW = GameCanvas.screenWidth;
        GameCanvas canvas2 = this.canvas;
        g.setClip(0, 0, screenW, GameCanvas.screenHeight);
        if (this.fuelBarWidth > 0) {
            g.setColor(255, 0, 0);
            GameCanvas canvas3 = this.canvas;
            int barX = (GameCanvas.screenWidth * 5) / 100;
            if (this.fuelBarWidth > this.barWidth / 2) {
                g.fillRect(barX, 6, this.barWidth / 2, 6);
                int barX2 = barX + (this.barWidth / 2);
                g.setColor(0, 255, 255);
                g.fillRect(barX2, 6, this.fuelBarWidth - (this.barWidth / 2), 6);
            } else {
                g.fillRect(barX, 6, this.fuelBarWidth, 6);
            }
            g.setColor(0, 0, 0);
            GameCanvas canvas4 = this.canvas;
            g.drawRect((GameCanvas.screenWidth * 5) / 100, 6, this.barWidth, 6);
        }
        int iconDrawX = this.iconX;
        int iconDrawY = this.iconY;
        for (int i = 0; i < this.keys; i++) {
            g.drawImage(this.iconImage, iconDrawX, iconDrawY, 20);
            iconDrawX += this.iconImage.getWidth() + 4;
        }
        g.setColor(0, 0, 0);
        g.fillRect(this.scoreX - 1, this.scoreY - 1, this.scoreTextWidth + 1,
                   this.scoreTextHeight + 1);
        g.setColor(255, 255, 0);
        g.drawRect(this.scoreX - 1, this.scoreY - 1, this.scoreTextWidth + 1,
                   this.scoreTextHeight + 1);
        ScreenManager.font.setClipRect(0, 0, 1000, 1000);
        ScreenManager.font.drawString(g, new StringBuffer().append(" $ ").append(this.score).toString(),
                                      this.scoreX, this.scoreY);
        g.setClip(this.screenX, this.screenY, 32, 32);
        g.drawImage(this.guyImage, this.screenX - (this.animFrame * 32), this.screenY, 20);
        GameCanvas canvas5 = this.canvas;
        int screenW2 = GameCanvas.screenWidth;
        GameCanvas canvas6 = this.canvas;
        g.setClip(0, 0, screenW2, GameCanvas.screenHeight);
    }
}
