package com.lorvivel.resources.user;

import android.os.Bundle;

public interface UserDetailsCallbacks {
    void onSuccess(UserDetails userDetails);

    void onFailure(Bundle resultData, int errorCode);
}
