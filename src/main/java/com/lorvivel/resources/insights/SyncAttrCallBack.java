package com.lorvivel.resources.insights;

import android.os.Bundle;

public interface SyncAttrCallBack {
    void onSuccess();

    void onFailure(Bundle resultData, int errorCode);
}
