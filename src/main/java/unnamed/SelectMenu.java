package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated vertical menu. In state 1 rows ease into a layout each update; the confirm key moves it
 * to state 2, sending everything off-screen. With selected at -1 it is a read-only list scrolled
 * by held keys.
 */
public final class SelectMenu {
    private String[] labels;
    private int x;
    private int y;
    private int width;
    private int height;
    public int selected;
    private int totalHeight;
    private static Image selectImage;
    private int lastSelected;
    private int scroll;
    private int[] itemX;
    private int[] targetX;
    private int[] itemY;
    private int[] targetY;
    private int[] itemWidth;
    private int scrollY;
    private int targetScrollY;
    private static int selectCount;
    private static int selectWidth;
    private int cooldown;
    private int state;
    private static Object sound;

    public SelectMenu(int x, int y, int width, int height, String[] labels, boolean enabled) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.labels = labels;
        this.state = 1;
        this.lastSelected = -1;
        this.itemX = new int[labels.length];
        this.itemY = new int[labels.length];
        this.targetX = new int[labels.length];
        this.targetY = new int[labels.length];
        this.itemWidth = new int[labels.length];
        if (sound == null) {
            sound = ScreenManager.game.loadSound("/selector.bin");
        }
        this.totalHeight = labels.length * 15;
        for (int i = 0; i < labels.length; i++) {
            this.itemWidth[i] = ScreenManager.font.textWidth(labels[i]);
            // Rows start left of the screen, each 20 further out, so they arrive staggered; row 0
            // with width 40 starts at -60.
            this.itemX[i] = -FixedMath.toFixed(((i + 1) * 20) + this.itemWidth[i]);
            this.targetX[i] = this.itemX[i];
            // Every row starts at the vertical middle and spreads out from there.
            this.itemY[i] = FixedMath.toFixed(this.y + (height / 2));
            this.targetY[i] = this.itemY[i];
        }
        this.scrollY = FixedMath.toFixed(GameCanvas.screenHeight + 20);
        this.targetScrollY = this.scrollY;
        if (enabled) {
            this.selected = 0;
        } else {
            this.selected = -1;
        }
        if (selectImage == null) {
            selectImage = ImageCache.load("/select.png", false);
            // The bar is whole tiles filling at most 80% of the width; a 240 screen and 16-wide
            // tile give 12 tiles, 192 wide.
            selectCount = ((GameCanvas.screenWidth * 80) / 100) / selectImage.getWidth();
            selectWidth = selectCount * selectImage.getWidth();
        }
        // Confirm is ignored until this reaches zero, 10 updates counting the one below.
        this.cooldown = 10;
        updateMenu();
    }

    public final void reset() {
        this.state = 1;
    }

    /**
     * True only after confirm, once every row's x and the bar have reached their targets; row y is
     * not checked.
     */
    public final boolean isSettled() {
        if (this.state != 2) {
            return false;
        }
        boolean done = true;
        for (int i = 0; i < this.itemX.length; i++) {
            if (this.itemX[i] != this.targetX[i]) {
                done = false;
            }
        }
        if (this.scrollY != this.targetScrollY) {
            done = false;
        }
        return done;
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, 1000, 1000);
        if (this.selected != -1) {
            int drawX = (GameCanvas.screenWidth / 2) - (selectWidth / 2);
            for (int i = 0; i < selectCount; i++) {
                g.drawImage(selectImage, drawX, FixedMath.toInt(this.scrollY), Graphics.TOP | Graphics.LEFT);
                drawX += selectImage.getWidth();
            }
        }
        ScreenManager.font.setClipRect(this.x, this.y, this.width, this.height);
        for (int i = 0; i < this.labels.length; i++) {
            int drawY = FixedMath.toInt(this.itemY[i]);
            // Rows wholly above the area are skipped; drawing stops after the first row starting
            // below it, relying on ascending y.
            if (drawY > this.y - ScreenManager.font.getLineHeight()) {
                ScreenManager.font.drawString(g, this.labels[i], FixedMath.toInt(this.itemX[i]), drawY);
            }
            if (drawY > this.y + this.height) {
                return;
            }
        }
    }

    public final void updateMenu() {
        int scrollTarget;
        if (this.selected != -1) {
            int curY = 0;
            if (this.totalHeight > this.height) {
                // keep the selected row centred within the visible area
                for (int i = 0; i < this.selected; i++) {
                    curY += 15;
                }
                // Centres the selected row, clamped to the scrollable range; height 60 and row 5
                // give 75 + 7 - 30 = 52.
                scrollTarget = (curY + (15 / 2)) - (this.height / 2);
                if (scrollTarget < 0) {
                    scrollTarget = 0;
                }
                if (scrollTarget > this.totalHeight - this.height) {
                    scrollTarget = this.totalHeight - this.height;
                }
            } else {
                // A negative offset centres a short list; height 100 and total 45 give -28.
                scrollTarget = -((this.height / 2) - (this.totalHeight / 2));
            }
            // This target was computed before the key moves the selection, so layout follows one
            // update later. Both keys wrap around.
            if ((ScreenManager.game.keysPressed & 8) != 0) {
                ScreenManager.game.playSound(sound, 1);
                this.selected--;
                if (this.selected < 0) {
                    this.selected = this.labels.length - 1;
                }
            }
            if ((ScreenManager.game.keysPressed & 16) != 0) {
                ScreenManager.game.playSound(sound, 1);
                this.selected++;
                if (this.selected >= this.labels.length) {
                    this.selected = 0;
                }
            }
        } else {
            if (this.totalHeight > this.height) {
                // Held keys scroll 2 pixels per update, clamped to the content.
                if ((ScreenManager.game.keysPrevious & 16) != 0) {
                    this.scroll += 2;
                    if (this.scroll > this.totalHeight - this.height) {
                        this.scroll = this.totalHeight - this.height;
                    }
                }
                if ((ScreenManager.game.keysPrevious & 8) != 0) {
                    this.scroll -= 2;
                    if (this.scroll < 0) {
                        this.scroll = 0;
                    }
                }
            }
            scrollTarget = this.scroll;
        }
        if (this.cooldown > 0) {
            this.cooldown--;
        }
        if ((ScreenManager.game.keysPressed & 32) != 0 && this.cooldown == 0) {
            ScreenManager.game.playSound(sound, 1);
            for (int i = 0; i < this.labels.length; i++) {
                this.targetX[i] = -FixedMath.toFixed(((i + 1) * 20) + this.itemWidth[i]);
                this.targetY[i] = FixedMath.toFixed(this.y + (this.height / 2));
            }
            this.targetScrollY = FixedMath.toFixed(GameCanvas.screenHeight + 20);
            // Leaving state 1 stops re-layout, so the exit targets set here remain.
            this.state = 2;
        }
        switch (this.state) {
            case 1:
                int curY2 = this.y - scrollTarget;
                if (curY2 != this.lastSelected) {
                    for (int i = 0; i < this.labels.length; i++) {
                        this.targetY[i] = FixedMath.toFixed(curY2);
                        curY2 += 15;
                    }
                    if (this.selected != -1) {
                        for (int i = 0; i < this.labels.length; i++) {
                            if (i == this.selected) {
                                // Selected label sits right-aligned inside the bar, others
                                // left-aligned, both 5 pixels in.
                                this.targetX[i] = FixedMath.toFixed(((GameCanvas.screenWidth / 2) + (selectWidth / 2)) - this.itemWidth[i] - 5);
                            } else {
                                this.targetX[i] = FixedMath.toFixed((GameCanvas.screenWidth / 2) - (selectWidth / 2) + 5);
                            }
                        }
                    } else {
                        for (int i = 0; i < this.labels.length; i++) {
                            this.targetX[i] = FixedMath.toFixed(((this.x + this.width) / 2) - (this.itemWidth[i] / 2));
                        }
                    }
                    if (this.selected != -1) {
                        // The bar tracks the selected row's current y, not its target, 3 above it.
                        this.targetScrollY = this.itemY[this.selected] - FixedMath.toFixed(3);
                    }
                    this.lastSelected = curY2;
                    break;
                }
                break;
        }
        // ease every item and the selection bar toward their targets
        for (int i = 0; i < this.labels.length; i++) {
            int diff = this.itemX[i] - this.targetX[i];
            if (diff != 0) {
                // Moves an eighth of the remaining gap per update, then snaps within 2 units so it
                // lands exactly, as isSettled requires.
                this.itemX[i] = this.itemX[i] - (diff >> 3);
            }
            if ((diff > 0 ? diff : -diff) < FixedMath.toFixed(2)) {
                this.itemX[i] = this.targetX[i];
            }
            int diff2 = this.itemY[i] - this.targetY[i];
            if (diff2 != 0) {
                this.itemY[i] = this.itemY[i] - (diff2 >> 3);
            }
            if ((diff2 > 0 ? diff2 : -diff2) < FixedMath.toFixed(2)) {
                this.itemY[i] = this.targetY[i];
            }
        }
        int diff3 = this.scrollY - this.targetScrollY;
        if (diff3 != 0) {
            // A sixteenth per update, so the bar trails the rows.
            this.scrollY -= diff3 >> 4;
        }
        if ((diff3 > 0 ? diff3 : -diff3) < FixedMath.toFixed(2)) {
            this.scrollY = this.targetScrollY;
        }
    }
}
