/*
 * Parses a length-delimited list of messages using the schema that Protostuff derives from the
 * class at run time.
 */
package com.dalsara.box.h3box.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import io.protostuff.ProtostuffIOUtil;
import io.protostuff.runtime.RuntimeSchema;

/**
 * Reads lists written with Protostuff's runtime schema of the element class.
 */
public class ProtostuffUtil {

    public static <T> List<T> deserializeList(InputStream in, Class<T> cls) throws IOException {
        try {
            return ProtostuffIOUtil.parseListFrom(in, RuntimeSchema.getSchema(cls));
        } finally {
            // The stream is always closed, both on success and when parsing throws, so callers
            // must not read from it afterwards.
            in.close();
        }
    }
}
