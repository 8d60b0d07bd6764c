package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollingText extends Sprite {
    private int ticks;

    private String text;

    public ScrollingText(int x, int y, String text) {
        super(x, y);

        width = ScreenManager.font.textWidth(text) + 4;
        height = ScreenManager.font.getLineHeight();

        ticks = 0;
        this.text = text;
    }

    public final boolean update(TileMap map) {
        worldY -= 26214;
        ticks++;

        if (ticks > 100 && (ticks & 1) == 0) {
            height--;
            if (height == 0) {
                return false;
            }
        }
        return super.update(map);
    }

    public final void paint(Graphics g) {
        ScreenManager.font.setClipRect(screenX, screenY, width, height);
        ScreenManager.font.drawString(g, text, screenX, screenY);
        ScreenManager.font.setClipRect(0, 0, 1000, 1000);
    }
}
