/*
 * Caches loaded images in a singly linked list keyed by the upper-cased, trimmed file name
 * together with mutability. load returns a cached entry and bumps its refCount, or else loads the
 * file and adds a new entry at the head of the list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCache {
    
    static ImageEntry head = null;

    
    public static final Image load(String filename, boolean isMutable) {
        Image img = null;

        // Check if specified file already loaded
        ImageEntry entry = head;

        while ( entry != null ) {

            // Names are normalised before the match, so "/a.png" and "/A.PNG " share one entry.
            // The same file asked for as mutable and as immutable gets two entries.
            if ( filename.toUpperCase().trim().compareTo(entry.key) == 0 && entry.image.isMutable() == isMutable ) {
                entry.refCount++;
                return entry.image;
            }

            entry = entry.next;
        }
        // Otherwise, load the file...
        try {
            img = Image.createImage(filename);
            System.gc();
        } catch ( Exception e ) {
            System.out.println("Unable to load " + filename);
            e.printStackTrace();
            // On failure the method returns null and nothing is cached.
            return null;
        }


        entry = new ImageEntry();
        entry.refCount = 1;
        entry.key = filename.toUpperCase().trim();

        if ( isMutable ) {

            // Image.createImage(String) gives an immutable image, so a mutable request copies it
            // onto a new blank image of the same size.
            entry.image = Image.createImage(img.getWidth(), img.getHeight());
            entry.image.getGraphics().drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            entry.image = img;
        }
        entry.next = head;
        head = entry;

        return entry.image;
    }
}
