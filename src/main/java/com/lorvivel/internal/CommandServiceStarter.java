/*
 * Runnable that builds an intent for CommandService carrying command code 56, turns it into a
 * command through DataCollectionUtils and executes it at once, using the context of the
 * GeneralCommandsSync it was given.
 */
package com.lorvivel.internal;

import android.content.Intent;

import com.lorvivel.android.service.CommandService;

public class CommandServiceStarter implements Runnable {

    public final GeneralCommandsSync source;

    public CommandServiceStarter(GeneralCommandsSync source) {
        this.source = source;
    }

    @Override
    public void run() {
        Intent intent = new Intent(source.context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 56);
        DataCollectionUtils.createCommandFromIntent(source.context, intent).execute();
    }
}
