/*
 * Presenter base holding a view, an adapter view and an adapter model. It owns a map of Binders,
 * so all its subscriptions end together on release.
 */
package com.dordavel.channel.plugin.android.base;

import com.dordavel.channel.plugin.android.bind.*;
import com.dordavel.channel.plugin.android.contract.BasePresenter;
import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.global.Action;

import java.util.*;

public abstract class AbstractAdapterPresenter<V, AV, AM> implements BasePresenter {
	protected V view;
	protected AV adapterView;
	protected AM adapterModel;

	private final Map<Object, Binder> binders = new HashMap<>();

	protected AbstractAdapterPresenter(V view, AV adapterView, AM adapterModel) {
		this.view = view;
		this.adapterView = adapterView;
		this.adapterModel = adapterModel;
		// Action broadcasts reach handleAction on the main thread. The binder has no key, so only
		// release ends it.
		new Binder(Action.observable().subscribe(this::handleAction)).bind(this);
	}

	public void add(BindAction key, Binder binder) {
		unbind(key);
		// A null key stores the binder under itself, so keyless binders never replace each other.
		// A keyed add unbinds the previous holder of that key first.
		binders.put(key != null ? key : binder, binder);
	}

	protected boolean isRunning(BindAction key) { return binders.containsKey(key) && binders.get(key).isRunning(); }

	protected void unbind(BindAction key) {
		Binder binder = binders.remove(key);
		if (binder != null) {
			binder.unbind();
		}
	}

	protected void handleAction(ActionType actionType) { }

	@Override public void release() {
		for (Binder binder : binders.values()) {
			binder.unbind();
		}
		binders.clear();
	}
}
