/*
 * Reports the current network as a short string. It asks ConnectivityManager for the active
 * network and returns "wifi" for Wi-Fi; for other connected networks it maps the mobile subtype to
 * "2g", "3g" or "4g". With no active or connected network the result stays "disconnect". The
 * result is not limited to the declared constants, because unlisted subtypes may return their own
 * subtype name.
 */
package com.talsania.cuotiben.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class CheckNetwork {
    public static final String NETTYPE_WIFI = "wifi";

    public static final String NETTYPE_2G = "2g";

    public static final String NETTYPE_3G = "3g";

    public static final String NETTYPE_4G = "4g";

    public static final String NETTYPE_NO = "disconnect";

    /**
     * For example, an active LTE connection yields "4g", an EDGE one yields "2g", and no active
     * network at all yields "disconnect".
     */
    public static String getNetType(Context mContext) {
        String Nettype = NETTYPE_NO;
        ConnectivityManager mConnectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager mTelephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // 检查网络连接，如果无网络可用，就不需要进行连网操作等
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // 判断当前网络是否已经连接
            int netType = info.getType();
            String subType = info.getSubtypeName();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                Nettype = NETTYPE_WIFI;
            } else {
                // 按移动网络制式区分 2G / 3G / 4G
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        Nettype = NETTYPE_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        Nettype = NETTYPE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        Nettype = NETTYPE_4G;
                        break;
                    // Subtypes not listed above fall through to here. A subtype named TD-SCDMA,
                    // WCDMA or CDMA2000, in any letter case, counts as "3g"; any other name is
                    // returned as it stands, so callers that compare the result against the
                    // constants must expect other strings too.
                    default:
                        // 中国移动 联通 电信 三种3G制式
                        if (subType.equalsIgnoreCase("TD-SCDMA") || subType.equalsIgnoreCase("WCDMA") || subType.equalsIgnoreCase("CDMA2000")) {
                            Nettype = NETTYPE_3G;
                        } else {
                            Nettype = subType;
                        }
                        break;
                }

            }
        }
        return Nettype;
    }
}
