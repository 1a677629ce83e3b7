/*
 * Declares a realmGet$ and realmSet$ pair for each of nine stored fields of a file entry, so every
 * field is read and written through these accessors, and each setter takes the same type its
 * getter returns.
 */
package io.realm;

import java.util.Date;

public interface MyndYouFileRealmProxyInterface {
    public String realmGet$name();
    public String realmGet$type();
    public String realmGet$absolutePath();
    public Date realmGet$dateCreated();
    public boolean realmGet$ready();
    public String realmGet$state();
    /**
     * Unlike the boolean ready flag, confirmed is an int, so it can hold more than two values.
     */
    public int realmGet$confirmed();
    public String realmGet$audioType();
    public String realmGet$uniquePhoneCallId();
    public void realmSet$name(String value);
    public void realmSet$type(String value);
    public void realmSet$absolutePath(String value);
    public void realmSet$dateCreated(Date value);
    public void realmSet$ready(boolean value);
    public void realmSet$state(String value);
    public void realmSet$confirmed(int value);
    public void realmSet$audioType(String value);
    public void realmSet$uniquePhoneCallId(String value);
}
