package com.talsania.cuotiben.helpers;

import com.talsania.cuotiben.app.MyApplication;
import com.talsania.cuotiben.storages.PreferencesStore;

public enum  GuideHelper {
    INSTANCE;

    public boolean checkGuidePageNo(int no){
        PreferencesStore store = PreferencesStore.getInstance(MyApplication.getContext());
        return store.read("guide_"+no, false);
    }

    public void setGuidePageNo(int no){
        PreferencesStore store = PreferencesStore.getInstance(MyApplication.getContext());
        store.save("guide_"+no,true);
        store.update();
    }
}
