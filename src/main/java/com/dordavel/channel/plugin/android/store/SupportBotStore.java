/*
 * Process-wide singleton that holds the support bot entry as a State, so code can read it or bind
 * to it.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.rest.SupportBotEntry;

public class SupportBotStore {
	private static final SupportBotStore store = new SupportBotStore();

	public final State<SupportBotEntry> supportBotState = new State<>();

	public static SupportBotStore get() { return store; }
}
