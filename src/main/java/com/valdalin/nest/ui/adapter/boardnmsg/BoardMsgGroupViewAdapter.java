/*
 * Renders board and message entries as BoardThumbnailLayout rows. Each row is filled from a Data
 * record, and its background alternates between even and odd drawables by position. New rows are
 * built from the controllers held in the public fields, so _mainLayoutController must be set
 * before getView first creates a row. The context must be an Activity, since it is cast to one
 * there.
 */
package com.valdalin.nest.ui.adapter.boardnmsg;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.main.BoardThumbnailLayout;
import com.valdalin.nest.ui.main.MainLayoutController;

import java.util.ArrayList;

public class BoardMsgGroupViewAdapter extends ArrayAdapter<BoardMsgGroupViewAdapter.Data> {
	
	public static class Data {
		public String _userID;
		String _content;
		public int _index;
		public String _time;
		public boolean _isNew, _isRecv;
		public BoardThumbnailLayout.Type _type;

		public Data(String uid, 
				String content,				
				int index,
				String time,
				boolean bNew,
				boolean bRecv,				
				BoardThumbnailLayout.Type type,
				int commentCnt,
				boolean bNewComment) {
			_userID = uid;
			_content = content;
			_index = index;
			_time = time;
			_isNew = bNew;
			_isRecv = bRecv;
			_type = type;
		}
	}
	
	public enum BGType {
		Odd,
		Even,
		MoreEven,
		MoreOdd
	}
	
	/**
	 * This is the same list handed to ArrayAdapter, so items added or removed through the
	 * adapter's methods show up here too.
	 */
	protected ArrayList<Data> _items;
	protected Context _context;
	public LayoutStackController _layoutStackController;
	public MainLayoutController _mainLayoutController;
		
	public BoardMsgGroupViewAdapter(Context context, int textViewResourceId, ArrayList<Data> objects) {
		super(context, textViewResourceId, objects);		
		_items = objects;
		_context = context;
	}
		
	public View getView(int position, View convertView, ViewGroup parent) {
		BoardThumbnailLayout v;
		Data data;
		Drawable d;
		int rid;
		
		v = (BoardThumbnailLayout)ValidateView(convertView);			
		data = _items.get(position);		
		v.FillContent(data._userID,
				data._content,
				data._time,
				data._isNew,
				data._isRecv,
				data._index,
				data._type);		
		
		// Position parity picks the background: 0, 2, 4 take the even drawable and 1, 3 the odd
		// one. It is set on every call, so a recycled row never keeps its old background.
		if (position % 2 == 0) {
			rid = JCustomFunction.GetResourceID("nest_boardlist_bg_even", "drawable");
			d = _context.getResources().getDrawable(rid);			
		}
		else {
			rid = JCustomFunction.GetResourceID("nest_boardlist_bg_odd", "drawable");
			d = _context.getResources().getDrawable(rid);
		}
		v.SetBackground(d);
		
		return v;
	}
	
	protected View ValidateView(View v) {		
		// The check is exact class equality. A convertView of any other class, subclasses
		// included, is discarded and a new row is built, taking the parent layout and navigation
		// ids from the main controller.
		if (v == null || v.getClass() != BoardThumbnailLayout.class) {
			v = new BoardThumbnailLayout(_context, _mainLayoutController, 
					(Activity)_context, 
					_layoutStackController, 
					_mainLayoutController.GetParentLayout(), 
					_mainLayoutController.GetNavLayoutID(),
					_mainLayoutController.GetNavTitleID());
		}
		
		return v;		
	}	
}
