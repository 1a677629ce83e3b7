package com.lorvivel.android.consts;

public class Consts {

    /**
     * Constant names are lower case, so name() returns "continuous" and "onChange".
     */
    public enum Source {
        continuous,
        onChange
    }

    /**
     * Ordinals follow declaration order: None is 0, Permission 1, Sensor 2.
     */
    public enum LorvivelStateAlert {
        None,
        Permission,
        Sensor
    }
}
