package com.valdalin.nest.ui.main;

import android.app.Activity;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.ui.LayoutStackController;

/**
 * The games tab's root: the current game's leaderboard.
 */
public class GamesLayoutController extends GameLeaderboardsLayoutController {
	public GamesLayoutController(Activity activity, LayoutStackController layoutStackController) {
		super(activity, layoutStackController, JData.GetCurrentGameInfo().code, JData.GetUserID(),
				JCustomFunction.GetResourceID("nest_main_layout_gamesnav", "id"),
				JCustomFunction.GetResourceID("nest_main_games_tv_navtitle", "id"));
	}

	@Override
	public void Create() {
		super.Create();

		_layoutStackController.PushLayoutController(this, false);
	}

	/**
	 * The root of a stack has nothing to go back to.
	 */
	@Override
	protected void AddBackButton() {
	}
}
