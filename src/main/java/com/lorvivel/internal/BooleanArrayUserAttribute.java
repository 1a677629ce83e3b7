/*
 * Boolean-array user attribute: validate accepts arrays of 1 to 100 elements, getDisplayName joins
 * the stored values with commas, and the attribute reports itself read-only.
 */
package com.lorvivel.internal;

import com.lorvivel.core.attributes.InvalidUserAttributeException;

public class BooleanArrayUserAttribute extends UserAttribute<boolean[]> implements TypedMarker<boolean[]>{

    @Override
    public boolean validate(Object value) throws InvalidUserAttributeException {
        // The argument is checked, not the stored value; a non-null object that is not a boolean[]
        // fails at this cast with ClassCastException instead of InvalidUserAttributeException.
        boolean[] arrayValue = (boolean[])value;
        if(arrayValue == null) {
            throw new InvalidUserAttributeException("Value can't be null, property: \"" + name + "\"");
        } else
        if(arrayValue.length == 0) {
            throw new InvalidUserAttributeException("Array value shouldn't be empty, property: \"" + name + "\"");
        }
        // A length of 100 passes and 101 is rejected.
        if(arrayValue.length > 100) {
            throw new InvalidUserAttributeException("Array value length shouldn't be longer then 100 elements, property: \"" + name + "\"");
        }
        return true;
    }

    @Override
    public String getDisplayName() {
        boolean[] values = value;
        StringBuilder result = new StringBuilder();
        // The comma goes only between elements, so {true, false} becomes "true,false".
        for(int i = 0; i < values.length; i++) {
            result.append(values[i]);
            if(i < values.length - 1){
                result.append(",");
            }
        }
        return result.toString();
    }

    @Override
    public int getDataType() {
        return 4;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }
}
