/*
 * Binds the activity_user layout's views to seven variables: six int visibilities and one
 * UserActivity handler object. Each setter stores its value, sets its own bit in dirtyFlags and
 * requests a rebind. executeBindings later takes and clears those bits under the object lock, then
 * touches only the views whose bit, or the all-views bit 0x80, is set. Five small reusable
 * listener classes forward clicks to the handler's right, left, onRegister, back and wifiSetting
 * methods. Instances come from the static inflate and bind methods, which check the root view's
 * layout tag before constructing.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.bingoogolapple.titlebar.BGATitleBar;

import com.dalsara.box.h3box.BR;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.UserActivity;

/**
 * ViewDataBinding supplies requestRebind, which schedules the later executeBindings call, and
 * notifyPropertyChanged, which the setters use to report each change.
 */
public class ActivityUserBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Views with no binding expression are located by id instead of by tag. The values are their
     * slots in the bindings array, after slots 0 to 9, which the tagged views use.
     */
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.title, 10);
        viewIdMap.put(R.id.login_activity_layout, 11);
    }
    /**
     * Listener instances are cached per binding, so a handler change reuses the same object and
     * only swaps its target.
     */
    private OnClickListenerImpl rightClickListener;
    private OnClickListenerImpl1 leftClickListener;
    private OnClickListenerImpl2 registerClickListener;
    private OnClickListenerImpl3 backClickListener;
    private OnClickListenerImpl4 wifiClickListener;
    // variables
    @Nullable
    private int registerVisibility;
    @Nullable
    private int rightVisibility;
    @Nullable
    private int leftVisibility;
    @Nullable
    private int errorVisibility;
    @Nullable
    private UserActivity handlers;
    @Nullable
    private int loadingVisibility;
    @Nullable
    private int firstVisibility;

    /**
     * Passes 0 as the count of observed fields, so onFieldChange never has anything to watch.
     * mapBindings fills 12 slots: 0 is the root frame, 1 to 9 are tagged views, and 10 and 11 come
     * from viewIdMap.
     */
    public ActivityUserBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 12, includedLayouts, viewIdMap);
        this.loginActivityLayout = (RecyclerView) bindings[11];
        this.contentFrame = (FrameLayout) bindings[0];
        // Clears the layout tag that mapBindings used to locate this view; the mapping has already
        // read it.
        this.contentFrame.setTag(null);
        this.leftImage = (ImageView) bindings[1];
        this.leftImage.setTag(null);
        this.rightImage = (ImageView) bindings[2];
        this.rightImage.setTag(null);
        this.registerButton = (Button) bindings[3];
        this.registerButton.setTag(null);
        this.firstLayout = (LinearLayout) bindings[4];
        this.firstLayout.setTag(null);
        this.registerIcon = (ImageView) bindings[5];
        this.registerIcon.setTag(null);
        this.loadingLayout = (RelativeLayout) bindings[6];
        this.loadingLayout.setTag(null);
        this.errorLayout = (RelativeLayout) bindings[7];
        this.errorLayout.setTag(null);
        this.backButton = (Button) bindings[8];
        this.backButton.setTag(null);
        this.wifiButton = (Button) bindings[9];
        this.wifiButton.setTag(null);
        this.title = (BGATitleBar) bindings[10];
        // Stores this binding on the root view so DataBindingUtil can find it again from that
        // view.
        setRootTag(root);
        // Forces one full pass so every view receives the starting values: 0 for each int and null
        // for handlers until setters run.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every update mask in executeBindings includes 0x80, so this one bit marks all
                // views dirty; it also replaces the all-ones starting value.
                dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True after any setter or invalidateAll until executeBindings consumes the bits.
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.registerVisibility == variableId) {
            setRegisterVisibility((Integer) variable);
        }
        else if (BR.rightVisibility == variableId) {
            setRightVisibility((Integer) variable);
        }
        else if (BR.leftVisibility == variableId) {
            setLeftVisibility((Integer) variable);
        }
        else if (BR.errorVisibility == variableId) {
            setErrorVisibility((Integer) variable);
        }
        else if (BR.handlers == variableId) {
            setHandlers((UserActivity) variable);
        }
        else if (BR.loadingVisibility == variableId) {
            setLoadingVisibility((Integer) variable);
        }
        else if (BR.firstVisibility == variableId) {
            setFirstVisibility((Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Each setter keeps the same order: store the value, set its dirty bit under the lock, notify
     * property listeners, then request a rebind, so the pass that follows sees the bit. Bits are
     * register 0x1, right 0x2, left 0x4, error 0x8, handlers 0x10, loading 0x20 and first 0x40.
     */
    public void setRegisterVisibility(int RegisterVisibility) {
        this.registerVisibility = RegisterVisibility;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.registerVisibility);
        super.requestRebind();
    }
    public int getRegisterVisibility() {
        return this.registerVisibility;
    }
    public void setRightVisibility(int RightVisibility) {
        this.rightVisibility = RightVisibility;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.rightVisibility);
        super.requestRebind();
    }
    public int getRightVisibility() {
        return this.rightVisibility;
    }
    public void setLeftVisibility(int LeftVisibility) {
        this.leftVisibility = LeftVisibility;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.leftVisibility);
        super.requestRebind();
    }
    public int getLeftVisibility() {
        return this.leftVisibility;
    }
    public void setErrorVisibility(int ErrorVisibility) {
        this.errorVisibility = ErrorVisibility;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.errorVisibility);
        super.requestRebind();
    }
    public int getErrorVisibility() {
        return this.errorVisibility;
    }
    /**
     * Passing null makes the next executeBindings remove the click listeners from all six
     * clickable views.
     */
    public void setHandlers(@Nullable UserActivity Handlers) {
        this.handlers = Handlers;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.handlers);
        super.requestRebind();
    }
    @Nullable
    public UserActivity getHandlers() {
        return this.handlers;
    }
    public void setLoadingVisibility(int LoadingVisibility) {
        this.loadingVisibility = LoadingVisibility;
        synchronized(this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.loadingVisibility);
        super.requestRebind();
    }
    public int getLoadingVisibility() {
        return this.loadingVisibility;
    }
    public void setFirstVisibility(int FirstVisibility) {
        this.firstVisibility = FirstVisibility;
        synchronized(this) {
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.firstVisibility);
        super.requestRebind();
    }
    public int getFirstVisibility() {
        return this.firstVisibility;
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
            // Copies and clears the flags in one locked step, so a setter that runs during this
            // pass sets fresh bits and triggers another rebind instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Reads each field into a local once, so every view in this pass sees the same values.
        int registerVisibility = this.registerVisibility;
        int rightVisibility = this.rightVisibility;
        int leftVisibility = this.leftVisibility;
        int errorVisibility = this.errorVisibility;
        UserActivity handlers = this.handlers;
        int loadingVisibility = this.loadingVisibility;
        int firstVisibility = this.firstVisibility;
        OnClickListenerImpl handlersRightAndroidViewViewOnClickListener = null;
        OnClickListenerImpl1 handlersLeftAndroidViewViewOnClickListener = null;
        OnClickListenerImpl2 handlersOnRegisterAndroidViewViewOnClickListener = null;
        OnClickListenerImpl3 handlersBackAndroidViewViewOnClickListener = null;
        OnClickListenerImpl4 handlersWifiSettingAndroidViewViewOnClickListener = null;

        // 0x90 is the handlers bit 0x10 plus the all-views bit. For example, setHandlers alone
        // leaves dirtyFlags at 0x10, so this block and the listener updates run while every
        // visibility block is skipped.
        if ((dirtyFlags & 0x90L) != 0) {



                // With a null handler every listener local stays null.
                if (handlers != null) {
                    // read handlers::right
                    handlersRightAndroidViewViewOnClickListener = (rightClickListener == null) ? (rightClickListener = new OnClickListenerImpl()) : rightClickListener;
                    // setValue retargets the cached listener and returns it, or returns null when
                    // given null.
                    handlersRightAndroidViewViewOnClickListener = handlersRightAndroidViewViewOnClickListener.setValue(handlers);
                    // read handlers::left
                    handlersLeftAndroidViewViewOnClickListener = (leftClickListener == null) ? (leftClickListener = new OnClickListenerImpl1()) : leftClickListener;
                    handlersLeftAndroidViewViewOnClickListener = handlersLeftAndroidViewViewOnClickListener.setValue(handlers);
                    // read handlers::onRegister
                    handlersOnRegisterAndroidViewViewOnClickListener = (registerClickListener == null) ? (registerClickListener = new OnClickListenerImpl2()) : registerClickListener;
                    handlersOnRegisterAndroidViewViewOnClickListener = handlersOnRegisterAndroidViewViewOnClickListener.setValue(handlers);
                    // read handlers::back
                    handlersBackAndroidViewViewOnClickListener = (backClickListener == null) ? (backClickListener = new OnClickListenerImpl3()) : backClickListener;
                    handlersBackAndroidViewViewOnClickListener = handlersBackAndroidViewViewOnClickListener.setValue(handlers);
                    // read handlers::wifiSetting
                    handlersWifiSettingAndroidViewViewOnClickListener = (wifiClickListener == null) ? (wifiClickListener = new OnClickListenerImpl4()) : wifiClickListener;
                    handlersWifiSettingAndroidViewViewOnClickListener = handlersWifiSettingAndroidViewViewOnClickListener.setValue(handlers);
                }
        }
        // Runs even when handlers is null; the listeners are then set to null and the views stop
        // handling clicks.
        if ((dirtyFlags & 0x90L) != 0) {

            this.leftImage.setOnClickListener(handlersLeftAndroidViewViewOnClickListener);
            this.rightImage.setOnClickListener(handlersRightAndroidViewViewOnClickListener);
            this.registerButton.setOnClickListener(handlersOnRegisterAndroidViewViewOnClickListener);
            // The register button and the register icon share one listener, so both call
            // onRegister.
            this.registerIcon.setOnClickListener(handlersOnRegisterAndroidViewViewOnClickListener);
            this.backButton.setOnClickListener(handlersBackAndroidViewViewOnClickListener);
            this.wifiButton.setOnClickListener(handlersWifiSettingAndroidViewViewOnClickListener);
        }
        // Each remaining block tests one variable's bit plus 0x80: 0x84 left, 0x82 right, 0x81
        // register, 0xc0 first, 0xa0 loading, 0x88 error. A lone setErrorVisibility call gives
        // 0x8, so only the error layout changes.
        if ((dirtyFlags & 0x84L) != 0) {

            this.leftImage.setVisibility(leftVisibility);
        }
        if ((dirtyFlags & 0x82L) != 0) {

            this.rightImage.setVisibility(rightVisibility);
        }
        if ((dirtyFlags & 0x81L) != 0) {

            this.registerButton.setVisibility(registerVisibility);
        }
        if ((dirtyFlags & 0xc0L) != 0) {

            this.firstLayout.setVisibility(firstVisibility);
        }
        if ((dirtyFlags & 0xa0L) != 0) {

            this.loadingLayout.setVisibility(loadingVisibility);
        }
        if ((dirtyFlags & 0x88L) != 0) {

            this.errorLayout.setVisibility(errorVisibility);
        }
    }
    @NonNull
    public static ActivityUserBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default component and lets DataBindingUtil inflate, optionally attaching to
        // root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityUserBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityUserBinding>inflate(inflater, com.dalsara.box.h3box.R.layout.activity_user, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityUserBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityUserBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and never attaches, then binds the new root.
        return bind(inflater.inflate(com.dalsara.box.h3box.R.layout.activity_user, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityUserBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityUserBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view inflated from activity_user carries this tag, so any other view fails at
        // once with a RuntimeException that shows the tag it found.
        if (!"layout/activity_user_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityUserBinding(bindingComponent, view);
    }
    /**
     * Forwards a click and the clicked view to the handler's right method. setValue returns null
     * for a null handler, so the binding installs no listener rather than one without a target.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private UserActivity value;
        public OnClickListenerImpl setValue(UserActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.right(arg0); 
        }
    }
    /**
     * Forwards clicks to wifiSetting, with the same setValue null rule as the other listener
     * classes.
     */
    public static class OnClickListenerImpl4 implements android.view.View.OnClickListener {
        private UserActivity value;
        public OnClickListenerImpl4 setValue(UserActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.wifiSetting(arg0); 
        }
    }
    /**
     * Forwards clicks to left.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener {
        private UserActivity value;
        public OnClickListenerImpl1 setValue(UserActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.left(arg0); 
        }
    }
    /**
     * Forwards clicks to onRegister; two views share this one instance.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener {
        private UserActivity value;
        public OnClickListenerImpl2 setValue(UserActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onRegister(arg0); 
        }
    }
    /**
     * Forwards clicks to back.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener {
        private UserActivity value;
        public OnClickListenerImpl3 setValue(UserActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.back(arg0); 
        }
    }
    /**
     * Only this view and title are public; the other views are private and change only through the
     * variables.
     */
    @NonNull
    public final RecyclerView loginActivityLayout;
    @NonNull
    private final FrameLayout contentFrame;
    @NonNull
    private final ImageView leftImage;
    @NonNull
    private final ImageView rightImage;
    @NonNull
    private final Button registerButton;
    @NonNull
    private final LinearLayout firstLayout;
    @NonNull
    private final ImageView registerIcon;
    @NonNull
    private final RelativeLayout loadingLayout;
    @NonNull
    private final RelativeLayout errorLayout;
    @NonNull
    private final Button backButton;
    @NonNull
    private final Button wifiButton;
    @NonNull
    public final BGATitleBar title;
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
