/*
 * Pairs an integer menu id with its display text. Both are set once in the constructor and exposed
 * through public fields and getters.
 */
package tw.evvedor.events;

public class PtMenuPressEvent {
    public int menuId;
    public String menuText;

    public PtMenuPressEvent(int menuId, String menuText) {
        this.menuId = menuId;
        this.menuText = menuText;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getMenuText() {
        return menuText;
    }
}
