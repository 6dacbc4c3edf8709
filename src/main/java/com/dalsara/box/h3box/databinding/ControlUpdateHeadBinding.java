/*
 * Binds the control_update_head layout's text and icon views to seven variables: three strings and
 * four ints. The ints go into the views as raw inputs. wifi and isCharge are drawable resource
 * ids, batteryColor is a color turned into a background drawable, and batteryQuantity is a
 * horizontal pixel offset of the battery icon. Each setter marks one dirty bit and requests a
 * rebind; executeBindings consumes the bits under the lock and updates only the matching views.
 */
package com.dalsara.box.h3box.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsara.box.h3box.BR;

public class ControlUpdateHeadBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * No view is found by id; all seven are located through their layout tags.
     */
    @Nullable
    private static final SparseIntArray viewIdMap = null;
    // variables
    @Nullable
    private String date;
    @Nullable
    private String time;
    @Nullable
    private int wifi;
    @Nullable
    private int batteryQuantity;
    @Nullable
    private int batteryColor;
    @Nullable
    private String battery;
    @Nullable
    private int isCharge;

    public ControlUpdateHeadBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Seven slots: 0 is the root RelativeLayout and 1 to 6 are the tagged text and icon views.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, includedLayouts, viewIdMap);
        this.headDay = (TextView) bindings[6];
        this.headDay.setTag(null);
        this.headLayout = (RelativeLayout) bindings[0];
        this.headLayout.setTag(null);
        this.batteryText = (TextView) bindings[1];
        this.batteryText.setTag(null);
        this.batteryIcon = (ImageView) bindings[2];
        this.batteryIcon.setTag(null);
        this.chargeIcon = (ImageView) bindings[3];
        this.chargeIcon.setTag(null);
        this.timeText = (TextView) bindings[4];
        this.timeText.setTag(null);
        this.wifiIcon = (ImageView) bindings[5];
        this.wifiIcon.setTag(null);
        setRootTag(root);
        // The first pass pushes the starting values: null text and 0 for each int until setters
        // are called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is part of every update mask, so this marks all seven views dirty.
                dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from any setter or invalidateAll until executeBindings consumes the bits.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.date == variableId) {
            setDate((String) variable);
        }
        else if (BR.time == variableId) {
            setTime((String) variable);
        }
        else if (BR.wifi == variableId) {
            setWifi((Integer) variable);
        }
        else if (BR.batteryQuantity == variableId) {
            setBatteryQuantity((Integer) variable);
        }
        else if (BR.batteryColor == variableId) {
            setBatteryColor((Integer) variable);
        }
        else if (BR.battery == variableId) {
            setBattery((String) variable);
        }
        else if (BR.isCharge == variableId) {
            setIsCharge((Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bits are date 0x1, time 0x2, wifi 0x4, batteryQuantity 0x8, batteryColor 0x10, battery 0x20
     * and isCharge 0x40. Each setter sets its bit before requestRebind, so the pending pass sees
     * it.
     */
    public void setDate(@Nullable String Date) {
        this.date = Date;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.date);
        super.requestRebind();
    }
    @Nullable
    public String getDate() {
        return this.date;
    }
    public void setTime(@Nullable String Time) {
        this.time = Time;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.time);
        super.requestRebind();
    }
    @Nullable
    public String getTime() {
        return this.time;
    }
    /**
     * Expects a drawable resource id, which executeBindings passes to the wifi icon's
     * setImageResource.
     */
    public void setWifi(int Wifi) {
        this.wifi = Wifi;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.wifi);
        super.requestRebind();
    }
    public int getWifi() {
        return this.wifi;
    }
    /**
     * Becomes the battery icon's translationX in pixels; for example, 30 shifts the icon 30 pixels
     * right of its laid-out position.
     */
    public void setBatteryQuantity(int BatteryQuantity) {
        this.batteryQuantity = BatteryQuantity;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.batteryQuantity);
        super.requestRebind();
    }
    public int getBatteryQuantity() {
        return this.batteryQuantity;
    }
    /**
     * Expects a color int, not a resource id; executeBindings turns it into a drawable.
     */
    public void setBatteryColor(int BatteryColor) {
        this.batteryColor = BatteryColor;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.batteryColor);
        super.requestRebind();
    }
    public int getBatteryColor() {
        return this.batteryColor;
    }
    public void setBattery(@Nullable String Battery) {
        this.battery = Battery;
        synchronized(this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.battery);
        super.requestRebind();
    }
    @Nullable
    public String getBattery() {
        return this.battery;
    }
    /**
     * Expects a drawable resource id for the charge icon.
     */
    public void setIsCharge(int IsCharge) {
        this.isCharge = IsCharge;
        synchronized(this) {
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.isCharge);
        super.requestRebind();
    }
    public int getIsCharge() {
        return this.isCharge;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields were registered, so there is never a change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits in one locked step keeps any change made during this
            // pass for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String date = this.date;
        java.lang.String Time = this.time;
        int Wifi = this.wifi;
        int BatteryQuantity = this.batteryQuantity;
        int BatteryColor = this.batteryColor;
        java.lang.String battery = this.battery;
        int isCharge = this.isCharge;
        android.graphics.drawable.Drawable batteryColorDrawable = null;
        // The drawable is built only when batteryColor changed or everything is dirty. The same
        // 0x90 mask gates applying it below, so the background is only set on a pass that built
        // it.
        if ((dirtyFlags & 0x90L) != 0) {



                batteryColorDrawable = android.databinding.adapters.Converters.convertColorToDrawable(BatteryColor);
        }
        if ((dirtyFlags & 0x81L) != 0) {

            // Runs for the date bit 0x1 or a full pass; for example, setDate alone gives 0x1 and
            // changes only this text view.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.headDay, date);
        }
        if ((dirtyFlags & 0xa0L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.batteryText, battery);
        }
        if ((dirtyFlags & 0x90L) != 0) {

            android.databinding.adapters.ViewBindingAdapter.setBackground(this.batteryIcon, batteryColorDrawable);
        }
        // setTranslationX needs API level 11, so on older builds the offset is skipped.
        if ((dirtyFlags & 0x88L) != 0) {
                // api target 11

                if(getBuildSdkInt() >= 11) {

                    this.batteryIcon.setTranslationX(BatteryQuantity) ;
                }
        }
        if ((dirtyFlags & 0xc0L) != 0) {

            // Passes isCharge directly to setImageResource as a resource id.
            this.chargeIcon.setImageResource(isCharge);
        }
        if ((dirtyFlags & 0x82L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.timeText, Time);
        }
        if ((dirtyFlags & 0x84L) != 0) {

            // Passes wifi directly to setImageResource as a resource id.
            this.wifiIcon.setImageResource(Wifi);
        }
    }
    @NonNull
    public static ControlUpdateHeadBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ControlUpdateHeadBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ControlUpdateHeadBinding>inflate(inflater, com.dalsara.box.h3box.R.layout.control_update_head, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ControlUpdateHeadBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ControlUpdateHeadBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.dalsara.box.h3box.R.layout.control_update_head, null, false), bindingComponent);
    }
    @NonNull
    public static ControlUpdateHeadBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ControlUpdateHeadBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view inflated from control_update_head carries this tag, so any other view fails
        // at once with a RuntimeException that shows the tag it found.
        if (!"layout/control_update_head_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ControlUpdateHeadBinding(bindingComponent, view);
    }
    /**
     * headDay is the only public view; the others change only through the variables.
     */
    @NonNull
    public final TextView headDay;
    @NonNull
    private final RelativeLayout headLayout;
    @NonNull
    private final TextView batteryText;
    @NonNull
    private final ImageView batteryIcon;
    @NonNull
    private final ImageView chargeIcon;
    @NonNull
    private final TextView timeText;
    @NonNull
    private final ImageView wifiIcon;
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
