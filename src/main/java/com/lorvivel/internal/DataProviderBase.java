/*
 * Abstract base that passes the data type to ToggleDataProvider unchanged and adds no behavior.
 */
package com.lorvivel.internal;

import com.lorvivel.core.data.providers.DataProvider;

public abstract class DataProviderBase extends ToggleDataProvider {

    public DataProviderBase(DataProvider.DataType dataType) {
        super(dataType);
    }
}
