package com.lorvivel.internal;

import com.lorvivel.core.attributes.InvalidUserAttributeException;

/**
 * One user attribute: name and value, stored in "lorvivel_user_attributes". getDataType is the
 * stored type code (1 float, 2 int, 3 string, 4 boolean, 5 date), isReadOnly tells an array value,
 * getDisplayName gives the value as stored text. position is the row id once read back.
 */
public abstract class UserAttribute<T> {

    public String name;
    public T value;
    public int position;

    /**
     * The value is checked by validate before it is kept.
     */
    public void setAttribute(String name, T value) throws InvalidUserAttributeException {
        this.name = name;
        validate(value);
        this.value = value;
    }

    public int getPosition() {
        return position;
    }

    public abstract boolean validate(Object value) throws InvalidUserAttributeException;

    public abstract String getDisplayName();

    public abstract int getDataType();

    public abstract boolean isReadOnly();
}
