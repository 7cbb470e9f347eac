/*
 * Renders one cell of a story list as a RelativeLayout, which is either a story entry (avatar,
 * emotion icon, text, time and an optional delete button) or a placeholder cell that offers only
 * write and more buttons. The constructor stores the collaborators it is given and calls
 * SetResource, which inflates the cell, finds its child views and wires their click listeners.
 * FillContent then records the entry's data and picks which child views are visible, based on the
 * Type it is given. Clicks are sent to the MyStoryLayoutController by entry index, or open a
 * writer controller pushed onto the layout stack. EmotionList turns stored integers into enum
 * values and drawable file names.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.data.UserInfo;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.OverwrappedImageButton;

public class MyStoryThumbnailLayout extends RelativeLayout 
{
	/**
	 * Chooses the cell variant in FillContent: NONE hides both the content and more areas, MyStory
	 * shows the content area, MoreMyStory shows only the big more button, WriteMyStory shows only
	 * the big write button, and MoreWriteMyStory shows the small more and write buttons together.
	 */
	public enum Type
	{
		NONE,
		MyStory, 
		MoreMyStory,
		WriteMyStory,
		MoreWriteMyStory,
	}		
	
	/**
	 * Chooses the last letter of the name built by toFileName: EI_NEST adds "a" and EI_GAME adds
	 * "b".
	 */
	public enum EmotionIconUse
	{
		EI_NEST,
		EI_GAME,
	}
	
	/**
	 * Each of the sixteen emotion constants has an ordinal equal to the integer fromInteger maps
	 * to it: rabbit is 1 to 4, cat is 5 to 8, panda is 9 to 12 and dog is 13 to 16, each group in
	 * the order normal, smile, shock, sad.
	 */
	public enum EmotionList
	{
		EN_EMO_NONE,
		EN_EMO_RABBIT_NORMAL,
		EN_EMO_RABBIT_SMILE,
		EN_EMO_RABBIT_SHOCK,
		EN_EMO_RABBIT_SAD,
		EN_EMO_CAT_NORMAL,
		EN_EMO_CAT_SMILE,
		EN_EMO_CAT_SHOCK,
		EN_EMO_CAT_SAD,
		EN_EMO_PANDA_NORMAL,
		EN_EMO_PANDA_SMILE,
		EN_EMO_PANDA_SHOCK,
		EN_EMO_PANDA_SAD,
		EN_EMO_DOG_NORMAL,
		EN_EMO_DOG_SMILE,
		EN_EMO_DOG_SHOCK,
		EN_EMO_DOG_SAD,
		
		/**
		 * Has no file name and no integer mapping, so toFileName and fromInteger both return null
		 * for it.
		 */
		EN_EMO_MAX,
		;
		
		/**
		 * Joins the prefix, the animal, the mood and the use suffix. For example, EN_EMO_CAT_SHOCK
		 * with EI_GAME gives "nest_mystoryicon_cat_shock_b". EN_EMO_NONE and EN_EMO_MAX match no
		 * case and return null, and a null emotionID throws NullPointerException at the enum
		 * switch.
		 */
		public static String toFileName(EmotionList emotionID, EmotionIconUse emoUSE)
		{
			String fileName = null;
			String nestMyStoryIcon = "nest_mystoryicon_";
			String cat = "cat_";
			String dog = "dog_";
			String panda = "panda_";
			String rabbit = "rabbit_";
			String normal = "normal_";
			String smile = "smile_";
			String shock = "shock_";
			String sad = "sad_";
			// Stays empty when emoUSE is null, which gives names ending in the mood's underscore,
			// such as "nest_mystoryicon_dog_sad_".
			String emoUseStr = "";
			
			if (emoUSE == EmotionIconUse.EI_NEST)
			{
				emoUseStr = "a";
			}
			else if (emoUSE == EmotionIconUse.EI_GAME)
			{
				emoUseStr = "b";
			}
			
			switch (emotionID)
			{
				case EN_EMO_RABBIT_NORMAL :	
					fileName = nestMyStoryIcon + rabbit + normal + emoUseStr;
					break;
				case EN_EMO_RABBIT_SMILE :	
					fileName = nestMyStoryIcon + rabbit + smile + emoUseStr;
					break;
				case EN_EMO_RABBIT_SHOCK :
					fileName = nestMyStoryIcon + rabbit + shock + emoUseStr;
					break;
				case EN_EMO_RABBIT_SAD :
					fileName = nestMyStoryIcon + rabbit + sad + emoUseStr;
					break;
				case EN_EMO_CAT_NORMAL :	 
					fileName = nestMyStoryIcon + cat + normal + emoUseStr;
					break;	
				case EN_EMO_CAT_SMILE :
					fileName = nestMyStoryIcon + cat + smile + emoUseStr;
					break;	
				case EN_EMO_CAT_SHOCK :
					fileName = nestMyStoryIcon + cat + shock + emoUseStr;
					break; 
				case EN_EMO_CAT_SAD :
					fileName = nestMyStoryIcon + cat + sad + emoUseStr;
					break;
				case EN_EMO_PANDA_NORMAL :		
					fileName = nestMyStoryIcon + panda + normal + emoUseStr;
					break; 
				case EN_EMO_PANDA_SMILE :
					fileName = nestMyStoryIcon + panda + smile + emoUseStr;
					break;
				case EN_EMO_PANDA_SHOCK :
					fileName = nestMyStoryIcon + panda + shock + emoUseStr;
					break;
				case EN_EMO_PANDA_SAD :
					fileName = nestMyStoryIcon + panda + sad + emoUseStr;
					break;
				case EN_EMO_DOG_NORMAL :
					fileName = nestMyStoryIcon + dog + normal + emoUseStr;
					break;	   
				case EN_EMO_DOG_SMILE :
					fileName = nestMyStoryIcon + dog + smile + emoUseStr;
					break;
				case EN_EMO_DOG_SHOCK :
					fileName = nestMyStoryIcon + dog + shock + emoUseStr;
					break;
				case EN_EMO_DOG_SAD :	  
					fileName = nestMyStoryIcon + dog + sad + emoUseStr;
					break;	
			}
			return fileName;
		}
		
		/**
		 * Only 1 to 16 map to a constant. Every other value returns null, including 0, which is
		 * EN_EMO_NONE's ordinal.
		 */
		public static EmotionList fromInteger(int x) 
		{
	        switch(x) 
	        {
	        case 1:
	            return EN_EMO_RABBIT_NORMAL;
	        case 2:
	            return EN_EMO_RABBIT_SMILE;
	        case 3:
	            return EN_EMO_RABBIT_SHOCK;
	        case 4:
	            return EN_EMO_RABBIT_SAD;
	        case 5:
	            return EN_EMO_CAT_NORMAL;
	        case 6:
	            return EN_EMO_CAT_SMILE;
	        case 7:
	            return EN_EMO_CAT_SHOCK;
	        case 8:
	            return EN_EMO_CAT_SAD;
	        case 9:
	            return EN_EMO_PANDA_NORMAL;
	        case 10:
	            return EN_EMO_PANDA_SMILE;
	        case 11:
	            return EN_EMO_PANDA_SHOCK;
	        case 12:
	            return EN_EMO_PANDA_SAD;
	        case 13:
	            return EN_EMO_DOG_NORMAL;
	        case 14:
	            return EN_EMO_DOG_SMILE;
	        case 15:
	            return EN_EMO_DOG_SHOCK;
	        case 16:
	            return EN_EMO_DOG_SAD;
	        }
	        return null;
	    }
	}
	
	private MainLayoutController _layoutController;
	private Activity _activity;
	private LayoutStackController _layoutStackController;
	private ViewGroup _parentLayout;
	private int _navLayoutID;
	private int _navTitleID;
	private MyStoryLayoutController _myStoryLayoutController;
	private int _listIndex;
	
	/**
	 * Set by FillContent. _index is read when a click fires, not when the listener is made, so
	 * callbacks always send the index from the latest FillContent.
	 */
	private String _userID;
	private Type _type;
	private int _index;
	private EmotionList _emotion;
	/**
	 * The icon in FillContent is looked up from this raw integer, not from _emotion, which is null
	 * for values outside 1 to 16.
	 */
	private int _emotionID;
	private boolean _showDeleteBtn;
	
	/**
	 * The inflated root view, which is the only child added to this layout and the target of
	 * SetBackground.
	 */
	public ViewGroup _mainView;
	private RelativeLayout _moreLayout;
	private RelativeLayout _contentLayout;
	private OverwrappedImageButton _avatarImage;
	private ImageView _emotionImage;
	private TextView _contentText;
	private TextView _timeText;
	private ImageView  _outlineImageView;
	private OverwrappedImageButton _deleteButton;
	private OverwrappedImageButton _bigwriteButton;
	private OverwrappedImageButton _bigmoreButton;
	private OverwrappedImageButton _moreButton;
	private OverwrappedImageButton _writeButton;
	
	/**
	 * The collaborators are kept so the click listeners built in SetResource can reach them later.
	 */
	public MyStoryThumbnailLayout(Context context, MainLayoutController layoutController, Activity activity, LayoutStackController layoutStackController, ViewGroup parentLayout,
			   					  int navLayoutID, int navTitleID, MyStoryLayoutController mystoryLayoutController, int listIndex) 
	{		
		super(context);
		_layoutController = layoutController;
		_activity = activity;
		_layoutStackController = layoutStackController;
		_parentLayout = parentLayout;
		_navLayoutID = navLayoutID;
		_navTitleID = navTitleID;
		_myStoryLayoutController = mystoryLayoutController;
		_listIndex = listIndex;
		
		SetResource(getContext());
	}
	
	/**
	 * A null type throws NullPointerException at the switch. Only the MyStory branch fills the
	 * text, images and delete button; the other branches only change visibility.
	 */
	public void FillContent(String userID, String content, String time, int index, int emotionID, Type type, boolean bShowDeleteBtn)
	{
		_userID = userID;
		_type = type;
		_index = index;
		_emotion = EmotionList.fromInteger(emotionID);
		_emotionID = emotionID;
		
		_showDeleteBtn = bShowDeleteBtn;
		
		switch (_type)
		{
		case NONE :
			_moreLayout.setVisibility(RelativeLayout.GONE);
			_bigwriteButton.setVisibility(View.GONE);
			_bigmoreButton.setVisibility(View.GONE);
			_moreButton.setVisibility(View.GONE);
			_writeButton.setVisibility(View.GONE);
			_contentLayout.setVisibility(RelativeLayout.GONE);
			break;
		case MyStory :
			_moreLayout.setVisibility(RelativeLayout.GONE);
			_contentLayout.setVisibility(RelativeLayout.VISIBLE);
			// Shows the default avatar first, so the cell has an image while the async load runs
			// or when the user has no avatar picture.
			Bitmap bitmap = JCustomFunction.GetDefaultAvatarImage();
			_avatarImage.SetContent(bitmap, null);
			// The returned UserInfo and its avatarPicture are used without null checks, so both
			// must be non-null whenever type is MyStory.
			UserInfo userInfo = JData.GetUserInfo(userID);
			String avatarPicture = userInfo.avatarPicture;
			if (avatarPicture.length() != 0)
				JCustomFunction.SetAvatarImageAsync(_avatarImage.GetUnderImageView(), null, avatarPicture);
			// Uses the integer directly, so out-of-range IDs reach GetMyStoryEmotionImage
			// unchanged.
			Bitmap emoBitmap = JCustomFunction.GetMyStoryEmotionImage(_emotionID);
			_emotionImage.setImageBitmap(emoBitmap);
			_contentText.setText(content);
			_timeText.setText(time);
			// This is the only place the stored flag changes the delete button's visibility.
			if ( _showDeleteBtn)
			{
				_deleteButton.setVisibility(View.VISIBLE);
			}
			else
			{
				_deleteButton.setVisibility(View.GONE);
			}
			break;
		case MoreMyStory :
			_moreLayout.setVisibility(RelativeLayout.VISIBLE);
			_bigwriteButton.setVisibility(View.GONE);
			_bigmoreButton.setVisibility(View.VISIBLE);
			_moreButton.setVisibility(View.GONE);
			_writeButton.setVisibility(View.GONE);
			_contentLayout.setVisibility(RelativeLayout.GONE);
			break;
		case WriteMyStory :
			_moreLayout.setVisibility(RelativeLayout.VISIBLE);
			_bigwriteButton.setVisibility(View.VISIBLE);
			_bigmoreButton.setVisibility(View.GONE);
			_moreButton.setVisibility(View.GONE);
			_writeButton.setVisibility(View.GONE);
			_contentLayout.setVisibility(RelativeLayout.GONE);
			break;
		case MoreWriteMyStory :
			_moreLayout.setVisibility(RelativeLayout.VISIBLE);
			_bigwriteButton.setVisibility(View.GONE);
			_bigmoreButton.setVisibility(View.GONE);
			_moreButton.setVisibility(View.VISIBLE);
			_writeButton.setVisibility(View.VISIBLE);
			_contentLayout.setVisibility(RelativeLayout.GONE);
			break;
		}
	}
	
	/**
	 * Stores the flag only. The button does not change until FillContent runs again with type
	 * MyStory.
	 */
	public void ShowDeleteButton(boolean bShow)
	{
		_showDeleteBtn = bShow;
	}
	
	/**
	 * Looks up the layout and view IDs by resource name at runtime. An ID that does not match the
	 * layout leaves its field null, and that first fails when the field is used below.
	 */
	private void SetResource(Context context) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutID 		=   JCustomFunction.GetResourceID("nest_mystorythumbnail", "layout");
		
		// Inflates with no parent, so the root is attached afterwards by addView at the end of
		// this method.
		ViewGroup l = (ViewGroup) inflater.inflate(layoutID, null);
		
		int elementID =  JCustomFunction.GetResourceID("nest_mystorythumbnail_rl_contents", "id");
		_contentLayout = (RelativeLayout) l.findViewById(elementID);
		elementID =  JCustomFunction.GetResourceID("nest_mystorythumbnail_rl_more", "id");
		_moreLayout = (RelativeLayout) l.findViewById(elementID);
		elementID =  JCustomFunction.GetResourceID("nest_mystorythumbnail_iv_avatar", "id");
		_avatarImage = (OverwrappedImageButton) l.findViewById(elementID);
		elementID =  JCustomFunction.GetResourceID("nest_mystorythumbnail_iv_emotion", "id");
		_emotionImage = (ImageView) l.findViewById(elementID);
		elementID =  JCustomFunction.GetResourceID("nest_mystorythumbnail_contents_tv_id", "id");
		_contentText = (TextView) l.findViewById(elementID);
		elementID =  JCustomFunction.GetResourceID("nest_mystorythumbnail_tv_time", "id");
		_timeText = (TextView) l.findViewById(elementID);
		elementID =  JCustomFunction.GetResourceID("nest_mystorythumbnail_iv_outline", "id");
		_outlineImageView = (ImageView) l.findViewById(elementID);
		
		elementID =  JCustomFunction.GetResourceID("nest_mystorythumbnail_bt_delete", "id");
		_deleteButton = (OverwrappedImageButton) l.findViewById(elementID);	
		
		elementID =  JCustomFunction.GetResourceID("nest_mystorythumbnail_more_btn_big", "id");
		_bigmoreButton = (OverwrappedImageButton) l.findViewById(elementID);	
		elementID =  JCustomFunction.GetResourceID("nest_mystorythumbnail_write_btn_big", "id");
		_bigwriteButton = (OverwrappedImageButton) l.findViewById(elementID);	
		elementID =  JCustomFunction.GetResourceID("nest_mystorythumbnail_more_btn", "id");
		_moreButton = (OverwrappedImageButton) l.findViewById(elementID);	
		elementID =  JCustomFunction.GetResourceID("nest_mystorythumbnail_write_btn", "id");
		_writeButton = (OverwrappedImageButton) l.findViewById(elementID);
		
		// Tapping the avatar toggles the emotion selector for this cell's current entry index.
		_avatarImage.setOnClickListener( new OnClickListener()
		{
			public void onClick(View v) 
			{
				_myStoryLayoutController.ToggleEmotionSelector(_index);
			}
		});
		
		// The delete button starts hidden, and only FillContent's MyStory branch can show it.
		_deleteButton.SetContent(null, JCustomFunction.JGetString("ui_boardnmsg_delete"));
		_deleteButton.SetTextColor(Color.WHITE);
		_deleteButton.setVisibility(View.GONE);
		_deleteButton.setOnClickListener( new OnClickListener()
		{
			public void onClick(View v)
			{
				// Asks for confirmation first. The positive button deletes the entry at _index,
				// and the negative button calls ToggleAllDeleteButton instead of only closing the
				// dialog.
				JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, 
											   JCustomFunction.JGetString("ui_mystory_del_msg"), 
											   JCustomFunction.JGetString("ui_mystory_del_ok"), 
											   JCustomFunction.JGetString("ui_mystory_del_no"), 
											   new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								_myStoryLayoutController.DeleteMyStory(_index);
							}
						},
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								_myStoryLayoutController.ToggleAllDeleteButton();
							}
						});
			}
		});
		
		_writeButton.SetContent(null, JCustomFunction.JGetString("ui_mystory_btn_write"));
		_writeButton.SetTextColor(Color.GRAY);
		_writeButton.setVisibility(View.GONE);
		_bigwriteButton.SetContent(null, JCustomFunction.JGetString("ui_mystory_btn_write"));
		_bigwriteButton.SetTextColor(Color.GRAY);
		_bigwriteButton.setVisibility(View.GONE);
		// One listener serves both write buttons. Taps do nothing while the main controller
		// reports freezing. Otherwise the writer is built with the user ID from the last
		// FillContent, and it is given the parent layout and created before being pushed onto the
		// stack.
		OnClickListener writeListener = new OnClickListener()
		{
			public void onClick(View v) 
			{
				if (_layoutController.IsFreezing() == false)
				{
					MyStoryWriterLayoutController mystoryWriterLayoutController = new MyStoryWriterLayoutController(_activity, _layoutStackController, _navLayoutID, _navTitleID, _userID);
					mystoryWriterLayoutController._parentLayout = _parentLayout;
					mystoryWriterLayoutController.Create();
					_layoutStackController.PushLayoutController(mystoryWriterLayoutController);
				}
			}
		};
		_writeButton.setOnClickListener(writeListener);
		_bigwriteButton.setOnClickListener(writeListener);
		
		_moreButton.SetContent(null, JCustomFunction.JGetString("ui_mystory_btn_more"));
		_moreButton.SetTextColor(Color.GRAY);
		_moreButton.setVisibility(View.GONE);
		_bigmoreButton.SetContent(null, JCustomFunction.JGetString("ui_mystory_btn_more"));
		_bigmoreButton.SetTextColor(Color.GRAY);
		_bigmoreButton.setVisibility(View.GONE);
		// One listener serves both the small and the big more buttons, and it asks the story
		// controller to load more entries.
		OnClickListener moreListener = new OnClickListener()
		{
			public void onClick(View v) 
			{
				_myStoryLayoutController.MoreMyStory();
			}
		};
		_moreButton.setOnClickListener(moreListener);
		_bigmoreButton.setOnClickListener(moreListener);
		
		// Kept before addView so SetBackground can reach the inflated root.
		_mainView = l;
		addView(l);
	}
	
	/**
	 * Sets the background on the inflated root instead of on this wrapper, so it shows behind the
	 * cell's own content.
	 */
	public void SetBackground(Drawable d)
	{
		_mainView.setBackgroundDrawable(d);
	}
	
	/**
	 * Touches that no child consumes hide the emotion selector with -1. Returning true claims the
	 * whole gesture, so this runs for every event of it, including the down, each move and the up.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		_myStoryLayoutController.HideEmotionSelector(-1);
		return true;
	}	
}
