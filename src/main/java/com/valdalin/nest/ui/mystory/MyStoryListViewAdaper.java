/*
 * Turns story Data items into list rows and reuses a row view when the list offers one. getView
 * builds a MyStoryThumbnailLayout from the two public controllers and the story-list controller,
 * then fills it from the item at that position. A reused row is refilled the same way.
 */
package com.valdalin.nest.ui.mystory;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.main.MainLayoutController;
import com.valdalin.nest.ui.main.MyStoryLayoutController;
import com.valdalin.nest.ui.main.MyStoryThumbnailLayout;

import java.util.ArrayList;

/**
 * Story rows, each a MyStoryThumbnailLayout. Both controllers must be assigned before the first
 * getView.
 */
public class MyStoryListViewAdaper extends ArrayAdapter<MyStoryListViewAdaper.Data> {
	/**
	 * One story row. The constructor leaves _bShowDeleteButton false, and callers set it.
	 */
	public static class Data {
		public String _userID;
		public String _words;
		public int _index;
		public String _time;
		public int _emotionID;
		public MyStoryThumbnailLayout.Type _type;
		public boolean _bShowDeleteButton;

		public Data(String userID, String words, int index, String time, int emotionID, MyStoryThumbnailLayout.Type type) {
			_userID = userID;
			_words = words;
			_index = index;
			_time = time;
			_emotionID = emotionID;
			_type = type;
		}
	}

	public MainLayoutController _mainLayoutController;
	public LayoutStackController _layoutStackController;

	private Activity _activity;
	private MyStoryLayoutController _myStoryLayoutController;

	public MyStoryListViewAdaper(Activity activity, int textViewResourceId, ArrayList<Data> items, MyStoryLayoutController myStoryLayoutController) {
		super(activity, textViewResourceId, items);
		_activity = activity;
		_myStoryLayoutController = myStoryLayoutController;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyStoryThumbnailLayout v;
		// Any other view, null included, leads to a new row.
		if (convertView instanceof MyStoryThumbnailLayout) {
			v = (MyStoryThumbnailLayout) convertView;
		} else {
			// The position is passed only when a row is created. On reuse, the new content goes in
			// through FillContent, which gets the item's _index but not the list position.
			v = new MyStoryThumbnailLayout(_activity, _mainLayoutController, _activity, _layoutStackController,
					_mainLayoutController.GetParentLayout(), _mainLayoutController.GetNavLayoutID(),
					_mainLayoutController.GetNavTitleID(), _myStoryLayoutController, position);
		}
		Data data = getItem(position);
		v.FillContent(data._userID, data._words, data._time, data._index, data._emotionID, data._type, data._bShowDeleteButton);
		return v;
	}
}
