/*
 * Parses a JSON string into an object of the given class, using a new default Gson on each call.
 */
package com.telvolio.webapp.utils;

import com.google.gson.Gson;

public class GsonUtils {

    public static <T> T jsonToBean(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
