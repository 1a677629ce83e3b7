package com.lorvivel.resources.authentication;

public class AnonymousAuthenticateData {
    public String lorvivelId;

    public AnonymousAuthenticateData(String lorvivelId) {
        this.lorvivelId = lorvivelId;
    }

    public String getLorvivelId() {
        return lorvivelId;
    }
}
