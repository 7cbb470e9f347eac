package com.valdalin.nest.ui;

import android.app.Activity;

import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.AndroidUIController.UIType;

import java.util.ArrayList;

/**
 * The screens of one tab, the visible one on top. The root stays at the bottom until
 * PopAllLayoutControllers. The stack observes the core's events and hands each one to every screen
 * it holds, the hidden ones included.
 */
public class LayoutStackController implements EventObserver {
	private ArrayList<LayoutController> _layoutControllers;
	private boolean _freezing;

	public LayoutStackController(Activity activity) {
		_layoutControllers = new ArrayList<LayoutController>();
		_freezing = false;

		EventSubject.SharedInstance().registerObserver(UIType.UT_Main, this);
	}

	public void PushLayoutController(LayoutController layoutController) {
		PushLayoutController(layoutController, true);
	}

	/**
	 * Hides the current top, then shows the new screen and lets it ask for its data. The switch is
	 * immediate, animated or not.
	 */
	public void PushLayoutController(LayoutController layoutController, boolean animated) {
		_freezing = true;
		LayoutController top = GetTopLayoutController();
		if (top != null) {
			top.Show(false);
		}
		_layoutControllers.add(layoutController);
		layoutController.Show(true);
		layoutController.InitData();
		_freezing = false;
	}

	public void PushLayoutController(LayoutController layoutController, LayoutStackCallback callback) {
		callback.pushBefore();
		PushLayoutController(layoutController, true);
		callback.pushAfter();
	}

	/**
	 * Takes the top screen off the stack without destroying it; its owner destroys it.
	 */
	public void finish() {
		if (_layoutControllers.size() > 0) {
			_layoutControllers.remove(_layoutControllers.size() - 1);
		}
	}

	/**
	 * Destroys the top screen and shows the one beneath. The root is never popped here.
	 */
	public void PopLayoutController() {
		if (_layoutControllers.size() <= 1) {
			return;
		}
		_freezing = true;
		RemoveTop();
		GetTopLayoutController().Show(true);
		_freezing = false;
	}

	/**
	 * Pops back to the root screen.
	 */
	public void PopToTop() {
		if (_layoutControllers.size() <= 1) {
			return;
		}
		_freezing = true;
		while (_layoutControllers.size() > 1) {
			RemoveTop();
		}
		GetTopLayoutController().Show(true);
		_freezing = false;
	}

	/**
	 * Destroys every screen, the root included, and stops observing events.
	 */
	public void PopAllLayoutControllers() {
		EventSubject.SharedInstance().removeObserver(UIType.UT_Main, this);
		while (_layoutControllers.size() > 0) {
			RemoveTop();
		}
	}

	public LayoutController GetTopLayoutController() {
		if (_layoutControllers.size() == 0) {
			return null;
		}
		return _layoutControllers.get(_layoutControllers.size() - 1);
	}

	public boolean IsFreezing() {
		return _freezing;
	}

	/**
	 * A screen may push or pop while it handles an event, so the event goes to a copy of the stack,
	 * and a screen that has left the stack meanwhile is skipped.
	 */
	@Override
	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID) {
		ArrayList<LayoutController> layoutControllers = new ArrayList<LayoutController>(_layoutControllers);
		for (LayoutController layoutController : layoutControllers) {
			if (_layoutControllers.contains(layoutController)) {
				layoutController.Update(eventType, paramContainer, requestID);
			}
		}
	}

	private void RemoveTop() {
		LayoutController top = _layoutControllers.remove(_layoutControllers.size() - 1);
		top.Show(false);
		top.Clear();
		top.Destroy();
	}
}
