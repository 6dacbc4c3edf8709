// Stand-in for Finltop's ECG AnalysisResult: the measures EcgAnalysis computes from one recording.
package com.finltop.ecganalysis;

public class AnalysisResult {
    /** Heart rate in beats per minute; 0 when no beats were found. */
    public int hr;
    /** Rhythm code, from the table in the app's Electrocardio; 27 marks an unusable signal. */
    public int arrnum;
    /** QT interval in ms. */
    public int qt;
    /** QRS width in ms. */
    public int qrs;
    /** ST level in microvolts against the PR baseline. */
    public int st;
}
