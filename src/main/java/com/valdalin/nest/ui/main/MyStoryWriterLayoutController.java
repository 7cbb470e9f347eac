/*
 * Drives a screen for writing a short story entry tagged with an emotion. SetResource, called from
 * Create, wires the text field, the send button and the emotion button. Tapping send passes the
 * adjusted text and the current emotion ID to JRequestProcedure.TodayWrite and stores the returned
 * request ID. Update acts only on events carrying that ID, and forwards them to the embedded
 * emotion selector while it is visible. _isEmoSelShow tracks whether the selector is open; the
 * emotion button toggles it, and taps on the background or the text field close it.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.OverwrappedImageButton;
import com.valdalin.nest.ui.mystory.EmotionSelectorLayoutController;

public class MyStoryWriterLayoutController extends MainLayoutController
{
	/**
	 * The number of line breaks, counted after blank lines are collapsed, at which AdjustString
	 * turns every break into a space.
	 */
	private static final int MAX_RETURNCOUNT = 5;

	/**
	 * Zero means no story has been sent yet; the send handler only fires while it is zero, and
	 * nothing in this class sets it back.
	 */
	private long				_requestID = 0;

	private EditText			_editText;
	private OverwrappedImageButton		_emotionButton;
	private OverwrappedImageButton		_sendButton;
	private TextView			_limitTextView;
	private String				_userID;
	/**
	 * The emotion sent with the story, starting at 1 and replaced by ModifyEmotion.
	 */
	private int				_emotionID;
	private boolean				_isEmoSelShow;
	private EmotionSelectorLayoutController _emoSelLayoutController;


	public MyStoryWriterLayoutController( Activity activity_, LayoutStackController layoutStackController_, 
						int navLayoutID_, int navTitleLayoutID_, String userID_ ) {
		super( activity_, layoutStackController_, 
			JCustomFunction.JGetString( "ui_mystory_header_mine" ), navLayoutID_, navTitleLayoutID_ );

		_userID = userID_;
		_emoSelLayoutController = new EmotionSelectorLayoutController( activity_ );
		_emotionID = 1;
	}

	public MyStoryWriterLayoutController( Activity activity_, LayoutStackController layoutStackController_, String userID_ ) {
		// Same setup as the other constructor, but it looks up the home navigation bar and title
		// view by resource name.
		super( activity_, layoutStackController_, 
			JCustomFunction.JGetString( "ui_mystory_header_mine" ),
			JCustomFunction.GetResourceID( "nest_main_layout_homenav", "id" ), 
			JCustomFunction.GetResourceID( "nest_main_home_tv_navtitle", "id" ) );

		_userID = userID_;
		_emoSelLayoutController = new EmotionSelectorLayoutController( activity_ );
		_emotionID = 1;
	}

	@Override
	public void Clear() {
		_emoSelLayoutController.Clear();
	}
	
	@Override
	public void Create() {
		super.Create();

		int layoutID = JCustomFunction.GetResourceID( "nest_main_mystorywriter", "layout" );
		SetLayoutInfo( layoutID );
		_isEmoSelShow = false;
		// The selector shares this controller's _layout, so SetLayoutInfo must run first, and
		// these links must be set before the selector's Create.
		_emoSelLayoutController._mainLayoutController = this;
		_emoSelLayoutController._parentType = EmotionSelectorLayoutController.ParentType.MyStoryWriteView;
		_emoSelLayoutController._parentLayout = _layout;
		_emoSelLayoutController.Create();
		// It starts hidden, to match _isEmoSelShow being reset to false above.
		_emoSelLayoutController.Show( false );
		// SetResource looks up child views in _layout, so it needs the layout to be set already.
		SetResource();
		AddBackButton();
		AddLoadingIndicator();
	}
	
	@Override
	public void Destroy() {
		_emoSelLayoutController.Destroy();
		super.Destroy();
	}
	
	@Override
	public void InitData() {
		_emoSelLayoutController.InitData();
	}

	@Override
	protected void OnShow( boolean isShow_ ) {
		super.OnShow( isShow_ );

		// The keyboard is dismissed both when the screen is shown and when it is hidden.
		HideSoftKeyboard();
	}


	@Override
	public LayoutType GetLayoutType() {
		return LayoutType.MyStoryWriter;
	}

	@Override
	public void Update( JTypes.EventType eventType_, String[] paramContainer_, long requestID_ ) {
		// This check drops events for any other request. It also gates forwarding to the selector,
		// which only receives events with this controller's request ID.
		if ( _requestID != requestID_ ) {
			return;
		}

		switch ( eventType_ ) {
			case ET_OnTodayWrite:			
				// The message box and loading changes are posted to the UI thread.
				_activity.runOnUiThread( new Runnable() {					
					@Override
					public void run() {						
						EndLoading();
						JCustomFunction.ShowMessageBox( JTypes.NEST_NAME,
								JCustomFunction.JGetString( "ui_mystory_write_send_ok_msg" ),
								JCustomFunction.JGetString( "ui_mystory_write_send_ok_btn" ), 
								null, new DialogInterface.OnClickListener() {									
							public void onClick( DialogInterface dialog, int which ) {
								// Confirming the success message closes this screen.
								_layoutStackController.PopLayoutController();
								HideSoftKeyboard();		
							}
						} );
					}
				} );
				break;

			default:
				break;
		}
		

		if ( _emoSelLayoutController.IsVisible() ) {
			_emoSelLayoutController.Update( eventType_, paramContainer_, requestID_ );
		}
	}


	// private
	private void SetResource() {
		// Tapping anywhere on the background closes the emotion selector.
		_layout.setOnClickListener( new View.OnClickListener() {			
			@Override
			public void onClick( View v ) {
				_isEmoSelShow = false;
				_emoSelLayoutController.SetShow( _isEmoSelShow );
			}
		} );
		
		_layout.setSoundEffectsEnabled( false );
		
		int viewID = JCustomFunction.GetResourceID( "nest_main_mystorywriter_bt_send", "id" );
		_sendButton = ( OverwrappedImageButton )_layout.findViewById( viewID );	
		
		viewID = JCustomFunction.GetResourceID( "nest_main_mystorywriter_bt_emotion", "id" );
		_emotionButton = ( OverwrappedImageButton )_layout.findViewById( viewID );		

		viewID = JCustomFunction.GetResourceID( "nest_main_mystorywriter_et_edit", "id" );
		_editText = ( EditText )_layout.findViewById( viewID );
		
		viewID = JCustomFunction.GetResourceID( "nest_main_mystorywriter_tv_limit", "id" );
		_limitTextView = ( TextView )_layout.findViewById( viewID );
		
		_sendButton.SetContent( null, JCustomFunction.JGetString( "ui_commwriter_send" ) );
		_sendButton.SetTextColor( Color.WHITE );
		
		_sendButton.setOnClickListener( 
			new View.OnClickListener() {				
				@Override
				public void onClick( View v ) {
					// Sending needs no earlier request, non-empty text, and text that is not just
					// spaces.
					if ( ( _requestID == 0 ) &&
						 ( _editText.getText().toString().length() != 0 ) && 
						 !JCustomFunction.IsOnlySpaceString( _editText.getText().toString() ) ) {
						String realMyStory = AdjustString( _editText.getText().toString() );
						
						_requestID = JRequestProcedure.TodayWrite( _userID, _emotionID, realMyStory );

						// The button stays disabled for the rest of this screen's life, because
						// _requestID is not reset.
						_sendButton.setEnabled( false );
						StartLoading();
					}
				}
		} );
		
		viewID = JCustomFunction.GetResourceID( "nest_mystoryicon_default", "raw" );
		_emotionButton.setBackgroundResource( viewID );
		
		_emotionButton.setOnClickListener( new View.OnClickListener() {			
			@Override
			public void onClick( View v ) {
				_isEmoSelShow = !_isEmoSelShow;

				HideSoftKeyboard();
				
				_emoSelLayoutController.SetShow( _isEmoSelShow );
			}
		} );

		InputFilter[] filterArray = new InputFilter[1];
		// Hard cap of 140 characters. The counter and the over-limit warning below use the same
		// number.
		filterArray[0] = new InputFilter.LengthFilter( 140 );
		_editText.setFilters( filterArray );
		
		_editText.addTextChangedListener( new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the characters left, for example 130 typed gives "10".
				_limitTextView.setText( Integer.toString( 140 - _editText.getText().toString().length() ) );
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// This runs before an edit that would lengthen text already at 140 characters;
				// deletions and replacements that don't add to it show nothing.
				if ( _editText.getText().toString().length() >= 140 && after > count ) {
					JCustomFunction.ShowMessageBox( JTypes.NEST_NAME,
							JCustomFunction.JGetString( "msg_over140err" ), 
							null, JTypes.OK_STRING, null );
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		} );
		
		_editText.setOnTouchListener( new TouchListenerClass() );
	}
	
	private void HideSoftKeyboard() {
		InputMethodManager imm = 
			( InputMethodManager )_activity.getSystemService( Service.INPUT_METHOD_SERVICE );

		// Uses the text field's window token, so _editText must already be bound by SetResource.
		imm.hideSoftInputFromWindow( _editText.getWindowToken(), 0 );
	}

	private void ShowSoftKeyboard() {
		InputMethodManager imm = 
			( InputMethodManager )_activity.getSystemService( Service.INPUT_METHOD_SERVICE );

		imm.showSoftInput( _editText, 0 );
	}
	
	// Collapses blank lines; once MAX_RETURNCOUNT line breaks remain, the text is flattened to one line.
	private String AdjustString( String msg_ ) {
		// Runs of two or more newlines become one, for example "a\n\n\nb" becomes "a\nb".
		String adjustedString = msg_.replaceAll( "\n{2,}", "\n" );

		int count = 0;
		for ( int i = 0; i < adjustedString.length(); i++ ) {
			if ( adjustedString.charAt( i ) == '\n' ) {				
				++count;
			}
			// Counting stops once the limit is reached, since the exact total no longer matters.
			if ( count >= MAX_RETURNCOUNT ) {
				break;
			} 
		}
		
		// For example, "a\nb\nc\nd\ne\nf" has 5 breaks and becomes "a b c d e f". Text with 4
		// breaks keeps them all.
		if ( count >= MAX_RETURNCOUNT ) {			
			adjustedString = adjustedString.replaceAll( "\n", " " );
		}

		return adjustedString;
	}
	
	/**
	 * Stores the chosen emotion and shows its image on the emotion button, passing null for the
	 * text.
	 */
	public void ModifyEmotion( int emoID_ ) {
		_emotionID = emoID_;
		Bitmap emoBitmap = JCustomFunction.GetMyStoryEmotionImage( _emotionID );
		_emotionButton.SetContent( emoBitmap, null );
	}
	
	private void HideEmotionSelector() {
		_isEmoSelShow = false;
		_emoSelLayoutController.SetShow( _isEmoSelShow );
	}
	
	/**
	 * The keyboard is hidden only when the selector opens, not when it closes.
	 */
	public void ToggleEmotionSelector() {
		_isEmoSelShow = !_isEmoSelShow;

		if ( _isEmoSelShow ) {
			HideSoftKeyboard();
		}

		_emoSelLayoutController.SetShow( _isEmoSelShow );
	}
	
	private class TouchListenerClass implements View.OnTouchListener {
		@Override
		public boolean onTouch( View v, MotionEvent event ) {
			// This stays false on every path, so touches are never consumed here.
			boolean isConsumed = false;
			
			switch ( event.getAction() ) {
				// The release still reaches the EditText's own handler, which focuses the field and
				// places the cursor; every action falls through to default handling.
				case MotionEvent.ACTION_UP:
					ShowSoftKeyboard();
					HideEmotionSelector();
					break;

				default:
					isConsumed = false;
					break;
			}
			
			return isConsumed;
		}		
	}
}
