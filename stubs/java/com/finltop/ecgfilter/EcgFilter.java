// Stand-in for Finltop's EcgFilter: a moving-average smoother with moving-average baseline removal.
package com.finltop.ecgfilter;

public class EcgFilter {

    /**
     * Filters the first count samples. The baseline is the mean over count / baselineLevel samples
     * around each point (so a higher level follows the baseline more closely) and is subtracted;
     * the rest is smoothed by a mean over 2 * smoothLevel - 1 samples. Windows are cut at the ends.
     */
    public int[] EcgFilterMain(int[] samples, int count, int baselineLevel, int smoothLevel) {
        int[] detrended = new int[count];
        int baselineHalf = Math.max(1, count / baselineLevel) / 2;
        for (int i = 0; i < count; i++) {
            detrended[i] = samples[i] - mean(samples, count, i, baselineHalf);
        }
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = mean(detrended, count, i, smoothLevel - 1);
        }
        return result;
    }

    private static int mean(int[] data, int count, int center, int half) {
        int from = Math.max(0, center - half);
        int to = Math.min(count - 1, center + half);
        long sum = 0;
        for (int i = from; i <= to; i++) {
            sum += data[i];
        }
        return (int) (sum / (to - from + 1));
    }
}
