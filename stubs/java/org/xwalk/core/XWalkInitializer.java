// Stand-in for Crosswalk's XWalkInitializer: the renderer is the system WebView, so it is ready at once.
package org.xwalk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XWalkInitializer {

    public interface XWalkInitListener {
        void onXWalkInitStarted();

        void onXWalkInitCancelled();

        void onXWalkInitFailed();

        void onXWalkInitCompleted();
    }

    private final XWalkInitListener listener;
    private boolean started;

    public XWalkInitializer(XWalkInitListener listener, Context context) {
        this.listener = listener;
    }

    /**
     * Posts started, then completed, to the main looper. Only the first call starts; later calls
     * return false.
     */
    public boolean initAsync() {
        if (started) {
            return false;
        }
        started = true;
        // onXWalkInitCancelled is never called here; Crosswalk calls it after cancelInit, which
        // this stub lacks.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(listener::onXWalkInitStarted);
        handler.post(listener::onXWalkInitCompleted);
        return true;
    }
}
