/*
 * Fetches today's almanac day through LunardayService on an IO thread, then on the main thread
 * fills three text views of an inflated popup and drops it under the anchor view. The constructor
 * builds the popup and its content once, and each call of lunarDialogPopupWindow sends a new
 * request and rewrites the same views, so repeated calls reuse one window. A missing part of the
 * reply or a failed request shows a short toast instead of the popup.
 */
package com.dalsara.box.h3box.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.http.LunardayService;
import com.dalsara.box.h3box.http.RetrofitManager;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Today's almanac from the juhe calendar, in a popup under the home screen's date.
 */
public class LunarSystem {
    /**
     * The juhe calendar key of the account the pad uses.
     */
    private static final String JUHE_KEY = "YOUR_JUHE_KEY";
    private final Context context;
    private final View anchor;
    private final PopupWindow popupWindow;
    private final View contentView;

    public LunarSystem(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
        // Inflated with no parent, so the layout root's own size params are dropped and the
        // popup's WRAP_CONTENT sizes it.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_lunar, null);
        // The last argument makes the popup focusable; together with outside touches enabled, a
        // tap outside dismisses it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Fetches today's day and shows it; the cached day, if any, shows first.
     */
    public void lunarDialogPopupWindow() {
        // The date is sent without zero padding: month 3, day 5 goes out as 3-5 after the year,
        // not 03-05.
        RetrofitManager.builder().getService(LunardayService.BASE_URL, LunardayService.class, true, true)
                .get(JUHE_KEY, new SimpleDateFormat("yyyy-M-d").format(new Date()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    LunarEntity entity = result.getResultModel();
                    // Any level may be absent, and reading further without these checks would
                    // throw a NullPointerException.
                    if (entity == null || entity.getResult() == null || entity.getResult().getData() == null) {
                        Toast.makeText(context, "获取黄历失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    LunarEntity.Day day = entity.getResult().getData();
                    ((TextView) contentView.findViewById(R.id.popup_lunar_day)).setText(MessageFormat.format("{0}（{1}年） 农历{2}  {3}",
                            day.getLunarYear(), day.getAnimalsYear(), day.getLunar(), day.getWeekday()));
                    ((TextView) contentView.findViewById(R.id.popup_lunar_suit)).setText("宜：" + day.getSuit());
                    ((TextView) contentView.findViewById(R.id.popup_lunar_avoid)).setText("忌：" + day.getAvoid());
                    // A call made while the popup is open only refreshes its text in place.
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAsDropDown(anchor);
                    }
                }, e -> Toast.makeText(context, "获取黄历失败", Toast.LENGTH_SHORT).show());
    }
}
