/*
 * Lazily created singleton that names the "screen_state" table; all other table behavior comes
 * from DataTableHandlerBase.
 */
package com.lorvivel.internal;

public class ScreenStateTableHandler extends DataTableHandlerBase {
    public static ScreenStateTableHandler instance;

    public static ScreenStateTableHandler getInstance() {
        if (instance == null) instance = new ScreenStateTableHandler();

        return instance;
    }

    @Override
    public String getTableName() {
        return "screen_state";
    }

}
