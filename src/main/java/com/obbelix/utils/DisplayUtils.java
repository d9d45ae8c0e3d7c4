/*
 * Converts sizes between dp and pixels with the display density of the context's resources.
 */
package com.obbelix.utils;

import android.content.Context;

/**
 * dp与px的换算。
 */
public class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * xml中定义的尺寸数值，单位dp，不随屏幕密度换算。例：&lt;dimen name="dp90"&gt;90dp&lt;/dimen&gt;得到90。
     * 需要px时再用dp2px换算。
     */
    public static float getDimenXmlDef(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes)
                / context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, and adding 0.5
        // gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
