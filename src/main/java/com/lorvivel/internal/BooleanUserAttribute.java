/*
 * Single Boolean user attribute that rejects only null, shows its value as "true" or "false" and,
 * unlike the array form, is writable.
 */
package com.lorvivel.internal;

import com.lorvivel.core.attributes.InvalidUserAttributeException;

public class BooleanUserAttribute extends UserAttribute<Boolean> {


    @Override
    public boolean validate(Object value) throws InvalidUserAttributeException {
        // A non-Boolean argument throws ClassCastException here, before the null check runs.
        Boolean booleanValue = (Boolean)value;

        if(booleanValue == null) {
            throw new InvalidUserAttributeException("Value can't be null, property: \"" + name + "\"");
        }
        return true;
    }

    @Override
    public String getDisplayName() {
        return value.toString();
    }

    @Override
    public int getDataType() {
        return 4;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }
}
