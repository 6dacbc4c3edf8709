/*
 * Builds dotted keys from an enum's declaring class and constant, optionally with a tag in
 * between, and resolves such keys back to constants.
 */
package com.dalsara.box.core.util;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <b>@description: 枚举工具类 <br>
 */

public class EnumUtil {

    /**
     * 获取枚举类的全路径名称 <br>
     * 返回 枚举类全名.枚举名
     *
     * @param e 枚举变量
     * @param <T> extends Enum<T>泛型
     * @return 枚举类全名.枚举名
     */
    public static <T extends Enum<T>> String getCanonicalName(T e) {
        // The key uses toString, while getEnum matches constant names, so a constant whose
        // toString is overridden may not resolve back.
        return e.getDeclaringClass().getCanonicalName() + "." + e.toString();
    }

    /**
     * 获取枚举类的全路径名称，在枚举类名与枚举名之间插入tag <br>
     * 返回 枚举类全名.tag.枚举名
     *
     * @param e   枚举变量
     * @param tag 插入的标签
     * @param <T> extends Enum<T>泛型
     * @return 枚举类全名.tag.枚举名
     */
    public static <T extends Enum<T>> String getCanonicalName(T e, String tag) {
        return e.getDeclaringClass().getCanonicalName() + "." + tag + "." + e.toString();
    }

    /**
     * 根据全路径名称获取枚举<br>
     * key需以枚举类全名开头，取最后一个【.】之后的部分作为枚举名
     *
     * @param clz 枚举类
     * @param key 枚举key
     * @param <T> extends Enum<T>泛型
     * @return 对应的枚举，无效时返回null
     */
    public static <T extends Enum<T>> T getEnum(Class<T> clz, String key) {
        T e = null;
        if (!StringUtils.isEmpty(key) && key.startsWith(clz.getCanonicalName())) {
            // Only the text after the last dot is used, so both key forms resolve; for example,
            // "a.b.Color.tag.RED" gives RED for enum a.b.Color. A null, empty or foreign key, or
            // an unknown name, gives null.
            String enumStr = key.substring(key.lastIndexOf(".") + 1);
            if (!StringUtils.isEmpty(enumStr) && EnumUtils.isValidEnum(clz, enumStr)) {
                e = EnumUtils.getEnum(clz, enumStr);
            }
        }
        return e;
    }

}
