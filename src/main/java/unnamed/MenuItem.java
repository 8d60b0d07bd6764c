/*
 * Menu entry's label, action and hint, bound to its owning menu.
 */
package unnamed;

class MenuItem {
    
    
    private final MainMenu menu;

    
    String label;
    String action;
    String hint;


    MenuItem(MainMenu menu) {
        this.menu = menu;
    }
}
