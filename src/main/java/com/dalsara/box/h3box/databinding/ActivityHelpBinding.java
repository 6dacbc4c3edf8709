/*
 * Connects the help screen layout to a HelpActivity, so that clicks on the loading text and on the
 * appointment button call the activity's reload and onAppointment. setHandlers records a dirty bit
 * and asks for a rebind. executeBindings then fetches the two reusable listeners, points them at
 * the handler and assigns them to the two views. Only click listeners are bound; the title bar and
 * recycler view are public fields for the activity to set up itself.
 */
package com.dalsara.box.h3box.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.dalsara.box.h3box.BR;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.HelpActivity;

/**
 * Binds the activity_help layout to its HelpActivity handler: reload on the loading view, which
 * also stands for an empty or failed list, and onAppointment on the appointment button. Bits: 0x1
 * handlers; 0x2 rebinds everything.
 */
public class ActivityHelpBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * The title bar and recycler view are found by id and placed in slots 3 and 4; they have no
     * binding expressions.
     */
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.title, 3);
        viewIdMap.put(R.id.activity_help_recyclerView, 4);
    }
    private OnClickListenerImpl reloadClickListener;
    private OnClickListenerImpl1 appointmentClickListener;
    // variables
    @Nullable
    private HelpActivity handlers;

    public ActivityHelpBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Five slots: the root, the load text and the appointment button (0 to 2) take binding
        // values, and the title bar and recycler view (3 and 4) come from viewIdMap.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, includedLayouts, viewIdMap);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.activityHelpLoad = (TextView) bindings[1];
        this.activityHelpLoad.setTag(null);
        this.appointmentButton = (Button) bindings[2];
        this.appointmentButton.setTag(null);
        this.title = (BGATitleBar) bindings[3];
        this.activityHelpRecyclerView = (RecyclerView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // No variable owns 0x2. Because the only mask in executeBindings is 0x3, this bit
                // triggers the listener block just as the handlers bit does.
                dirtyFlags = 0x2L;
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
        // Only BR.handlers is accepted; any other id returns false without changing state. A value
        // that is not a HelpActivity throws ClassCastException.
        boolean variableSet = true;
        if (BR.handlers == variableId) {
            setHandlers((HelpActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandlers(@Nullable HelpActivity Handlers) {
        // Passing null is allowed; after the next bind, both views are left without a click
        // listener.
        this.handlers = Handlers;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.handlers);
        super.requestRebind();
    }
    @Nullable
    public HelpActivity getHandlers() {
        return this.handlers;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered (0 in the constructor), so there is never anything
        // to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and resetting the flags together under the lock means a setter that runs during
        // this pass sets bits for the next pass instead of having them wiped.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        HelpActivity handlers = this.handlers;
        OnClickListenerImpl handlersReloadAndroidViewViewOnClickListener = null;
        OnClickListenerImpl1 handlersOnAppointmentAndroidViewViewOnClickListener = null;

        // Example: after setHandlers(activity) the flags are 0x1, and 0x1 & 0x3 is non-zero. Both
        // listeners are then created, or reused, and bound to that activity.
        if ((dirtyFlags & 0x3L) != 0) {
                if (handlers != null) {
                    // read handlers::reload
                    handlersReloadAndroidViewViewOnClickListener = ((reloadClickListener == null) ? (reloadClickListener = new OnClickListenerImpl()) : reloadClickListener).setValue(handlers);
                    // read handlers::onAppointment
                    handlersOnAppointmentAndroidViewViewOnClickListener = ((appointmentClickListener == null) ? (appointmentClickListener = new OnClickListenerImpl1()) : appointmentClickListener).setValue(handlers);
                }
        }
        // Listeners are assigned even when they are null, so a null handler clears clicks on both
        // views.
        if ((dirtyFlags & 0x3L) != 0) {

            this.activityHelpLoad.setOnClickListener(handlersReloadAndroidViewViewOnClickListener);
            this.appointmentButton.setOnClickListener(handlersOnAppointmentAndroidViewViewOnClickListener);
        }
    }
    @NonNull
    public static ActivityHelpBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityHelpBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityHelpBinding>inflate(inflater, R.layout.activity_help, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityHelpBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityHelpBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached from any parent and then validates the result through bind.
        return bind(inflater.inflate(R.layout.activity_help, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityHelpBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityHelpBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects with a RuntimeException any view whose tag is not this layout's root tag.
        if (!"layout/activity_help_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityHelpBinding(bindingComponent, view);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private HelpActivity value;
        public OnClickListenerImpl setValue(HelpActivity value) {
            this.value = value;
            // Null in, null out, so a missing handler becomes no listener on the view.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.reload(arg0);
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener {
        private HelpActivity value;
        public OnClickListenerImpl1 setValue(HelpActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onAppointment(arg0);
        }
    }
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Public so the activity can change its text or visibility; the binding supplies only its
     * click listener.
     */
    @NonNull
    public final TextView activityHelpLoad;
    @NonNull
    private final Button appointmentButton;
    /**
     * The title bar and recycler view are id-only views that the activity configures itself.
     */
    @NonNull
    public final BGATitleBar title;
    @NonNull
    public final RecyclerView activityHelpRecyclerView;
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
