/*
 * Holds one key, value and input type, fixed at construction; only the key and value have getters,
 * so the input type cannot be read from outside.
 */
package com.txd.activity.signup.constants;

/**
 * A named value of a sign-up or payment form, with the input type of its field.
 */
public class ApiAttribute {

    private final String inputType;
    private final String key;
    private final String value;

    public ApiAttribute(String inputType, String key, String value) {
        this.inputType = inputType;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
