package com.lorvivel.sdk.object;

/**
 * Alternative display texts of a permission.
 */
public class DisplayTextVariations {
    public String secondPerson;
}
