// Stand-in for Crosswalk's XWalkJavascriptResult: the answer to a page's alert.
package org.xwalk.core;

public interface XWalkJavascriptResult {
    void confirm();
}
