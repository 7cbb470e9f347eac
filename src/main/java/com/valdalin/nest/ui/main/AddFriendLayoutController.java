/*
 * Reuses the user-ID search screen of NestFriendLayoutController on the friends tab's nav bar,
 * with the first cell of an AddFriendViewAdapter in place of the plain search button. The base
 * Create calls CreateSearchButton and then sets its search listener on the returned view, so a tap
 * on the cell runs the search.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.adapter.friends.AddFriendViewAdapter;

public class AddFriendLayoutController extends NestFriendLayoutController
{
	private AddFriendViewAdapter _addFriendViewAdapter;

	public AddFriendLayoutController(Activity activity, LayoutStackController layoutStackController)
	{
		super(activity, layoutStackController, JCustomFunction.GetResourceID("nest_main_layout_friendsnav", "id"), JCustomFunction.GetResourceID("nest_main_friends_tv_navtitle", "id"));
	}

	// The search button is the add-friend cell.
	@Override
	protected View CreateSearchButton()
	{
		ViewGroup searchArea = (ViewGroup)_layout.findViewById(JCustomFunction.GetResourceID("nest_nestfriend_fl_search", "id"));
		// The search area is emptied first so that the cell is the only view left in it.
		searchArea.removeAllViews();

		_addFriendViewAdapter = new AddFriendViewAdapter(_activity);
		View cell = _addFriendViewAdapter.getView(0, null, searchArea);
		searchArea.addView(cell);

		return cell;
	}

	@Override
	public void Destroy()
	{
		super.Destroy();

		// The adapter is only made in CreateSearchButton, so Destroy needs Create to have run
		// first.
		_addFriendViewAdapter.Destroy();
		_addFriendViewAdapter = null;
	}
}
