// Stand-in for Crosswalk's XWalkApplication: a plain Application, the runtime needs no set-up here.
package org.xwalk.core;

import android.app.Application;

public class XWalkApplication extends Application {
}
