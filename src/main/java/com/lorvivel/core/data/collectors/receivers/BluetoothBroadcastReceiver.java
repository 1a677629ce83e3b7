package com.lorvivel.core.data.collectors.receivers;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.BluetoothConnectedTable;
import com.lorvivel.internal.DataCollectionUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns Bluetooth ACL connect and disconnect broadcasts into connection events in
 * BluetoothConnectedTable. The row is built from the device extra. Every other extra follows the
 * base class rule.
 */
public class
BluetoothBroadcastReceiver extends BaseBroadcastReceiver {

    @Override
    public String[] getActions() {
        return new String[]{
                BluetoothDevice.ACTION_ACL_CONNECTED,
                BluetoothDevice.ACTION_ACL_DISCONNECTED
        };
    }

    @Override
    public void handleExtra(Context context, String key, Object value) throws JSONException {

        if (BluetoothDevice.EXTRA_DEVICE.equalsIgnoreCase(key)) {
            // The device extra must hold a BluetoothDevice for this cast to succeed.
            BluetoothDevice bluetoothDevice = (BluetoothDevice) value;
            if (bluetoothDevice != null) {
                try {
                    String name = bluetoothDevice.getName();
                    String mac = bluetoothDevice.getAddress();
                    // A null or empty name or address is stored as "UNKNOWN", so the read-back
                    // below always finds a value for both keys.
                    putValue("name", TextUtils.isEmpty(name) ? "UNKNOWN" : name);
                    putValue("mac", TextUtils.isEmpty(mac) ? "UNKNOWN" : mac);
                    BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
                    // Without a class, "device" is never put. It later reads back as -1, which
                    // maps to "UNKNOWN".
                    if (bluetoothClass != null) {
                        putValue("device", bluetoothClass.getDeviceClass());
                    }
                    // make sure that the build is at least 15
                    if (Build.VERSION.SDK_INT >= 15) {
                        ParcelUuid[] uuids = bluetoothDevice.getUuids();
                        // The UUIDs are stored as a JSON array string. A device with no cached
                        // UUIDs gives "[]".
                        JSONArray uuidsJSON = new JSONArray();
                        if (uuids != null && uuids.length > 0) {
                            for (ParcelUuid uuid : uuids) {
                                uuidsJSON.put(uuid.getUuid().toString());
                            }
                        }
                        putValue("uuids", uuidsJSON.toString());
                    }
                    // make sure that the build is at least 18
                    if (Build.VERSION.SDK_INT >= 18) {
                        // When this block is skipped, "type" is absent and reads back as -1.
                        putValue("type", bluetoothDevice.getType());
                    }

                    // This is non-null here, because "name" was put above.
                    if (extrasJson != null) {
                        // Values are read back from extrasJson rather than the locals. Keys
                        // skipped on older API levels default to "" for strings and -1 for ints.
                        String name2 = extrasJson.optString("name");
                        String mac2 = extrasJson.optString("mac");
                        String uuids2 = extrasJson.optString("uuids");
                        int classInfo = extrasJson.optInt("device", -1);
                        int type = extrasJson.optInt("type", -1);
                        BluetoothConnectedTable table = BluetoothConnectedTable.getInstance();
                        // For the two accepted actions this yields "ACL_CONNECTED" or
                        // "ACL_DISCONNECTED".
                        String action = getShortAction();
                        String classStr = getDeviceClassName(classInfo);
                        String typeString = getDeviceTypeName(type);
                        table.insertConnectionEvent(context, action, name2, mac2, uuids2, classStr, typeString);
                    }
                } catch (NullPointerException ex) {
                    // A NullPointerException anywhere while building the row is logged, and no
                    // connection event is inserted.
                    Logger.logException(context, Logger.Level.ERROR, Logger.Category.RECEIVER, "BluetoothBroadcastReceiver", "handleExtraBLE()", ex);
                }
            } else {
                Logger.log(context, Logger.Level.ERROR, Logger.Category.RECEIVER, Logger.Type.DEFAULT, "BluetoothBroadcastReceiver", "handleExtraBLE()", "BluetoothDevice extracted from Intent is null");
            }
        } else {
            // All extras other than the device are kept by the default rule.
            super.handleExtra(context, key, value);
        }
    }

    /**
     * Maps a BluetoothClass.Device constant to its constant name. -1 and any value not listed give
     * "UNKNOWN". The result goes to insertConnectionEvent unchanged, so changing a string changes
     * what is passed on.
     */
    private String getDeviceClassName(int deviceClass) {
        String bluetoothClass;
        switch (deviceClass) {
            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
                bluetoothClass = "AUDIO_VIDEO_CAMCORDER";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                bluetoothClass = "AUDIO_VIDEO_CAR_AUDIO";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                bluetoothClass = "AUDIO_VIDEO_HANDSFREE";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                bluetoothClass = "AUDIO_VIDEO_HEADPHONES";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                bluetoothClass = "AUDIO_VIDEO_HIFI_AUDIO";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                bluetoothClass = "AUDIO_VIDEO_LOUDSPEAKER";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                bluetoothClass = "AUDIO_VIDEO_MICROPHONE";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                bluetoothClass = "AUDIO_VIDEO_PORTABLE_AUDIO";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
                bluetoothClass = "AUDIO_VIDEO_SET_TOP_BOX";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
                bluetoothClass = "AUDIO_VIDEO_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VCR:
                bluetoothClass = "AUDIO_VIDEO_VCR";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
                bluetoothClass = "AUDIO_VIDEO_VIDEO_CAMERA";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
                bluetoothClass = "AUDIO_VIDEO_VIDEO_CONFERENCING";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
                bluetoothClass = "AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
                bluetoothClass = "AUDIO_VIDEO_VIDEO_GAMING_TOY";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR:
                bluetoothClass = "AUDIO_VIDEO_VIDEO_MONITOR";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                bluetoothClass = "AUDIO_VIDEO_WEARABLE_HEADSET";
                break;
            case BluetoothClass.Device.COMPUTER_DESKTOP:
                bluetoothClass = "COMPUTER_DESKTOP";
                break;
            case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
                bluetoothClass = "COMPUTER_HANDHELD_PC_PDA";
                break;
            case BluetoothClass.Device.COMPUTER_LAPTOP:
                bluetoothClass = "COMPUTER_LAPTOP";
                break;
            case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:
                bluetoothClass = "COMPUTER_PALM_SIZE_PC_PDA";
                break;
            case BluetoothClass.Device.COMPUTER_SERVER:
                bluetoothClass = "COMPUTER_SERVER";
                break;
            case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
                bluetoothClass = "COMPUTER_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.COMPUTER_WEARABLE:
                bluetoothClass = "COMPUTER_WEARABLE";
                break;
            case BluetoothClass.Device.HEALTH_BLOOD_PRESSURE:
                bluetoothClass = "HEALTH_BLOOD_PRESSURE";
                break;
            case BluetoothClass.Device.HEALTH_DATA_DISPLAY:
                bluetoothClass = "HEALTH_DATA_DISPLAY";
                break;
            case BluetoothClass.Device.HEALTH_GLUCOSE:
                bluetoothClass = "HEALTH_GLUCOSE";
                break;
            case BluetoothClass.Device.HEALTH_PULSE_OXIMETER:
                bluetoothClass = "HEALTH_PULSE_OXIMETER";
                break;
            case BluetoothClass.Device.HEALTH_PULSE_RATE:
                bluetoothClass = "HEALTH_PULSE_RATE";
                break;
            case BluetoothClass.Device.HEALTH_THERMOMETER:
                bluetoothClass = "HEALTH_THERMOMETER";
                break;
            case BluetoothClass.Device.HEALTH_UNCATEGORIZED:
                bluetoothClass = "HEALTH_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.HEALTH_WEIGHING:
                bluetoothClass = "HEALTH_WEIGHING";
                break;
            case BluetoothClass.Device.PHONE_CELLULAR:
                bluetoothClass = "PHONE_CELLULAR";
                break;
            case BluetoothClass.Device.PHONE_CORDLESS:
                bluetoothClass = "PHONE_CORDLESS";
                break;
            case BluetoothClass.Device.PHONE_ISDN:
                bluetoothClass = "PHONE_ISDN";
                break;
            case BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY:
                bluetoothClass = "PHONE_MODEM_OR_GATEWAY";
                break;
            case BluetoothClass.Device.PHONE_SMART:
                bluetoothClass = "PHONE_SMART";
                break;
            case BluetoothClass.Device.PHONE_UNCATEGORIZED:
                bluetoothClass = "PHONE_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.TOY_CONTROLLER:
                bluetoothClass = "TOY_CONTROLLER";
                break;
            case BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE:
                bluetoothClass = "TOY_DOLL_ACTION_FIGURE";
                break;
            case BluetoothClass.Device.TOY_GAME:
                bluetoothClass = "TOY_GAME";
                break;
            case BluetoothClass.Device.TOY_ROBOT:
                bluetoothClass = "TOY_ROBOT";
                break;
            case BluetoothClass.Device.TOY_UNCATEGORIZED:
                bluetoothClass = "TOY_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.TOY_VEHICLE:
                bluetoothClass = "TOY_VEHICLE";
                break;
            case BluetoothClass.Device.WEARABLE_GLASSES:
                bluetoothClass = "WEARABLE_GLASSES";
                break;
            case BluetoothClass.Device.WEARABLE_HELMET:
                bluetoothClass = "WEARABLE_HELMET";
                break;
            case BluetoothClass.Device.WEARABLE_JACKET:
                bluetoothClass = "WEARABLE_JACKET";
                break;
            case BluetoothClass.Device.WEARABLE_PAGER:
                bluetoothClass = "WEARABLE_PAGER";
                break;
            case BluetoothClass.Device.WEARABLE_UNCATEGORIZED:
                bluetoothClass = "WEARABLE_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.WEARABLE_WRIST_WATCH:
                bluetoothClass = "WEARABLE_WRIST_WATCH";
                break;
            // This also covers -1, which comes from a missing "device" key.
            default:
                bluetoothClass = "UNKNOWN";
        }
        return bluetoothClass;
    }

    /**
     * Type names come from DataCollectionUtils so that both places use the same mapping.
     */
    private String getDeviceTypeName(int deviceType) {
        return DataCollectionUtils.getDeviceTypeName(deviceType);
    }
}
