/*
 * Parses a menus answer in full in its constructor. A missing or mistyped field throws
 * JSONException inside iOrderClient's parser, and the call then ends as a connection error. The
 * fields are final, set once there.
 */
package com.txd.api.response;

import com.alnomex.menulist.util.MenuDisplayType;
import com.txd.data.Menu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The menus of a sales area for an ordering mode, whether orders can be placed, and how the menus
 * are laid out.
 */
public class MenusResponse {

    private final long salesAreaId;
    private final int orderModeId;
    private final List<Menu> menus = new ArrayList<>();
    private final boolean canPlaceOrder;
    private final MenuDisplayType menuDisplayType;

    public MenusResponse(JSONObject json) throws JSONException {
        salesAreaId = json.getLong("salesAreaId");
        orderModeId = json.getInt("orderModeId");
        canPlaceOrder = json.getBoolean("canPlaceOrder");
        // The display type is looked up from its name string; MenusCallback stores it back with
        // name().
        menuDisplayType = MenuDisplayType.Companion.getMenuDisplayTypeFromName(json.getString("menuDisplayType"));
        JSONArray array = json.getJSONArray("menus");
        for (int i = 0; i < array.length(); i++) {
            JSONObject menu = array.getJSONObject(i);
            // Every menu is built with the answer's top-level salesAreaId beside its own id,
            // menuId and name, which is the sales area that MenusCallback deletes by before
            // inserting.
            menus.add(new Menu(menu.getLong("id"), menu.getString("menuId"), salesAreaId, menu.getString("name")));
        }
    }

    public long getSalesAreaId() {
        return salesAreaId;
    }

    public int getOrderModeId() {
        return orderModeId;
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
