package com.lorvivel.android.consts;

/**
 * Ordinals follow declaration order: None is 0 and NewPlace is 3.
 */
public enum Consts$PickersCookie {
    None,
    UpdatePerson,
    UpdatePlaceFromFreeLabel,
    NewPlace
}
