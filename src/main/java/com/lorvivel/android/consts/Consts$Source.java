package com.lorvivel.android.consts;

/**
 * Constant names are lower case, so name() returns "continuous" and "onChange".
 */
public enum Consts$Source {
    continuous,
    onChange
}
