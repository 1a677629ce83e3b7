/*
 * Checks and formats a float-array user attribute value. validate rejects a null, empty or
 * over-100-element array with an exception naming the property, and returns true otherwise.
 * getDisplayName joins the current value with commas. The attribute reports data type 1 and is
 * read-only.
 */
package com.lorvivel.internal;

import com.lorvivel.core.attributes.InvalidUserAttributeException;

public class FloatArrayUserAttribute extends UserAttribute<float[]> implements TypedMarker<float[]> {
    @Override
    public boolean validate(Object floatsValue) throws InvalidUserAttributeException {
        // An argument that is not a float[] fails this cast with ClassCastException before any of
        // the checks run.
        float[] values = (float[]) floatsValue;

        if (values == null) {
            throw new InvalidUserAttributeException(StringUtils.appendTo(
                    StringUtils.newBuilder("Value can't be null, property: \""), name, "\""));
        } else if (values.length == 0) {
            throw new InvalidUserAttributeException(StringUtils.appendTo(
                    StringUtils.newBuilder("Array value shouldn't be empty, property: \""), name, "\""));
        } else if (values.length > 100) {
            throw new InvalidUserAttributeException(StringUtils.appendTo(
                    StringUtils.newBuilder("Array value length shouldn't be longer then 100 elements, property: \""), name, "\""));
        }

        return true;
    }

    @Override
    public String getDisplayName() {
        float[] values = this.value;

        StringBuilder builder = new StringBuilder();
        int n = values.length;
        // A comma goes between elements but not after the last, so {1.5f, 2.0f} gives "1.5,2.0".
        for (int i = 0; i < n; i++) {
            builder.append(values[i]);

            if (i < (n - 1)) {
                builder.append(",");
            }
        }

        return builder.toString();
    }

    @Override
    public int getDataType() {
        return 1;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }
}
