/*
 * Picks the binding class for a layout id and binds it to a view that is already inflated. The
 * switch holds one case for each of the nine layouts with bindings, so a newly bound layout needs
 * a case added here.
 */
package android.databinding;

import com.dalsara.box.h3box.R;
import com.dalsara.box.h3box.databinding.*;

/**
 * Layout-to-binding table of the app, as the binding compiler writes it: each bound layout maps
 * to the binding class that checks its root tag and builds itself on the view. A layout without a
 * binding gives null.
 */
class DataBinderMapper {
    public DataBinderMapper() {
    }

    /**
     * The component is passed on unchanged to the chosen bind call. The view is expected to be the
     * root of the layout that layoutId names.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_user:
                return ActivityUserBinding.bind(view, bindingComponent);
            case R.layout.control_update_head:
                return ControlUpdateHeadBinding.bind(view, bindingComponent);
            case R.layout.device_error:
                return DeviceErrorBinding.bind(view, bindingComponent);
            case R.layout.text:
                return TextBinding.bind(view, bindingComponent);
            case R.layout.activity_main:
                return ActivityMainBinding.bind(view, bindingComponent);
            case R.layout.activity_analysis_base:
                return ActivityAnalysisBaseBinding.bind(view, bindingComponent);
            case R.layout.activity_home:
                return ActivityHomeBinding.bind(view, bindingComponent);
            case R.layout.activity_setting:
                return ActivitySettingBinding.bind(view, bindingComponent);
            case R.layout.activity_help:
                return ActivityHelpBinding.bind(view, bindingComponent);
        }
        // Any id the switch does not list ends here, so callers must be ready for null.
        return null;
    }
}
