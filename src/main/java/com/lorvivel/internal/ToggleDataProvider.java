/*
 * Provider switched on and off by setActive: start switches it off, and DataProviderManager.enable
 * switches it on when data collection is allowed.
 */
package com.lorvivel.internal;

import com.lorvivel.core.data.providers.DataProvider;

public abstract class ToggleDataProvider extends DataProvider {
    public abstract void setActive(boolean z);

    public ToggleDataProvider(DataProvider.DataType dataType) {
        super(dataType);
    }

    @Override
    public void start() {
        setActive(false);
    }
}
