/*
 * Holds one activity type's recording configuration: an overall on switch, an enable flag and
 * interval for each of gyroscope, accelerometer, GPS and magnetometer, and a file-name prefix.
 * Builder.setDefault loads the stored Setting for the type from Realm and the per-sensor intervals
 * from MyndYouPreferences, and build copies the builder's fields into an instance that exposes
 * getters, with setters only for the magnetometer values. A type must be set before build, and
 * setting it overwrites any file name given earlier.
 */
package com.zalrafen.myndyou.util;

import android.content.Context;

import com.zalrafen.myndyou.helper.MyndYouRecordings;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.models.Setting;

import io.realm.Realm;

/**
 * Recording settings for a recognized activity type
 */
@SuppressWarnings("unused")
public class MyndYouActivity {
    /**
     * isOn is the overall recording switch for this type; each sensor has an enable flag paired
     * with its interval, stored exactly as the builder received them, without range checks.
     */
    boolean isOn, gyroOn;
    long gyroInterval;
    boolean accelerometerOn;
    long accInterval;
    boolean gpsOn;
    long gpsInterval;
    /**
     * Prefix chosen by Builder.type: P- for TALKING, W- for WALKING, D- for DRIVING, unless
     * fileName is called after type.
     */
    String fileName;
    Type myndYouActivity;
    boolean magnetOn;
    long magnetInterval;


    public boolean isMagnetOn() {
        return magnetOn;
    }

    public void setMagnetOn(boolean magnetOn) {
        this.magnetOn = magnetOn;
    }

    public boolean isOn() {
        return isOn;
    }

    public boolean isGyroOn() {
        return gyroOn;
    }

    public long getGyroInterval() {
        return gyroInterval;
    }

    public boolean isAccelerometerOn() {
        return accelerometerOn;
    }

    public long getAccInterval() {
        return accInterval;
    }

    public boolean isGpsOn() {
        return gpsOn;
    }

    public long getMagnetInterval() {
        return magnetInterval;
    }

    public void setMagnetInterval(long magnetInterval) {
        this.magnetInterval = magnetInterval;
    }

    public long getGpsInterval() {
        return gpsInterval;
    }

    public String getFileName() {
        return fileName;
    }

    public Type getMyndYouActivity() {
        return myndYouActivity;
    }

    public MyndYouActivity(boolean isOn, boolean gyroOn, long gyroInterval,
                           boolean accelerometerOn, long accInterval, boolean gpsOn,
                           long gpsInterval, boolean magnetOn, long magnetInterval,
                           String fileName, Type myndYouActivity) {
        this.isOn = isOn;
        this.gyroOn = gyroOn;
        this.gyroInterval = gyroInterval;
        this.accelerometerOn = accelerometerOn;
        this.accInterval = accInterval;
        this.gpsOn = gpsOn;
        this.gpsInterval = gpsInterval;
        this.magnetOn = magnetOn;
        this.magnetInterval = magnetInterval;
        this.fileName = fileName;
        this.myndYouActivity = myndYouActivity;
    }

    public enum Type {
        TALKING,
        WALKING,
        DRIVING
    }

    @SuppressWarnings("unused")
    public static final class Builder {

        boolean magnetOn;
        long magnetInterval;
        boolean isOn, gpsOn;
        long gpsInterval;
        boolean gyroOn;
        long gyroInterval;
        boolean accelerometerOn;
        long accInterval;
        String fileName;
        Type myndYouActivity;

        public Builder() {
        }

        /**
         * Ignores this builder's own state and returns a fresh builder filled from storage; the
         * receiving instance stays unchanged, so callers must use the returned builder.
         */
        public Builder setDefault(Context context, final Type type) {
            // All reads happen inside the try-with-resources block because the Setting returned by
            // findFirst is tied to the open Realm, which is closed when the method returns.
            try (Realm realm = Realm.getDefaultInstance()) {
                MyndYouPreferences preferences = MyndYouPreferences.getInstance(context);
                // Settings are keyed by the enum constant's name, e.g. "WALKING".
                Setting setting = realm.where(Setting.class).equalTo("id", type.name()).findFirst();
                // With no stored row every sensor defaults to enabled, while the overall status is
                // whatever a new Setting reports.
                if (setting == null) {
                    setting = new Setting();
                    setting.setAccelerometerStatus(true);
                    setting.setGpsStatus(true);
                    setting.setGyroStatus(true);
                    setting.setMagnetometerStatus(true);
                }
                Builder builder =
                        new Builder()
                                .setAccelerometer(setting.isAccelerometerStatus(), preferences.getInterval(type, MyndYouRecordings.ACCELEROMETER))
                                .setGps(setting.isGpsStatus(), preferences.getInterval(type, MyndYouRecordings.GPS))
                                .setGyro(setting.isGyroStatus(), preferences.getInterval(type, MyndYouRecordings.GYRO))
                                .setStatus(setting.isStatus())
                                .type(type);
                // Only TALKING reads the magnetometer values; WALKING and DRIVING keep magnetOn
                // false and magnetInterval 0 from the field defaults.
                if (type == Type.TALKING) {
                    builder.setMagnet(setting.isMagnetometerStatus(), preferences.getInterval(type, MyndYouRecordings.MAGNET));
                }
                return builder;
            }
        }


        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setStatus(boolean isOn) {
            this.isOn = isOn;
            return this;
        }

        public Builder setGyro(boolean gyroOn, long gyroInterval) {
            this.gyroInterval = gyroInterval;
            this.gyroOn = gyroOn;
            return this;
        }

        public Builder setAccelerometer(boolean accelerometerOn, long accInterval) {
            this.accInterval = accInterval;
            this.accelerometerOn = accelerometerOn;
            return this;
        }

        public Builder setGps(boolean gpsOn, long gpsInterval) {
            this.gpsInterval = gpsInterval;
            this.gpsOn = gpsOn;
            return this;
        }

        public Builder setMagnet(boolean magnetOn, long magnetInterval) {
            this.magnetInterval = magnetInterval;
            this.magnetOn = magnetOn;
            return this;
        }


        /**
         * Also sets the file-name prefix, replacing any earlier fileName call, so a custom name
         * must be set after type; a null type throws NullPointerException at the switch.
         */
        public Builder type(Type myndYouActivity) {
            this.myndYouActivity = myndYouActivity;
            switch (myndYouActivity) {
                case TALKING:
                    fileName("P-");
                    break;
                case WALKING:
                    fileName("W-");
                    break;
                case DRIVING:
                    fileName("D-");
                    break;
            }
            return this;
        }

        public MyndYouActivity build() {
            // Every other field may stay at its default of false, 0 or null, but a type is
            // required.
            if (myndYouActivity == null) {
                throw new NullPointerException("MyndYouActivity type must be initialize");
            }

            return new MyndYouActivity(isOn, gyroOn, gyroInterval, accelerometerOn,
                    accInterval, gpsOn, gpsInterval, magnetOn, magnetInterval,
                    fileName, myndYouActivity);
        }
    }


}
