/*
 * Shows an indeterminate progress dialog with no title and returns it, so the caller can dismiss
 * it.
 */
package com.dordavel.channel.plugin.android.util;

import android.app.*;
import android.content.Context;

public class ProgressHelper {
	public static Dialog show(Context context, String message, boolean cancelable) {
		return ProgressDialog.show(context, null, message, true, cancelable);
	}
}
