/*
 * Builds a button from a RelativeLayout by inflating one of four layouts, chosen by the
 * imagePosition attribute, that place an icon left of, above, right of or below a text label
 * inside a LinearLayout content area. All setup happens in initAttributes. It reads the position
 * first, inflates the matching layout into this view and looks up the three child views by id. It
 * then styles the padding, a state-dependent rounded background, the label and the icon. When no
 * attributes are given nothing is inflated, so the getters return null and the setters do nothing.
 */
package com.dalsara.box.h3box.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsara.box.h3box.R;

public class ImageTextButton extends RelativeLayout {
    /**
     * Values of the imagePosition attribute. Each one selects its own layout and the side of the
     * label that gets the margin; any other value falls back to the left layout and a left margin.
     */
    public static final int ICON_POSITION_LEFT = 0;
    public static final int ICON_POSITION_TOP = 1;
    public static final int ICON_POSITION_RIGHT = 2;
    public static final int ICON_POSITION_BOTTOM = 3;

    private ImageView iconView;
    private TextView buttonText;
    private LinearLayout contentArea;
    /**
     * Read from XML before inflation; stays ICON_POSITION_LEFT when the button is built without
     * attributes.
     */
    private int iconPosition = ICON_POSITION_LEFT;

    /**
     * Built from code with no attributes, so no layout is inflated and the three child views stay
     * null.
     */
    public ImageTextButton(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Only callable on API 21 and above, where the four-argument RelativeLayout constructor
     * exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageTextButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.ImageTextButton);
        // Must be read before inflateLayout, which picks the layout from this value.
        iconPosition = attributes.getInt(R.styleable.ImageTextButton_imagePosition, ICON_POSITION_LEFT);
        View inflateView = inflateLayout(context);

        contentArea = findContentArea(inflateView);
        iconView = findIconView(contentArea);
        buttonText = findButtonText(contentArea);
        // If the inflated layout lacks any of the three ids, every styling step is skipped and the
        // button stays unstyled.
        if (contentArea == null || iconView == null || buttonText == null) {
            return;
        }
        contentArea.setGravity(Gravity.CENTER);

        // Every apply step reads from the same TypedArray, so all of them must run before it is
        // recycled.
        applyPadding(attributes);
        applyBackground(attributes);
        applyTextStyle(attributes, buttonText);
        applyIconStyle(attributes, iconView);
        attributes.recycle();
    }

    /**
     * Inflating with this as root attaches the chosen layout as a child and returns this view
     * itself, so the id lookups that follow search the whole button.
     */
    private View inflateLayout(Context context) {
        View inflateView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (iconPosition) {
            case ICON_POSITION_LEFT:
                inflateView = inflater.inflate(
                        R.layout.layout_image_text_button_left, this);
                break;
            case ICON_POSITION_TOP:
                inflateView = inflater.inflate(
                        R.layout.layout_image_text_button_top, this);
                break;
            case ICON_POSITION_RIGHT:
                inflateView = inflater.inflate(
                        R.layout.layout_image_text_button_right, this);
                break;
            case ICON_POSITION_BOTTOM:
                inflateView = inflater.inflate(
                        R.layout.layout_image_text_button_bottom, this);
                break;
            default:
                inflateView = inflater.inflate(
                        R.layout.layout_image_text_button_left, this);
                break;
        }
        return inflateView;
    }

    /**
     * The three finders cast whatever view carries each id. The layouts must therefore give the
     * area id to a LinearLayout, the icon id to an ImageView and the text id to a TextView.
     */
    private LinearLayout findContentArea(View view) {
        if (view != null) {
            return (LinearLayout) view.findViewById(R.id.button_image_text_area);
        }
        return null;
    }

    private ImageView findIconView(View view) {
        if (view != null) {
            return (ImageView) view.findViewById(R.id.button_image_text_icon);
        }
        return null;
    }

    private TextView findButtonText(View view) {
        if (view != null) {
            return (TextView) view.findViewById(R.id.button_image_text_text);
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private void applyBackground(TypedArray attributes) {
        // A radius of zero or less leaves square corners on all three state drawables.
        int radius = attributes.getDimensionPixelOffset(
                R.styleable.ImageTextButton_radius, getResources()
                        .getDimensionPixelOffset(R.dimen.button_image_text_radius));
        int backColorNormal = attributes.getColor(
                R.styleable.ImageTextButton_backColor, getResources()
                        .getColor(R.color.button_image_text_bg));
        // Opaque white doubles as the not-set marker, so an explicitly given opaque white pressed
        // colour is also replaced by a derived one.
        int backColorPressed = attributes.getColor(
                R.styleable.ImageTextButton_backColorPressed, 0xffffffff);
        if (backColorPressed == 0xffffffff) {
            int alpha = Color.alpha(backColorNormal);
            int red = Color.red(backColorNormal);
            int green = Color.green(backColorNormal);
            int blue = Color.blue(backColorNormal);
            // A translucent normal colour is pressed as its opaque version, e.g. 0x80FF0000
            // becomes 0xFFFF0000. An opaque one is pressed at alpha 144, e.g. 0xFF3366CC becomes
            // 0x903366CC.
            if (alpha < 255) {
                alpha = 255;
                backColorPressed = Color.argb(alpha, red, green, blue);
            } else {
                backColorPressed = Color.argb(144, red, green,
                        blue);
            }
        }
        int backColorDisabled = attributes.getColor(R.styleable.ImageTextButton_backColorDisabled,
                getResources().getColor(R.color.button_image_text_bg_disabled));
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(backColorNormal);
        if (radius > 0) {
            normal.setCornerRadius(radius);
        }
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(backColorPressed);
        if (radius > 0) {
            pressed.setCornerRadius(radius);
        }
        GradientDrawable disabled = new GradientDrawable();
        disabled.setColor(backColorDisabled);
        if (radius > 0) {
            disabled.setCornerRadius(radius);
        }
        // States are matched in the order added and the first match wins, so pressed is checked
        // before enabled. A view that is neither pressed nor enabled gets the disabled drawable.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                pressed);
        drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        setBackground(drawable);
        // Makes the layout take touches, so it enters the pressed state that the background reacts
        // to.
        setClickable(true);
    }

    /**
     * A resolved padding of zero or less leaves any existing padding untouched; otherwise all four
     * sides get the same value.
     */
    private void applyPadding(TypedArray attributes) {
        int padding = attributes.getDimensionPixelOffset(
                R.styleable.ImageTextButton_padding,
                getResources().getDimensionPixelOffset(R.dimen.button_image_text_padding));
        if (padding > 0) {
            setPadding(padding, padding, padding, padding);
        }
    }

    @SuppressWarnings("deprecation")
    private void applyTextStyle(TypedArray attributes, TextView buttonText) {
        String text = attributes.getString(R.styleable.ImageTextButton_text);
        int textSize = attributes.getDimensionPixelSize(R.styleable.ImageTextButton_textSize,
                getResources().getDimensionPixelSize(R.dimen.button_image_text_text_size));
        // A missing or empty text hides the label, and its colour, size and margin are then not
        // applied.
        if (TextUtils.isEmpty(text)) {
            buttonText.setVisibility(GONE);
        } else {
            buttonText.setTextColor(attributes.getColor(
                    R.styleable.ImageTextButton_textColor,
                    getResources().getColor(R.color.button_image_text_text_color)));
            // Uses pixels because getDimensionPixelSize has already converted the dimension, so no
            // second scaling is applied.
            buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            int textMargin = attributes
                    .getDimensionPixelOffset(
                            R.styleable.ImageTextButton_imageTextMargin,
                            getResources()
                                    .getDimensionPixelOffset(R.dimen.button_image_text_text_margin));
            // The cast relies on the label's parent giving it margin-capable params, as the
            // LinearLayout content area does.
            MarginLayoutParams textLayoutParams = (MarginLayoutParams) buttonText
                    .getLayoutParams();
            // The margin goes on the label's side facing the icon; e.g. with the icon on top, the
            // label is pushed down by textMargin.
            switch (iconPosition) {
                case ICON_POSITION_LEFT:
                    textLayoutParams.setMargins(textMargin, 0, 0, 0);
                    break;
                case ICON_POSITION_TOP:
                    textLayoutParams.setMargins(0, textMargin, 0, 0);
                    break;
                case ICON_POSITION_RIGHT:
                    textLayoutParams.setMargins(0, 0, textMargin, 0);
                    break;
                case ICON_POSITION_BOTTOM:
                    textLayoutParams.setMargins(0, 0, 0, textMargin);
                    break;
                default:
                    textLayoutParams.setMargins(textMargin, 0, 0, 0);
                    break;
            }
            buttonText.setLayoutParams(textLayoutParams);
            buttonText.setText(text);
        }
    }

    @SuppressWarnings("deprecation")
    private void applyIconStyle(TypedArray attributes, ImageView iconView) {
        Drawable icon = attributes
                .getDrawable(R.styleable.ImageTextButton_image);
        // Without an image the icon view is hidden. With one, it becomes a square of imageSize
        // pixels with imageBackColor drawn behind the drawable.
        if (icon != null) {
            int iconSize = attributes.getDimensionPixelSize(R.styleable.ImageTextButton_imageSize,
                    getResources().getDimensionPixelOffset(R.dimen.button_image_text_icon_width));
            int color = attributes.getColor(
                    R.styleable.ImageTextButton_imageBackColor,
                    getResources().getColor(R.color.button_image_text_bg));
            ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            lp.height = iconSize;
            lp.width = iconSize;
            iconView.setLayoutParams(lp);
            iconView.setImageDrawable(icon);
            iconView.setBackgroundColor(color);
        } else {
            iconView.setVisibility(GONE);
        }
    }

    /**
     * Both getters return null when the button was built without attributes or the layout lacked
     * the id.
     */
    public ImageView getIconView() {
        return iconView;
    }

    public TextView getButtonTextView() {
        return buttonText;
    }

    /**
     * Both setIcon overloads and setButtonText do nothing if the child view was never found. They
     * also do not unhide an icon or label hidden during setup.
     */
    public void setIcon(int draw) {
        if (iconView != null) {
            iconView.setImageResource(draw);
        }
    }

    public void setIcon(Drawable draw) {
        if (iconView != null) {
            iconView.setImageDrawable(draw);
        }
    }

    public void setButtonText(String text) {
        if (buttonText != null) {
            buttonText.setText(text);
        }
    }

    /**
     * Replaces the whole state-list background built in applyBackground, so pressed and disabled
     * colours then come only from the given drawable.
     */
    public void changeBackground(Drawable background) {
        this.setBackground(background);
    }

}
