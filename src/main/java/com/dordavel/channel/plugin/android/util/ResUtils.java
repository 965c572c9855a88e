/*
 * Looks up a string resource by name with dots turned into underscores, so "a.b" finds a_b. An
 * unknown key gives id 0, and getString throws for it.
 */
package com.dordavel.channel.plugin.android.util;

import android.content.Context;

public class ResUtils {
	public static String getString(Context context, String key) {
		return context.getString(context.getResources().getIdentifier(key.replace('.', '_'), "string", context.getPackageName()));
	}
}
