/*
 * Gson maps an upload reply: the JSON "files" list into filesName, an error text, and an int
 * analyticsId.
 */
package com.zalrafen.myndyou.model.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UploadResponse {

    @SerializedName("files")
    public ArrayList<String> filesName;
    public String error;

    @SerializedName("analyticsId")
    public int analyticsId;
}
