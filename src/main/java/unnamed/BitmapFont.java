package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private Image fontImage;

    private int[] charWidths;

    private byte[] charMap;

    private int spaceWidth;

    private int charSpacing;

    private int lineHeight;

    private int clipX;

    private int clipY;

    private int clipWidth;

    private int clipHeight;

    public BitmapFont(String url, String chars, int[] charWidths, int space,
                      int spacing) {
        fontImage = ImageCache.load(url, false);
        this.charWidths = charWidths;

        this.charMap = chars.getBytes();
        this.spaceWidth = space;
        this.charSpacing = spacing;
        this.lineHeight = fontImage.getHeight();
        this.clipY = 0;
        this.clipX = 0;
        this.clipWidth = 1000;
        this.clipHeight = 1000;
    }

    private int indexOf(byte ch) {
        for (int i = 0; i < charMap.length; i++) {
            if (charMap[i] == ch) {
                return (i << 1);
            }
        }
        return 0;
    }

    public final int textWidth(String text) {
        int width = 0;
        byte[] array = text.getBytes();
        for (int i = 0; i < array.length; i++) {
            if (array[i] == 32) {
                width += spaceWidth + charSpacing;
            } else {
                width += charWidths[indexOf(array[i]) + 1] + charSpacing;
            }
        }
        return width - spaceWidth;
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    private String[] appendLine(String[] array, String line) {
        String[] lines = new String[array.length + 1];
        System.arraycopy(array, 0, lines, 0, array.length);
        lines[array.length] = line;
        return lines;
    }

    public final String[] wrapText(String text, int maxWidth) {
        if (text.length() == 0) {
            return null;
        }
        String[] lines = new String[0];
        final char[] chars = text.toCharArray();
        int lastSpace = 0;
        int lastBreak = 0;

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\n') {
                lines = appendLine(lines, text.substring(lastBreak, i));
                lastSpace = i + 1;
                lastBreak = i + 1;
            } else {
                if (chars[i] == ' ') {
                    lastSpace = i;
                }
                if (textWidth(new StringBuffer().append(
                        text.substring(lastBreak, i)).append(" ").toString()) >= maxWidth) {
                    if (lastSpace == lastBreak) {
                        lines = appendLine(lines, text.substring(lastBreak, i));
                        lastSpace = (lastBreak = i);
                    } else {
                        lines = appendLine(lines, text.substring(lastBreak,
                                lastSpace));
                        lastSpace = (lastBreak = (i = lastSpace + 1));
                    }
                }
            }
        }

        if (lastBreak < chars.length) {
            lines = appendLine(lines, text.substring(lastBreak, chars.length));
        }

        return lines;
    }

    public final void setClipRect(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
    }

    public final void drawChar(Graphics g, char character, int x, int y,
                               boolean isCentered) {
        int charIndex = indexOf((byte) character);

        if (isCentered) {
            x -= charWidths[charIndex + 1] / 2;
        }

        g.setClip(x, y, charWidths[charIndex + 1], lineHeight);
        g.clipRect(clipX, clipY, clipWidth, clipHeight);
        g.drawImage(fontImage, x - charWidths[charIndex], y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawBytes(Graphics g, byte[] chars, int x, int y) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == 32) {
                x += spaceWidth;
            } else {
                int charIndex = indexOf(chars[i]);
                g.setClip(x, y, charWidths[charIndex + 1], lineHeight);
                g.clipRect(clipX, clipY, clipWidth, clipHeight);
                g.drawImage(fontImage, x - charWidths[charIndex], y, Graphics.TOP | Graphics.LEFT);
                x += charWidths[charIndex + 1] + charSpacing;
            }
        }
    }

    public final void drawString(Graphics g, String chars, int x, int y) {
        drawBytes(g, chars.getBytes(), x, y);
    }
}
