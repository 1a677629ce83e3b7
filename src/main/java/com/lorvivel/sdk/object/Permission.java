package com.lorvivel.sdk.object;

/**
 * A permission shown in the permissions list: its name, display name, reason and display texts.
 */
public class Permission {
    public String name;
    public String displayName;
    public String reason;
    public DisplayTextVariations displayTextVariations;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getReason() {
        return reason;
    }

    public DisplayTextVariations getDisplayTextVariations() {
        return displayTextVariations;
    }
}
