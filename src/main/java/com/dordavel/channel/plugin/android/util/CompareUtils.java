/*
 * Null-tolerant comparison and membership helpers.
 */
package com.dordavel.channel.plugin.android.util;

import java.util.*;

public class CompareUtils {
	public static int compare(Long a, Long b) {
		// Nulls sort first: compare(null, 5L) is -1, compare(5L, null) is 1, and two nulls are
		// equal.
		return a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareTo(b);
	}

	public static boolean isSame(Object a, Object b) { return Objects.equals(a, b); }

	public static boolean exists(Object o, Object... values) { return Arrays.asList(values).contains(o); }
}
