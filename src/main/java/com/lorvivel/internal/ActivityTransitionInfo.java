/*
 * Converts a Play Services activity-transition event into plain strings and whole seconds: an
 * activity label, a start or end state, the second at which this object was built, and the event's
 * own time. The event's boot-relative nanoseconds pass through TimeUtils.toWallClockMillis, and
 * the result, taken as milliseconds, is cut to seconds. toString joins the four fields for
 * logging.
 */
package com.lorvivel.internal;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.DetectedActivity;

public class ActivityTransitionInfo {
	public long timestamp;
	public String activityType;
	public String transitionState;
	public long realTime;

	public ActivityTransitionInfo(ActivityTransitionEvent activityTransitionEvent) {
		// This is when the object was built, not when the transition happened. Integer division
		// truncates, so 1699999999999 ms becomes 1699999999 s.
		this.timestamp = System.currentTimeMillis() / 1000L;

		switch (activityTransitionEvent.getActivityType()) {
			case DetectedActivity.IN_VEHICLE:
				this.activityType = "in_vehicle";
				break;
			case DetectedActivity.ON_BICYCLE:
				this.activityType = "on_bicycle";
				break;
			// ON_FOOT and WALKING both fall through to "walking", so the label cannot tell them
			// apart.
			case DetectedActivity.ON_FOOT:
			case DetectedActivity.WALKING:
				this.activityType = "walking";
				break;
			case DetectedActivity.RUNNING:
				this.activityType = "running";
				break;
			case DetectedActivity.STILL:
				this.activityType = "still";
				break;
			// Any other activity code, such as TILTING or UNKNOWN, gets this label.
			default:
				this.activityType = "state_unknown";
				break;
		}

		switch (activityTransitionEvent.getTransitionType()) {
			case ActivityTransition.ACTIVITY_TRANSITION_ENTER:
				this.transitionState = "start";
				break;
			case ActivityTransition.ACTIVITY_TRANSITION_EXIT:
				this.transitionState = "end";
				break;
			default:
				this.transitionState = "state_unknown";
				break;
		}

		//According to documentation: getElapsedRealTimeNanos - Returns the time since boot at which the transition occurred, in nanoseconds.
		long realTimeInMillis = TimeUtils.toWallClockMillis(activityTransitionEvent.getElapsedRealTimeNanos());
		//Milliseconds to Seconds
		long realTimeInSeconds = realTimeInMillis / 1000L;
		// This can differ from timestamp, because it comes from the event's own elapsed-realtime
		// stamp and not from the moment of construction.
		this.realTime = realTimeInSeconds;
	}

	@Override
	public String toString() {
		// No space is put before "State:", so the output reads like "Type:walkingState:start
		// TimeStamp:... RealTime:...".
		return new StringBuilder().append("Type:")
				.append(activityType).append("State:").append(transitionState)
				.append(" TimeStamp:").append(timestamp).
				append(" RealTime:").append(realTime).toString();
	}
}
