package com.txd.api.response;

import com.alnomex.menulist.util.MenuDisplayType;
import com.txd.data.Menu;

import java.util.List;

/**
 * The menus of a sales area for an ordering mode.
 */
public class MenusResponse {

    private final List<Menu> menus;
    private final boolean canPlaceOrder;
    private final MenuDisplayType menuDisplayType;

    public MenusResponse(List<Menu> menus, boolean canPlaceOrder, MenuDisplayType menuDisplayType) {
        this.menus = menus;
        this.canPlaceOrder = canPlaceOrder;
        this.menuDisplayType = menuDisplayType;
    }

    public List<Menu> getMenus() {
        return menus;
    }

    public boolean getCanPlaceOrder() {
        return canPlaceOrder;
    }

    public MenuDisplayType getMenuDisplayType() {
        return menuDisplayType;
    }
}
