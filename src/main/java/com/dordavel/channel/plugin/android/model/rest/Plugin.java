/*
 * Plugin settings from boot; only a text color is read here.
 */
package com.dordavel.channel.plugin.android.model.rest;

public class Plugin {
	private int textColor;

	public int getTextColor() { return textColor; }
}
