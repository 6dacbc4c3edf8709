/*
 * Parses a JSON file from the app's assets, read as UTF-8, into an object of the given type with
 * Gson.
 */
package com.dalsara.box.h3box.util;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class JsonUtil {

    public static <T> T fromFile(Context context, String path, Type clazz) {
        T object = null;
        try (InputStream stream = context.getAssets().open(path);
             BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
            Gson gson = new Gson();
            object = gson.fromJson(reader, clazz);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return object;

    }

}
