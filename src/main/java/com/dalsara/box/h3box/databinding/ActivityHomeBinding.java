/*
 * Feeds the home dashboard views from six variables: a HomeActivity for clicks; three Strings for
 * city, Wi-Fi name and clock text; a Time for the day line and solar term; and a WeatherSummarize
 * for the icon, temperatures and info text. Each setter raises its own dirty bit and asks for a
 * rebind. executeBindings then calls the getters of the date and weather objects and writes only
 * the view groups whose bit, or the full-rebind bit, is set. One analysis listener serves all
 * three edition buttons, which differ only by the tags the constructor gives them. Date and
 * weather are not observed, so changing their contents refreshes nothing until setDate, setWeather
 * or invalidateAll is called again.
 */
package com.dalsara.box.h3box.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsara.box.core.entity.Time;
import com.dalsara.box.core.weather.WeatherSummarize;
import com.dalsara.box.h3box.BR;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.HomeActivity;

/**
 * Binds the activity_home dashboard: clock, date with lunar day and solar term, city, Wi-Fi name,
 * weather, and the HomeActivity handler (onAnalysis on the three edition buttons, onLunarPop on
 * the date, flingOut on the settings button). Bits: 0x1 handlers, 0x2 city, 0x4 wifiName, 0x8
 * date, 0x10 time, 0x20 weather; 0x40 rebinds everything.
 */
public class ActivityHomeBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * null because every view used here takes a binding value, so no id lookup is needed.
     */
    @Nullable
    private static final SparseIntArray viewIdMap = null;
    /**
     * Each listener is created on first use and then re-pointed at each new handler;
     * flingOutClickListener drives the settings button.
     */
    private OnClickListenerImpl analysisClickListener;
    private OnClickListenerImpl1 lunarPopClickListener;
    private OnClickListenerImpl2 flingOutClickListener;
    // variables
    @Nullable
    private HomeActivity handlers;
    @Nullable
    private String city;
    @Nullable
    private String wifiName;
    /**
     * Read through getDate, getSolarTerms and getSolarTermsVisibility, and only at bind time.
     */
    @Nullable
    private Time date;
    @Nullable
    private String time;
    /**
     * Read through six getters at bind time; besides strings, it supplies a drawable resource id,
     * a visibility and a text color.
     */
    @Nullable
    private WeatherSummarize weather;

    public ActivityHomeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 14 slots, all views with binding values: the root at 0, texts and the weather image at 1
        // to 9, and the four buttons at 10 to 13.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, includedLayouts, viewIdMap);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.timeText = (TextView) bindings[1];
        this.timeText.setTag(null);
        this.activityHomeDay = (TextView) bindings[2];
        this.activityHomeDay.setTag(null);
        this.solarTermsText = (TextView) bindings[3];
        this.solarTermsText.setTag(null);
        this.cityText = (TextView) bindings[4];
        this.cityText.setTag(null);
        this.wifiNameText = (TextView) bindings[5];
        this.wifiNameText.setTag(null);
        this.weatherImage = (ImageView) bindings[6];
        this.weatherImage.setTag(null);
        this.temperatureText = (TextView) bindings[7];
        this.temperatureText.setTag(null);
        this.todayTemperatureText = (TextView) bindings[8];
        this.todayTemperatureText.setTag(null);
        this.weatherInfoText = (TextView) bindings[9];
        this.weatherInfoText.setTag(null);
        // The edition buttons get back the tags the layout gave them; onAnalysis reads them.
        this.baseButton = (Button) bindings[10];
        // baseButton, extendButton and helpButton share one listener, so these string tags are the
        // only thing that tells their clicks apart. settingButton has its tag cleared like the
        // other bound views.
        this.baseButton.setTag("01");
        this.extendButton = (Button) bindings[11];
        this.extendButton.setTag("02");
        this.helpButton = (Button) bindings[12];
        this.helpButton.setTag("03");
        this.settingButton = (Button) bindings[13];
        this.settingButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is inside every mask in executeBindings (0x41, 0x42, 0x44, 0x48, 0x50,
                // 0x60), so this single bit redoes every group.
                dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches by BR id to the typed setter. An unknown id returns false and leaves state
        // unchanged, and a value of the wrong type throws ClassCastException.
        boolean variableSet = true;
        if (BR.handlers == variableId) {
            setHandlers((HomeActivity) variable);
        }
        else if (BR.city == variableId) {
            setCity((String) variable);
        }
        else if (BR.wifiName == variableId) {
            setWifiName((String) variable);
        }
        else if (BR.date == variableId) {
            setDate((Time) variable);
        }
        else if (BR.time == variableId) {
            setTime((String) variable);
        }
        else if (BR.weather == variableId) {
            setWeather((WeatherSummarize) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandlers(@Nullable HomeActivity Handlers) {
        this.handlers = Handlers;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.handlers);
        super.requestRebind();
    }
    @Nullable
    public HomeActivity getHandlers() {
        return this.handlers;
    }
    public void setCity(@Nullable String City) {
        this.city = City;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.city);
        super.requestRebind();
    }
    @Nullable
    public String getCity() {
        return this.city;
    }
    public void setWifiName(@Nullable String WifiName) {
        this.wifiName = WifiName;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.wifiName);
        super.requestRebind();
    }
    @Nullable
    public String getWifiName() {
        return this.wifiName;
    }
    public void setDate(@Nullable Time Date) {
        // Storing a Time, even the same object again, is the only way apart from invalidateAll to
        // make the day texts re-read it.
        this.date = Date;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.date);
        super.requestRebind();
    }
    @Nullable
    public Time getDate() {
        return this.date;
    }
    public void setTime(@Nullable String Time) {
        this.time = Time;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.time);
        super.requestRebind();
    }
    @Nullable
    public String getTime() {
        return this.time;
    }
    public void setWeather(@Nullable WeatherSummarize Weather) {
        // A null here is valid; the next bind resets the icon, the temperature color and the texts
        // to the zero defaults below.
        this.weather = Weather;
        synchronized(this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.weather);
        super.requestRebind();
    }
    @Nullable
    public WeatherSummarize getWeather() {
        return this.weather;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * A null date or weather leaves its texts empty, its images unset and its views visible.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock; bits set by setters during the rest of
        // this method are kept for the next pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        HomeActivity handlers = this.handlers;
        String city = this.city;
        String wifiName = this.wifiName;
        Time date = this.date;
        String time = this.time;
        WeatherSummarize weather = this.weather;
        OnClickListenerImpl handlersOnAnalysisAndroidViewViewOnClickListener = null;
        OnClickListenerImpl1 handlersOnLunarPopAndroidViewViewOnClickListener = null;
        OnClickListenerImpl2 handlersFlingOutAndroidViewViewOnClickListener = null;
        String dateDate = null;
        String dateSolarTerms = null;
        // These are the defaults used when date or weather is null: 0 is View.VISIBLE for the
        // visibility ints, 0 is the value for the image resource and the text color, and the texts
        // stay null.
        int dateSolarTermsVisibility = 0;
        int weatherWeatherPic = 0;
        int weatherWeatherPicVisible = 0;
        String weatherTemperature = null;
        int weatherTextColor = 0;
        String weatherTodayTemperature = null;
        String weatherInfo = null;

        // Handlers bit or full rebind: point the three reusable listeners at the current activity,
        // or keep nulls when there is no activity.
        if ((dirtyFlags & 0x41L) != 0) {
                if (handlers != null) {
                    // read handlers::onAnalysis
                    handlersOnAnalysisAndroidViewViewOnClickListener = ((analysisClickListener == null) ? (analysisClickListener = new OnClickListenerImpl()) : analysisClickListener).setValue(handlers);
                    // read handlers::onLunarPop
                    handlersOnLunarPopAndroidViewViewOnClickListener = ((lunarPopClickListener == null) ? (lunarPopClickListener = new OnClickListenerImpl1()) : lunarPopClickListener).setValue(handlers);
                    // read handlers::flingOut
                    handlersFlingOutAndroidViewViewOnClickListener = ((flingOutClickListener == null) ? (flingOutClickListener = new OnClickListenerImpl2()) : flingOutClickListener).setValue(handlers);
                }
        }
        // Date bit (0x8) or full rebind: each Time getter is called once; with a null date, the
        // defaults above stand.
        if ((dirtyFlags & 0x48L) != 0) {
                if (date != null) {
                    // read date.date
                    dateDate = date.getDate();
                    // read date.solarTerms
                    dateSolarTerms = date.getSolarTerms();
                    // read date.solarTermsVisibility
                    dateSolarTermsVisibility = date.getSolarTermsVisibility();
                }
        }
        // Weather bit (0x20) or full rebind: all six values are read in one pass, so the weather
        // views always update together.
        if ((dirtyFlags & 0x60L) != 0) {
                if (weather != null) {
                    // read weather.weatherPic
                    weatherWeatherPic = weather.getWeatherPic();
                    // read weather.weatherPicVisible
                    weatherWeatherPicVisible = weather.getWeatherPicVisible();
                    // read weather.temperature
                    weatherTemperature = weather.getTemperature();
                    // read weather.textColor
                    weatherTextColor = weather.getTextColor();
                    // read weather.todayTemperature
                    weatherTodayTemperature = weather.getTodayTemperature();
                    // read weather.info
                    weatherInfo = weather.getInfo();
                }
        }
        // The same analysis listener goes to all three edition buttons, and onLunarPop is attached
        // to the day text rather than to a button.
        if ((dirtyFlags & 0x41L) != 0) {

            this.activityHomeDay.setOnClickListener(handlersOnLunarPopAndroidViewViewOnClickListener);
            this.baseButton.setOnClickListener(handlersOnAnalysisAndroidViewViewOnClickListener);
            this.extendButton.setOnClickListener(handlersOnAnalysisAndroidViewViewOnClickListener);
            this.helpButton.setOnClickListener(handlersOnAnalysisAndroidViewViewOnClickListener);
            this.settingButton.setOnClickListener(handlersFlingOutAndroidViewViewOnClickListener);
        }
        // Example: flags of 0x10 from setTime pass 0x50 but fail 0x41, 0x48, 0x42, 0x44 and 0x60,
        // so only timeText is rewritten.
        if ((dirtyFlags & 0x50L) != 0) {

            TextViewBindingAdapter.setText(this.timeText, time);
        }
        if ((dirtyFlags & 0x48L) != 0) {

            TextViewBindingAdapter.setText(this.activityHomeDay, dateDate);
            TextViewBindingAdapter.setText(this.solarTermsText, dateSolarTerms);
            // The visibility comes from the Time object itself, so the solar term text can be
            // hidden when that object says so.
            this.solarTermsText.setVisibility(dateSolarTermsVisibility);
        }
        if ((dirtyFlags & 0x42L) != 0) {

            TextViewBindingAdapter.setText(this.cityText, city);
        }
        if ((dirtyFlags & 0x44L) != 0) {

            TextViewBindingAdapter.setText(this.wifiNameText, wifiName);
        }
        if ((dirtyFlags & 0x60L) != 0) {

            // With a null weather the resource id passed here is 0; the icon's visibility comes
            // from the summary object.
            this.weatherImage.setImageResource(weatherWeatherPic);
            this.weatherImage.setVisibility(weatherWeatherPicVisible);
            TextViewBindingAdapter.setText(this.temperatureText, weatherTemperature);
            // With a null weather the color is 0, which as an ARGB int is fully transparent.
            this.temperatureText.setTextColor(weatherTextColor);
            TextViewBindingAdapter.setText(this.todayTemperatureText, weatherTodayTemperature);
            TextViewBindingAdapter.setText(this.weatherInfoText, weatherInfo);
        }
    }
    @NonNull
    public static ActivityHomeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityHomeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityHomeBinding>inflate(inflater, R.layout.activity_home, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityHomeBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityHomeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached from any parent, then validates the result through bind.
        return bind(inflater.inflate(R.layout.activity_home, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityHomeBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityHomeBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the layout root carries this tag; any other view fails here with a
        // RuntimeException.
        if (!"layout/activity_home_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityHomeBinding(bindingComponent, view);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private HomeActivity value;
        public OnClickListenerImpl setValue(HomeActivity value) {
            this.value = value;
            // A null handler gives a null listener, which clears clicks on all three edition
            // buttons at once.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // The clicked button itself is passed on, so onAnalysis receives the view that carries
            // the edition tag set in the constructor.
            this.value.onAnalysis(arg0);
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener {
        private HomeActivity value;
        public OnClickListenerImpl1 setValue(HomeActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onLunarPop(arg0);
        }
    }
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener {
        private HomeActivity value;
        public OnClickListenerImpl2 setValue(HomeActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.flingOut(arg0);
        }
    }
    /**
     * The views that take binding values are private except activityHomeDay, which the activity
     * can reach directly.
     */
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView timeText;
    @NonNull
    public final TextView activityHomeDay;
    @NonNull
    private final TextView solarTermsText;
    @NonNull
    private final TextView cityText;
    @NonNull
    private final TextView wifiNameText;
    @NonNull
    private final ImageView weatherImage;
    @NonNull
    private final TextView temperatureText;
    @NonNull
    private final TextView todayTemperatureText;
    @NonNull
    private final TextView weatherInfoText;
    @NonNull
    private final Button baseButton;
    @NonNull
    private final Button extendButton;
    @NonNull
    private final Button helpButton;
    @NonNull
    private final Button settingButton;
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
