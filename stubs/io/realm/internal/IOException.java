// Stand-in for io.realm.internal.IOException (Realm 3.x), written from its callers: an unchecked I/O error.
package io.realm.internal;

public class IOException extends RuntimeException {

    public IOException(String message) {
        super(message);
    }
}
