/*
 * Reports whether the lock screen is locked, using the context held by ChannelPlugin.
 */
package com.dordavel.channel.plugin.android.util.draw;

import android.app.KeyguardManager;
import android.content.Context;

import com.dordavel.channel.plugin.android.ChannelPlugin;

public class Display {
	public static boolean isLocked() {
		return ((KeyguardManager) ChannelPlugin.getContext().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}
}
