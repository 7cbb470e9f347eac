/*
 * Shows a paged list of story posts, either the user's own or a friend's, with a write button, an
 * edit toggle for delete buttons and an emotion selector child controller. Create builds the views
 * and list adapters and must run before InitData, which asks JRequestProcedure for the first page.
 * Update receives the reply as a list of story ids, matched by request id, and appends them to
 * _mystoryIDContainer. UpdateMyStoryData then builds rows from JData on the UI thread. Deleting a
 * story or changing its emotion updates the local rows first, then sends the request, and the
 * matching event ends the loading indicator.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.data.MyStoryInfo;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.OverwrappedImageButton;
import com.valdalin.nest.ui.SeparatedListAdapter;
import com.valdalin.nest.ui.adapter.VerticalSpaceViewAdapter;
import com.valdalin.nest.ui.mystory.EmotionSelectorLayoutController;
import com.valdalin.nest.ui.mystory.MyStoryListViewAdaper;

import java.util.ArrayList;
import java.util.Vector;

public class MyStoryLayoutController extends MainLayoutController {
	/**
	 * Page size passed to every TodayRead call, both for the first page and for the pages after
	 * it.
	 */
	public static int MYSTORY_COUNT_PER_PAGE = 15;
	
	/**
	 * Decides whether the write button row is shown in SetListView, although GetLayoutType always
	 * reports MyStory.
	 */
	private LayoutType _layoutType;	
	
	// state
	private boolean _isMyStory;
	/**
	 * Whose stories are listed; it is passed to every request, to the writer screen and to the
	 * friend header format.
	 */
	private String _userID;

	private boolean _isEmoSelShow;
	// controller
	private EmotionSelectorLayoutController _emoSelLayoutController;

	// components
	// top button
	private RelativeLayout _mystoryWriteButtonLayout;
	private OverwrappedImageButton _mystoryWriteButtonBig;

	// ListView
	private MyStoryListViewAdaper _mystoryListViewAdapter;
	private SeparatedListAdapter _mystoryListAdapter;
	/**
	 * Backing list shared with _mystoryListViewAdapter; when more pages exist, its last element is
	 * a MoreMyStory placeholder row.
	 */
	private ArrayList<MyStoryListViewAdaper.Data> _mystoryDataArray;
	private ListView _mystoryListView;

	// edit button
	private OverwrappedImageButton _editButton;
	private Bitmap _editButtonBitmap;
	
	// data
	public long _mystoryRequestID = 0;

	// ui data	
	private boolean _moreMyStory = false;
	
	/**
	 * Shared on/off state for delete buttons, copied into every row by ToggleAllDeleteButton.
	 */
	private boolean _bShowDelButton = false;
	
	/**
	 * Story ids in the order they were received; UpdateMyStoryData uses the row count as the first
	 * id still to be turned into a row, so rows and ids are expected to line up one to one.
	 */
	private Vector<Integer> _mystoryIDContainer;
	/**
	 * Sentinel telling UpdateMyStoryData that no row should be removed first.
	 */
	public static int INVALID_ARRAY_INDEX = -1;
	

	
	public MyStoryLayoutController(Activity activity,
			LayoutStackController layoutStackController, LayoutType layoutType,
			int navLayoutID, int navTitleLayoutID, boolean isMyStory, String userID) {
		// Header is the fixed "mine" string, or the friend format string filled with userID.
		super(activity, layoutStackController, isMyStory ? JCustomFunction
				.JGetString("ui_mystory_header_mine") : String.format(
				JCustomFunction.JGetString("ui_mystory_header_friend"), userID),
				navLayoutID, navTitleLayoutID);
		_layoutType = layoutType;
		_mystoryIDContainer = new Vector<Integer>();

		_isMyStory = isMyStory;
		_userID = userID;
		_emoSelLayoutController = new EmotionSelectorLayoutController(activity);

	}
	
	@Override
	public void Clear() {
		_emoSelLayoutController.Clear();
	}

	/**
	 * Builds the views; _mystoryDataArray and the adapters only exist after SetResources, so
	 * InitData and RequestMyStory must not run before this.
	 */
	public void Create() {
		super.Create();

		int rid = 0;

		rid = JCustomFunction.GetResourceID("nest_main_mystorylistview",
				"layout");
		SetLayoutInfo(rid);
		_isEmoSelShow = false;

		// The selector needs this controller and _layout, which SetLayoutInfo has just set, before
		// its own Create.
		_emoSelLayoutController._mainLayoutController = this;
		_emoSelLayoutController._parentType = EmotionSelectorLayoutController.ParentType.MyStoryListView;
		_emoSelLayoutController._parentLayout = _layout;
		_emoSelLayoutController.Create();
		// Starts hidden, which matches _isEmoSelShow being false.
		_emoSelLayoutController.Show(false);

		AddBackButton();
		AddEditButton();
		AddLoadingIndicator();

		SetResources();

	}
	
	@Override
	public void Destroy() {
		// The edit button exists only for the user's own stories; it is detached from the shared
		// nav layout before its bitmap is recycled.
		if (_editButton != null) {
			_navLayout.removeView(_editButton);
			_editButton.SetContent(null, "");
		}
		if (_editButtonBitmap != null) {
			_editButtonBitmap.recycle();
			_editButtonBitmap = null;
		}
		
		_emoSelLayoutController.Destroy();

		super.Destroy();

	}
	

	/**
	 * Shows the loading indicator, resets the selector and the ids, then requests page zero; the
	 * response's Update call ends the loading.
	 */
	public void InitData() {
		StartLoading();
		_emoSelLayoutController.InitData();

		// TodayRead
		CleanMessageData();
		RequestMyStory(null);

	}
	
	public void OnShow(boolean show) {
		super.OnShow(show);
		
		if (_editButton != null) {
			// The edit button sits in the shared nav layout, so it must be hidden whenever this
			// screen is hidden.
			_editButton.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public LayoutType GetLayoutType() {
		return LayoutType.MyStory;
	}
	
	private void CleanMessageData() {
		_mystoryIDContainer.clear();
	}

	private void SetListView() {
		int rid = 0;

		rid = JCustomFunction.GetResourceID("nest_main_mystorylist_rl_top",
				"id");
		_mystoryWriteButtonLayout = (RelativeLayout) _layout.findViewById(rid);
		rid = JCustomFunction.GetResourceID("nest_main_mystorylist_write_btn_big","id");
		_mystoryWriteButtonBig = (OverwrappedImageButton) _layout.findViewById(rid);
		_mystoryWriteButtonBig.SetContent(null, JCustomFunction.JGetString("ui_mystory_btn_write"));
		_mystoryWriteButtonBig.SetTextColor(Color.WHITE);
		_mystoryWriteButtonBig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while the controller is frozen; otherwise a writer screen is
				// pushed onto the layout stack.
				if(!IsFreezing()) {					
					MyStoryWriterLayoutController mystoryWriterLayoutController = new MyStoryWriterLayoutController(_activity, _layoutStackController, _navLayoutID, _navTitleID,
							_userID);
					mystoryWriterLayoutController._parentLayout = _parentLayout;
					mystoryWriterLayoutController.Create();
					_layoutStackController.PushLayoutController(mystoryWriterLayoutController);					
				}
			}
		});

		// Only Home and FriendInfo are handled; any other type keeps the visibility set in the
		// layout resource.
		switch (_layoutType) {
		case Home:
			_mystoryWriteButtonLayout.setVisibility(View.VISIBLE);
			break;
		case FriendInfo:
			_mystoryWriteButtonLayout.setVisibility(View.GONE);
			break;
		}
		
		//  init and connect listviews
		VerticalSpaceViewAdapter msgSpace = new VerticalSpaceViewAdapter(_activity);
		_mystoryDataArray = new ArrayList<MyStoryListViewAdaper.Data>();
		_mystoryListViewAdapter = new MyStoryListViewAdaper(_activity,0, _mystoryDataArray, this);
		_mystoryListViewAdapter._mainLayoutController = this;
		_mystoryListViewAdapter._layoutStackController = _layoutStackController;
		
		rid = JCustomFunction.GetResourceID("nest_seperatedlist_header", "layout");
		_mystoryListAdapter = new SeparatedListAdapter(_layout.getContext(), rid);
		_mystoryListAdapter.clear();

		// A spacer section comes before the story section, so the list positions of stories are
		// shifted by the spacer's rows.
		_mystoryListAdapter.addSection(" -space", msgSpace);
		_mystoryListAdapter.addSection(" -mystory", _mystoryListViewAdapter);
		
		rid = JCustomFunction.GetResourceID(
				"nest_main_mystorylist_lv_mystory", "id");
		_mystoryListView = (ListView) _layout.findViewById(rid);
		_mystoryListView.setDivider(null);

		_mystoryListView.setAdapter(_mystoryListAdapter);

		_mystoryListViewAdapter.notifyDataSetChanged();

	}

	private void SetResources() {
		SetListView();

	}
	

	@Override
	public void Update(final JTypes.EventType eventType, final String[] paramContainer, long requestID) {
		// Events that arrive before the layout is loaded are dropped, including responses to
		// requests.
		if(!_isLoaded) 
			return;		
		
		switch (eventType) {
			case ET_OnTodayRead:  //---------------------- mystory -------------------
				// Only the response to the latest read request is used; a stale or already handled
				// reply has a different id.
				if (_mystoryRequestID == requestID) {
					
					// The last parameter is the "more pages" flag and the rest are ids; for
					// example {"12","9","true"} gives count 2, appends ids 12 and 9, and sets
					// _moreMyStory.
					int count = paramContainer.length - 1;
					if(paramContainer[count].compareTo("true")==0)
						_moreMyStory = true;
					else
						_moreMyStory=false;
					for (int i = 0; i < count; ++i) 
						_mystoryIDContainer.add(Integer.parseInt(paramContainer[i]));	// id만 들어있습니다. 
					
					// Cleared so a repeated delivery of the same reply is ignored.
					_mystoryRequestID = 0;					
					// The list and the indicator are touched only on the UI thread.
					_activity.runOnUiThread(new Runnable() {
						public void run() {
							UpdateMyStoryData(INVALID_ARRAY_INDEX);
							EndLoading();
						}
					});
				} 
			break;
			
			// A new post reloads from the first page, discarding the loaded rows on the UI thread.
			case ET_OnTodayWrite:  //---------------------- writeMyStory -------------------
				_mystoryRequestID = 0;
				_activity.runOnUiThread(new Runnable() {
					public void run() {
						// Passing null clears the rows and ids, so the list is rebuilt from page
						// zero.
						RequestMyStory(null);
					}
				});

				StartLoading();
			break;
			
			// The row was already removed in DeleteMyStory, so only the pending id and the
			// indicator are reset.
			case ET_OnTodayDel:
				_mystoryRequestID = 0;
				EndLoading();
			break;
					
			// The emotion was already set in ModifyEmotion; this only finishes the request.
			case ET_OnTodayChg:
				 _mystoryRequestID = 0;
				EndLoading();
			break;
				

			default:
			break;
		}

		// Events are passed on to the selector only while it is visible.
		if(_emoSelLayoutController.IsVisible())
			_emoSelLayoutController.Update(eventType, paramContainer, requestID);
	}

	
	
	//--------------------------request Read--------- 
	private void RequestMyStory(Integer index) {
		// A null index means a fresh first page: offset zero, then the rows and ids are cleared.
		_moreMyStory = false;
		_mystoryRequestID = JRequestProcedure.TodayRead(_userID, (index != null) ? index : 0, MYSTORY_COUNT_PER_PAGE);

		if (index == null) {
			_mystoryDataArray.clear();
			_mystoryIDContainer.clear();			
			_mystoryListViewAdapter.notifyDataSetChanged();
		}
	}

	//-----------------------set the Read ListView Data from local-----------------------
	private void UpdateMyStoryData(int removedIndex) {
		// Callers in this file always pass INVALID_ARRAY_INDEX, so this removal does not happen
		// here.
		if(removedIndex != INVALID_ARRAY_INDEX)
			_mystoryDataArray.remove(removedIndex);
		
		// Dropping the last row removes the "more" placeholder; if the last row was a real story
		// it is rebuilt below. For example, 15 stories plus the placeholder with 30 ids gives 15
		// rows and rebuilds ids 15 to 29; 3 rows with 3 ids gives 2 rows and rebuilds id 2.
		if(_mystoryDataArray.size() != 0)
			_mystoryDataArray.remove(_mystoryDataArray.size() - 1);
		
		int startI = _mystoryDataArray.size();


		for (int i = startI; i <  _mystoryIDContainer.size() ; ++i) {
			int index = _mystoryIDContainer.get(i);
			
			MyStoryInfo mystoryInfo = new MyStoryInfo();
			// An id whose info cannot be filled gets no row.
			if(JData.FillMyStoryInfo(index, mystoryInfo)) {				
				String timeString = JCustomFunction.GetTimeString(mystoryInfo.time);
				MyStoryListViewAdaper.Data data = new MyStoryListViewAdaper.Data(mystoryInfo.userID, mystoryInfo.words, mystoryInfo.index, timeString, mystoryInfo.emotionID, MyStoryThumbnailLayout.Type.MyStory);
				_mystoryDataArray.add(data);						
			}				
		}
		
		if(_moreMyStory == true) {			
			// Placeholder row with empty fields; its MoreMyStory type tells the adapter to draw a
			// "more" entry.
			MyStoryListViewAdaper.Data data = new MyStoryListViewAdaper.Data("", "", 0, "", 0, MyStoryThumbnailLayout.Type.MoreMyStory);
			_mystoryDataArray.add(data);

		}	
		_mystoryListViewAdapter.notifyDataSetChanged();
	
	}

	private void AddEditButton() {
		// Only the user's own story list gets the edit button.
		if(_isMyStory) {
			_editButton = new OverwrappedImageButton(_layout.getContext());
			int rid = JCustomFunction.GetResourceID("nest_btn_edit_normal", "drawable");
			_editButtonBitmap = BitmapFactory.decodeResource(_activity.getResources(), rid);
			_editButton.SetContent(_editButtonBitmap, JCustomFunction.JGetString("ui_editbutton"));
			_editButton.SetTextColor(Color.WHITE);
			
			// The size is converted by GetPixel; the button is pinned to the right of the nav bar
			// and centered vertically.
			int wpx = JCustomFunction.GetPixel(50);
			int hpx = JCustomFunction.GetPixel(30);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wpx, hpx);		
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			_editButton.setLayoutParams(lp);	
			_editButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View view) {
					if(!IsFreezing()) {
						ToggleAllDeleteButton();

					}
				}
			});
			_navLayout.addView(_editButton);
		}
	}

	/**
	 * Flips the shared flag and writes it into each row that is loaded now.
	 */
	public void ToggleAllDeleteButton() {
		_bShowDelButton = !_bShowDelButton;
		
		for(int i = 0; i < _mystoryDataArray.size(); ++i) {
			MyStoryListViewAdaper.Data data = _mystoryDataArray.get(i);					
			data._bShowDeleteButton = _bShowDelButton;
			_mystoryDataArray.set(i, data);			
		}
		_mystoryListViewAdapter.notifyDataSetChanged();			
		
	}
	/**
	 * Only the user's own stories can change emotion; each call flips the selector for the given
	 * story index.
	 */
	public void ToggleEmotionSelector(int index) {
		if(_isMyStory) {
			_isEmoSelShow = !_isEmoSelShow;
			_emoSelLayoutController.SetIndexAndShow(index, _isEmoSelShow);			
		}

	}
	
	public void HideEmotionSelector(int index) {
		if(_isMyStory) {
			_isEmoSelShow = false;
			_emoSelLayoutController.SetIndexAndShow(index, _isEmoSelShow);			
		}
	}


	
	/**
	 * Linear search on the story index; no match returns 0, the same result as a match on the
	 * first row.
	 */
	private int FindDataIndex(int index) {
		for(int i = 0; i < _mystoryDataArray.size(); ++i) {
			MyStoryListViewAdaper.Data data = _mystoryDataArray.get(i);					
			if(data._index == index)
				return i;
		}
		return 0;		
	}
	
	/**
	 * Same search on the id list; no match also returns 0.
	 */
	private int FindIdxIndex(int index) {
		for(int i = 0; i < _mystoryIDContainer.size(); ++i) {
			int idx = _mystoryIDContainer.get(i);					
			if(index == idx)
				return i;
		}
		return 0;		
	}
	
	/**
	 * The row shows the new emotion at once; the ET_OnTodayChg event later clears the request id
	 * and ends loading.
	 */
	public void ModifyEmotion(int index, int emoID) {		
		int idx = FindDataIndex(index);
		MyStoryListViewAdaper.Data data = _mystoryDataArray.get(idx);
		data._emotionID = emoID;
		_mystoryDataArray.set(idx, data);
		 _mystoryRequestID =  JRequestProcedure.TodayChg(_userID, index, emoID);

		_mystoryListViewAdapter.notifyDataSetChanged();
		StartLoading();
	}

	/**
	 * Both indexes are looked up before either list changes, so the id and the row for the story
	 * are removed together before the delete request is sent.
	 */
	public void DeleteMyStory(int index) {
		int dataIdx = FindDataIndex(index);
		int indexIdx = FindIdxIndex(index);
		 _mystoryIDContainer.remove(indexIdx);
		_mystoryDataArray.remove(dataIdx);
		 _mystoryRequestID =  JRequestProcedure.TodayDel(_userID, index);	

		_mystoryListViewAdapter.notifyDataSetChanged();
		StartLoading();
	}
	

	/**
	 * The next page starts from the index of the last loaded story, or zero when none are loaded;
	 * if that story's info cannot be filled, no request is sent and loading does not start.
	 */
	public void MoreMyStory() {
		MyStoryInfo info= new MyStoryInfo();	
		int idx;
		if(_mystoryIDContainer.size() != 0) {
			idx = _mystoryIDContainer.get(_mystoryIDContainer.size() - 1);
			if(JData.FillMyStoryInfo(idx, info)) {					
				_mystoryRequestID =  JRequestProcedure.TodayRead(_userID, info.index,  MYSTORY_COUNT_PER_PAGE);
				StartLoading();
			}				
		}						
		else {
			idx = 0;
			_mystoryRequestID =  JRequestProcedure.TodayRead(_userID, idx,  MYSTORY_COUNT_PER_PAGE);
			StartLoading();
		} 
	
	}	
}
