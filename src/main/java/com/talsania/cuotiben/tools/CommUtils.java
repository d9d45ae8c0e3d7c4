/*
 * Reads a resource ID by name from the static int field of a resource class such as R.drawable.
 */
package com.talsania.cuotiben.tools;

import java.lang.reflect.Field;

/**
 * 获取一些资源文件的ID
 */
public class CommUtils {


    /**
     * @param variableName 要获取id的属性的名字,比如头像文件的名字
     * @param c            类型 通过R.drawable.class 或者R.mipmap.class等各种类型获取
     */
    public static int getResId(String variableName, Class<?> c) {

        Field field;
        int i = -1;

        try {
            field = c.getDeclaredField(variableName);
            // The argument to getInt is ignored for a static field; any failure, such as no field
            // with that name, is printed and leaves -1 as the result.
            i = field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }
}
