package com.zalrafen.myndyou.util;

import android.content.Context;
import android.media.AudioManager;

import com.zalrafen.myndyou.model.models.MyndYouFile;

public class AudioManagerUtil {

    /**
     * Where the call's sound goes now: Bluetooth, a wired headset, the speaker, or else the phone's
     * earpiece.
     */
    @SuppressWarnings("deprecation")
    public static MyndYouFile.AudioType getAudioType(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return MyndYouFile.AudioType.PHONE;
        }
        if (audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn()) {
            return MyndYouFile.AudioType.BLUETOOTH;
        }
        if (audioManager.isWiredHeadsetOn()) {
            return MyndYouFile.AudioType.HEADSET;
        }
        if (audioManager.isSpeakerphoneOn()) {
            return MyndYouFile.AudioType.SPEAKER;
        }
        return MyndYouFile.AudioType.PHONE;
    }
}
