/*
 * Joins relative paths onto the shared base address and leaves full addresses alone.
 */
package com.dalsara.box.core.http;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * <b>@description: 服务器地址 <br>
 * BASE_URL is set at start from the stored setting and ends with "/".
 */
public class Http {

    public static String BASE_URL = "";

    /**
     * Matches a scheme: a letter, then letters, digits, +, . or -, then a colon. "img/a.png" has
     * none.
     */
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:");

    /**
     * Addresses with a scheme (http:, https:, file:, ...) are returned as they are; a relative path,
     * with or without a leading "/", is put after BASE_URL. Null or empty gives "".
     */
    public static String getUrl(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        if (SCHEME.matcher(path).find()) {
            return path;
        }
        // One leading "/" is stripped because BASE_URL already ends with one, so "/img/a.png" and
        // "img/a.png" give the same result.
        return BASE_URL + (path.startsWith("/") ? path.substring(1) : path);
    }
}
