/*
 * Base for rows backed by an ArrayAdapter of Data. getView inflates the subclass's layout only
 * when no recycled row is given, then colours the view that the subclass names according to the
 * row's parity. Finally, it lets the subclass fill the row from the Data item.
 */
package com.valdalin.nest.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.valdalin.nest.core.JCustomFunction;

import java.util.ArrayList;

/**
 * Rows built from a subclass's cell layout, with alternating backgrounds on the view the subclass
 * names.
 */
public abstract class OneLineGroupViewAdapter extends ArrayAdapter<OneLineGroupViewAdapter.Data> {
	public static class Data {
		public Object _info;
		public Bitmap _image;
	}

	/**
	 * Image size in dp, applied by ResizeImage.
	 */
	public int _imgWidth = 43;
	public int _imgHeight = 43;

	protected Context _context;

	public OneLineGroupViewAdapter(Context context, int textViewResourceId, ArrayList<Data> items) {
		super(context, textViewResourceId, items);
		_context = context;
	}

	protected abstract int GetBackgroundID();

	protected abstract int GetViewID();

	protected abstract void SetContent(View view, Data data);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(_context).inflate(GetViewID(), parent, false);
		}
		View background = v.findViewById(GetBackgroundID());
		// Even positions are white and odd positions the light tint. The colour is set on every
		// call because a recycled row keeps its last colour.
		background.setBackgroundColor(position % 2 == 0 ? Color.WHITE : 0xFFE8EEF4);
		SetContent(v, getItem(position));
		return v;
	}

	protected void ResizeImage(ImageView imageView) {
		// Writes pixel sizes, converted from the dp fields, into the image view's existing layout
		// params.
		imageView.getLayoutParams().width = JCustomFunction.GetPixel(_imgWidth);
		imageView.getLayoutParams().height = JCustomFunction.GetPixel(_imgHeight);
	}
}
