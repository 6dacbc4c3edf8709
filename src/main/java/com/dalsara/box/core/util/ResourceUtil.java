/*
 * Looks up Android resource ids at run time by field name, reading the static int fields of the
 * generated resource classes through reflection. Each lookup returns 0 for an empty name or when
 * the field cannot be found or read, and 0 is never a valid Android resource id, so callers can
 * test for it.
 */
package com.dalsara.box.core.util;

import com.dalsara.box.h3box.R;

import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;

public class ResourceUtil {

    public static int getImageIdByName(String name) {
        int resId = 0;
        if (!StringUtils.isEmpty(name)) {
            try {
                // The mipmap class is loaded by its binary name, with '$' marking the nested
                // class; the other two lookups use class literals.
                Class rClass = Class.forName("com.dalsara.box.h3box.R$mipmap");
                Field field = rClass.getDeclaredField(name);
                resId = field.getInt(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resId;
    }

    public static int getStringIdByName(String name) {
        int resId = 0;
        if (!StringUtils.isEmpty(name)) {
            try {
                Class rClass = R.string.class;
                Field field = rClass.getDeclaredField(name);
                resId = field.getInt(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resId;
    }

    public static int getArrayIdByName(String name) {
        int resId = 0;
        if (!StringUtils.isEmpty(name)) {
            try {
                Class rClass = R.array.class;
                Field field = rClass.getDeclaredField(name);
                resId = field.getInt(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resId;
    }
}
