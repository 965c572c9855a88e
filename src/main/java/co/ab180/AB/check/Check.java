/*
 * True for null or zero-length input; whitespace-only strings count as content.
 */
package co.ab180.AB.check;

public class Check {
    public static boolean isNullOrEmpty(final String s) {
        return s == null || s.isEmpty();
    }
}
