/*
 * Groups the driving and walking settings, each a SettingObject, with the talking settings, which
 * are typed as a request class; the no-argument constructor leaves all three null.
 */
package com.zalrafen.myndyou.model.network.response;

import com.zalrafen.myndyou.model.network.request.TalkingRequest;

public class SettingsResponse {

    public SettingObject driving;
    public SettingObject walking;
    public TalkingRequest talking;

    public SettingsResponse() {
    }

    public SettingsResponse(SettingObject driving, SettingObject walking, TalkingRequest talking) {
        this.driving = driving;
        this.walking = walking;
        this.talking = talking;
    }

}
