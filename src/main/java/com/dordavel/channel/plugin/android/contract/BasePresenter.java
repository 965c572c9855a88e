/*
 * Two lifecycle hooks every presenter implements: init and release.
 */
package com.dordavel.channel.plugin.android.contract;

public interface BasePresenter {
	void init();

	void release();
}
