/*
 * Binds Data items to a fixed row layout looked up by resource name. Each call sets the row
 * height, fills three text views and hands the avatar to TwoLineGroupViewAdapter.SetAvatar.
 * Visibility is set both ways on every call because the list recycles rows, and a row that last
 * held the "more" item or had no score can come back for a regular item.
 */
package com.valdalin.nest.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdalin.nest.core.JCustomFunction;

import java.util.ArrayList;

/**
 * Rows of an avatar, two lines of text and a third text on the right (a score; none when null). A
 * row whose _info is null is the "more" row.
 */
public class ThreeTextGroupViewAdapter extends ArrayAdapter<ThreeTextGroupViewAdapter.Data> {
	/**
	 * Neither constructor sets _info, so it stays null, marking the "more" row, until the caller
	 * assigns it.
	 */
	public static class Data {
		public String _firstText;
		public String _secondText;
		public String _thirdText;
		public String _avatarpath;
		public Object _info;

		public Data(String firstText, String secondText, String thirdText) {
			_firstText = firstText;
			_secondText = secondText;
			_thirdText = thirdText;
		}

		public Data(String firstText, String secondText, String thirdText, String avatarpath) {
			this(firstText, secondText, thirdText);
			_avatarpath = avatarpath;
		}
	}

	/**
	 * Avatar and row sizes in dp.
	 */
	public int _imgWidth = 43;
	public int _imgHeight = 43;
	public int _cellHeight = 58;

	protected Context _context;

	public ThreeTextGroupViewAdapter(Context context, int textViewResourceId, ArrayList<Data> items) {
		super(context, textViewResourceId, items);
		_context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(_context).inflate(JCustomFunction.GetResourceID("nest_threetext_grouplist_cell", "layout"), parent, false);
		}
		Data data = getItem(position);
		// The height comes from _cellHeight in dp and is set on every call, so a change to the
		// field also reaches recycled rows.
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, JCustomFunction.GetPixel(_cellHeight)));

		TextView first = (TextView) v.findViewById(JCustomFunction.GetResourceID("nest_threetext_grouplist_cell_tv_first", "id"));
		TextView second = (TextView) v.findViewById(JCustomFunction.GetResourceID("nest_threetext_grouplist_cell_tv_second", "id"));
		TextView third = (TextView) v.findViewById(JCustomFunction.GetResourceID("nest_threetext_grouplist_cell_tv_third", "id"));
		first.setText(data._firstText);
		first.setVisibility(data._firstText == null ? View.GONE : View.VISIBLE);
		second.setText(data._secondText);
		// The second line is always visible; a null second text shows as empty.
		third.setText(data._thirdText);
		third.setVisibility(data._thirdText == null ? View.GONE : View.VISIBLE);

		ImageView avatar = (ImageView) v.findViewById(JCustomFunction.GetResourceID("nest_threetext_grouplist_cell_iv_avatar", "id"));
		// The avatar appears only for rows with _info; SetAvatar converts the dp sizes to pixels.
		TwoLineGroupViewAdapter.SetAvatar(avatar, data._avatarpath, data._info != null, _imgWidth, _imgHeight);
		return v;
	}
}
