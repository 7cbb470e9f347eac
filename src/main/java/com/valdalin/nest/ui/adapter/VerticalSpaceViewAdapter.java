package com.valdalin.nest.ui.adapter;

import android.content.Context;
import android.view.View;

import com.valdalin.nest.core.JCustomFunction;

/**
 * An empty cell that leaves a gap above the rows that follow.
 */
public class VerticalSpaceViewAdapter extends SingleViewAdapter {
	public VerticalSpaceViewAdapter(Context context) {
		super(context);
	}

	@Override
	protected int GetViewID() {
		return JCustomFunction.GetResourceID("nest_verticalspace", "layout");
	}

	@Override
	protected void SetContent(View view) {
	}
}
