package com.zalrafen.myndyou.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalrafen.myndyou.MyndYouApplication;
import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.models.Record;
import com.zalrafen.myndyou.model.service.ActivityRecognitionService;
import com.zalrafen.myndyou.model.service.KeepAliveService;
import com.zalrafen.myndyou.model.service.UploaderService;

import io.realm.RealmQuery;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Scheduler;

public class Utils {

    private static final String CSV_EXTENSION = ".csv";

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Starts the service; on API 26+ as a foreground service when it is not running yet (it then
     * calls startForeground), so a start from the background is allowed.
     */
    public static void startServiceIfNeed(Intent intent, Context context) {
        boolean running = intent.getComponent() != null && isServiceRunning(intent.getComponent().getClassName(), context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !running) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startServiceIfNeed(Class<?> serviceClass, Context context) {
        startServiceIfNeed(new Intent(context, serviceClass), context);
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        return isServiceRunning(serviceClass.getName(), context);
    }

    @SuppressWarnings("deprecation")
    private static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the network in use is Wi-Fi.
     */
    @SuppressWarnings("deprecation")
    public static boolean isOnWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when a Wi-Fi network is connected, whichever network is in use.
     */
    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * The date part of a recording's file name.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(MyndYouApplication.FILE_NAME_DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * True for a preference key that is a CSV file name in Base64, as saveFileDate writes them.
     */
    public static boolean isBase64CsvFileName(String key) {
        try {
            String decoded = new String(Base64.decode(key, Base64.DEFAULT), StandardCharsets.UTF_8);
            return decoded.endsWith(CSV_EXTENSION) && FileUtils.getNormalizedFileName(decoded).equals(key);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Starts again the services of a signed-in user: keep-alive, activity recognition and call
     * recording as the monitoring settings allow, and the upload of what is waiting.
     */
    public static void reboot(Context context) {
        MyndYouPreferences prefs = MyndYouPreferences.getInstance(context);
        if (!prefs.isLoggedIn()) {
            return;
        }
        startServiceIfNeed(KeepAliveService.class, context);
        if (prefs.getMonitoringApproved(MyndYouPreferences.KEY_MONITOR_DRIVING)
                || prefs.getMonitoringApproved(MyndYouPreferences.KEY_MONITOR_WALKING)) {
            startServiceIfNeed(ActivityRecognitionService.class, context);
        }
        if (prefs.getMonitoringApproved(MyndYouPreferences.KEY_MONITOR_PHONE)) {
            CallRecorderUtils.initByService(context);
        }
        startServiceIfNeed(UploaderService.class, context);
    }

    /**
     * Emits the records of the query, latest first by sortField, now and after every change.
     */
    public static Observable<List<Record>> getRealmObservable(RealmQuery<Record> query, Scheduler scheduler, String sortField) {
        return query.findAllSorted(sortField).asObservable()
                .subscribeOn(scheduler)
                .filter(results -> !results.isEmpty())
                .map(results -> {
                    List<Record> latestFirst = new ArrayList<>(results);
                    Collections.reverse(latestFirst);
                    return latestFirst;
                });
    }

    /**
     * The device's country (SIM, then network, then locale), as an upper-case ISO code.
     */
    public static String getCountryCodeISO(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = null;
        if (manager != null) {
            iso = manager.getSimCountryIso();
            if (TextUtils.isEmpty(iso)) {
                iso = manager.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }

    /**
     * The calling code (e.g. "+972") of an ISO country code; empty when unknown.
     */
    public static String findCountryCode(String iso, Context context) {
        for (String entry : context.getResources().getStringArray(R.array.country_calling_codes)) {
            String[] parts = entry.split(":");
            if (parts[0].equalsIgnoreCase(iso)) {
                return parts[1];
            }
        }
        return "";
    }

    /**
     * Every calling code once, in numeric order.
     */
    public static List<String> getCountryCodes(Context context) {
        List<String> codes = new ArrayList<>();
        for (String entry : context.getResources().getStringArray(R.array.country_calling_codes)) {
            String code = entry.split(":")[1];
            if (!codes.contains(code)) {
                codes.add(code);
            }
        }
        Collections.sort(codes, (a, b) -> Integer.compare(Integer.parseInt(a.substring(1)), Integer.parseInt(b.substring(1))));
        return codes;
    }

    public static void hideKeyboard(Activity activity, View view, boolean implicitOnly) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), implicitOnly ? InputMethodManager.HIDE_IMPLICIT_ONLY : 0);
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
