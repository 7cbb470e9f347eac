package com.valdalin.nest.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list section of one cell. The cell is inflated from GetViewID() the first time the list asks
 * for it, SetContent fills it then, and the same view is handed back afterwards.
 */
public abstract class SingleViewAdapter extends BaseAdapter {
	protected Context _context;
	protected View _view;

	public SingleViewAdapter(Context context) {
		_context = context;
	}

	protected abstract int GetViewID();

	protected abstract void SetContent(View view);

	public void Destroy() {
		_view = null;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return _view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The one cell is never recycled into another row.
	 */
	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (_view == null) {
			_view = LayoutInflater.from(_context).inflate(GetViewID(), parent, false);
			SetContent(_view);
		}
		return _view;
	}
}
