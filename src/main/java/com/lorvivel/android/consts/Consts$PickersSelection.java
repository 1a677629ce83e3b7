package com.lorvivel.android.consts;

/**
 * Ordinals follow declaration order, so None is 8, not 0.
 */
public enum Consts$PickersSelection {
    People,
    Places,
    Activities,
    Services,
    Account,
    Date,
    Time,
    Name,
    None,
    NodeWasAddedAndLabeled
}
