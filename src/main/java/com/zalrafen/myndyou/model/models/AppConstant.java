package com.zalrafen.myndyou.model.models;

/**
 * One stored preference as the engineering screen edits it. Its type is read from the value it is
 * created with; a new value must fit that type.
 */
public class AppConstant {

    private enum Type {BOOLEAN, INTEGER, DECIMAL, STRING}

    public String key;
    public String value;
    private final Type type;

    public AppConstant(String key, Object value) {
        this.key = key;
        this.value = value == null ? null : String.valueOf(value);
        this.type = typeOf(this.value);
    }

    private static Type typeOf(String value) {
        if (value == null) {
            return Type.STRING;
        }
        if (value.equals("true") || value.equals("false")) {
            return Type.BOOLEAN;
        }
        if (value.matches("-?\\d+")) {
            return Type.INTEGER;
        }
        if (value.matches("-?\\d*\\.\\d+")) {
            return Type.DECIMAL;
        }
        return Type.STRING;
    }

    /**
     * The key followed by its type, e.g. "max_drive (INTEGER)".
     */
    public String getKeyWithType() {
        return key + " (" + type + ")";
    }

    /**
     * Whether the current value fits the type: true/false for a boolean, a whole number for an
     * integer, a number for a decimal; any text for a string.
     */
    public boolean isValid() {
        if (value == null) {
            return false;
        }
        switch (type) {
            case BOOLEAN:
                return value.equals("true") || value.equals("false");
            case INTEGER:
                try {
                    Long.parseLong(value);
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            case DECIMAL:
                try {
                    Double.parseDouble(value);
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            default:
                return true;
        }
    }

    /**
     * Constants are the same when their keys are, so an edited one replaces its row.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AppConstant && key != null && key.equals(((AppConstant) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
