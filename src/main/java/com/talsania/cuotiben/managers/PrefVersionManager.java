package com.talsania.cuotiben.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsania.cuotiben.storages.PreferencesStore;

public enum PrefVersionManager implements PreferencesStore.OnVersionUpListener{
    INSTANCE;

    public void upgrade(Context context){
        PreferencesStore.getInstance(context,1)
                .setOnVersionUpListener(this)
                .upgrade();

        PreferencesStore.getInstance(context,0)
                .setOnVersionUpListener(this)
                .upgrade();
    }

    @Override
    public void onUpgrade(int type, SharedPreferences preferences, int oldVersion, int newVersion) {
        for(int version = oldVersion + 1;version<=newVersion;++version){
            switch (version){
                default:
                    break;
            }
        }
    }
}
