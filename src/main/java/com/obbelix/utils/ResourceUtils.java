/*
 * Looks up a drawable's resource id by name at run time, in the package of the given context.
 */
package com.obbelix.utils;

import android.content.Context;

/**
 * 按名称取资源id。
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * @return drawable的id，没有这个名称时为0
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
