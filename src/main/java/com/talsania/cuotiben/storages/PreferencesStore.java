package com.talsania.cuotiben.storages;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.obbelix.utils.EncryptUtils;
import com.obbelix.utils.HexUtils;

import java.util.Map;

public class PreferencesStore {

    private static SharedPreferences.Editor mEditor;
    private static SharedPreferences mPreferences;

    private static int mConfigType;
    private static SharedPreferences.Editor mUserEditor;
    private static SharedPreferences mUserPreferences;
    private static SharedPreferences.Editor mDefaultEditor;
    private static SharedPreferences mDefaultPreferences;

    private byte[] mSecureKey = ConstantsPS.KEY.getBytes();

    private OnVersionUpListener mOnVersionUpListener;

    public static PreferencesStore getInstance(Context appContext) {
        return getInstance(appContext, ConstantsPS.CONFIG_TYPE_DEFAULT);
    }

    public static PreferencesStore getInstance(Context appContext, int configType) {
        setStoreConfig(appContext, configType);
        return SingletonHolder.mInstance;
    }

    private static void setStoreConfig(Context appContext, int configType) {

        if (mUserPreferences == null) {
            mUserPreferences = appContext.getSharedPreferences(ConstantsPS.USER_CONFIG, Context.MODE_PRIVATE);
        }
        if (mUserEditor == null) {
            mUserEditor = mUserPreferences.edit();
        }

        if (mDefaultPreferences == null) {
            mDefaultPreferences = appContext.getSharedPreferences(ConstantsPS.DEFAULT_CONFIG, Context.MODE_PRIVATE);
        }
        if (mDefaultEditor == null) {
            mDefaultEditor = mDefaultPreferences.edit();
        }

        mConfigType = configType;

        mPreferences = (mConfigType == ConstantsPS.CONFIG_TYPE_USER) ? mUserPreferences : mDefaultPreferences;
        mEditor = (mConfigType == ConstantsPS.CONFIG_TYPE_USER) ? mUserEditor : mDefaultEditor;
    }

    private static class SingletonHolder {
        private static final PreferencesStore mInstance = new PreferencesStore();
    }

    private PreferencesStore() {
    }

    /**
     * 设置监听版本升级的监听器
     * @param onVersionUpListener
     * @return PreferencesStore
     */
    public PreferencesStore setOnVersionUpListener(OnVersionUpListener onVersionUpListener) {
        mOnVersionUpListener = onVersionUpListener;
        return SingletonHolder.mInstance;
    }

    /**
     * 版本升级
     */
    public void upgrade() {
        synchronized (SingletonHolder.mInstance) {
            int oldVersion = mPreferences.getInt(ConstantsPS.VERSION, ConstantsPS.OLDEST_VERSION);
            if (mOnVersionUpListener != null) {
                mOnVersionUpListener.onUpgrade(mConfigType, mPreferences, oldVersion, ConstantsPS.OLDEST_VERSION);
            }
            mEditor.putInt(ConstantsPS.VERSION, ConstantsPS.OLDEST_VERSION).commit();
        }
    }

    /**
     * upgradable setOnVersionUpListener listener
     */
    public interface OnVersionUpListener {
        public void onUpgrade(int configType, SharedPreferences preferences, int oldVersion, int newVersion);
    }

    /**
     * 直接更新所有修改 commit()/apply()
     */
    public void update() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mEditor.apply();
        } else {
            mEditor.commit();
        }
    }

    /**
     * remove many items and update at once
     *
     * @param key the keys
     * @return PreferencesStore itself
     */
    public PreferencesStore remove(String... key) {

        for (int i = 0; i < key.length; i++) {
            mEditor.remove(key[i]);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mEditor.apply();
        } else {
            mEditor.commit();
        }

        return this;
    }

    /**
     * remove many items and update at once
     * secure removes
     *
     * @param key the keys
     * @return PreferencesStore itself
     */
    public PreferencesStore secureRemove(String... key) {
        for (int i = 0; i < key.length; i++) {
            mEditor.remove(getEncryptString(key[i]));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mEditor.apply();
        } else {
            mEditor.commit();
        }

        return this;
    }

    /**
     * if save many items ,but not to update, can use the method
     *
     * @param key   the key
     * @param value the value
     * @return PreferencesStore itself
     */
    public PreferencesStore save(String key, int value) {
        mEditor.putInt(key, value);
        return this;
    }

    /**
     * if save many items ,but not to update, can use the method
     * secure saves
     *
     * @param key   the key
     * @param value the value
     * @return PreferencesStore itself
     */
    public PreferencesStore secureSave(String key, int value) {
        String mValue = String.valueOf(value);
        return secureSave(key, mValue);
    }

    /**
     * if save many items ,but not to update, can use the method
     *
     * @param key   the key
     * @param value the value
     * @return PreferencesStore itself
     */
    public PreferencesStore save(String key, long value) {
        mEditor.putLong(key, value);
        return this;
    }

    /**
     * if save many items ,but not to update, can use the method
     * secure saves
     *
     * @param key   the key
     * @param value the value
     * @return PreferencesStore itself
     */
    public PreferencesStore secureSave(String key, long value) {
        String mValue = String.valueOf(value);
        return secureSave(key, mValue);
    }

    /**
     * if save many items ,but not to update, can use the method
     *
     * @param key   the key
     * @param value the value
     * @return PreferencesStore itself
     */
    public PreferencesStore save(String key, float value) {
        mEditor.putFloat(key, value);
        return this;
    }

    /**
     * if save many items ,but not to update, can use the method
     * secure saves
     *
     * @param key   the key
     * @param value the value
     * @return PreferencesStore itself
     */
    public PreferencesStore secureSave(String key, float value) {
        String mValue = String.valueOf(value);
        return secureSave(key, mValue);
    }

    /**
     * if save many items ,but not to update, can use the method
     *
     * @param key   the key
     * @param value the value
     * @return PreferencesStore itself
     */
    public PreferencesStore save(String key, boolean value) {
        mEditor.putBoolean(key, value);
        return this;
    }

    /**
     * if save many items ,but not to update, can use the method
     * secure saves
     *
     * @param key   the key
     * @param value the value
     * @return PreferencesStore itself
     */
    public PreferencesStore secureSave(String key, boolean value) {
        String mValue = String.valueOf(value);
        return secureSave(key, mValue);
    }

    /**
     * if save many items ,but not to update, can use the method
     *
     * @param key   the key
     * @param value the value
     * @return PreferencesStore itself
     */
    public PreferencesStore save(String key, String value) {
        mEditor.putString(key, value);
        return this;
    }

    /**
     * if save many items ,but not to update, can use the method
     * secure saves
     *
     * @param key   the key
     * @param value the value
     * @return PreferencesStore itself
     */
    public PreferencesStore secureSave(String key, String value) {
        mEditor.putString(getEncryptString(key), getEncryptString(value));
        return this;
    }

    public int read(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    /**
     * get data ,secure read int type
     *
     * @param key      the key
     * @param defValue the default value, returned when the key is missing
     * @return int
     */
    public int readSecure(String key, int defValue) {
        String str = readSecure(key, null);
        return str != null ? Integer.parseInt(str) : defValue;
    }

    /**
     * get data ,read long type
     *
     * @param key      the key
     * @param defValue the default value, returned when the key is missing
     * @return long
     */
    public long read(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public long readSecure(String key, long defValue) {
        String str = readSecure(key, null);
        return str != null ? Long.parseLong(str) : defValue;
    }

    /**
     * get data ,read float type
     *
     * @param key      the key
     * @param defValue the default value, returned when the key is missing
     * @return float
     */
    public float read(String key, float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    public float readSecure(String key, float defValue) {
        String str = readSecure(key, null);
        return str != null ? Float.parseFloat(str) : defValue;
    }

    /**
     * get data ,read boolean type
     *
     * @param key      the key
     * @param defValue the default value, returned when the key is missing
     * @return boolean
     */
    public boolean read(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    /**
     * get data ,secure read boolean type
     *
     * @param key      the key
     * @param defValue the default value, returned when the key is missing
     * @return boolean
     */
    public boolean readSecure(String key, boolean defValue) {
        String str = readSecure(key, null);
        return str != null ? Boolean.parseBoolean(str) : defValue;
    }

    /**
     * get data ,read String type
     *
     * @param key      the key
     * @param defValue the default value, <code>null</code> is read as an empty string
     * @return String
     */
    public String read(String key, String defValue) {
        String s = defValue!=null?defValue:"";
        return mPreferences.getString(key, s);
    }

    /**
     * get data ,secure read String type
     *
     * @param key      the key
     * @param defValue the default value, returned when the key is missing
     * @return String
     */
    public String readSecure(String key, String defValue) {
        String temp = mPreferences.getString(getEncryptString(key), null);
        return temp != null ? getDecodeString(temp) : defValue;
    }

    /**
     * read all data
     * <strong>attention</strong>:data type map<K,V> K:String,V:*;use as return (Map<String,?> map) or (Map<String,Object> map)<br/>
     * or use <code>instanceof</code> to convert  type.
     * @return Map&lt;String, ?&gt;
     */
    public Map<String, ?> readAll() {
        return mPreferences.getAll();
    }

    private String getEncryptString(String str) {
        return HexUtils.encodeHexStr(EncryptUtils.desEncrypt(str.getBytes(), mSecureKey));
    }

    private String getDecodeString(String str) {
        String ret = null;
        byte[] b = EncryptUtils.desDecrypt(HexUtils.decodeHex(str.toCharArray()), mSecureKey);
        if (b != null) {
            ret = new String(b);
        }
        return (ret == null) ? "" : ret;
    }

}
