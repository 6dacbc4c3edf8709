/*
 * Binds the device-error layout, a root LinearLayout with two buttons, to a DeviceErrorEvent so
 * that clicks on the buttons reach that event's online and call methods. Changes are recorded as
 * bits in mDirtyFlags: setEvent and invalidateAll set bits and request a rebind, and
 * executeBindings later takes and clears those bits and reattaches the click listeners. The two
 * listener objects are created once and reused, with only their target event swapped. Instances
 * come from the static inflate and bind methods, and bind refuses any view whose tag is not the
 * one this layout's root carries.
 */
package com.dalsara.box.h3box.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class DeviceErrorBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.Button onlineButton;
    @NonNull
    private final android.widget.Button callButton;
    // variables
    @Nullable
    private com.dalsara.box.h3box.viewevent.DeviceErrorEvent mEvent;
    // listeners
    private OnClickListenerImpl mEventCallAndroidViewViewOnClickListener;
    /**
     * Each listener field stays null until the first rebind with a non-null event; after that the
     * same object is reused and only its event is replaced.
     */
    private OnClickListenerImpl1 mEventOnlineAndroidViewViewOnClickListener;
    // dirty flag
    private  long mDirtyFlags = -1L;

    public DeviceErrorBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings collects three views by their binding tags: slot 0 is the root layout, slot
        // 1 the online button and slot 2 the call button, and the casts below depend on that
        // order.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // The mapped views have their tags cleared; setRootTag then tags the root for this
        // binding.
        this.rootLayout.setTag(null);
        this.onlineButton = (android.widget.Button) bindings[1];
        this.onlineButton.setTag(null);
        this.callButton = (android.widget.Button) bindings[2];
        this.callButton.setTag(null);
        setRootTag(root);
        // Invalidating here makes the first rebind set the listeners even if setEvent is never
        // called; with no event, both buttons get null listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means rebind everything, and bit 0x1 is set by setEvent. The field
                // starts at -1, with every bit set, until this line replaces it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings has run and cleared the flags; any
            // later setEvent or invalidateAll makes it true again.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // BR.event is the same id passed to notifyPropertyChanged in setEvent. Any other id is refused,
        // and setVariable returns false.
        if (com.dalsara.box.h3box.BR.event == variableId) {
            setEvent((com.dalsara.box.h3box.viewevent.DeviceErrorEvent) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setEvent(@Nullable com.dalsara.box.h3box.viewevent.DeviceErrorEvent Event) {
        this.mEvent = Event;
        synchronized(this) {
            // OR keeps a pending 0x2 from invalidateAll: 0x2 | 0x1 gives 0x3, and the next
            // executeBindings handles both in one pass.
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding learn that the event changed; requestRebind schedules
        // executeBindings instead of running it at once.
        notifyPropertyChanged(com.dalsara.box.h3box.BR.event);
        super.requestRebind();
    }
    @Nullable
    public com.dalsara.box.h3box.viewevent.DeviceErrorEvent getEvent() {
        return mEvent;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, since the constructor passes 0 to super, so no field
        // change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setEvent that arrives during this pass
            // sets fresh bits and causes another rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnClickListenerImpl1 eventOnlineAndroidViewViewOnClickListener = null;
        // mEvent is read once, so both listeners built in this pass target the same event.
        com.dalsara.box.h3box.viewevent.DeviceErrorEvent event = mEvent;
        OnClickListenerImpl eventCallAndroidViewViewOnClickListener = null;

        // Mask 0x3 covers both the event bit and the full-rebind bit, and either one rebuilds the
        // listeners.
        if ((dirtyFlags & 0x3L) != 0) {
                // With a null event both locals stay null, and the setters below remove any
                // earlier listeners from the buttons.
                if (event != null) {
                    // read event::call
                    eventCallAndroidViewViewOnClickListener = (((mEventCallAndroidViewViewOnClickListener == null) ? (mEventCallAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mEventCallAndroidViewViewOnClickListener).setValue(event));
                    // read event::online
                    eventOnlineAndroidViewViewOnClickListener = (((mEventOnlineAndroidViewViewOnClickListener == null) ? (mEventOnlineAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mEventOnlineAndroidViewViewOnClickListener).setValue(event));
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The online button forwards to the event's online method, the call button to its call
            // method.
            this.onlineButton.setOnClickListener(eventOnlineAndroidViewViewOnClickListener);
            this.callButton.setOnClickListener(eventCallAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.dalsara.box.h3box.viewevent.DeviceErrorEvent value;
        /**
         * Returns this only for a non-null value, so a null event yields a null listener and not
         * one with no target.
         */
        public OnClickListenerImpl setValue(com.dalsara.box.h3box.viewevent.DeviceErrorEvent value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // The clicked view is handed to the event's call method.
            this.value.call(arg0);
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.dalsara.box.h3box.viewevent.DeviceErrorEvent value;
        public OnClickListenerImpl1 setValue(com.dalsara.box.h3box.viewevent.DeviceErrorEvent value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // The clicked view is handed to the event's online method.
            this.value.online(arg0);
        }
    }
    @NonNull
    public static DeviceErrorBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent held by DataBindingUtil.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DeviceErrorBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate inflates device_error into the given parent and builds the
        // binding; the view is attached only when attachToRoot is true.
        return android.databinding.DataBindingUtil.inflate(inflater, com.dalsara.box.h3box.R.layout.device_error, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DeviceErrorBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DeviceErrorBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the tag check still applies.
        return bind(inflater.inflate(com.dalsara.box.h3box.R.layout.device_error, null, false), bindingComponent);
    }
    @NonNull
    public static DeviceErrorBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DeviceErrorBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Any view without exactly this tag throws instead of being bound.
        if (!"layout/device_error_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DeviceErrorBinding(bindingComponent, view);
    }

}
