/*
 * Looks up resource ids by name and type in the context's own package, with one method per
 * resource type.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 按名称查找资源id，找不到时返回0
 */
public class ResourcesUtil {

    public static int getMipmapId(Context context, String name) {
        return getId(context, name, "mipmap");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getBooleanId(Context context, String name) {
        return getId(context, name, "bool");
    }

    public static int getArrayStringId(Context context, String name) {
        return getId(context, name, "array");
    }

    public static int getRawId(Context context, String name) {
        return getId(context, name, "raw");
    }

    private static int getId(Context context, String name, String type) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // getIdentifier also returns 0 when nothing matches, so callers test for a positive id;
        // for example, getRawId with an unknown name gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
