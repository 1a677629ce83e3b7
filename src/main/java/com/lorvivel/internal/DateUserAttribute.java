/*
 * Date-valued user attribute that checks the value is a Date, shows it through a US-locale
 * formatter, and reports type code 5 as writable.
 */
package com.lorvivel.internal;

import com.lorvivel.core.attributes.InvalidUserAttributeException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUserAttribute extends UserAttribute {

    public SimpleDateFormat formatter = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.US);

    @Override
    public boolean validate(Object value) throws InvalidUserAttributeException {
        // Date.class.cast passes null through, so null raises InvalidUserAttributeException, while
        // a non-null value that isn't a Date throws ClassCastException instead.
        if (Date.class.cast(value) == null) {
            throw new InvalidUserAttributeException("Value can't be null, property: \"" + name + "\"");
        }
        return true;
    }

    @Override
    public String getDisplayName() {
        return formatter.format((Date)value);
    }

    @Override
    public int getDataType() {
        return 5;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }
}
