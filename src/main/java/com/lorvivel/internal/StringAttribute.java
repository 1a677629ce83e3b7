package com.lorvivel.internal;

import com.lorvivel.core.attributes.InvalidUserAttributeException;

/**
 * A string of at most 128 characters.
 */
public class StringAttribute extends UserAttribute<String> {

    @Override
    public boolean validate(Object target) throws InvalidUserAttributeException {
        String value = (String) target;
        if (value == null) {
            throw new InvalidUserAttributeException("Value can't be null, property: \"" + name + "\"");
        }
        if (value.length() > 128) {
            throw new InvalidUserAttributeException("Value is too long, might be not longer then 128 elements, property: " + name);
        }
        return true;
    }

    @Override
    public String getDisplayName() {
        return value;
    }

    @Override
    public int getDataType() {
        return 3;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }
}
