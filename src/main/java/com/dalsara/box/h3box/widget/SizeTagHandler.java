/*
 * Keeps a stack of open font tags, each holding the output length at its start and its size. On a
 * closing tag it pops the innermost entry, and when the size is positive and text was added, it
 * spans that text with an AbsoluteSizeSpan in pixels.
 */
package com.dalsara.box.h3box.widget;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import org.xml.sax.Attributes;

import java.util.ArrayDeque;

/**
 * Gives the text of a font tag the pixel size of its size attribute, which Html.fromHtml
 * ignores. The tag still reaches Android, so its colour stays.
 */
public class SizeTagHandler implements HtmlParser.TagHandler {

    private final ArrayDeque<int[]> fonts = new ArrayDeque<>();

    @Override
    public boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
        if ("font".equalsIgnoreCase(tag)) {
            if (opening) {
                String size = attributes.getValue("size");
                // A missing size is stored as 0; a size that is not an integer throws
                // NumberFormatException.
                fonts.push(new int[]{output.length(), size == null ? 0 : Integer.parseInt(size)});
            } else if (!fonts.isEmpty()) {
                int[] font = fonts.pop();
                // Example: a font tag of size 30 opened at length 4 around "ab" gets spans from 4
                // to 6 at 30 px.
                if (font[1] > 0 && output.length() > font[0]) {
                    output.setSpan(new AbsoluteSizeSpan(font[1]), font[0], output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return false;
    }
}
