/*
 * Reads and clears login state kept in the user preferences store, through a lazily created
 * singleton. A user counts as logged in only when the stored login flag is true and the stored
 * token is non-empty. Both query methods apply that rule: one returns a boolean, the other the
 * token or null.
 */
package com.talsania.cuotiben.business;

import com.obbelix.utils.StringUtils;
import com.talsania.cuotiben.app.MyApplication;
import com.talsania.cuotiben.storages.ConstantsPS;
import com.talsania.cuotiben.storages.PreferencesStore;

public class UserManage {

    private UserManage() {
    }

    public static UserManage getInstance() {
        return SingletonHolder.mInstance;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM creates the single
     * instance once without explicit locking.
     */
    private static class SingletonHolder {
        private static final UserManage mInstance = new UserManage();
    }

    public boolean judgeUserLogin() {
        boolean ret = PreferencesStore.getInstance(MyApplication.getContext(), ConstantsPS.CONFIG_TYPE_USER).read(ConstantsPS.USER_ISLOGIN,
                false);
        String token = PreferencesStore.getInstance(MyApplication.getContext(), ConstantsPS.CONFIG_TYPE_USER).read(ConstantsPS.USER_TOKEN, "");
        if (StringUtils.isEmpty(token)) {
            ret = false;
        }
        return ret;
    }
    
    public String judgeUserLoginAndReturnToken() {
        String ret = null;
        boolean isLogin = PreferencesStore.getInstance(MyApplication.getContext(), ConstantsPS.CONFIG_TYPE_USER).read(ConstantsPS.USER_ISLOGIN,
                false);
        String token = PreferencesStore.getInstance(MyApplication.getContext(), ConstantsPS.CONFIG_TYPE_USER).read(ConstantsPS.USER_TOKEN, "");
        if (isLogin && StringUtils.isNotEmpty(token)) {
            ret = token;
        }
        return ret;
    }

    public void userLogout() {
        // Removes four keys, including the flag and the token, so both checks above then report
        // logged out.
        PreferencesStore.getInstance(MyApplication.getContext(), ConstantsPS.CONFIG_TYPE_USER).remove(ConstantsPS.USER_EMAIL, ConstantsPS.USER_TOKEN, ConstantsPS.USER_ISLOGIN,
                ConstantsPS.USER_MOBILE);
    }
}
