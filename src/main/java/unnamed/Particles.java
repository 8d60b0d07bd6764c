package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Particles extends Sprite {
    private static Random random;

    int[] worldX, worldY, velX, velY, drawX, drawY;

    private int color;

    public Particles(int x, int y, int width, int height, int count,
                     int color, int mode) {
        super(x, y);

        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        this.color = color;

        worldX = new int[count];
        worldY = new int[count];
        velX = new int[count];
        velY = new int[count];
        drawX = new int[count];
        drawY = new int[count];

        for (int i = 0; i < count; i++) {
            this.worldX[i] = x + FixedMath.toFixed((random.nextInt() & 0xFFFFFF)
                    % (width - 2));
            this.worldY[i] = y + FixedMath.toFixed((random.nextInt() & 0xFFFFFF)
                    % (height - 2));

            this.velX[i] = 16384 * (random.nextInt() % 16);

            if (mode == 2) {
                velY[i] = -(16384 * (random.nextInt() & 0xF));
            } else {
                velX[i] >>= 2;
                velY[i] = 0;
            }
            drawX[i] = FixedMath.toFixed(-10);
            drawY[i] = FixedMath.toFixed(-10);
        }

    }

    public final boolean update(TileMap map) {
        boolean visible = false;
        for (int i = 0; i < worldX.length; i++) {
            velX[i] -= 655;
            velY[i] += 6553;
            worldX[i] += velX[i];
            worldY[i] += velY[i];
            drawX[i] = FixedMath.toInt(worldX[i] - map.getOffsetX());
            drawY[i] = FixedMath.toInt(worldY[i] - map.getOffsetY());

            if (((drawX[i] > -2) && (drawX[i] < map.viewWidth))
                    && ((drawY[i] > -2) && (drawY[i] < map.viewHeight))) {
                visible = true;
            }
        }
        return visible;
    }

    public final void paint(Graphics g) {
        g.setColor(color);
        g.setClip(0, 0, 400, 400);

        for (int i = 0; i < worldX.length; i++) {
            g.fillRect(drawX[i], drawY[i], 2, 2);
        }
    }
}
