package com.lorvivel.internal;

import com.lorvivel.core.attributes.InvalidUserAttributeException;

public class IntegerAttribute extends UserAttribute<Integer> {

    @Override
    public boolean validate(Object value) throws InvalidUserAttributeException {
        if (value == null) {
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
        return 2;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }
}
