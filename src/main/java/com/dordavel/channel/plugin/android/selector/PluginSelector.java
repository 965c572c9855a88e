/*
 * Passes the consumer to the bind of ChannelPlugin.plugin and returns the Binder that holds the
 * subscription.
 */
package com.dordavel.channel.plugin.android.selector;

import com.dordavel.channel.plugin.android.ChannelPlugin;
import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.model.rest.Plugin;

import rx.functions.Action1;

public class PluginSelector {
	public static Binder bindPlugin(Action1<Plugin> consumer) { return ChannelPlugin.plugin.bind(consumer); }
}
