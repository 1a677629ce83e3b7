package com.lorvivel.resources.situation;

import android.os.Bundle;

public interface SituationCallbacks {
    void onSuccess(ProgressiveSituationData situation);

    void onFailure(Bundle resultData, int errorCode);
}
