// Stand-in for Crosswalk's XWalkResourceClient: the resource callbacks an XWalkView makes while loading.
package org.xwalk.core;

import java.io.InputStream;

public class XWalkResourceClient {
    public static final int ERROR_UNKNOWN = -1;

    public XWalkResourceClient(XWalkView view) {
    }

    public void doUpdateVisitedHistory(XWalkView view, String url, boolean isReload) {
    }

    /**
     * Called on the loading thread. null lets the view fetch the URL itself.
     */
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
        return null;
    }

    public XWalkWebResourceResponse createXWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
        return new XWalkWebResourceResponse(mimeType, encoding, data);
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }
}
