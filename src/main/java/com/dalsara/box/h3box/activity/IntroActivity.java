/*
 * Intro slider built on AppIntro2 and set up through intent extras: a string-array resource for
 * the slides, a preference key to mark as done, an activity class to open afterwards, and the exit
 * animation. Each string becomes one slide, and only the last slide carries a button label. next()
 * lets a slide move forward, or finish on the last slide.
 */
package com.dalsara.box.h3box.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.github.paolorotolo.appintro.AppIntro2;
import com.dalsara.box.core.util.SPUtils;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.slide.IntroSlide;

import org.apache.commons.lang3.StringUtils;

public class IntroActivity extends AppIntro2 {

    /**
     * Values for the INTRO_EXIT extra; any value other than INTRO_EXIT_FADE_OUT gives the slide
     * transition.
     */
    public final static int INTRO_EXIT_SLIDE = 0;
    public final static int INTRO_EXIT_FADE_OUT = 1;
    public final static String INTRO_NAME = "introName";
    public final static String INTRO_SKIP = "introSkip";
    public final static String INTRO_EXIT = "introExit";
    public final static String INTRO_SLIDES = "introSlides";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int arrayId = getIntent().getIntExtra(INTRO_SLIDES, 0);
        // A missing INTRO_SLIDES extra reads as 0 and falls back to the default array.
        if (arrayId == 0) {
            arrayId = R.array.activity_intro_02_user;
        }
        final String[] slideTexts = getResources().getStringArray(arrayId);
        for (int i = 0; i < slideTexts.length; i++) {
            // With three strings, slides 0 and 1 get an empty label and slide 2 gets "立即体验".
            if (i == slideTexts.length - 1) {
                addSlide(IntroSlide.newInstance(slideTexts[i], "立即体验"));
            } else {
                addSlide(IntroSlide.newInstance(slideTexts[i], ""));
            }

        }
        // The built-in skip and progress buttons are turned off and both indicator colors are set
        // to 0, so moving between slides depends on next().
        showSkipButton(false);
        setProgressButtonEnabled(false);
        setIndicatorColor(0, 0);
        // The window is fixed at 1280 by 800 pixels, and the window and pager backgrounds are made
        // transparent.
        getWindow().setLayout(1280, 800);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((View) pager.getParent()).setBackgroundColor(Color.TRANSPARENT);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        String introName = getIntent().getStringExtra(INTRO_NAME);
        // Stores true under the given key; with no key nothing is recorded.
        if (StringUtils.isNotEmpty(introName)) {
            SPUtils.pushBoolean(introName, true);
        }
        String introSkip = getIntent().getStringExtra(INTRO_SKIP);
        if (StringUtils.isNotEmpty(introSkip)) {
            Intent intent = new Intent();
            // INTRO_SKIP holds a class name that is resolved inside this app's own package, and
            // that activity is started before this one finishes.
            ComponentName cmp = new ComponentName(getPackageName(), introSkip);
            intent.setComponent(cmp);
            startActivity(intent);
        }
        finish();
        // The exit transition is applied right after finish; without the extra the slide animation
        // is used.
        int exit = getIntent().getIntExtra(INTRO_EXIT, INTRO_EXIT_SLIDE);
        if (exit == INTRO_EXIT_FADE_OUT) {
            overridePendingTransition(0, android.R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }

    public void next() {

        final int currentItem = pager.getCurrentItem();
        // On the last slide (index slidesNumber - 1, for example 3 of 4) the done button is
        // clicked, which leads to onDonePressed; on any other slide the next button is clicked.
        if (currentItem == slidesNumber - 1) {
            doneButton.callOnClick();
        } else {
            nextButton.callOnClick();
        }
    }
}
