/*
 * Holds one environment's name, base URL, type and enabled flag in public fields. The constructor
 * sets all four together and the getters read them back. Because the fields are public, they can
 * still be changed after construction.
 */
package com.lorvivel.internal;

import androidx.annotation.NonNull;

import com.lorvivel.core.environment.LorvivelEnvironmentType;

public class EnvironmentSettings {
    public LorvivelEnvironmentType environmentType;
    public String name;
    public String baseUrl;
    /**
     * The true default never survives construction, because the only constructor always assigns
     * enabled from its argument.
     */
    public boolean enabled = true;

    public EnvironmentSettings(@NonNull String environmentName, @NonNull String url, @NonNull LorvivelEnvironmentType environmentType, boolean enabled) {
        this.environmentType = environmentType;
        this.baseUrl = url;
        this.name = environmentName;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public LorvivelEnvironmentType getEnvironmentType() {
        return environmentType;
    }
}
