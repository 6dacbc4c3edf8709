// Stand-in for Finltop's EcgAnalysis: R peaks by a slope threshold, then rate, rhythm and simple fiducial measures.
package com.finltop.ecganalysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * R peaks are the highest samples near points whose slope reaches 40% of the steepest one, at
 * least 200 ms apart. The heart rate comes from the mean RR interval. Per beat, QRS onset and end
 * are where the slope stays flat for 10 ms; ST is the level 60 ms after the QRS end against the
 * level at its onset; the T wave is the largest deviation between 40 ms after the QRS end and 70%
 * of the RR interval, and QT ends where it has fallen to a fifth. Widths and levels are medians
 * over the beats. The rhythm code follows the app's table: a long RR is a missed beat (2) or an
 * arrest (0); RRs that stay irregular apart from premature beats mean fibrillation (1); a short RR
 * followed by a longer one marks a premature beat (wide: ventricular, 11 or 8 when frequent;
 * narrow: atrial, 20); else 12 (not in the table, so normal). A flat signal gives hr 0; noise (no
 * slope 8 times the median slope) or a "rate" above 250 gives the invalid code 27.
 */
public class EcgAnalysis {
    private static final int ARREST = 0;
    private static final int FIBRILLATION = 1;
    private static final int MISSED_BEAT = 2;
    private static final int FREQUENT_VENTRICULAR_PREMATURE = 8;
    private static final int VENTRICULAR_PREMATURE = 11;
    private static final int NORMAL = 12;
    private static final int ATRIAL_PREMATURE = 20;
    private static final int INVALID = 27;

    private int sampleRate = 500;
    private int baseline;
    private int unitsPerMv = 100;

    /**
     * @param sampleRate samples per second
     * @param baseline   sample value of 0 mV
     * @param unitsPerMv sample units per millivolt
     */
    public void EcgAnalysisInit(int sampleRate, int baseline, int unitsPerMv) {
        this.sampleRate = sampleRate;
        this.baseline = baseline;
        this.unitsPerMv = unitsPerMv;
    }

    public AnalysisResult EcgAnalysisMain3(int[] samples, int count) {
        AnalysisResult result = new AnalysisResult();
        int[] x = new int[count];
        for (int i = 0; i < count; i++) {
            x[i] = samples[i] - baseline;
        }
        int[] slope = new int[count];
        int maxSlope = 0;
        for (int i = 1; i < count - 1; i++) {
            slope[i] = x[i + 1] - x[i - 1];
            maxSlope = Math.max(maxSlope, Math.abs(slope[i]));
        }
        // Below 0.05 mV per two samples there is no QRS complex at all.
        if (maxSlope * 20 < unitsPerMv) {
            return result;
        }
        // In an ECG the steepest slope, a QRS upstroke, stands far above the typical slope; in
        // noise it does not.
        int[] slopes = new int[count];
        for (int i = 0; i < count; i++) {
            slopes[i] = Math.abs(slope[i]);
        }
        if (maxSlope < 8 * median(slopes, count)) {
            result.arrnum = INVALID;
            return result;
        }
        int threshold = maxSlope * 2 / 5;
        List<Integer> peaks = findPeaks(x, slope, threshold);
        if (peaks.size() < 2) {
            return result;
        }
        int beats = peaks.size() - 1;
        int[] rr = new int[beats];
        for (int i = 0; i < beats; i++) {
            rr[i] = peaks.get(i + 1) - peaks.get(i);
        }
        double meanRr = (peaks.get(beats) - peaks.get(0)) / (double) beats;
        result.hr = (int) Math.round(60.0 * sampleRate / meanRr);
        if (result.hr > 250) {
            result.arrnum = INVALID;
            return result;
        }

        int flat = Math.max(1, maxSlope / 15);
        int[] qrs = new int[beats];
        int[] st = new int[beats];
        int[] qt = new int[beats];
        int measured = 0;
        for (int i = 0; i < beats; i++) {
            int r = peaks.get(i);
            int onset = walkWhileSteep(slope, r - ms(60), r, -1, flat, ms(120));
            int end = walkWhileSteep(slope, r, r + ms(80), 1, flat, ms(160));
            int tFrom = end + ms(40);
            int tTo = r + rr[i] * 7 / 10;
            if (onset <= 0 || end < 0 || tTo <= tFrom || tTo >= count) {
                continue;
            }
            int iso = level(x, onset);
            int tPeak = tFrom;
            for (int j = tFrom; j <= tTo; j++) {
                if (Math.abs(x[j] - iso) > Math.abs(x[tPeak] - iso)) {
                    tPeak = j;
                }
            }
            int tEnd = tPeak;
            int tAmplitude = Math.abs(x[tPeak] - iso);
            while (tEnd < tTo && Math.abs(x[tEnd] - iso) * 5 > tAmplitude) {
                tEnd++;
            }
            qrs[measured] = toMs(end - onset);
            st[measured] = (level(x, Math.min(end + ms(60), tTo)) - iso) * 1000 / unitsPerMv;
            qt[measured] = toMs(tEnd - onset);
            measured++;
        }
        if (measured > 0) {
            result.qrs = median(qrs, measured);
            result.st = median(st, measured);
            result.qt = median(qt, measured);
        }
        result.arrnum = rhythm(rr, peaks, slope, flat, ms(result.qrs), count);
        return result;
    }

    private List<Integer> findPeaks(int[] x, int[] slope, int threshold) {
        List<Integer> peaks = new ArrayList<>();
        int i = 1;
        while (i < x.length - 1) {
            if (Math.abs(slope[i]) >= threshold) {
                int from = Math.max(0, i - ms(50));
                int to = Math.min(x.length - 1, i + ms(50));
                int peak = from;
                for (int j = from; j <= to; j++) {
                    if (x[j] > x[peak]) {
                        peak = j;
                    }
                }
                if (peaks.isEmpty() || peak - peaks.get(peaks.size() - 1) >= ms(200)) {
                    peaks.add(peak);
                }
                i = Math.max(i, peak) + ms(200);
            } else {
                i++;
            }
        }
        return peaks;
    }

    /**
     * From the steepest point in [from, to], walks in direction step until the slope stays at or
     * below flat for 10 ms, or limit samples from the start. Returns -1 past the signal's ends.
     */
    private int walkWhileSteep(int[] slope, int from, int to, int step, int flat, int limit) {
        from = Math.max(1, from);
        to = Math.min(slope.length - 2, to);
        if (from > to) {
            return -1;
        }
        int steepest = from;
        for (int j = from; j <= to; j++) {
            if (Math.abs(slope[j]) > Math.abs(slope[steepest])) {
                steepest = j;
            }
        }
        int j = steepest;
        int quiet = 0;
        while (quiet < ms(10) && Math.abs(j - steepest) < limit) {
            j += step;
            if (j < 1 || j >= slope.length - 1) {
                return -1;
            }
            quiet = Math.abs(slope[j]) <= flat ? quiet + 1 : 0;
        }
        return j - step * quiet;
    }

    private int rhythm(int[] rr, List<Integer> peaks, int[] slope, int flat, int normalWidth, int count) {
        int[] sorted = rr.clone();
        Arrays.sort(sorted);
        int medianRr = sorted[sorted.length / 2];
        int longest = sorted[sorted.length - 1];
        if (longest * 4 > medianRr * 9) {
            return ARREST;
        }
        if (longest * 4 > medianRr * 7) {
            return MISSED_BEAT;
        }
        // A premature beat ends a short RR that a longer one follows; both RRs are marked.
        boolean[] premature = new boolean[rr.length];
        int ventricular = 0, atrial = 0;
        for (int i = 0; i + 1 < rr.length; i++) {
            if (rr[i] * 5 < medianRr * 4 && rr[i + 1] * 20 > medianRr * 21) {
                premature[i] = premature[i + 1] = true;
                int width = widthAt(peaks.get(i + 1), slope, flat);
                if (toMs(width) > 120 || (normalWidth > 0 && width * 4 > normalWidth * 5)) {
                    ventricular++;
                } else {
                    atrial++;
                }
            }
        }
        // Irregularity of the other RRs: mean successive difference above 15% of the median.
        long successive = 0;
        int pairs = 0;
        for (int i = 0; i + 1 < rr.length; i++) {
            if (!premature[i] && !premature[i + 1]) {
                successive += Math.abs(rr[i + 1] - rr[i]);
                pairs++;
            }
        }
        if (pairs > 0 && successive * 100 > 15L * medianRr * pairs) {
            return FIBRILLATION;
        }
        if (ventricular > 0) {
            // Six or more per minute counts as frequent.
            return ventricular * 60 * sampleRate >= 6 * count ? FREQUENT_VENTRICULAR_PREMATURE : VENTRICULAR_PREMATURE;
        }
        return atrial > 0 ? ATRIAL_PREMATURE : NORMAL;
    }

    private int widthAt(int r, int[] slope, int flat) {
        int onset = walkWhileSteep(slope, r - ms(60), r, -1, flat, ms(120));
        int end = walkWhileSteep(slope, r, r + ms(80), 1, flat, ms(160));
        return onset < 0 || end < 0 ? 0 : end - onset;
    }

    /**
     * Mean over the 10 ms around i.
     */
    private int level(int[] x, int i) {
        int from = Math.max(0, i - ms(5));
        int to = Math.min(x.length - 1, i + ms(5));
        int sum = 0;
        for (int j = from; j <= to; j++) {
            sum += x[j];
        }
        return sum / (to - from + 1);
    }

    private int ms(int millis) {
        return millis * sampleRate / 1000;
    }

    private int toMs(int samples) {
        return samples * 1000 / sampleRate;
    }

    private static int median(int[] values, int n) {
        int[] sorted = Arrays.copyOf(values, n);
        Arrays.sort(sorted);
        return sorted[n / 2];
    }
}
