package com.lorvivel.internal;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * No-op success listener. The constructor argument is ignored.
 */
public class VoidSuccessListener implements OnSuccessListener<Void> {
	public VoidSuccessListener(GoogleLocationCollector googleLocationCollector) {
	}

	@Override
	public void onSuccess(Void aVoid) {

	}
}
