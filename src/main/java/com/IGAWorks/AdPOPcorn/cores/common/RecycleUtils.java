package com.IGAWorks.AdPOPcorn.cores.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets a closing screen's images go: walks the view tree, drops every background and image
 * drawable and empties the view groups (adapter views keep their children, which they manage).
 */
public class RecycleUtils {
	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}

		root.setBackgroundDrawable(null);

		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}

		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}
}
