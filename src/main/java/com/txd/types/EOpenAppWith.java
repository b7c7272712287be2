/*
 * Names the four start screens, each paired with the string that stands for it outside the enum.
 */
package com.txd.types;

/**
 * What the app shows when it opens; apiEquivalent is the value the API's style and the settings use.
 */
public enum EOpenAppWith {
    NEARBY("nearby"),
    BROWSE_ALL("browseAll"),
    FAVOURITES("favourites"),
    NEAREST("nearest");

    private final String apiEquivalent;

    EOpenAppWith(String apiEquivalent) {
        this.apiEquivalent = apiEquivalent;
    }

    public String getApiEquivalent() {
        return apiEquivalent;
    }
}
