// Stand-in for RollViewPager's RollPagerView: a ViewPager that turns to the next page every few seconds.
package com.jude.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

/**
 * setAdapter starts playing when the adapter has more than one page; resume() starts it again.
 * Playing stops when the view leaves the window.
 */
public class RollPagerView extends RelativeLayout {
    /**
     * The delay is fixed here; in the library it comes from setPlayDelay or a layout attribute.
     */
    private static final long DELAY = 3000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View hintView;
    private boolean playing;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
                handler.postDelayed(this, DELAY);
            } else {
                playing = false;
            }
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only RelativeLayout here, and none of the library's own rollviewpager
     * attributes are read.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the given view at the bottom as the page hint; null shows none.
     */
    public void setHintView(View view) {
        if (hintView != null) {
            removeView(hintView);
        }
        hintView = view;
        if (view != null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            addView(view, params);
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (adapter instanceof LoopPagerAdapter) {
            viewPager.setCurrentItem(((LoopPagerAdapter) adapter).getStartPosition(), false);
        }
        resume();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void resume() {
        handler.removeCallbacks(next);
        PagerAdapter adapter = viewPager.getAdapter();
        playing = adapter != null && adapter.getCount() > 1;
        if (playing) {
            handler.postDelayed(next, DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        playing = false;
        super.onDetachedFromWindow();
    }
}
