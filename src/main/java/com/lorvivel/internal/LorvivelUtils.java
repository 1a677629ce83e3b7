package com.lorvivel.internal;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.service.location.LocationHandlerJob;
import com.lorvivel.android.service.location.LocationHandlerService;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.attributes.InvalidUserAttributeException;
import com.lorvivel.core.data.foreground.ForegroundService;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.resources.sensors.SensorType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LorvivelUtils {
  public static PushTokenManager createWifiScanner() {
    return new TokenNetwork();
  }
  
  // Clears the last octet of a dotted IPv4 address and returns the first host of that /24 range.
  public static long ipToLong(String paramString) {
    String[] arrayOfString = paramString.split("\\.");
    return (((Integer.parseInt(arrayOfString[0]) * 16777216L + Integer.parseInt(arrayOfString[1]) * 65536L + Integer.parseInt(arrayOfString[2]) * 256L) + Integer.parseInt(arrayOfString[3])) >> 8 << 8) + 1L;
  }
  
  /**
   * Valid ids are 1 to 32 letters, digits, underscores or hyphens; null and empty are invalid.
   */
  public static boolean isValidId(String paramString) {
    return (!TextUtils.isEmpty(paramString)) ? (!paramString.matches("^[a-zA-Z0-9_-]+$") ? false : ((paramString.length() > 32) ? false : true)) : false;
  }
  
  public static boolean isValidValue(String paramString) {
    // Unlike isValidId, null or empty passes; anything else must be at most 4096 characters.
    return (TextUtils.isEmpty(paramString) || paramString.length() <= 4096);
  }
  
  public static boolean hasStepDetector(Context paramContext) {
    // The step detector feature needs API 19, so older devices report false without a lookup.
    return (Build.VERSION.SDK_INT >= 19 && paramContext.getPackageManager().hasSystemFeature("android.hardware.sensor.stepdetector"));
  }
  
  public static boolean isAirplaneModeOn(Context paramContext) {
    ContentResolver contentResolver = paramContext.getApplicationContext().getContentResolver();
    // An absent setting reads as 0, which means off.
    return (contentResolver != null && Settings.Global.getInt(contentResolver, "airplane_mode_on", 0) == 1);
  }
  
  public static boolean isConnectedToRouter(Context paramContext) {
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager)paramContext.getApplicationContext().getSystemService("connectivity");
      // getNetworkInfo(1) asks for ConnectivityManager.TYPE_WIFI. On a device without that type it
      // can return null, and the resulting exception is logged and reported as false.
      return (connectivityManager != null) ? connectivityManager.getNetworkInfo(1).isConnected() : false;
    } catch (Exception exception) {
      Logger.getInstance(paramContext.getApplicationContext()).logException(Logger.Level.ERROR, Logger.Category.UTILS, "com.lorvivel.android.utils.Utils", "isConnectedToRouter()", exception);
      return false;
    } 
  }
  
  public static boolean isDataCollectionEnabled(Context paramContext) {
    return (new RemoteConfig(PreferenceStore.getInstance(paramContext).getRemoteConfiguration(), paramContext)).isDataCollectionEnabled();
  }
  
  public static boolean isScreenOn(Context paramContext) {
    PowerManager powerManager = (PowerManager)paramContext.getApplicationContext().getSystemService("power");
    // isInteractive exists from API 20; older devices use isScreenOn. A missing PowerManager reads
    // as off.
    return (powerManager != null) ? ((Build.VERSION.SDK_INT >= 20) ? powerManager.isInteractive() : powerManager.isScreenOn()) : false;
  }
  
  public static boolean isLorvivelEnabled(Context paramContext) {
    return PreferenceStore.getInstance(paramContext).isLorvivelForeground();
  }
  
  /**
   * Calls the hidden getMobileDataEnabled by reflection. Any failure, including a null manager,
   * keeps the default true, so doubt reads as enabled. getDeclaredMethod looks only at the runtime
   * class itself, not its superclasses.
   */
  public static boolean isMobileDataEnabled(Context paramContext) {
    ConnectivityManager connectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
    boolean bool = true;
    try {
      Class<?> clazz = Class.forName(connectivityManager.getClass().getName());
      Method method = clazz.getDeclaredMethod("getMobileDataEnabled");
      method.setAccessible(true);
      bool = (Boolean)method.invoke(connectivityManager);
    } catch (Exception exception) {
    } 
    return bool;
  }
  
  public static boolean isNetworkAvailable(Context paramContext) {
    boolean bool = false;
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager)paramContext.getApplicationContext().getSystemService("connectivity");
      if (connectivityManager == null)
        return false; 
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      bool = (networkInfo != null && networkInfo.isConnected());
      // When nothing is connected, this also broadcasts the wifi and network sensors as off if
      // wifi or mobile data is disabled.
      if (!bool) {
        if (!isWifiEnabled(paramContext))
          SensorsManager.getInstance().broadcastSensorState(paramContext.getApplicationContext(), SensorType.wifi, false); 
        if (!isMobileDataEnabled(paramContext))
          SensorsManager.getInstance().broadcastSensorState(paramContext.getApplicationContext(), SensorType.network, false); 
      } 
    } catch (Exception exception) {
      // A null context throws at getApplicationContext and lands here, so logging is skipped for
      // it; every failure returns false.
      if (paramContext != null)
        Logger.getInstance(paramContext.getApplicationContext()).logException(Logger.Level.ERROR, Logger.Category.UTILS, "com.lorvivel.android.utils.Utils", "isNetworkAvailable()", exception); 
    } 
    return bool;
  }
  
  public static boolean isTargetSdk26(Context paramContext) {
    try {
      ApplicationInfo applicationInfo = paramContext.getApplicationContext().getApplicationInfo();
      // True only when the app targets API 26 or higher and also runs on it. Any failure is logged
      // and returns false.
      if (applicationInfo != null && applicationInfo.targetSdkVersion >= 26)
        return (Build.VERSION.SDK_INT >= 26); 
    } catch (Exception exception) {
      Logger.getInstance(paramContext).logException(Logger.Level.ERROR, Logger.Category.UTILS, "Utils", "isOreoAndSDKTarget26", exception);
    } 
    return false;
  }
  
  public static boolean isLorvivelApp(Context paramContext) {
    return ("com.lorvivel.weave".equals(paramContext.getPackageName()) || "com.lorvivel.weave.staging".equals(paramContext.getPackageName()));
  }
  
  public static boolean isWifiEnabled(Context paramContext) {
    boolean bool = false;
    if (Build.VERSION.SDK_INT >= 17) {
      try {
        // Any non-zero value counts as on. A missing setting prints a stack trace and reads as
        // off.
        int i = Settings.Global.getInt(paramContext.getContentResolver(), "wifi_on");
        if (i != 0)
          bool = true; 
      } catch (android.provider.Settings.SettingNotFoundException settingNotFoundException) {
        settingNotFoundException.printStackTrace();
      } 
      return bool;
    } 
    WifiManager wifiManager = (WifiManager)paramContext.getApplicationContext().getSystemService("wifi");
    return (wifiManager != null && wifiManager.isWifiEnabled());
  }
  
  public static void loadSqliteLibrary(Context paramContext) {
    Context applicationContext = paramContext.getApplicationContext();
    // An APK under /data/app loads the library by name from the system library path.
    if (applicationContext.getApplicationInfo().sourceDir.startsWith("/data/app")) {
      System.loadLibrary("sqliteX");
      return;
    } 
    String str1 = applicationContext.getApplicationInfo().sourceDir;
    File file2 = new File(applicationContext.getApplicationInfo().nativeLibraryDir);
    File file1 = new File(StringUtils.appendTo(new StringBuilder().append(applicationContext.getFilesDir()), File.separator, "libs"));
    String str2 = String.format("lib%s.so", new Object[] { "sqliteX" });
    File file3 = new File(file1, str2);
    // When the native library dir exists, any copy extracted earlier into files/libs is deleted
    // first, and the installed library is then loaded by name.
    if (file2.exists()) {
      if (file1.exists())
        DataCollectionUtils.deleteRecursive(file1); 
      System.loadLibrary("sqliteX");
      return;
    } 
    try {
      // The library is extracted from the APK into the files directory when no native library dir exists.
      if (!file3.exists())
        DataCollectionUtils.extractNativeLibrary(str1, "sqliteX", file1); 
      // An extracted copy already present is reused without extracting again. A failed extraction
      // is only printed and leaves the library unloaded; a failed load is an UnsatisfiedLinkError,
      // which this catch does not handle.
      System.load(file3.getAbsolutePath());
      return;
    } catch (IOException iOException) {
      iOException.printStackTrace();
      return;
    } 
  }
  
  public static AccessTokenHandler createSensorSource(Context paramContext) {
    // JobScheduler exists from API 21; older devices use the other scheduler.
    return (Build.VERSION.SDK_INT >= 21) ? new AccessTokenHandler(new TokenRefreshJobScheduler(paramContext)) : new AccessTokenHandler(new TokenRefreshScheduler(paramContext));
  }
  
  /**
   * Returns -2 only when local data collection is off. A blacklisted collector or a disabled
   * remote config still returns 0, and each of those logs its reason.
   */
  public static int tagEngagementPush(Context paramContext) {
    if ((new RemoteConfig(PreferenceStore.getInstance(paramContext).getRemoteConfiguration(), paramContext)).isNotInCollectorsBlackList("engagements")) {
      if (!DataCollectionUtils.isDataCollectionEnabled(paramContext))
        return -2; 
      if (!isDataCollectionEnabled(paramContext)) {
        logRemoteConfigDisabled(paramContext, "tagEngagementPush");
        return 0;
      } 
      String str = getAppVersion(paramContext);
      EngagementEvent placeEngagement = new PlaceEngagement();
      // The same SDK version string is set in tagEngagementSession; keep both equal.
      placeEngagement.sdkVersion = "5.6.10";
      placeEngagement.appVersion = str;
      (new EngagementSync()).saveEngagement(paramContext, placeEngagement);
    } else {
      Logger.log(paramContext.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, "LorvivelEngagementHelper", "tagEngagementFeature()", "Doesn't collect engagements according to collector black list");
    } 
    return 0;
  }
  
  public static void saveBatteryLevel(Context paramContext) {
    // With a null receiver nothing is registered; the call returns the sticky BATTERY_CHANGED
    // intent, or null if there is none.
    Intent intent = paramContext.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    if (intent != null) {
      int i = intent.getIntExtra("level", -1);
      int j = intent.getIntExtra("scale", -1);
      // Missing extras read as -1 and a zero scale would divide by zero, so either case skips the
      // write. Level 45 with scale 100 stores 0.45.
      if (i >= 0 && j > 0)
        PreferenceStore.getInstance(paramContext).edit().putFloat("com.lorvivel.android.KEY_BATTERY_LEVEL", (float)i / j).commit(); 
    } 
  }
  
  public static List<UserAttribute> loadUserAttributes(Context paramContext, int paramInt) throws InvalidUserAttributeException {
    TableQuery.TableQueryBuilder tableQueryBuilder = new TableQuery.TableQueryBuilder("lorvivel_user_attributes");
    tableQueryBuilder.setLimit(paramInt);
    // With id DESC and the limit, the query returns the newest paramInt rows. Reading them from
    // the last one backwards yields those rows in ascending id order, oldest first.
    tableQueryBuilder.orderBy = "id DESC";
    Cursor cursor = DataCollectionUtils.queryRecords(paramContext, tableQueryBuilder.build());
    if (cursor == null)
      return new ArrayList<UserAttribute>(); 
    paramInt = cursor.getCount();
    ArrayList<UserAttribute> arrayList = new ArrayList<UserAttribute>(paramInt);
    if (paramInt == 0) {
      cursor.close();
      return arrayList;
    } 
    // Rows are read from the last one backwards.
    cursor.moveToLast();
    do {
      UserAttribute userAttribute = null;
      String str1 = cursor.getString(cursor.getColumnIndex("param_name"));
      int i = cursor.getInt(cursor.getColumnIndex("value_type"));
      // Only the string "true" marks an array; anything else, null included, parses as false.
      // Array values are split on commas, so a string element that contains a comma comes back as
      // several elements.
      boolean bool = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value_array")));
      String str = cursor.getString(cursor.getColumnIndex("param_value"));
      String[] arrayOfString = new String[0];
      if (bool)
        arrayOfString = str.split(","); 
      // Type codes: 1 float, 2 int, 3 string, 4 boolean, 5 date. Any other code builds nothing and
      // the row is skipped.
      switch (i) {
        case 1:
          if (bool) {
            userAttribute = new FloatArrayUserAttribute();
            float[] arrayOfFloat = new float[arrayOfString.length];
            for (i = 0; i < arrayOfString.length; i++)
              arrayOfFloat[i] = Float.parseFloat(arrayOfString[i]); 
            userAttribute.setAttribute(str1, arrayOfFloat);
          } else {
            userAttribute = new FloatUserAttribute();
            userAttribute.setAttribute(str1, Float.valueOf(Float.parseFloat(str)));
          } 
          break;
        case 2:
          if (bool) {
            userAttribute = new IntArrayUserAttribute();
            int[] arrayOfInt = new int[arrayOfString.length];
            for (i = 0; i < arrayOfString.length; i++)
              arrayOfInt[i] = Integer.parseInt(arrayOfString[i]); 
            userAttribute.setAttribute(str1, arrayOfInt);
          } else {
            userAttribute = new IntegerAttribute();
            userAttribute.setAttribute(str1, Integer.valueOf(Integer.parseInt(str)));
          } 
          break;
        case 3:
          if (bool) {
            userAttribute = new StringArrayAttribute();
            userAttribute.setAttribute(str1, arrayOfString);
          } else {
            userAttribute = new StringAttribute();
            userAttribute.setAttribute(str1, str);
          } 
          break;
        case 4:
          if (bool) {
            userAttribute = new BooleanArrayUserAttribute();
            boolean[] arrayOfBoolean = new boolean[arrayOfString.length];
            for (i = 0; i < arrayOfString.length; i++)
              arrayOfBoolean[i] = Boolean.parseBoolean(arrayOfString[i]); 
            userAttribute.setAttribute(str1, arrayOfBoolean);
          } else {
            userAttribute = new BooleanUserAttribute();
            userAttribute.setAttribute(str1, Boolean.valueOf(Boolean.parseBoolean(str)));
          } 
          break;
        case 5: {
          // The pattern matches Date.toString output, and Locale.US keeps day and month names
          // parseable whatever the device locale.
          SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.US);
          if (bool) {
            userAttribute = new DateArrayAttribute();
            Date[] arrayOfDate = new Date[arrayOfString.length];
            Calendar calendar = Calendar.getInstance();
            for (i = 0; i < arrayOfString.length; i++) {
              try {
                calendar.setTimeInMillis(dateFormat.parse(arrayOfString[i]).getTime());
                arrayOfDate[i] = calendar.getTime();
              } catch (ParseException parseException) {
                parseException.printStackTrace();
              } 
            } 
            userAttribute.setAttribute(str1, arrayOfDate);
          } else {
            userAttribute = new DateUserAttribute();
            try {
              userAttribute.setAttribute(str1, dateFormat.parse(str));
            } catch (ParseException parseException) {
              parseException.printStackTrace();
            } 
          } 
          break;
        }
        default:
          break;
      } 
      if (userAttribute != null)
        userAttribute.position = cursor.getInt(cursor.getColumnIndex("id")); 
      if (userAttribute != null)
        arrayList.add(userAttribute); 
    } while (cursor.moveToPrevious());
    cursor.close();
    return arrayList;
  }
  
  public static String getWifiMacAddress(Context paramContext) {
    WifiManager wifiManager = (WifiManager)paramContext.getApplicationContext().getSystemService("wifi");
    if (wifiManager != null) {
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      return (wifiInfo == null) ? null : wifiInfo.getMacAddress();
    } 
    return null;
  }
  
  public static String getGatewayIp(Context paramContext) {
    WifiManager wifiManager = (WifiManager)paramContext.getApplicationContext().getSystemService("wifi");
    if (wifiManager != null) {
      DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
      try {
        int i = dhcpInfo.gateway;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        dataOutputStream.writeInt(i);
        dataOutputStream.flush();
        String[] arrayOfString = InetAddress.getByAddress(byteArrayOutputStream.toByteArray()).getHostAddress().split("\\.");
        // The gateway int is little-endian, so the octets are joined in reverse order.
        String str = "";
        for (int j = arrayOfString.length - 1; j >= 0; j--) {
          str = str + arrayOfString[j];
          if (j != 0)
            str = str + "."; 
        } 
        return str;
      } catch (Exception exception) {
        exception.printStackTrace();
        return null;
      } 
    } 
    return null;
  }
  
  public static ComponentName getLorvivelStateReceiver(Context paramContext) {
    try {
      PackageManager packageManager = paramContext.getPackageManager();
      ApplicationInfo applicationInfo = paramContext.getApplicationInfo();
      String str = (applicationInfo != null) ? applicationInfo.packageName : null;
      // Returns the first receiver for the state-alert action that belongs to this app, comparing
      // package names case-insensitively. A null package name, no match or any exception gives
      // null.
      List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(new Intent("com.lorvivel.android.ACTION_LORVIVEL_STATE_ALERT"), 0);
      if (receivers != null && !receivers.isEmpty()) {
        for (ResolveInfo resolveInfo : receivers) {
          if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(str))
            return new ComponentName(paramContext, resolveInfo.activityInfo.name); 
        } 
      } 
      return null;
    } catch (Exception exception) {
      Logger.getInstance(paramContext).logException(Logger.Level.ERROR, Logger.Category.UTILS, "Utils", "getHostLorvivelStateReceiver()", exception);
      return null;
    } 
  }
  
  public static void logRemoteConfigDisabled(Context paramContext, String paramString) {
    Logger.log(paramContext, Logger.Level.DEBUG, Logger.Category.ENGAGEMENT, Logger.Type.DEFAULT, "LorvivelEngagementHelper", paramString, "Remote configuration data collection is disabled, Engagement is ignored");
  }
  
  public static void reportLocation(Context paramContext, String paramString, Location paramLocation) {
    SystemMonitor systemMonitor = new SystemMonitor();
    systemMonitor.begin(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.LOCATION_ONGOING);
    // 2 is the code for the app-foreground action, whose case only breaks and keeps this value.
    int b = 2;
    DeviceStateMonitor.refreshState(paramContext, 2);
    StepsDataProvider.setUserId(paramContext, "LOCATION");
    // The action picks a code that the next switch maps to a location source and sync source.
    // LOCATION_UPDATE gives continuous with LocationUpdate, IMMEDIATE_LOCATION_UPDATE gives
    // onDemand with no sync, the three WITH_SYNC actions give onDemand with
    // AppGoesToTheForeground, SilentPush or LocationUpdate, and OTHER_APPS gives otherApps with
    // LocationUpdate.
    switch (paramString) {
      case "com.lorvivel.android.receiver.ACTION_IMMEDIATE_LOCATION_APP_FOREGROUND_WITH_SYNC":
        break;
      case "com.lorvivel.android.receiver.ACTION_IMMEDIATE_LOCATION_DEFAULT_WITH_SYNC":
        b = 4;
        break;
      case "com.lorvivel.android.receiver.ACTION_IMMEDIATE_LOCATION_SILENT_PUSH_WITH_SYNC":
        b = 3;
        break;
      case "com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver.LOCATION_UPDATE":
        b = 0;
        break;
      case "com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver.IMMEDIATE_LOCATION_UPDATE":
        b = 1;
        break;
      case "com.lorvivel.android.receiver.LorvivelGoogleApiClientReceiver.OTHER_APPS":
        b = 5;
        break;
      default:
        b = -1;
        break;
    } 
    // An action not listed above keeps the source none.
    LocationsLoggingTableHandler.LocationSource locationSource = LocationsLoggingTableHandler.LocationSource.none;
    SyncSource syncSource;
    switch (b) {
      case 0:
        locationSource = LocationsLoggingTableHandler.LocationSource.continuous;
        syncSource = SyncSource.LocationUpdate;
        break;
      case 1:
        locationSource = LocationsLoggingTableHandler.LocationSource.onDemand;
        syncSource = null;
        break;
      case 2:
        locationSource = LocationsLoggingTableHandler.LocationSource.onDemand;
        syncSource = SyncSource.AppGoesToTheForeground;
        break;
      case 3:
        locationSource = LocationsLoggingTableHandler.LocationSource.onDemand;
        syncSource = SyncSource.SilentPush;
        break;
      case 4:
        locationSource = LocationsLoggingTableHandler.LocationSource.onDemand;
        syncSource = SyncSource.LocationUpdate;
        break;
      case 5:
        locationSource = LocationsLoggingTableHandler.LocationSource.otherApps;
        syncSource = SyncSource.LocationUpdate;
        break;
      default:
        syncSource = null;
        break;
    } 
    if (paramLocation != null) {
      String str1;
      if (Build.VERSION.SDK_INT >= 26) {
        Context context = paramContext.getApplicationContext();
        int i = locationSource.ordinal();
        JobScheduler jobScheduler = (JobScheduler)context.getApplicationContext().getSystemService("jobscheduler");
        if (jobScheduler != null) {
          // Job extras only take a PersistableBundle, so the Location is converted here; the
          // service path puts it as a Parcelable instead.
          PersistableBundle locationBundle = LocationSnapshot.fromLocation(paramLocation).toBundle();
          PersistableBundle extras = new PersistableBundle();
          extras.putPersistableBundle("com.lorvivel.android.location.ACTION_LOCATION_CHANGE", locationBundle);
          extras.putInt("LOCATION_UPDATE_SOURCE", i);
          extras.putString("com.lorvivel.android.location.ACTION_LOCATION_CHANGE_SOURCE", "LorvivelLocationHelper : onNewLocationReported");
          if (syncSource != null && syncSource != SyncSource.NotDefined) {
            // The job path stores the force-sync flag as int 1 and the service path as boolean
            // true; LocationHandlerJob and LocationHandlerService must each read the matching
            // type.
            extras.putInt("com.lorvivel.android.EXTRA_FORCE_SYNC", 1);
            // The sync source travels as its ordinal and is read back by getSyncSource, so
            // reordering SyncSource constants changes the meaning of jobs already scheduled.
            extras.putInt("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", syncSource.ordinal());
          } 
          ComponentName componentName = new ComponentName(context, LocationHandlerJob.class);
          // The fixed job id means a new schedule replaces any still-pending job with that id, so
          // only the latest location waits to run. Network type 0 sets no network requirement and
          // a zero override deadline lets the job run at once.
          JobInfo.Builder builder = new JobInfo.Builder(802160646, componentName);
          builder.setExtras(extras);
          builder.setRequiredNetworkType(0);
          builder.setOverrideDeadline(0L);
          jobScheduler.schedule(builder.build());
        } 
        str1 = "scheduled JobService";
      } else {
        Context context = paramContext.getApplicationContext();
        int i = locationSource.ordinal();
        Intent intent = new Intent(context, LocationHandlerService.class);
        if (syncSource != null && syncSource != SyncSource.NotDefined) {
          intent.putExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", true);
          intent.putExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", syncSource.ordinal());
        } 
        intent.putExtra("LOCATION_UPDATE_SOURCE", i);
        intent.putExtra("com.lorvivel.android.location.ACTION_LOCATION_CHANGE_SOURCE", "LorvivelLocationHelper : onNewLocationReported");
        intent.putExtra("com.lorvivel.android.location.ACTION_LOCATION_CHANGE", paramLocation);
        context.startService(intent);
        str1 = "started service";
      } 
      Logger.getInstance(paramContext).log(Logger.Level.INFO, Logger.Category.DATA, Logger.Type.LOCATION, "LorvivelLocationHelper", "onNewLocationReported()", str1);
      systemMonitor.succeed(paramContext, SystemMonitor.Info.COMPLETE);
    } else {
      // A null location starts no job or service; the monitor records the attempt as failed with
      // no data.
      systemMonitor.setFailed("Received location is null", 123098, SystemMonitor.Info.NO_DATA);
      systemMonitor.insertRecord(paramContext);
    } 
    Logger.log(paramContext, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.LOCATION, "GoogleLocationReceiver", "onReceive()", "Location Received");
  }
  
  public static String intToIp(int paramInt) {
    String str = "";
    for (byte b = 0; b < 4; b++) {
      // The low byte comes first, matching the little-endian ints from DhcpInfo: 0x0101A8C0 builds
      // "192.168.1.1." and the trailing dot is cut on return. The & 0xFF keeps each octet in 0 to
      // 255 even for negative ints.
      str = StringUtils.newBuilder(str).append(paramInt >> b * 8 & 0xFF).append(".").toString();
    } 
    return str.substring(0, str.length() - 1);
  }
  
  public static boolean storeDiscoveredDevices(Context paramContext, List<ConnectionInfo> paramList) {
    List<ContentValues> arrayList = new ArrayList<ContentValues>(paramList.size());
    for (ConnectionInfo connectionInfo : paramList) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("nuid", connectionInfo.name);
      contentValues.put("timestamp", Long.valueOf(connectionInfo.timestamp));
      contentValues.put("gateway_ip", connectionInfo.ipAddress);
      contentValues.put("gateway_mac", connectionInfo.gateway);
      contentValues.put("dns_ip", connectionInfo.macAddress);
      arrayList.add(contentValues);
    } 
    int i = arrayList.size();
    for (int j = 0; j < i; j++) {
      ContentValues contentValues = arrayList.get(j);
      if (contentValues != null)
        DataCollectionUtils.insertRecord(paramContext, "lorvivel_discovered_devices", contentValues); 
    } 
    // Always returns true; insert results are not checked here.
    return true;
  }
  
  // Looks up the MAC address of the given IP in the kernel ARP table.
  public static String getArpMacAddress(Context paramContext, String paramString) {
    String str = "00:00:00:00:00:00";
    // From API 29 the ARP file is not read and the default string is returned as is. A null IP, no
    // matching line or a read error also return the default.
    if (Build.VERSION.SDK_INT < 29) {
      BufferedReader bufferedReader = null;
      try {
        if (paramString != null) {
          Pattern pattern = Pattern.compile(String.format("^%s\\s+0x1\\s+0x2\\s+([:0-9a-fA-F]+)\\s+\\*\\s+\\w+$", paramString.replace(".", "\\.")));
          bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"), 8192);
          String line;
          while ((line = bufferedReader.readLine()) != null) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.matches()) {
              str = matcher.group(1);
              break;
            } 
          } 
        } else {
          Logger.log(paramContext, Logger.Level.DEBUG, Logger.Category.UTILS, Logger.Type.NETWORK, "NetworkUtils", "getHardwareAddress", "IP is null");
        } 
      } catch (IOException iOException) {
        Logger.logException(paramContext, Logger.Level.DEBUG, Logger.Category.UTILS, "NetworkUtils", "getHardwareAddress", iOException);
        return "00:00:00:00:00:00";
      } finally {
        if (bufferedReader != null) {
          try {
            bufferedReader.close();
          } catch (IOException iOException) {
            Logger.logException(paramContext, Logger.Level.DEBUG, Logger.Category.UTILS, "NetworkUtils", "getHardwareAddress", iOException);
          } 
        } 
      } 
    } 
    return str;
  }
  
  /**
   * Same checks and return codes as tagEngagementPush, for an app-session event.
   */
  public static int tagEngagementSession(Context paramContext, boolean paramBoolean) {
    if ((new RemoteConfig(PreferenceStore.getInstance(paramContext).getRemoteConfiguration(), paramContext)).isNotInCollectorsBlackList("engagements")) {
      if (!DataCollectionUtils.isDataCollectionEnabled(paramContext))
        return -2; 
      if (!isDataCollectionEnabled(paramContext)) {
        logRemoteConfigDisabled(paramContext, "tagEngagementSession");
        return 0;
      } 
      String str = getAppVersion(paramContext);
      EngagementEvent appSessionEngagement = new AppSessionEngagement(paramBoolean);
      appSessionEngagement.sdkVersion = "5.6.10";
      appSessionEngagement.appVersion = str;
      (new EngagementSync()).saveEngagement(paramContext, appSessionEngagement);
    } else {
      Logger.log(paramContext.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, "LorvivelEngagementHelper", "tagEngagementFeature()", "Doesn't collect engagements according to collector black list");
    } 
    return 0;
  }
  
  public static String getMacByHost(String paramString) throws SocketException, UnknownHostException {
    // getByName may need a name lookup and can block; an unresolvable name throws
    // UnknownHostException to the caller.
    InetAddress inetAddress = InetAddress.getByName(paramString);
    if (inetAddress != null) {
      // getByInetAddress only finds an interface bound to that address on this device, so the IP
      // of any other host yields the default string.
      NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
      if (networkInterface != null) {
        byte[] arrayOfByte = networkInterface.getHardwareAddress();
        if (arrayOfByte == null)
          return "00:00:00:00:00:00"; 
        StringBuilder stringBuilder = new StringBuilder();
        int i = arrayOfByte.length;
        // Each byte becomes two lowercase hex digits plus a colon, and the final colon is dropped:
        // bytes 0x0A and 0xFF give "0a:ff".
        for (byte b = 0; b < i; b++) {
          byte b1 = arrayOfByte[b];
          String str = Integer.toHexString(b1 & 0xFF);
          paramString = str;
          if (str.length() == 1)
            paramString = '0' + str; 
          stringBuilder.append(paramString.concat(":"));
        } 
        if (stringBuilder.length() > 0)
          stringBuilder.deleteCharAt(stringBuilder.length() - 1); 
        return stringBuilder.toString();
      } 
    } 
    return "00:00:00:00:00:00";
  }
  
  public static JSONObject toJson(NetworkScanResult paramNetworkScanResult) throws JSONException {
    JSONObject jSONObject = new JSONObject();
    List<ConnectionInfo> list = paramNetworkScanResult.devices;
    JSONArray jSONArray = new JSONArray();
    for (ConnectionInfo connectionInfo : list) {
      JSONObject jSONObject1 = new JSONObject();
      // Null values leave their keys out: putOpt skips them, and put with null removes the
      // mapping.
      jSONObject1.putOpt("nuid", connectionInfo.name);
      jSONObject1.putOpt("mac", connectionInfo.ipAddress);
      jSONObject1.putOpt("ip", connectionInfo.gateway);
      jSONObject1.put("state", connectionInfo.macAddress);
      jSONArray.put(jSONObject1);
    } 
    jSONObject.putOpt("devices", jSONArray);
    jSONArray = new JSONArray();
    DiscoveredNetwork origin = paramNetworkScanResult.origin;
    JSONObject jSONObject1 = new JSONObject();
    jSONObject1.put("nuid", origin.connectionType);
    jSONObject1.put("netaddress", origin.localIp);
    jSONObject1.put("internetip", origin.localIp);
    jSONObject1.put("gatewayip", origin.remoteIp);
    jSONObject1.put("gatewaymac", origin.macAddress);
    jSONObject1.put("dnsip", origin.gatewayIp);
    jSONArray.put(jSONObject1);
    jSONObject.put("networks", jSONArray);
    // The origin timestamp is in milliseconds and goes out in whole seconds: 1500000000123 becomes
    // 1500000000.
    jSONObject.put("timestamp", paramNetworkScanResult.origin.timestamp / 1000L);
    return jSONObject;
  }
  
  /**
   * Writes the columns that loadUserAttributes parses: value_type must be 1 to 5, value_array the
   * string "true" or "false", and param_value comma-joined for arrays and in the Date.toString
   * layout for dates. A row in another shape is skipped or throws there.
   */
  public static void setUserAttribute(Context paramContext, UserAttribute paramUserAttribute) {
    RemoteConfig remoteConfig = new RemoteConfig(PreferenceStore.getInstance(paramContext).getRemoteConfiguration(), paramContext);
    boolean bool = remoteConfig.isDataCollectionEnabled();
    boolean notBlackListed = remoteConfig.isNotInCollectorsBlackList("user_attr");
    // Both the remote data-collection switch and the user_attr blacklist must allow the write;
    // otherwise the attribute is only logged and dropped.
    if (bool && notBlackListed) {
      Context context = paramContext.getApplicationContext();
      ContentValues contentValues = new ContentValues();
      // A null attribute still passes empty ContentValues to insertRecord.
      if (paramUserAttribute != null) {
        contentValues.put("param_name", paramUserAttribute.name);
        contentValues.put("value_type", Integer.valueOf(paramUserAttribute.getDataType()));
        contentValues.put("value_array", String.valueOf(paramUserAttribute.isReadOnly()));
        contentValues.put("param_value", paramUserAttribute.getDisplayName());
      } 
      DataCollectionUtils.insertRecord(context, "lorvivel_user_attributes", contentValues);
      return;
    } 
    Logger.log(paramContext, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, "LorvivelUserAttributesWrapper", "setLorvivelUserAttribute", "Remote configuration data collection is disabled, Attribute is ignored");
  }
  
  public static String getAppVersion(Context paramContext) {
    PackageInfo packageInfo;
    try {
      PackageManager packageManager = paramContext.getPackageManager();
      packageInfo = packageManager.getPackageInfo(paramContext.getPackageName(), 0);
    } catch (android.content.pm.PackageManager.NameNotFoundException nameNotFoundException) {
      nameNotFoundException.printStackTrace();
      // A missing package gives "UnknownVersion". versionName itself may be null when the manifest
      // sets none.
      return "UnknownVersion";
    } 
    return packageInfo.versionName;
  }
  
  public static SyncSource getSyncSource(Intent paramIntent) {
    if (paramIntent == null)
      return SyncSource.ErrorCantExtractSource; 
    try {
      int i = paramIntent.getIntExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", SyncSource.ErrorCantExtractSource.ordinal());
      // A missing extra defaults to the ErrorCantExtractSource ordinal. An ordinal outside the
      // enum throws ArrayIndexOutOfBoundsException, which the catch turns into the same value.
      return SyncSource.values()[i];
    } catch (Exception exception) {
      exception.printStackTrace();
      return SyncSource.ErrorCantExtractSource;
    } 
  }
  
  @RequiresApi(api = 18)
  public static void collectWithSync(@NonNull final Context context, final SyncSource syncSource) {
    // Location is requested at once with sync. The wifi and bluetooth collectors are registered and started
    // only if "wifi" and "bt" are not in the sync blacklist.
    DataProviderManager.getInstance().requestDataFrom(true, DataProvider.DataType.LOCATION, syncSource);
    WifiCollector wifiCollector = new WifiCollector(context, DataProvider.DataType.WIFI, new ResultListener() {
          @Override
          public void onCompleted() {
            RemoteConfig remoteConfig = new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context);
            // The blacklist is read again at completion, so a config change made during the scan
            // is honoured.
            if (remoteConfig.isNotInSyncBlackList("wifi"))
              SyncManager.getInstance().syncTypes(context, true, syncSource, new SyncType[] { SyncType.WIFI, SyncType.SILENT_PUSH_A_POINTS }); 
          }
          
          @Override
          public void onFailed(int param1Int, String param1String) {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.CALLBACK, "Utils", "dataCollectionWithSync", param1String);
          }
        });
    BluetoothSyncTask bluetoothSyncTask = new BluetoothSyncTask(context, DataProvider.DataType.BLUETOOTH, new ResultListener() {
          @Override
          public void onCompleted() {
            // Bluetooth completion syncs SILENT_PUSH_A_POINTS without a blacklist check.
            SyncManager.getInstance().syncTypes(context, true, syncSource, new SyncType[] { SyncType.SILENT_PUSH_A_POINTS });
          }
          
          @Override
          public void onFailed(int param1Int, String param1String) {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.CALLBACK, "Utils", "dataCollectionWithSync", param1String);
          }
        });
    if ((new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context)).isNotInSyncBlackList("wifi")) {
      DataProviderManager.getInstance().register(wifiCollector); 
      DataProviderManager.enable(wifiCollector);
    }
    if ((new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context)).isNotInSyncBlackList("bt")) {
      DataProviderManager.getInstance().register(bluetoothSyncTask); 
      DataProviderManager.enable(bluetoothSyncTask);
    }
  }
  
  @RequiresApi(18)
  public static void setForegroundService(final boolean lorvivelForeground, Context paramContext) {
    Intent intent = new Intent(paramContext, ForegroundService.class);
    intent.setAction("com.lorvivel.START_FOREGROUND");
    intent.putExtra("activate_foreground", lorvivelForeground);
    // On API 26 and later the intent goes through startForegroundService even to deactivate, so
    // ForegroundService must read activate_foreground and still call startForeground before
    // stopping, as the platform requires of every service started that way. Below 26, deactivation
    // simply stops the service.
    if (lorvivelForeground) {
      if (Build.VERSION.SDK_INT >= 26) {
        paramContext.startForegroundService(intent);
      } else {
        paramContext.startService(intent);
      } 
    } else if (Build.VERSION.SDK_INT >= 26) {
      paramContext.startForegroundService(intent);
    } else {
      paramContext.stopService(intent);
    } 
    ContentValues contentValues = CommandBuilder.buildStateValues("foregroundFeature", String.valueOf(lorvivelForeground), Consts.Source.onChange.name());
    // The command is stored on a separate thread with the application context, so the caller does
    // not wait for it.
    final Context appContext = paramContext.getApplicationContext();
    (new Thread(new InsertRunnable(appContext, contentValues))).start();
  }
  
  /**
   * A random id made on first use and kept in the SDK preferences, so it stays the same for this
   * install.
   */
  public static String getDeviceUuid(Context paramContext) {
    SharedPreferences preferences = PreferenceStore.getInstance(paramContext).preferences;
    String uuid = preferences.getString("KEY_DEVICE_UUID", null);
    if (uuid == null) {
      uuid = UUID.randomUUID().toString();
      preferences.edit().putString("KEY_DEVICE_UUID", uuid).apply();
    }
    return uuid;
  }

  public static boolean anyIsEmpty(@NonNull String... paramVarArgs) {
    // Null or empty counts as empty; with no arguments the result is false.
    int i = paramVarArgs.length;
    boolean bool = false;
    byte b = 0;
    while (true) {
      if (b < i) {
        if (TextUtils.isEmpty(paramVarArgs[b]))
          return true; 
        b++;
        continue;
      } 
      return bool;
    } 
  }
}
