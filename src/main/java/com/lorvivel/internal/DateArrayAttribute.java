/*
 * A Date-array user attribute. validate accepts 1 to 100 elements, and getDisplayName joins the
 * dates with commas, each formatted in a fixed US-locale pattern.
 */
package com.lorvivel.internal;

import com.lorvivel.core.attributes.InvalidUserAttributeException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateArrayAttribute extends UserAttribute<Date[]> implements TypedMarker<Date[]> {
    @Override
    public boolean validate(Object target) throws InvalidUserAttributeException {
        Date[] value = (Date[]) target;
        if (value == null) {
            throw new InvalidUserAttributeException("Value can't be null, property: \"" + name + "\"");
        }
        // The empty check runs before the upper bound, so lengths 1 through 100 pass and 101
        // throws.
        if (value.length == 0) {
            throw new InvalidUserAttributeException("Array value shouldn't be empty, property: \"" + name + "\"");
        }


        if (value.length > 100) {
            throw new InvalidUserAttributeException("Array value length shouldn't be longer then 100 elements, property: \"" + name + "\"");
        }
        return true;
    }

    @Override
    public String getDisplayName() {
        Date[] value = this.value;
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat formatter = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.US);
        // Commas go only between dates, so two dates give "d1,d2" with no trailing comma. A new
        // formatter is built on each call, so calls never share a formatter instance.
        for (int i = 0; i < value.length; i++) {
            sb.append(formatter.format(value[i]));
            if (i < value.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    public int getDataType() {
        return 5;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }
}
