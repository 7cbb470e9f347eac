/*
 * Binds Data items to the two-line row layout, looked up by resource name through JCustomFunction.
 * getView sets the row height, both texts, the avatar and the right-hand accessory icon on every
 * call, since recycled rows still carry the last item's state. SetAvatar has package access and is
 * shared with ThreeTextGroupViewAdapter, so both lists size and load avatars the same way.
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
 * Rows of an avatar and two lines of text, with an optional icon on the right. A row whose _info is
 * null is the "more" row: its text only.
 */
public class TwoLineGroupViewAdapter extends ArrayAdapter<TwoLineGroupViewAdapter.Data> {
	public static class Data {
		public String _firstText;
		public String _secondText;
		public String _avatarpath;
		public Object _info;

		public Data(String firstText, String secondText) {
			_firstText = firstText;
			_secondText = secondText;
		}

		public Data(String firstText, String secondText, String avatarpath) {
			this(firstText, secondText);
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
	/**
	 * Drawable resource for the right-hand icon. A value of 0, the default from the three-argument
	 * constructor, means no row shows an icon.
	 */
	private int _accessoryID;

	public TwoLineGroupViewAdapter(Context context, int textViewResourceId, ArrayList<Data> items) {
		this(context, textViewResourceId, items, 0);
	}

	public TwoLineGroupViewAdapter(Context context, int textViewResourceId, ArrayList<Data> items, int accessoryID) {
		super(context, textViewResourceId, items);
		_context = context;
		_accessoryID = accessoryID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(_context).inflate(JCustomFunction.GetResourceID("nest_twoline_grouplist_cell", "layout"), parent, false);
		}
		Data data = getItem(position);
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, JCustomFunction.GetPixel(_cellHeight)));

		TextView first = (TextView) v.findViewById(JCustomFunction.GetResourceID("nest_twoline_grouplist_cell_tv_first", "id"));
		TextView second = (TextView) v.findViewById(JCustomFunction.GetResourceID("nest_twoline_grouplist_cell_tv_second", "id"));
		first.setText(data._firstText);
		// A null first text collapses that line, leaving only the second.
		first.setVisibility(data._firstText == null ? View.GONE : View.VISIBLE);
		second.setText(data._secondText);

		ImageView avatar = (ImageView) v.findViewById(JCustomFunction.GetResourceID("nest_twoline_grouplist_cell_iv_avatar", "id"));
		SetAvatar(avatar, data._avatarpath, data._info != null, _imgWidth, _imgHeight);

		ImageView accessory = (ImageView) v.findViewById(JCustomFunction.GetResourceID("nest_twoline_grouplist_cell_iv_accessory", "id"));
		// The icon shows only when an id was given and the row is a real entry, so the "more" row
		// never has one.
		if (_accessoryID != 0 && data._info != null) {
			accessory.setImageResource(_accessoryID);
			accessory.setVisibility(View.VISIBLE);
		} else {
			// Hidden explicitly, so a recycled row can't keep the icon from a previous item.
			accessory.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * The default avatar first, then the user's picture when there is one; the "more" row has none.
	 */
	static void SetAvatar(ImageView avatar, String avatarpath, boolean show, int width, int height) {
		avatar.getLayoutParams().width = JCustomFunction.GetPixel(width);
		avatar.getLayoutParams().height = JCustomFunction.GetPixel(height);
		avatar.setVisibility(show ? View.VISIBLE : View.GONE);
		// The default image is set every time, so a recycled view or a row without a path never
		// keeps the previous row's picture.
		avatar.setImageBitmap(JCustomFunction.GetDefaultAvatarImage());
		// No load is started for hidden avatars or for null or empty paths.
		if (show && avatarpath != null && avatarpath.length() != 0) {
			JCustomFunction.SetImageAsync(avatar, avatarpath);
		}
	}
}
