/*
 * Builds a grid of emotion buttons inside a host layout and sends the chosen id back to the host
 * screen. The host must set _parentLayout, _mainLayoutController and _parentType before Create,
 * which inflates the grid, centres it and adds it to _parentLayout; Destroy removes it again. The
 * host shows or hides it through SetIndexAndShow or SetShow. A pick calls ModifyEmotion on the
 * host and then the host's own hide call.
 */
package com.valdalin.nest.ui.mystory;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.LayoutController;
import com.valdalin.nest.ui.main.MainLayoutController;
import com.valdalin.nest.ui.main.MyStoryLayoutController;
import com.valdalin.nest.ui.main.MyStoryWriterLayoutController;

/**
 * The sixteen emotions (ids 1..16) over the host screen. A pick goes back to the host: the story
 * list changes the story's emotion, the writer takes it for the new story. The host forwards events
 * to it.
 */
public class EmotionSelectorLayoutController extends LayoutController {
	public enum ParentType {
		MyStoryListView,
		MyStoryWriteView,
	}

	private final static int EMOTION_COUNT = 16;
	private final static int EMOTIONS_PER_ROW = 4;

	/**
	 * Cast in OnSelect to either the story list or the writer controller, according to
	 * _parentType.
	 */
	public MainLayoutController _mainLayoutController;
	public ParentType _parentType;
	public ViewGroup _parentLayout;

	/**
	 * Index of the story a pick applies to in list mode. SetIndexAndShow sets it and Clear resets
	 * it to 0.
	 */
	private int _storyIndex;

	public EmotionSelectorLayoutController(Activity activity) {
		super(activity);
	}

	@Override
	public void Create() {
		_layout = (ViewGroup) LayoutInflater.from(_activity).inflate(JCustomFunction.GetResourceID("nest_emotionselector", "layout"), _parentLayout, false);
		// The centring rule takes effect only inside a RelativeLayout parent.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		_layout.setLayoutParams(lp);

		LinearLayout row = null;
		// Each button is a square, GetPixel(40) on both sides.
		int size = JCustomFunction.GetPixel(40);
		for (int emotionID = 1; emotionID <= EMOTION_COUNT; emotionID++) {
			// A new row starts at ids 1, 5, 9 and 13, so the 16 emotions form 4 rows of 4.
			if ((emotionID - 1) % EMOTIONS_PER_ROW == 0) {
				row = new LinearLayout(_activity);
				_layout.addView(row);
			}
			ImageButton button = new ImageButton(_activity);
			button.setImageBitmap(JCustomFunction.GetMyStoryEmotionImage(emotionID));
			button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			// A final copy is needed by the anonymous listener, and it gives each button its own
			// id.
			final int pickedID = emotionID;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnSelect(pickedID);
				}
			});
			row.addView(button);
		}
		_parentLayout.addView(_layout);
	}

	private void OnSelect(int emotionID) {
		// Any value other than MyStoryListView is handled as the writer.
		if (_parentType == ParentType.MyStoryListView) {
			MyStoryLayoutController myStory = (MyStoryLayoutController) _mainLayoutController;
			myStory.ModifyEmotion(_storyIndex, emotionID);
			myStory.HideEmotionSelector(_storyIndex);
		} else {
			MyStoryWriterLayoutController writer = (MyStoryWriterLayoutController) _mainLayoutController;
			writer.ModifyEmotion(emotionID);
			writer.ToggleEmotionSelector();
		}
	}

	@Override
	public void InitData() {
	}

	@Override
	public void Clear() {
		_storyIndex = 0;
	}

	@Override
	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID) {
	}

	@Override
	public void Destroy() {
		// Removes the grid from the host before the base teardown, and only if Create has attached
		// it.
		if (_layout != null && _parentLayout != null) {
			_parentLayout.removeView(_layout);
		}
		super.Destroy();
	}

	@Override
	protected void OnShow(boolean show) {
		if (show) {
			// Brought to the front so the host's other views do not cover the grid.
			_layout.bringToFront();
		}
	}

	public boolean IsVisible() {
		return _layout != null && _layout.getVisibility() == View.VISIBLE;
	}

	/**
	 * The story whose emotion a pick changes.
	 */
	public void SetIndexAndShow(int storyIndex, boolean show) {
		// The index is set before Show, so it is in place before any pick.
		_storyIndex = storyIndex;
		Show(show);
	}

	public void SetShow(boolean show) {
		Show(show);
	}
}
