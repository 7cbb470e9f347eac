/*
 * Builds the sort-button cell and wires it to the friends controller. The two buttons get their
 * labels, each listener receives the opposite button, and the controller's current sorting type
 * picks which button starts selected. SingleViewAdapter calls SetContent only when it first
 * inflates the cell, so the controller and both listener fields must be assigned before the list
 * first asks for the cell.
 */
package com.valdalin.nest.ui.adapter.friends;

import android.content.Context;
import android.view.View;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.ui.OverwrappedImageButton;
import com.valdalin.nest.ui.adapter.SingleViewAdapter;
import com.valdalin.nest.ui.main.FriendsLayoutController;

/**
 * The friends list's cell with the two sort buttons, recently and social score. The three public
 * fields are set before the cell is built.
 */
public class SortingFilterViewAdapter extends SingleViewAdapter {
	public FriendsLayoutController _friendsLayoutController;
	public FriendsLayoutController.RecentlySortingCellOnClickListener _recentlyButtonListener;
	public FriendsLayoutController.SocialScoreSortingCellOnClickListener _socialScoreButtonListener;

	public SortingFilterViewAdapter(Context context) {
		super(context);
	}

	@Override
	protected int GetViewID() {
		return JCustomFunction.GetResourceID("nest_sortingfilter", "layout");
	}

	@Override
	protected void SetContent(View view) {
		OverwrappedImageButton recently = (OverwrappedImageButton) view.findViewById(JCustomFunction.GetResourceID("nest_sortingfilter_bt_recently", "id"));
		OverwrappedImageButton socialScore = (OverwrappedImageButton) view.findViewById(JCustomFunction.GetResourceID("nest_sortingfilter_bt_socialscore", "id"));
		// With a null bitmap these buttons carry no image, only the label drawn over them.
		recently.SetContent(null, "Recently");
		socialScore.SetContent(null, "Social Score");

		// Each listener deselects the other button.
		_recentlyButtonListener._socialScoreOIB = socialScore;
		_socialScoreButtonListener._recentlyOIB = recently;
		recently.setOnClickListener(_recentlyButtonListener);
		socialScore.setOnClickListener(_socialScoreButtonListener);

		// Exactly one button starts selected: Recently when the type is Recently, and Social Score
		// for any other type.
		boolean isRecently = _friendsLayoutController._sortingType == FriendsLayoutController.SortingType.Recently;
		recently.SetSelected(isRecently);
		socialScore.SetSelected(!isRecently);
	}
}
