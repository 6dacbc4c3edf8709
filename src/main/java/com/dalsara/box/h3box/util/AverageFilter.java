/*
 * Smooths a stream of integers with a moving average over the most recent windowSize values.
 */
package com.dalsara.box.h3box.util;

import com.dalsara.albumselector.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AverageFilter {
    private List<Integer> history;
    private int windowSize = 3;
    private boolean sizeLocked;

    public AverageFilter(int windowSize, boolean force) {
        this.windowSize = windowSize;
        sizeLocked = force;
        history = new ArrayList<>();
    }

    public int filter(int current) {
        if (history == null) {
            history = new ArrayList<>();
        }
        history.add(current);

        if (history.size() > windowSize) {
            history.remove(0);
        }

        // Example with window 3. Inputs 3 then 6 give 9/2 = 4 when unlocked but 9/3 = 3 when
        // locked. After 3, 6, 9, 12 the window holds 6, 9, 12, and both modes give 9.
        int divisor = sizeLocked ? windowSize : history.size();
        return (int) (sum(history) / divisor);
    }

    public static long sum(Collection<Integer> numbers) {
        CommonUtils.checkNotNull(numbers);
        // Summing into a long keeps a full window of large ints from overflowing before the
        // division.
        long sum = 0;
        for (Integer number : numbers) {
            CommonUtils.checkNotNull(number);
            sum += number.intValue();
        }
        return sum;
    }
}
