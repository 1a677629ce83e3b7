// Stand-in for pl.charmas.android.reactivelocation.ReactiveLocationProvider (Android-ReactiveLocation 1.0, rx 1), written from its callers; does its work through play-services-location.
package pl.charmas.android.reactivelocation;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import rx.Observable;
import rx.subscriptions.Subscriptions;

public class ReactiveLocationProvider {

    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Emits the fused provider's locations until unsubscribed. */
    @SuppressLint("MissingPermission")
    public Observable<Location> getUpdatedLocation(LocationRequest locationRequest) {
        return Observable.create(subscriber -> {
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
            LocationCallback callback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult result) {
                    for (Location location : result.getLocations()) {
                        subscriber.onNext(location);
                    }
                }
            };
            client.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper())
                    .addOnFailureListener(subscriber::onError);
            subscriber.add(Subscriptions.create(() -> client.removeLocationUpdates(callback)));
        });
    }

    /** Emits one result: success, or the status the settings check failed with. */
    public Observable<LocationSettingsResult> checkLocationSettings(LocationSettingsRequest locationSettingsRequest) {
        return Observable.create(subscriber -> LocationServices.getSettingsClient(context)
                .checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(response -> {
                    subscriber.onNext(new LocationSettingsResult(Status.RESULT_SUCCESS, response.getLocationSettingsStates()));
                    subscriber.onCompleted();
                })
                .addOnFailureListener(e -> {
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        subscriber.onNext(new LocationSettingsResult(new Status(apiException.getStatusCode(), apiException.getStatusMessage())));
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(e);
                    }
                }));
    }

    /** Emits activity recognition results, delivered to a receiver registered for this subscription. */
    @SuppressLint("MissingPermission")
    public Observable<ActivityRecognitionResult> getDetectedActivity(int detectIntervalMiliseconds) {
        return Observable.create(subscriber -> {
            String action = context.getPackageName() + ".reactivelocation.ACTIVITY_RECOGNITION." + System.nanoTime();
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (ActivityRecognitionResult.hasResult(intent)) {
                        subscriber.onNext(ActivityRecognitionResult.extractResult(intent));
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            ActivityRecognitionClient client = ActivityRecognition.getClient(context);
            client.requestActivityUpdates(detectIntervalMiliseconds, pendingIntent).addOnFailureListener(subscriber::onError);
            subscriber.add(Subscriptions.create(() -> {
                client.removeActivityUpdates(pendingIntent);
                context.unregisterReceiver(receiver);
            }));
        });
    }
}
