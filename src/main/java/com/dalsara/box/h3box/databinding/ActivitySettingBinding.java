/*
 * Connects the settings screen's views to a SettingActivity handler and two text values, the Wi-Fi
 * name and the date. Each setter stores its value, ORs a bit into dirtyFlags and requests a
 * rebind. executeBindings takes and clears the bits under the lock, then updates only the text
 * views or click listeners whose bit, or the full-rebind bit 0x8, is set. Three cached listener
 * stubs forward clicks on the network button, the date button and the blank view to the handler.
 * The title bar and seek bar are only looked up, never bound.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.dalsara.box.h3box.BR;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.SettingActivity;

/**
 * Binds the activity_setting layout: the Wi-Fi name, the date text and the SettingActivity
 * handler (onNetSetting, onDateSetting, and hideModeClick on the blank area below the slider).
 * Bits: 0x1 handlers, 0x2 wifiName, 0x4 date; 0x8 rebinds everything.
 */
public class ActivitySettingBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.title, 6);
        viewIdMap.put(R.id.seekBar, 7);
    }
    /**
     * Created on the first bind that has a handler and pointed at the new handler on later binds,
     * so changing the handler allocates nothing.
     */
    private OnClickListenerImpl netSettingClickListener;
    private OnClickListenerImpl1 dateSettingClickListener;
    private OnClickListenerImpl2 hideModeClickListener;
    // variables
    @Nullable
    private SettingActivity handlers;
    /**
     * Both texts start out null and are applied as null on the first full bind unless they were
     * set first.
     */
    @Nullable
    private String wifiName;
    @Nullable
    private String date;

    public ActivitySettingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Eight slots: 0 to 5 are the bound views, and 6 and 7 come from viewIdMap.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, includedLayouts, viewIdMap);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.wifiNameText = (TextView) bindings[1];
        this.wifiNameText.setTag(null);
        this.netButton = (Button) bindings[2];
        this.netButton.setTag(null);
        this.dateText = (TextView) bindings[3];
        this.dateText.setTag(null);
        this.dateButton = (Button) bindings[4];
        this.dateButton.setTag(null);
        this.hideModeView = (View) bindings[5];
        this.hideModeView.setTag(null);
        this.title = (BGATitleBar) bindings[6];
        this.seekBar = (SeekBar) bindings[7];
        setRootTag(root);
        // Schedules the first full bind, which sets all three listeners and both texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns the flags, replacing the all-ones starting value; 0x8 alone passes
                // all three masks in executeBindings.
                dirtyFlags = 0x8L;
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
        // Unknown ids return false. wifiName and date must be a String or null, and handlers must
        // be a SettingActivity or null, or the cast throws.
        boolean variableSet = true;
        if (BR.handlers == variableId) {
            setHandlers((SettingActivity) variable);
        }
        else if (BR.wifiName == variableId) {
            setWifiName((String) variable);
        }
        else if (BR.date == variableId) {
            setDate((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandlers(@Nullable SettingActivity Handlers) {
        // A null handler still sets the bit, and the next bind then clears all three click
        // listeners.
        this.handlers = Handlers;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.handlers);
        super.requestRebind();
    }
    @Nullable
    public SettingActivity getHandlers() {
        return this.handlers;
    }
    public void setWifiName(@Nullable String WifiName) {
        // Example: setWifiName with a new name sets bit 0x2. On the next bind only the 0xa test
        // passes, so only wifiNameText is rewritten.
        this.wifiName = WifiName;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.wifiName);
        super.requestRebind();
    }
    @Nullable
    public String getWifiName() {
        return this.wifiName;
    }
    public void setDate(@Nullable String Date) {
        // Kept as ready-made display text; nothing here parses or formats it.
        this.date = Date;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.date);
        super.requestRebind();
    }
    @Nullable
    public String getDate() {
        return this.date;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and zeroed in one locked step, so a setter that races this bind
            // sets its bit again and is applied on the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SettingActivity handlers = this.handlers;
        String wifiName = this.wifiName;
        String date = this.date;
        OnClickListenerImpl handlersOnNetSettingAndroidViewViewOnClickListener = null;
        OnClickListenerImpl1 handlersOnDateSettingAndroidViewViewOnClickListener = null;
        OnClickListenerImpl2 handlersHideModeClickAndroidViewViewOnClickListener = null;

        // 0x9 combines the handler bit with the full-rebind bit.
        if ((dirtyFlags & 0x9L) != 0) {
                if (handlers != null) {
                    // read handlers::onNetSetting
                    handlersOnNetSettingAndroidViewViewOnClickListener = ((netSettingClickListener == null) ? (netSettingClickListener = new OnClickListenerImpl()) : netSettingClickListener).setValue(handlers);
                    // read handlers::onDateSetting
                    handlersOnDateSettingAndroidViewViewOnClickListener = ((dateSettingClickListener == null) ? (dateSettingClickListener = new OnClickListenerImpl1()) : dateSettingClickListener).setValue(handlers);
                    // read handlers::hideModeClick
                    handlersHideModeClickAndroidViewViewOnClickListener = ((hideModeClickListener == null) ? (hideModeClickListener = new OnClickListenerImpl2()) : hideModeClickListener).setValue(handlers);
                }
        }
        // This runs even when the handler is null, so stale listeners are removed.
        if ((dirtyFlags & 0x9L) != 0) {

            this.netButton.setOnClickListener(handlersOnNetSettingAndroidViewViewOnClickListener);
            this.dateButton.setOnClickListener(handlersOnDateSettingAndroidViewViewOnClickListener);
            this.hideModeView.setOnClickListener(handlersHideModeClickAndroidViewViewOnClickListener);
        }
        // The masks 0xa and 0xc each pair one text's bit with the full-rebind bit.
        if ((dirtyFlags & 0xaL) != 0) {

            TextViewBindingAdapter.setText(this.wifiNameText, wifiName);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            TextViewBindingAdapter.setText(this.dateText, date);
        }
    }
    @NonNull
    public static ActivitySettingBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivitySettingBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivitySettingBinding>inflate(inflater, R.layout.activity_setting, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivitySettingBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivitySettingBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated without a parent and without attaching, then checked by bind.
        return bind(inflater.inflate(R.layout.activity_setting, null, false), bindingComponent);
    }
    @NonNull
    public static ActivitySettingBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivitySettingBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root carrying the activity_setting layout tag is accepted; any other view throws,
        // with its tag in the message.
        if (!"layout/activity_setting_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySettingBinding(bindingComponent, view);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private SettingActivity value;
        public OnClickListenerImpl setValue(SettingActivity value) {
            this.value = value;
            // A null handler gives no listener at all, so when executeBindings uses these stubs,
            // onClick never calls through a null target.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onNetSetting(arg0);
        }
    }
    /**
     * Works the same way as OnClickListenerImpl but calls onDateSetting; OnClickListenerImpl2
     * calls hideModeClick.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener {
        private SettingActivity value;
        public OnClickListenerImpl1 setValue(SettingActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onDateSetting(arg0);
        }
    }
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener {
        private SettingActivity value;
        public OnClickListenerImpl2 setValue(SettingActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.hideModeClick(arg0);
        }
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView wifiNameText;
    @NonNull
    private final Button netButton;
    @NonNull
    private final TextView dateText;
    @NonNull
    private final Button dateButton;
    @NonNull
    private final View hideModeView;
    @NonNull
    public final BGATitleBar title;
    @NonNull
    public final SeekBar seekBar;
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
