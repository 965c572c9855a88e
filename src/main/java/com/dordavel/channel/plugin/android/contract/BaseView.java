/*
 * Screen calls a presenter may make: finish with an optional result code and transition, and show
 * or hide progress.
 */
package com.dordavel.channel.plugin.android.contract;

import com.dordavel.channel.plugin.android.enumerate.Transition;

public interface BaseView {
	void finish();

	void finish(Transition outTransition);

	void finish(int resultCode);

	void finish(int resultCode, Transition outTransition);

	void showProgress();

	void showProgress(String message);

	void hideProgress();
}
