package com.valdalin.nest.ui.main;

import android.app.Activity;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.ui.LayoutStackController;

/**
 * The home tab's root: the current user's own stories.
 */
public class HomeLayoutController extends MyStoryLayoutController {
	public HomeLayoutController(Activity activity, LayoutStackController layoutStackController) {
		super(activity, layoutStackController, LayoutType.Home,
				JCustomFunction.GetResourceID("nest_main_layout_homenav", "id"),
				JCustomFunction.GetResourceID("nest_main_home_tv_navtitle", "id"), true, JData.GetUserID());
	}

	@Override
	public void Create() {
		super.Create();

		_layoutStackController.PushLayoutController(this, false);
	}

	@Override
	public LayoutType GetLayoutType() {
		return LayoutType.Home;
	}

	/**
	 * The root of a stack has nothing to go back to.
	 */
	@Override
	protected void AddBackButton() {
	}
}
