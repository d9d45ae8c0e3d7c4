/*
 * Starts upload tasks through intents. IntentBuilder_.startTask puts the UploadTask under the
 * "task" extra with the action "startTask". onHandleIntent reads the task back and passes it to
 * UploadFileService.startTask.
 */
package com.talsania.cuotiben.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talsania.cuotiben.beans.UploadTask;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class UploadFileService_
        extends UploadFileService
{

    public static final String ACTION_START_TASK = "startTask";
    public static final String TASK_EXTRA = "task";

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String action = intent.getAction();
        // Intents with another action, or with no extras, are ignored after the base handler runs.
        if (ACTION_START_TASK .equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_!= null) {
                // The literal "task" matches TASK_EXTRA and the key written by
                // IntentBuilder_.startTask.
                final UploadTask task_ = ((UploadTask) extras_ .getParcelable("task"));
                super.startTask(task_);
            }
        }
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, UploadFileService_.class);
        }

        /**
         * Sets the action and the task extra that onHandleIntent expects, and returns the builder
         * for chaining.
         */
        public UploadFileService_.IntentBuilder_ startTask(UploadTask task) {
            action(ACTION_START_TASK);
            super.extra("task", task);
            return this;
        }
    }

}
