/*
 * Flattens a list of titled sections into one position space, where each section takes its
 * adapter's count plus one slot, with the title first. Every position-based method walks the
 * sections in order, subtracting each section's size until the position falls inside one. It then
 * either answers for the title or passes the position, less one, to that section's adapter. View
 * types are split the same way: 0 and 1 for titles, then one block per section. _titles and
 * _sections are kept parallel by index, and one shared observer forwards each section's change
 * notices to this adapter's observers.
 */
package com.valdalin.nest.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list of sections, each a title row followed by the rows of its own adapter. Every title takes a
 * list position and can't be tapped. A title that starts with " -", " +" or " &" is a marker and
 * draws as an empty row. A change announced by a section's adapter reaches the list.
 */
public class SeparatedListAdapter extends BaseAdapter {
	/**
	 * Types 0 and 1 are reserved for title rows; section rows are numbered from 2 upward in
	 * getItemViewType.
	 */
	private final static int TYPE_SECTION_HEADER = 0;
	private final static int TYPE_SECTION_MARKER = 1;

	private Context _context;
	private int _headerLayoutID;
	/**
	 * Parallel to _sections: the title at index i belongs to the adapter at index i, and
	 * addSection and clear keep both sizes equal.
	 */
	private ArrayList<String> _titles = new ArrayList<String>();
	private ArrayList<ListAdapter> _sections = new ArrayList<ListAdapter>();
	/**
	 * One instance is registered with every section, so clear can unregister that same object from
	 * each adapter.
	 */
	private DataSetObserver _sectionObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public SeparatedListAdapter(Context context, int headerLayoutID) {
		_context = context;
		_headerLayoutID = headerLayoutID;
	}

	public void addSection(String title, ListAdapter adapter) {
		_titles.add(title);
		_sections.add(adapter);
		adapter.registerDataSetObserver(_sectionObserver);
	}

	public void changeSectionTitle(int section, String title) {
		// Only the stored string changes; no change is announced, so the list shows the new title
		// when it next redraws that row.
		_titles.set(section, title);
	}

	public void clear() {
		for (ListAdapter adapter : _sections) {
			// Unregistered before the lists are emptied, so a dropped section's later changes no
			// longer refresh this list.
			adapter.unregisterDataSetObserver(_sectionObserver);
		}
		_titles.clear();
		_sections.clear();
		notifyDataSetChanged();
	}

	/**
	 * The section that holds the position; a title and its rows share one index.
	 */
	public int getSectionIndex(int position) {
		// Example: with sections of 2 and 3 rows, the sizes are 3 and 4. Position 4 is not below
		// 3, so it becomes 1, which is below 4, giving section 1. A position past the last section
		// returns -1.
		for (int i = 0; i < _sections.size(); i++) {
			int size = _sections.get(i).getCount() + 1;
			if (position < size) {
				return i;
			}
			position -= size;
		}
		return -1;
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < _sections.size(); i++) {
			ListAdapter adapter = _sections.get(i);
			int size = adapter.getCount() + 1;
			// Slot 0 of the current section is its title, returned as the title string itself.
			if (position == 0) {
				return _titles.get(i);
			}
			if (position < size) {
				// Shifted by one because the title holds slot 0 of the section.
				return adapter.getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (ListAdapter adapter : _sections) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Two title types plus every section's own types, so each section gets a range of indexes
		// that no other section uses.
		int total = 2;
		for (ListAdapter adapter : _sections) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Start of the current section's range, advanced by each passed section's type count.
		// Example: section 0 with 1 type and section 1 with 2 types get {2} and {3, 4}.
		int type = 2;
		for (int i = 0; i < _sections.size(); i++) {
			ListAdapter adapter = _sections.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return IsMarker(_titles.get(i)) ? TYPE_SECTION_MARKER : TYPE_SECTION_HEADER;
			}
			if (position < size) {
				int itemType = adapter.getItemViewType(position - 1);
				// A negative type such as IGNORE_ITEM_VIEW_TYPE is passed through unshifted, so
				// the list still skips recycling for that row.
				return itemType < 0 ? itemType : type + itemType;
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because no title row is ever enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (int i = 0; i < _sections.size(); i++) {
			ListAdapter adapter = _sections.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return false;
			}
			if (position < size) {
				return adapter.isEnabled(position - 1);
			}
			position -= size;
		}
		return false;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < _sections.size(); i++) {
			ListAdapter adapter = _sections.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				// convertView is reused as is; the list recycles by view type, so a marker slot
				// receives a marker view and a title slot receives a TextView.
				return GetHeaderView(_titles.get(i), convertView, parent);
			}
			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}

	private View GetHeaderView(String title, View convertView, ViewGroup parent) {
		if (IsMarker(title)) {
			// A marker is an empty plain View with no text.
			return convertView != null ? convertView : new View(_context);
		}
		TextView header = (TextView) convertView;
		if (header == null) {
			header = (TextView) LayoutInflater.from(_context).inflate(_headerLayoutID, parent, false);
		}
		header.setText(title);
		return header;
	}

	private static boolean IsMarker(String title) {
		return title.startsWith(" -") || title.startsWith(" +") || title.startsWith(" &");
	}
}
