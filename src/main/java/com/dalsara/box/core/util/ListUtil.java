/*
 * Provides a null-safe emptiness check for collections, and an element-by-element comparison of
 * two User arrays that returns 0 only when they match.
 */
package com.dalsara.box.core.util;

import com.dalsara.box.core.entity.User;

import java.util.Collection;

/**
 * <b>@description: 集合工具类 <br>
 */
public class ListUtil {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 0 when both lists hold the same users in the same order with the same pictures, else not 0.
     * Elements are compared with User.compareTo, where 0 means same id and picture.
     */
    public static int compareTo(User[] a, User[] b) {
        if (a == null || b == null) {
            // Two null arrays are equal. One null array gives -1 whichever side it is on.
            return a == b ? 0 : -1;
        }
        if (a.length != b.length) {
            // Arrays of different lengths return the difference: 3 users against 5 gives -2.
            return a.length - b.length;
        }
        for (int i = 0; i < a.length; i++) {
            // Elements must not be null. The first pair that differs decides the result.
            int result = a[i].compareTo(b[i]);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
