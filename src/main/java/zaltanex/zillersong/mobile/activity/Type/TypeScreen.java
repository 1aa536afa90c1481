/*
 * Ties each main screen to the R.id of its bottom menu item, and getMenuId returns that id. The
 * constants follow menu items 1 to 5 in order.
 */
package zaltanex.zillersong.mobile.activity.Type;

import zaltanex.zillersong.mobile.activity.R;

public enum TypeScreen {
    HOME(R.id.mainBottomMenu1),
    SONG(R.id.mainBottomMenu2),
    LEGEND(R.id.mainBottomMenu3),
    SEARCH(R.id.mainBottomMenu4),
    MORE(R.id.mainBottomMenu5),
    ;
    private int menuId;

    TypeScreen(int menuId) {
        this.menuId = menuId;
    }

    public int getMenuId() {
        return menuId;
    }
}
