/*
 * Shows one page of an intro sequence, with its background image and button caption taken from
 * fragment arguments. The factory stores only non-empty values. The view setup reads them back and
 * keeps the layout's own background and text when a key is missing. The button hands control back
 * to the host activity to advance.
 */
package com.dalsara.box.h3box.slide;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.IntroActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class IntroSlide extends Fragment {

    public static final String INTRO_BACKGROUND = "introBackground";
    public static final String INTRO_NEXT = "introNext";

    /**
     * An arguments bundle is always set, even an empty one, so onCreateView can call
     * getArguments() without a null check; create slides through this factory.
     */
    public static IntroSlide newInstance(String back, String next) {
        Bundle bundle = new Bundle();

        if (StringUtils.isNotEmpty(back)) {
            bundle.putString(INTRO_BACKGROUND, back);
        }
        if (StringUtils.isNotEmpty(next)) {
            bundle.putString(INTRO_NEXT, next);
        }

        IntroSlide slide = new IntroSlide();
        slide.setArguments(bundle);
        return slide;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_hedou_frist, container, false);
        if (getArguments().containsKey(INTRO_BACKGROUND)) {
            String back = getArguments().getString(INTRO_BACKGROUND);
            if (StringUtils.isNotEmpty(back)) {
                // The image is decoded while the stream is open, and try-with-resources closes it
                // afterwards. A missing asset only prints a stack trace and leaves the layout
                // background.
                try (InputStream image = getActivity().getAssets().open("hxk/webpage/tools/images/intro/" + back)) {
                    view.setBackground(new BitmapDrawable(image));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        final Button next = (Button) view.findViewById(R.id.next);
        if (getArguments().containsKey(INTRO_NEXT)) {
            String text = getArguments().getString(INTRO_NEXT);
            if (StringUtils.isNotEmpty(text)) {
                next.setText(text);
            }

        }

        // The cast assumes the host is IntroActivity; any other host throws on click.
        next.setOnClickListener(v -> {
            ((IntroActivity) getActivity()).next();
        });
        return view;
    }
}
