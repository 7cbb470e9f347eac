package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.ui.LayoutController;
import com.valdalin.nest.ui.LayoutStackController;

/**
 * Base of every screen of the social main window. A screen draws into its tab's content view
 * (_parentLayout) and shares the tab's navigation bar (_navLayout, a RelativeLayout) with the other
 * screens of the same stack; the stack shows one screen at a time.
 */
public abstract class MainLayoutController extends LayoutController {
	public enum LayoutType {
		None,
		Home,
		FriendInfo,
		UserInfo,
		UserPage,
		AddFriends,
		MyStory,
		MyStoryWriter,
	}

	public ViewGroup _parentLayout;

	protected LayoutStackController _layoutStackController;
	protected String _title;
	protected int _navLayoutID;
	protected int _navTitleID;
	protected ViewGroup _navLayout;
	protected TextView _navTitle;
	protected boolean _isLoaded = false;
	protected boolean _loading = false;

	private ProgressBar _loadingIndicator;
	private Button _backButton;

	public MainLayoutController(Activity activity, LayoutStackController layoutStackController, String title, int navLayoutID, int navTitleID) {
		super(activity);
		_layoutStackController = layoutStackController;
		_title = title;
		_navLayoutID = navLayoutID;
		_navTitleID = navTitleID;
	}

	/**
	 * Navigation setup: the tab's nav bar and title view. The title is written when the screen is
	 * shown, since the screens of one tab share the title view.
	 */
	@Override
	public void Create() {
		_navLayout = (ViewGroup) _activity.findViewById(_navLayoutID);
		_navTitle = (TextView) _activity.findViewById(_navTitleID);
		_isLoaded = true;
	}

	/**
	 * Inflates the screen's layout and attaches it, hidden, to the tab's content view; the stack
	 * shows it when it is pushed.
	 */
	protected void SetLayoutInfo(int layoutResId) {
		LayoutInflater inflater = LayoutInflater.from(_activity);
		_layout = (ViewGroup) inflater.inflate(layoutResId, _parentLayout, false);
		_layout.setVisibility(View.GONE);
		_parentLayout.addView(_layout);
	}

	@Override
	public void Destroy() {
		_isLoaded = false;
		RemoveBackButton();
		if (_layout != null && _parentLayout != null) {
			_parentLayout.removeView(_layout);
		}
		super.Destroy();
	}

	@Override
	protected void OnShow(boolean show) {
		if (show && _navTitle != null) {
			_navTitle.setText(_title);
		}
		if (_backButton != null) {
			_backButton.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public LayoutType GetLayoutType() {
		return LayoutType.None;
	}

	public ViewGroup GetParentLayout() {
		return _parentLayout;
	}

	public int GetNavLayoutID() {
		return _navLayoutID;
	}

	public int GetNavTitleID() {
		return _navTitleID;
	}

	/**
	 * Taps are ignored while the stack is switching screens.
	 */
	public boolean IsFreezing() {
		return _layoutStackController.IsFreezing();
	}

	protected void AddLoadingIndicator() {
		_loadingIndicator = new ProgressBar(_activity);
		int px = JCustomFunction.GetPixel(50);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(px, px);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		_loadingIndicator.setLayoutParams(lp);
		_loadingIndicator.setVisibility(View.GONE);
		_layout.addView(_loadingIndicator);
	}

	protected void RemoveLoadingIndicator() {
		if (_loadingIndicator != null && _loadingIndicator.getParent() != null) {
			((ViewGroup) _loadingIndicator.getParent()).removeView(_loadingIndicator);
		}
		_loadingIndicator = null;
	}

	/**
	 * May be called from any thread; the spinner changes on the UI thread.
	 */
	public void StartLoading() {
		_loading = true;
		SetLoadingVisibility(View.VISIBLE);
	}

	public void EndLoading() {
		_loading = false;
		SetLoadingVisibility(View.GONE);
	}

	private void SetLoadingVisibility(final int visibility) {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (_loadingIndicator != null) {
					_loadingIndicator.setVisibility(visibility);
					_loadingIndicator.bringToFront();
				}
			}
		});
	}

	/**
	 * A back button on the left of the shared nav bar; it pops this screen and is shown only while
	 * this screen is.
	 */
	protected void AddBackButton() {
		_backButton = new Button(_activity);
		_backButton.setText("Back");
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		_backButton.setLayoutParams(lp);
		_backButton.setVisibility(View.GONE);
		_backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!IsFreezing()) {
					_layoutStackController.PopLayoutController();
				}
			}
		});
		_navLayout.addView(_backButton);
	}

	protected void RemoveBackButton() {
		if (_backButton != null && _navLayout != null) {
			_navLayout.removeView(_backButton);
		}
		_backButton = null;
	}
}
