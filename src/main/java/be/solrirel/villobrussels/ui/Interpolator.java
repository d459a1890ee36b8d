/*
 * Plain numeric helpers with no state: one maps a value from one range to another, the other
 * limits a value to a range.
 */
package be.solrirel.villobrussels.ui;

/**
 * Linear mapping and clamping of values, as used by DotsView.
 */
public class Interpolator {

    /**
     * Maps value from [fromLow, fromHigh] to [toLow, toHigh] linearly, without clamping: 0.15 in
     * [0, 0.3] to [0, 100] gives 50.
     */
    public static double map(double value, double fromLow, double fromHigh, double toLow, double toHigh) {
        // With fromHigh equal to fromLow the division is by zero, giving infinity or NaN rather
        // than an exception.
        return toLow + ((value - fromLow) / (fromHigh - fromLow) * (toHigh - toLow));
    }

    public static double clamp(double value, double low, double high) {
        // When low is greater than high, high is returned.
        return Math.min(Math.max(value, low), high);
    }
}
