package com.lorvivel.android.object;

public enum LoginState {
    NotDefined,
    Normal,
    IdentifyPhone,
    PhoneConfirmation
}
