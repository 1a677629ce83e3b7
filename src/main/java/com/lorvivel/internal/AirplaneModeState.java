package com.lorvivel.internal;

public class AirplaneModeState extends DataTableHandlerBase {
	public static AirplaneModeState mInstance;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static AirplaneModeState getInstance() {
		if (mInstance == null) {
			mInstance = new AirplaneModeState();
		}
		return mInstance;
	}

	@Override
	public String getTableName() {
		return "airplane_mode_state";
	}
}
