/*
 * Runs the preference version upgrade for the user and default stores, with itself registered as
 * the per-version migration callback.
 */
package com.talsania.cuotiben.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsania.cuotiben.storages.ConstantsPS;
import com.talsania.cuotiben.storages.PreferencesStore;

public enum PrefVersionManager implements PreferencesStore.OnVersionUpListener{
    INSTANCE;

    public void upgrade(Context context){
        PreferencesStore.getInstance(context,ConstantsPS.CONFIG_TYPE_USER)
                .setOnVersionUpListener(this)
                .upgrade();

        PreferencesStore.getInstance(context,ConstantsPS.CONFIG_TYPE_DEFAULT)
                .setOnVersionUpListener(this)
                .upgrade();
    }

    @Override
    public void onUpgrade(int type, SharedPreferences preferences, int oldVersion, int newVersion) {
        // Visits each version after oldVersion up to newVersion, so 2 to 4 visits 3 then 4; the
        // switch has only a default branch, so no step changes anything.
        for(int version = oldVersion + 1;version<=newVersion;++version){
            switch (version){
                default:
                    break;
            }
        }
    }
}
