/*
 * Remembers for each guide page number whether that guide has been shown, using the app-wide
 * preferences store.
 */
package com.talsania.cuotiben.helpers;

import com.talsania.cuotiben.app.MyApplication;
import com.talsania.cuotiben.storages.ConstantsPS;
import com.talsania.cuotiben.storages.PreferencesStore;

public enum  GuideHelper {
    INSTANCE;

    public boolean checkGuidePageNo(int no){
        PreferencesStore store = PreferencesStore.getInstance(MyApplication.getContext());
        // The key is ConstantsPS.GUIDE_ followed by the page number, such as 3; a key that was
        // never set reads as false.
        return store.read(ConstantsPS.GUIDE_+no, false);
    }

    public void setGuidePageNo(int no){
        PreferencesStore store = PreferencesStore.getInstance(MyApplication.getContext());
        store.save(ConstantsPS.GUIDE_+no,true);
        store.update();
    }
}
