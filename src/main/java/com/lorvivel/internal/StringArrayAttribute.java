/*
 * A String-array user attribute. validate accepts 1 to 100 non-null elements of at most 128
 * characters each, and getDisplayName joins the elements with commas.
 */
package com.lorvivel.internal;

import com.lorvivel.core.attributes.InvalidUserAttributeException;

public class StringArrayAttribute extends UserAttribute<String[]> implements TypedMarker<String[]> {

    @Override
    public boolean validate(Object target) throws InvalidUserAttributeException {
        String[] value = (String[]) target;

        if (value == null) {
            throw new InvalidUserAttributeException("Value can't be null, property: \"" + name + "\"");
        }

        if (value.length == 0) {
            throw new InvalidUserAttributeException("Array value shouldn't be empty, property: \"" + name + "\"");
        }

        if (value.length > 100) {
            throw new InvalidUserAttributeException("Array value length shouldn't be longer then 100 elements, property: \"" + name + "\"");
        }

        // Elements are checked in order, and the first null or over-long element throws. A
        // 128-character string passes and a 129-character string fails.
        for (String item : value) {
            if (item == null) {
                throw new InvalidUserAttributeException("Value can't be null, property: " + name);
            }
            if (item.length() > 128) {
                throw new InvalidUserAttributeException("Value is too long, might be not longer then 128 elements, property: " + name);
            }
        }
        return true;
    }

    @Override
    public String getDisplayName() {
        String[] value = this.value;
        StringBuilder sb = new StringBuilder();
        // Commas go only between elements, so {"a","b"} gives "a,b". Elements are appended as they
        // are, and commas inside an element are not escaped.
        for (int i = 0; i < this.value.length; i++) {
            sb.append(value[i]);
            if (i < this.value.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    public int getDataType() {
        return 3;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }
}
