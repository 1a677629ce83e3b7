package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.attributes.InvalidUserAttributeException;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command 63 (LorvivelApiClient.setExternalId): once the network is there, the external id is
 * stored as the user attribute "externalId" and the user attributes are synced at once. Saved as a
 * pending command while offline.
 */
public class SetExternalIdCommand extends SyncCommand {

    public String externalId;

    public SetExternalIdCommand(Context context, Intent intent) {
        super(context, intent);
        externalId = intent.getStringExtra("EXTRA_EXTERNAL_ID");
    }

    public SetExternalIdCommand(Context context, JSONObject json) {
        super(context, json);
        externalId = json.optString("externalId", null);
        syncSource = SyncSource.RetryAfterNetworkConnection;
    }

    @Override
    public void onCancel() {
        StringAttribute attribute = new StringAttribute();
        try {
            attribute.setAttribute("externalId", externalId);
        } catch (InvalidUserAttributeException e) {
            logger.logException(Logger.Level.ERROR, Logger.Category.COMMAND,
                    "SetExternalIdCommand", "onCancel()", e);
            return;
        }
        LorvivelUtils.setUserAttribute(appContext, attribute);
        SyncManager.getInstance().syncTypes(appContext, true, syncSource, new SyncType[]{SyncType.LORVIVEL_USER_ATTRS});
    }

    @Override
    public void execute() {
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public void fillJson(JSONObject json) throws JSONException {
        json.put("externalId", externalId);
    }
}
