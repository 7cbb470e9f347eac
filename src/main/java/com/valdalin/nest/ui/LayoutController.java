package com.valdalin.nest.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.valdalin.nest.core.JTypes;

/**
 * Base of every screen: owns one layout (_layout), shows and hides it. Its owner sets the views
 * it needs, calls Create(), and forwards events to Update(); a controller never registers itself.
 */
public abstract class LayoutController implements EventObserver {

	protected Activity _activity;
	protected ViewGroup _layout;

	public LayoutController(Activity activity) {
		_activity = activity;
	}

	public abstract void Create();

	public abstract void InitData();

	public abstract void Clear();

	@Override
	public abstract void Update(JTypes.EventType eventType, String[] paramContainer, long requestID);

	public void Show(boolean show) {
		OnWillShow(show);
		_layout.setVisibility(show ? View.VISIBLE : View.GONE);
		OnShow(show);
	}

	protected void OnWillShow(boolean show) {
	}

	protected void OnShow(boolean show) {
	}

	public void Destroy() {
		_layout = null;
	}
}
