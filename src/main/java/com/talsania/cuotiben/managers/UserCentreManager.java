/*
 * Keeps the logged-in user's token, phone, email and flags in the user preferences config. login
 * writes them all, the getters read single values with an empty-string default, and the small
 * update methods rewrite one key. Login state and logout go through UserManage instead of this
 * store, and every access fetches the store again through getStore.
 */
package com.talsania.cuotiben.managers;

import com.talsania.cuotiben.app.MyApplication;
import com.talsania.cuotiben.beans.User;
import com.talsania.cuotiben.business.UserManage;
import com.talsania.cuotiben.storages.ConstantsPS;
import com.talsania.cuotiben.storages.PreferencesStore;

/**
 * 用户中心：the logged-in user kept in the user config. PreferencesStore keeps the selected config
 * in static fields, so the user config is selected again before each read and write.
 */
public class UserCentreManager {

    private UserCentreManager() {
    }

    /**
     * Called on every access rather than cached, so the user config is the one selected at the
     * moment of each read or write.
     */
    private static PreferencesStore getStore() {
        return PreferencesStore.getInstance(MyApplication.getContext(), ConstantsPS.CONFIG_TYPE_USER);
    }

    public static boolean isLogin() {
        return UserManage.getInstance().judgeUserLogin();
    }

    public static void login(User user) {
        // Every write in this class, here as in updateMail and setUploadRecord, ends its save
        // chain with update().
        getStore().save(ConstantsPS.USER_TOKEN, user.getToken())
                .save(ConstantsPS.USER_MOBILE, user.getPhoneNum())
                .save(ConstantsPS.USER_ISLOGIN, user.isLogin())
                .save(ConstantsPS.USER_EMAIL, user.getMail())
                .update();
    }

    public static void logout() {
        UserManage.getInstance().userLogout();
    }

    public static String getToken() {
        return getStore().read(ConstantsPS.USER_TOKEN, "");
    }

    public static String getPhone() {
        return getStore().read(ConstantsPS.USER_MOBILE, "");
    }

    public static String getEmail() {
        return getStore().read(ConstantsPS.USER_EMAIL, "");
    }

    public static void updateMail(String mail) {
        getStore().save(ConstantsPS.USER_EMAIL, mail).update();
    }

    /**
     * 记录用户已上传过错题
     */
    public static void setUploadRecord() {
        getStore().save(ConstantsPS.USER_IS_UPLOAD, true).update();
    }
}
