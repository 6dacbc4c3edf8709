// Stand-in for Crosswalk's XWalkNavigationHistory: the list of URLs an XWalkView has loaded.
package org.xwalk.core;

import java.util.ArrayList;
import java.util.List;

public class XWalkNavigationHistory {

    public enum Direction {
        BACKWARD, FORWARD
    }

    private final XWalkView view;
    private final List<String> urls = new ArrayList<>();
    private int current = -1;

    XWalkNavigationHistory(XWalkView view) {
        this.view = view;
    }

    /**
     * A new load drops the entries after the current one.
     */
    void add(String url) {
        urls.subList(current + 1, urls.size()).clear();
        urls.add(url);
        current = urls.size() - 1;
    }

    public boolean canGoBack() {
        return current > 0;
    }

    public void navigate(Direction direction, int steps) {
        int target = direction == Direction.BACKWARD ? current - steps : current + steps;
        if (target >= 0 && target < urls.size()) {
            current = target;
            view.load(urls.get(current), null, false);
        }
    }

    /**
     * Keeps only the current page.
     */
    public void clear() {
        if (current >= 0) {
            String url = urls.get(current);
            urls.clear();
            urls.add(url);
            current = 0;
        }
    }
}
