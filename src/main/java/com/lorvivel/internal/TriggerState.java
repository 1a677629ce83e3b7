/*
 * Holds a snapshot of device flags (Bluetooth, battery, airplane mode, Wi-Fi, screen, charging),
 * the last Wi-Fi network and a timestamp, and converts it to and from a JSON string. toJsonString
 * and fromJsonString use the same keys, so text written by one is read back by the other. Defaults
 * fill any missing optional key.
 */
package com.lorvivel.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TriggerState
{
	/**
	 * These initial values are what the no-argument constructor leaves. fromJsonString also
	 * returns them for empty or unreadable input.
	 */
	public boolean bluetoothWasOn 	= true;
	public boolean batteryWasOK 	= true;
	public boolean airPlaneWasOn 	= false;
	public boolean wifiEnabled 	= true;
	public boolean screenWasOn 	= false;
	public String  providersString = "";
    public boolean isCharging;
    public String  lastKnownWifiSsid = "";
    public String  lastKnownWifiBssid = "";
    /**
     * The default here is -1, but fromJsonString uses 0 when the key is missing, so the two kinds
     * of default state differ in this field.
     */
    public int     lastKnownWifiRssi = -1;
    public long	triggerTimeStamp;


    public TriggerState(boolean bluetoothWasOn,
                        boolean batteryWasOK,
                        boolean airPlaneWasOn,
                        boolean wifiEnabled,
                        boolean screenWasOn,
                        String providersString,
                        boolean isCharging,
                        String lastKnownWifiSsid,
                        String lastKnownWifiBssid,
                        int lastKnownWifiRssi,
                        long triggerTimeStamp)
    {
    	this.bluetoothWasOn 	= bluetoothWasOn;
    	this.batteryWasOK 		= batteryWasOK;
    	this.airPlaneWasOn 		= airPlaneWasOn;
        this.wifiEnabled        = wifiEnabled;
    	this.screenWasOn 		= screenWasOn;
    	this.providersString 	= providersString;
        this.isCharging         = isCharging;
        this.lastKnownWifiSsid  = lastKnownWifiSsid;
        this.lastKnownWifiBssid = lastKnownWifiBssid;
        this.lastKnownWifiRssi  = lastKnownWifiRssi;
        this.triggerTimeStamp   = triggerTimeStamp;
    }

    public TriggerState()
    {
        //default constructor
    }


    public String toJsonString()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("bluetoothWasOn", this.bluetoothWasOn);
            json.put("batteryWasOK", this.batteryWasOK);
            json.put("airPlaneWasOn", this.airPlaneWasOn);
            json.put("wifiEnabled", this.wifiEnabled);
            json.put("screenWasOn", this.screenWasOn);
            json.put("providersString", this.providersString);
            json.put("isCharging", this.isCharging);
            // The SSID and BSSID keys are spelled in capitals, unlike the field names;
            // fromJsonString reads these same spellings.
            json.put("lastKnownWifiSSID", this.lastKnownWifiSsid);
            json.put("lastKnownWifiBSSID", this.lastKnownWifiBssid);
            json.put("lastKnownWifiRssi", this.lastKnownWifiRssi);
            json.put("triggerTimeStamp", this.triggerTimeStamp);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // If a put fails, the fields written before it are still in the returned text.
        return json.toString();
    }


    public static TriggerState fromJsonString(String jsonString)
    {
        // Null or empty input gives the default state rather than an exception.
        if (TextUtils.isEmpty(jsonString))
        {
            return new TriggerState();
        }

        try
        {
            JSONObject json = new JSONObject(jsonString);

            // bluetoothWasOn is the only required key. getBoolean throws when it is missing, and
            // the catch then returns an all-default state, dropping every other key present. For
            // example, {"isCharging":true} yields isCharging false.
            return new TriggerState(json.getBoolean("bluetoothWasOn"),
                                    json.optBoolean("batteryWasOK", true),
                                    json.optBoolean("airPlaneWasOn", false),
                                    json.optBoolean("wifiEnabled", true),
                                    json.optBoolean("screenWasOn", false),
                                    json.optString("providersString", ""),
                                    json.optBoolean("isCharging", false),
                                    json.optString("lastKnownWifiSSID", ""),
                                    json.optString("lastKnownWifiBSSID", ""),
                                    json.optInt("lastKnownWifiRssi", 0),
                                    json.optLong("triggerTimeStamp", 0));
        } 
        catch (JSONException e)
        {
            e.printStackTrace();
            return new TriggerState();
        }
    }
}
