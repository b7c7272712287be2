/*
 * Wraps the answer's JSON unchanged. Nothing is parsed here, so a missing array is noticed only
 * when MenuDisplayGroupsCallback stores it through JsonEntities.
 */
package com.txd.api.response;

import org.json.JSONObject;

/**
 * The display groups of a menu: its items with their display records, products, portions, choice
 * groups, choices, portion ratios and keywords, as arrays of entities.
 */
public class MenuDisplayGroupsResponse {

    private final JSONObject json;

    public MenuDisplayGroupsResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
