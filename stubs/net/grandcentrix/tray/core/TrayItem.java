// Stand-in for net.grandcentrix.tray.core.TrayItem (Tray 0.11), written from its callers: one stored key and its value as a string.
package net.grandcentrix.tray.core;

public class TrayItem {

    private final String key;
    private final String value;

    public TrayItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }
}
