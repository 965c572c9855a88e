/*
 * Three named chat states; no logic attaches to them here.
 */
package com.dordavel.channel.plugin.android.activity.chat.enumerate;

public enum ChatState { DISCONNECTED, FETCHING, NEWEST }
