/*
 * Float counterpart of the date attribute: it rejects null, fails the cast on non-Float values,
 * displays through Float.toString and reports type code 1 as writable.
 */
package com.lorvivel.internal;

import com.lorvivel.core.attributes.InvalidUserAttributeException;

public class FloatUserAttribute extends UserAttribute {

    @Override
    public boolean validate(Object value) throws InvalidUserAttributeException {
        if (Float.class.cast(value) == null) {
            throw new InvalidUserAttributeException("Value can't be null, property: \"" + name + "\"");
        }
        return true;
    }

    @Override
    public String getDisplayName() {
        // For example, 1.5f displays as "1.5"; a value that isn't a Float throws
        // ClassCastException here.
        return ((Float)value).toString();
    }

    @Override
    public int getDataType() {
        return 1;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }
}
