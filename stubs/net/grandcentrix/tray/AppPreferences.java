// Stand-in for net.grandcentrix.tray.AppPreferences (Tray 0.11), written from its callers: the app's preferences on SharedPreferences, every value kept as a string and parsed on reading.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.TrayItem;

public class AppPreferences {

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_tray", Context.MODE_PRIVATE);
    }

    public boolean put(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public boolean put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public String getString(String key, String defaultValue) {
        return preferences.contains(key) ? preferences.getString(key, null) : defaultValue;
    }

    public int getInt(String key) throws ItemNotFoundException {
        return Integer.parseInt(get(key));
    }

    public int getInt(String key, int defaultValue) {
        return preferences.contains(key) ? Integer.parseInt(preferences.getString(key, null)) : defaultValue;
    }

    public long getLong(String key) throws ItemNotFoundException {
        return Long.parseLong(get(key));
    }

    public long getLong(String key, long defaultValue) {
        return preferences.contains(key) ? Long.parseLong(preferences.getString(key, null)) : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.contains(key) ? Boolean.parseBoolean(preferences.getString(key, null)) : defaultValue;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public boolean remove(String key) {
        return preferences.edit().remove(key).commit();
    }

    public Collection<TrayItem> getAll() {
        Collection<TrayItem> items = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            items.add(new TrayItem(entry.getKey(), (String) entry.getValue()));
        }
        return items;
    }

    private String get(String key) throws ItemNotFoundException {
        if (!preferences.contains(key)) {
            throw new ItemNotFoundException("Value for Key <" + key + "> not found");
        }
        return preferences.getString(key, null);
    }
}
