/*
 * Formats timestamps relative to the current moment: HH:mm for today, the same with a "昨天" or "前天"
 * prefix for one or two days back, otherwise yyyy/MM/dd. The two getTimeStr overloads share this
 * logic and differ only in how they tell seconds from milliseconds. On any parse failure they fall
 * back to today's date. The last two methods check whole-string phone-number and verification-code
 * formats.
 */
package com.obbelix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class FormatUtils {
    /***
     * 根据时间戳，格式化输出时间
     * 
     * @param time
     * @return
     */
    public static String getTimeStr(String time) {
        String[] dataFormatTimes;
        // The '#' separators let split yield [year, month, day, hour, minute]; a fresh formatter
        // per call means no formatter is shared between threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyy#MM#dd#HH#mm");
        Date date = new Date(System.currentTimeMillis());
        String sysTimeStr = df.format(date);
        final String[] sysTimes = sysTimeStr.split("#");
        try {
            long longTime = Long.valueOf(time);
            // Strings of up to 10 characters are taken as seconds and scaled to milliseconds;
            // 13-digit values are used as milliseconds.
            if (time.length() <= 10) {
                longTime *= 1000;
            }
            date.setTime(longTime);
            String dataFormatTimeStr = df.format(date);
            dataFormatTimes = dataFormatTimeStr.split("#");
            // Only day-of-month digits are compared, which is why the year and month must match
            // first. Example: now on day 05, stamp on day 04 gives 1 and "昨天HH:mm".
            int dayDiff = Integer.valueOf(sysTimes[2])
                    - Integer.valueOf(dataFormatTimes[2]);
            // 只有同年同月才按今天、昨天、前天显示
            if (!sysTimes[0].equals(dataFormatTimes[0])
                    || !sysTimes[1].equals(dataFormatTimes[1])) {
                dayDiff = -1;
            }
            // Any other difference, including a negative one from a later day in this month, falls
            // to the full date.
            switch (dayDiff) {
            case 0:
                return dataFormatTimes[3] + ":" + dataFormatTimes[4];
            case 1:
                return "昨天" + dataFormatTimes[3] + ":" + dataFormatTimes[4];
            case 2:
                return "前天" + dataFormatTimes[3] + ":" + dataFormatTimes[4];
            default:
                return dataFormatTimes[0] + "/" + dataFormatTimes[1] + "/"
                        + dataFormatTimes[2];
            }
        } catch (Exception e) {
            // Null or non-numeric input makes Long.valueOf throw, so the current date is shown
            // instead.
            return sysTimes[0] + "/" + sysTimes[1] + "/" + sysTimes[2];
        }
    }

    public static String getTimeStr(long longTime) {
        String[] dataFormatTimes;
        SimpleDateFormat df = new SimpleDateFormat("yyyy#MM#dd#HH#mm");
        Date date = new Date(System.currentTimeMillis());
        String sysTimeStr = df.format(date);
        final String[] sysTimes = sysTimeStr.split("#");
        try {
            // Values below 10^10 are treated as seconds; millisecond timestamps are far above that
            // bound.
            if (longTime < 10000000000L) {
                longTime *= 1000;
            }
            // DateFormat.format accepts the boxed Long as milliseconds, so no Date object is
            // needed here.
            String dataFormatTimeStr = df.format(longTime);
            dataFormatTimes = dataFormatTimeStr.split("#");
            int dayDiff = Integer.valueOf(sysTimes[2])
                    - Integer.valueOf(dataFormatTimes[2]);
            // 只有同年同月才按今天、昨天、前天显示
            if (!sysTimes[0].equals(dataFormatTimes[0])
                    || !sysTimes[1].equals(dataFormatTimes[1])) {
                dayDiff = -1;
            }
            switch (dayDiff) {
            case 0:
                return dataFormatTimes[3] + ":" + dataFormatTimes[4];
            case 1:
                return "昨天" + dataFormatTimes[3] + ":" + dataFormatTimes[4];
            case 2:
                return "前天" + dataFormatTimes[3] + ":" + dataFormatTimes[4];
            default:
                return dataFormatTimes[0] + "/" + dataFormatTimes[1] + "/"
                        + dataFormatTimes[2];
            }
        } catch (Exception e) {
            return sysTimes[0] + "/" + sysTimes[1] + "/" + sysTimes[2];
        }
    }

    public static boolean checkoutPhoneNumber(String phoneNum) {
        boolean isPhoneNumber = false;
        // matches needs the whole string: 11 digits whose first digit is 1.
        if (phoneNum.matches("1\\d{10}")) {
            isPhoneNumber = true;
        }
        return isPhoneNumber;
    }

    public static boolean checkoutVerifyCode(String verifyCode) {
        boolean isVCode = false;
        // Exactly four digits, nothing else.
        if (verifyCode.matches("\\d{4}")) {
            isVCode = true;
        }
        return isVCode;
    }
}
