/*
 * Declares matching realmGet$ and realmSet$ pairs for three fields: a String fileName and two int
 * values, status and analyticId.
 */
package io.realm;

public interface StatusFilesRealmProxyInterface {
    public String realmGet$fileName();
    public int realmGet$status();
    public int realmGet$analyticId();
    public void realmSet$fileName(String value);
    public void realmSet$status(int value);
    public void realmSet$analyticId(int value);
}
