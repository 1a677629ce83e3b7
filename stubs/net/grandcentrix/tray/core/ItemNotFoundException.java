// Stand-in for net.grandcentrix.tray.core.ItemNotFoundException (Tray 0.11), written from its callers: no value is stored under the key.
package net.grandcentrix.tray.core;

public class ItemNotFoundException extends Exception {

    public ItemNotFoundException(String message) {
        super(message);
    }
}
