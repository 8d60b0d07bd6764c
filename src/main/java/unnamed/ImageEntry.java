/*
 * Linked-list node holding a cached image, its key and reference count.
 */
package unnamed;

import javax.microedition.lcdui.Image;

class ImageEntry {

    public Image image;
    public String key;
    public int refCount;
    public ImageEntry next;

    ImageEntry() {
    }
}
