/*
 * Connects one inflated analysis screen to its BaseAnalysisActivity and to three visibility ints
 * that callers pass through the setters or setVariable. Each setter records a dirty bit and asks
 * for a rebind. executeBindings later writes only the dirty values onto the views. The back,
 * reload and setting buttons all forward clicks to the same handler object through three reusable
 * listener classes. The loading layout, the error layout and the content frame are switched
 * independently, so a caller must set each one it wants changed, and none is derived from another.
 * Instances come only from the static inflate and bind methods, which check the root tag first.
 */
package com.dalsara.box.h3box.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalsara.box.h3box.BR;
import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.activity.BaseAnalysisActivity;
import com.dalsara.box.h3box.view.ImageTextButton;

/**
 * Binds the activity_analysis_base layout: the BaseAnalysisActivity handler (back, reload, setting) and the three
 * visibility ints of the loading, error and content views. Bits: 0x1 handlers, 0x2
 * loadingVisibility, 0x4 errorVisibility, 0x8 contentVisibility; 0x10 rebinds everything.
 */
public class ActivityAnalysisBaseBinding extends ViewDataBinding {
    /**
     * No included layouts are bound, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Gives a binding slot to each view that has an id but no binding expression; mapBindings
     * places these views into the array at these indices.
     */
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // Views the activity looks up by id fill slots 7 to 12.
        viewIdMap.put(R.id.main_activity_user_img, 7);
        viewIdMap.put(R.id.main_activity_function_home, 8);
        viewIdMap.put(R.id.main_activity_function_history, 9);
        viewIdMap.put(R.id.main_activity_function_mydata, 10);
        viewIdMap.put(R.id.main_activity_webview, 11);
        viewIdMap.put(R.id.main_activity_loading_animation, 12);
    }
    /**
     * Each listener is created on the first bind that has a non-null handler and is then reused,
     * with setValue only swapping the target activity.
     */
    private OnClickListenerImpl backClickListener;
    private OnClickListenerImpl1 reloadClickListener;
    private OnClickListenerImpl2 settingClickListener;
    // variables
    @Nullable
    private BaseAnalysisActivity handlers;
    /**
     * These hold View visibility constants. The default 0 equals View.VISIBLE, so the first full
     * bind shows all three layouts until a setter says otherwise.
     */
    private int loadingVisibility;
    private int errorVisibility;
    private int contentVisibility;

    public ActivityAnalysisBaseBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 13 is the slot count, 0 to 12: slots 0 to 6 are views with binding values, and slots 7
        // to 12 come from viewIdMap.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, includedLayouts, viewIdMap);
        this.rootLayout = (LinearLayout) bindings[0];
        // Tags are cleared only on views that take binding values; the id-only views in slots 7 to
        // 12 keep theirs.
        this.rootLayout.setTag(null);
        this.mainActivityBack = (ImageTextButton) bindings[1];
        this.mainActivityBack.setTag(null);
        this.mainActivityFramelayout = (FrameLayout) bindings[2];
        this.mainActivityFramelayout.setTag(null);
        this.loadingLayout = (RelativeLayout) bindings[3];
        this.loadingLayout.setTag(null);
        this.errorLayout = (RelativeLayout) bindings[4];
        this.errorLayout.setTag(null);
        this.reloadButton = (Button) bindings[5];
        this.reloadButton.setTag(null);
        this.settingButton = (Button) bindings[6];
        this.settingButton.setTag(null);
        this.mainActivityUserImg = (ImageView) bindings[7];
        this.mainActivityFunctionHome = (ImageTextButton) bindings[8];
        this.mainActivityFunctionHistory = (ImageTextButton) bindings[9];
        this.mainActivityFunctionMydata = (ImageTextButton) bindings[10];
        this.mainActivityWebview = (LinearLayout) bindings[11];
        this.mainActivityLoadingAnimation = (View) bindings[12];
        setRootTag(root);
        // Marks everything dirty so that the first executeBindings sets the listeners and all
        // three visibilities.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing drops any single bits. No work is lost, because
                // 0x10 falls inside every mask that executeBindings tests (0x11, 0x12, 0x14,
                // 0x18).
                dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings runs, since invalidateAll
            // leaves 0x10 set.
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for an id this layout does not declare, so callers can tell the variable
        // was ignored. A null for one of the Integer variables fails on unboxing with a
        // NullPointerException, and a value of the wrong type throws ClassCastException.
        boolean variableSet = true;
        if (BR.handlers == variableId) {
            setHandlers((BaseAnalysisActivity) variable);
        }
        else if (BR.loadingVisibility == variableId) {
            setLoadingVisibility((Integer) variable);
        }
        else if (BR.errorVisibility == variableId) {
            setErrorVisibility((Integer) variable);
        }
        else if (BR.contentVisibility == variableId) {
            setContentVisibility((Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandlers(@Nullable BaseAnalysisActivity Handlers) {
        // A null handler is allowed. The next bind then gives all three buttons null listeners,
        // which removes their click handling.
        this.handlers = Handlers;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.handlers);
        super.requestRebind();
    }
    @Nullable
    public BaseAnalysisActivity getHandlers() {
        return this.handlers;
    }
    /**
     * Example: setLoadingVisibility(View.GONE) sets bit 0x2. In the next executeBindings, 0x2 &
     * 0x12 is non-zero, so loadingLayout is hidden. Meanwhile 0x2 & 0x11, 0x14 and 0x18 are all
     * zero, so the listeners and the other two layouts are left alone.
     */
    public void setLoadingVisibility(int LoadingVisibility) {
        this.loadingVisibility = LoadingVisibility;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.loadingVisibility);
        super.requestRebind();
    }
    public int getLoadingVisibility() {
        return this.loadingVisibility;
    }
    public void setErrorVisibility(int ErrorVisibility) {
        this.errorVisibility = ErrorVisibility;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.errorVisibility);
        super.requestRebind();
    }
    public int getErrorVisibility() {
        return this.errorVisibility;
    }
    public void setContentVisibility(int ContentVisibility) {
        this.contentVisibility = ContentVisibility;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.contentVisibility);
        super.requestRebind();
    }
    public int getContentVisibility() {
        return this.contentVisibility;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock. A setter that runs while views are being
        // updated sets fresh bits and schedules another pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Each field is read once into a local, so every view in this pass is set from the same
        // read.
        BaseAnalysisActivity handlers = this.handlers;
        int loadingVisibility = this.loadingVisibility;
        int errorVisibility = this.errorVisibility;
        int contentVisibility = this.contentVisibility;
        OnClickListenerImpl handlersBackAndroidViewViewOnClickListener = null;
        OnClickListenerImpl1 handlersReloadAndroidViewViewOnClickListener = null;
        OnClickListenerImpl2 handlersSettingAndroidViewViewOnClickListener = null;

        // Handlers bit or full rebind: point the three reusable listeners at the current handler.
        // If handlers is null, the locals stay null.
        if ((dirtyFlags & 0x11L) != 0) {
                if (handlers != null) {
                    // read handlers::back
                    handlersBackAndroidViewViewOnClickListener = ((backClickListener == null) ? (backClickListener = new OnClickListenerImpl()) : backClickListener).setValue(handlers);
                    // read handlers::reload
                    handlersReloadAndroidViewViewOnClickListener = ((reloadClickListener == null) ? (reloadClickListener = new OnClickListenerImpl1()) : reloadClickListener).setValue(handlers);
                    // read handlers::setting
                    handlersSettingAndroidViewViewOnClickListener = ((settingClickListener == null) ? (settingClickListener = new OnClickListenerImpl2()) : settingClickListener).setValue(handlers);
                }
        }
        // Uses the same mask as the block above, so the listeners computed there are always
        // applied. This includes null, which removes click handling from the three buttons.
        if ((dirtyFlags & 0x11L) != 0) {

            this.mainActivityBack.setOnClickListener(handlersBackAndroidViewViewOnClickListener);
            this.reloadButton.setOnClickListener(handlersReloadAndroidViewViewOnClickListener);
            this.settingButton.setOnClickListener(handlersSettingAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            this.loadingLayout.setVisibility(loadingVisibility);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            this.errorLayout.setVisibility(errorVisibility);
        }
        // contentVisibility drives mainActivityFramelayout, the content area beside the loading
        // and error layouts.
        if ((dirtyFlags & 0x18L) != 0) {

            this.mainActivityFramelayout.setVisibility(contentVisibility);
        }
    }
    @NonNull
    public static ActivityAnalysisBaseBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent held by DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAnalysisBaseBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityAnalysisBaseBinding>inflate(inflater, R.layout.activity_analysis_base, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityAnalysisBaseBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAnalysisBaseBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and without attaching, then goes through bind so that the root
        // tag check still applies.
        return bind(inflater.inflate(R.layout.activity_analysis_base, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityAnalysisBaseBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAnalysisBaseBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout root must carry this tag. Any other view, including the root of a different
        // layout, is rejected with a RuntimeException instead of being cast blindly.
        if (!"layout/activity_analysis_base_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityAnalysisBaseBinding(bindingComponent, view);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private BaseAnalysisActivity value;
        /**
         * Returns null for a null activity, so the result can go straight to setOnClickListener
         * and clear the click.
         */
        public OnClickListenerImpl setValue(BaseAnalysisActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.back(arg0);
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener {
        private BaseAnalysisActivity value;
        public OnClickListenerImpl1 setValue(BaseAnalysisActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.reload(arg0);
        }
    }
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener {
        private BaseAnalysisActivity value;
        public OnClickListenerImpl2 setValue(BaseAnalysisActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.setting(arg0);
        }
    }
    /**
     * The layout root is kept only so its tag can be cleared; no binding value is written to it.
     */
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Public so the activity can use it directly; the binding manages only its click listener.
     */
    @NonNull
    public final ImageTextButton mainActivityBack;
    @NonNull
    public final FrameLayout mainActivityFramelayout;
    @NonNull
    private final RelativeLayout loadingLayout;
    @NonNull
    private final RelativeLayout errorLayout;
    @NonNull
    private final Button reloadButton;
    @NonNull
    private final Button settingButton;
    /**
     * Slots 7 to 12 are public id-only views that the activity reaches directly; executeBindings
     * never touches them.
     */
    @NonNull
    public final ImageView mainActivityUserImg;
    @NonNull
    public final ImageTextButton mainActivityFunctionHome;
    @NonNull
    public final ImageTextButton mainActivityFunctionHistory;
    @NonNull
    public final ImageTextButton mainActivityFunctionMydata;
    @NonNull
    public final LinearLayout mainActivityWebview;
    @NonNull
    public final View mainActivityLoadingAnimation;
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
