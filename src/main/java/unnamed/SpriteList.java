/*
 * Keeps the live sprites in a singly linked list threaded through Sprite.next. add pushes onto the
 * head, so the newest sprite is updated, hit-tested and drawn first. updateAll unlinks any sprite
 * whose update returns false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteList {
    private GameCanvas canvas;
    private Sprite head;

    public SpriteList(GameCanvas canvas) {
        this.canvas = canvas;
        this.head = null;
    }

    public final void add(Sprite sprite) {
        sprite.next = this.head;
        this.head = sprite;
    }

    public final void updateAll(TileMap collidableTileMap) {
        Sprite current = this.head;
        Sprite previous = null;
        while (current != null) {
            if (!current.update(collidableTileMap)) {
                // previous stays on the last kept sprite, so consecutive removals unlink
                // correctly, including at the head.
                if (previous == null) {
                    this.head = current.next;
                } else {
                    previous.next = current.next;
                }
                current = current.next;
            } else {
                previous = current;
                current = current.next;
            }
        }
    }

    /**
     * Returns the first overlapping sprite in list order (newest first), or null if none overlaps.
     */
    public final Sprite findHit(Bounds region) {
        Sprite current = this.head;
        while (current != null) {
            if (!current.overlaps(region)) {
                current = current.next;
            } else {
                return current;
            }
        }
        return null;
    }

    public final void drawAll(Graphics g) {
        Sprite current = this.head;
        while (current != null) {
            // Head first, so older sprites are painted over newer ones.
            current.paint(g);
            current = current.next;
        }
    }
}
