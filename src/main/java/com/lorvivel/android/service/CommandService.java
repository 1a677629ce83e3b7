/*
 * Builds a SyncCommand from each start intent and executes it on the IntentService worker thread.
 * The thread is renamed CommandServiceThread while it does so.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.SyncCommand;

public class CommandService extends IntentService {

    public CommandService() {
        super("CommandService");
    }

    @Override
    public void onHandleIntent(@NonNull Intent intent) {
        // The rename makes this worker identifiable in logs and thread dumps.
        Thread.currentThread().setName("CommandServiceThread");

        final SyncCommand syncCommand = DataCollectionUtils.createCommandFromIntent(getApplicationContext(), intent);
        DataCollectionUtils.executeCommand(getApplicationContext(), syncCommand);
    }
}
