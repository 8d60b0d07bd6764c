package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Door extends Sprite {
    public int state;

    private int speed;

    private int elapsed;

    private static Player player;

    private static Image wheelImage;

    private static Image doorImage;

    public Door(int x, int y, Player player) {
        super(x, y);
        Door.player = player;

        image = ImageCache.load("/truck.png", false);
        wheelImage = ImageCache.load("/wheel.png", false);
        doorImage = ImageCache.load("/door.png", false);

        width = FixedMath.toFixed(image.getWidth());
        height = FixedMath.toFixed(image.getHeight());

        worldY += FixedMath.toFixed(-9 - wheelImage.getHeight());

        speed = 0;
        elapsed = 0;

        state = ScreenManager.paused ? 1 : 0;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final boolean isOpen() {
        return this.state == 4;
    }

    public final boolean overlaps(Bounds opposingBounds) {
        return (((worldX + FixedMath.toFixed(32)) <= opposingBounds.right)
                && ((worldX + FixedMath.toFixed(53)) >= opposingBounds.left)
                && ((worldY + FixedMath.toFixed(25)) <= opposingBounds.bottom)
                && ((worldY + FixedMath.toFixed(45)) >= opposingBounds.top));
    }

    public final boolean update(TileMap map) {
        elapsed++;

        switch (this.state) {
            case 0:
            case 1:
                return super.update(map);

            case 2:
                break;

            default:
                return super.update(map);
        }
        worldX += speed;
        player.x += speed;

        if (speed < 91750) {
            speed += 3276;
        }

        if (worldX > FixedMath.toFixed(map.mapWidth * map.tileWidth)) {
            state = 4;
        }

        return super.update(map);
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 1000, 1000);

        int bounce = 0;
        if ((this.state == 2 || this.state == 1)
                && ((ScreenManager.game.frameCount >> 3) & 1) != 0) {
            bounce = 1;
        }

        g.drawImage(this.image, this.screenX, this.screenY + bounce, Graphics.TOP | Graphics.LEFT);

        if (this.state == 2 || this.state == 0) {
            g.drawImage(doorImage, 33 + this.screenX, this.screenY + 3 + bounce, Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(wheelImage, 17 + this.screenX, this.screenY + 25, Graphics.TOP | Graphics.LEFT);
        g.drawImage(wheelImage, 58 + this.screenX, this.screenY + 25, Graphics.TOP | Graphics.LEFT);
    }
}
