package com.lorvivel.resources.device;

/**
 * One row of the capabilities table.
 */
public class Capability {
    public String lorvivelId;
    public String name;
    public String displayName;
    public String description;
    public String imageUrl;

    public Capability(String lorvivelId, String name, String displayName, String description, String imageUrl) {
        this.lorvivelId = lorvivelId;
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.imageUrl = imageUrl;
    }
}
