/*
 * Success listener that ignores both its constructor argument and the result it receives.
 */
package com.lorvivel.internal;

import com.google.android.gms.tasks.OnSuccessListener;

public class VoidSuccessListener2 implements OnSuccessListener {
    public VoidSuccessListener2(GoogleLocationCollector collector){
    };

    @Override
    public void onSuccess(Object o) {
        Void value = (Void) o;
    }

}
