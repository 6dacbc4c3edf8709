// Stand-in for Crosswalk's XWalkUIClient: the page start/stop callbacks an XWalkView makes.
package org.xwalk.core;

public class XWalkUIClient {

    public enum LoadStatus {
        FINISHED, FAILED, CANCELLED
    }

    public XWalkUIClient(XWalkView view) {
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    /**
     * Never called here: this view runs no page scripts.
     */
    public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        return false;
    }
}
