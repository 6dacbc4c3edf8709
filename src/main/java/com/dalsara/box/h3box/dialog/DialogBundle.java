/*
 * Fluent builder over an Android Bundle holding the options a dialog reads: keys for size,
 * outside-touch dismissal, lock screen, title, message, image and the texts and colors of the two
 * buttons. Each setter stores one value under its key and returns the same builder, so calls chain
 * and end with getBundle. The message setters turn text into styled CharSequences before storing
 * it. BaseDialog and BaseDialogFragment read the size and dismissal keys from the resulting
 * Bundle.
 */
package com.dalsara.box.h3box.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Html;

import com.dalsara.box.h3box.widget.HtmlParser;
import com.dalsara.box.h3box.widget.SizeTagHandler;

import java.text.MessageFormat;

public class DialogBundle {
    public static String DIALOG_WIDTH = "dialogWidth";
    public static String DIALOG_HEIGHT = "dialogHeight";
    public static String DIALOG_CLICK_DISMISS = "dialogClickDismiss";
    public static String DIALOG_LOCK_SCREEN = "dialogLockScreen";
    public static String DIALOG_TITLE_BACKGROUND_COLOR = "dialogTitleBackgroundColor";
    public static String DIALOG_TITLE_TEXT = "dialogTitleText";
    public static String DIALOG_POSITIVE_COLOR = "dialogPositiveColor";
    public static String DIALOG_POSITIVE_TEXT_COLOR = "dialogPositiveTextColor";
    public static String DIALOG_POSITIVE_TEXT = "dialogPositiveText";
    public static String DIALOG_NEGATIVE_COLOR = "dialogNegativeColor";
    public static String DIALOG_NEGATIVE_TEXT_COLOR = "dialogNegativeTextColor";
    public static String DIALOG_NEGATIVE_TEXT = "dialogNegativeText";
    public static String DIALOG_MESSAGE = "dialogMssage";
    public static String DIALOG_SINGLE = "dialogSingle";
    public static String DIALOG_IMAGE = "dialogImage";

    private Bundle bundle;

    public DialogBundle(Bundle bundle) {
        // A null bundle is replaced by a new empty one, so the setters never need a null check.
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public Bundle getBundle() {
        // Returns the wrapped instance itself, so setters called later still change it.
        return bundle;
    }

    public DialogBundle setMessage(Context context, @StringRes int id) {
        // The resource string is passed through HtmlParser with a SizeTagHandler, so markup in it
        // becomes styled text.
        return putValue(DIALOG_MESSAGE, HtmlParser.buildSpannedText(context.getResources().getString(id), new SizeTagHandler()));
    }

    public DialogBundle setMessage(CharSequence text) {
        // The text is wrapped in a font tag before parsing; for example, Hi becomes <font
        // color="#666666" size="30">Hi</font>.
        return putValue(DIALOG_MESSAGE, HtmlParser.buildSpannedText(MessageFormat.format("<font color=\"#666666\" size=\"30\">{0}</font>", text), new SizeTagHandler()));
    }

    public DialogBundle setMessage(CharSequence text, int gravity) {
        // Stores the text unchanged, with no HTML handling.
        return putValue(DIALOG_MESSAGE, text);
    }

    public DialogBundle setMessage(String title, String content) {
        // Title and content become two lines, the title enlarged with big; for example, ("A", "B")
        // gives <font color="#222222"><big>A</big></font><br><font color="#888888">B</font>.
        return putValue(DIALOG_MESSAGE, Html.fromHtml(MessageFormat.format(
                "<font color=\"#222222\"><big>{0}</big></font><br><font color=\"#888888\">{1}</font>",
                title, content)));
    }

    public DialogBundle setImage(@DrawableRes int image) {
        // Stored as a drawable resource id.
        return putValue(DIALOG_IMAGE, image);
    }

    public DialogBundle setClickDismiss(boolean click) {
        // Both dialog bases read this key and treat it as true when it is absent.
        return putValue(DIALOG_CLICK_DISMISS, click);
    }

    public DialogBundle setSingle(boolean single) {
        return putValue(DIALOG_SINGLE, single);
    }

    public DialogBundle setLockScreen(boolean lock) {
        return putValue(DIALOG_LOCK_SCREEN, lock);
    }

    public DialogBundle setPositiveColor(@DrawableRes int id) {
        return putValue(DIALOG_POSITIVE_COLOR, id);
    }

    public DialogBundle setPositiveText(String text) {
        return putValue(DIALOG_POSITIVE_TEXT, text);
    }

    public DialogBundle setPositiveTextColor(@ColorRes int id) {
        return putValue(DIALOG_POSITIVE_TEXT_COLOR, id);
    }

    public DialogBundle setNegativeColor(@DrawableRes int id) {
        return putValue(DIALOG_NEGATIVE_COLOR, id);
    }

    public DialogBundle setNegativeText(String text) {
        return putValue(DIALOG_NEGATIVE_TEXT, text);
    }

    public DialogBundle setNegativeTextColor(@ColorRes int id) {
        return putValue(DIALOG_NEGATIVE_TEXT_COLOR, id);
    }

    public DialogBundle setTitleBackgroundColor(@DrawableRes int id) {
        return putValue(DIALOG_TITLE_BACKGROUND_COLOR, id);
    }

    public DialogBundle setTitleText(String text) {
        return putValue(DIALOG_TITLE_TEXT, text);
    }

    private DialogBundle putValue(String key, int value) {
        // Removing first means the last call for a key wins; the four overloads differ only in the
        // Bundle put method, so the type stored under a key follows the last setter.
        if (bundle.containsKey(key)) {
            bundle.remove(key);
        }
        bundle.putInt(key, value);
        return this;
    }

    private DialogBundle putValue(String key, String value) {
        if (bundle.containsKey(key)) {
            bundle.remove(key);
        }
        bundle.putString(key, value);
        return this;
    }

    private DialogBundle putValue(String key, CharSequence value) {
        if (bundle.containsKey(key)) {
            bundle.remove(key);
        }
        // putCharSequence keeps the styled text as a CharSequence and not as a plain String.
        bundle.putCharSequence(key, value);
        return this;
    }

    private DialogBundle putValue(String key, boolean value) {
        if (bundle.containsKey(key)) {
            bundle.remove(key);
        }
        bundle.putBoolean(key, value);
        return this;
    }
}
