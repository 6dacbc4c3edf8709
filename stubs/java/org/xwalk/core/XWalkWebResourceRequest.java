// Stand-in for Crosswalk's XWalkWebResourceRequest: the request offered to shouldInterceptLoadRequest.
package org.xwalk.core;

import android.net.Uri;

/**
 * Only getUrl is declared here; Crosswalk's request also gives the method, headers and frame.
 */
public interface XWalkWebResourceRequest {
    Uri getUrl();
}
