/*
 * Supplies the add-friend layout to the single-view adapter base and, once that base hands over
 * the inflated view, puts a button-state selector drawable into its image view.
 */
package com.valdalin.nest.ui.adapter.friends;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.valdalin.nest.R;
import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.ui.adapter.SingleViewAdapter;

public class AddFriendViewAdapter extends SingleViewAdapter {

	private ImageView _imageView;
	private StateListDrawable _selector;
	
	public AddFriendViewAdapter(Context context) {
		super(context);

		// Built once per adapter, so each SetContent call reuses this same selector instance.
		_selector = JCustomFunction.LocalizingButtonSelector("find_search_btn",
			"find_search_btn_press", null);
	}

	@Override
	protected int GetViewID() {
		return R.layout.nest_addfriend;
	}

	@Override
	protected void SetContent(View view) {
		this._imageView = (ImageView)view.findViewById(R.id.nest_addfriend_iv);
		this._imageView.setImageDrawable(this._selector);
	}

}
