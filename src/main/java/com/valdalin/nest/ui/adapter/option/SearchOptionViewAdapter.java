/*
 * Shows a checkbox that turns location-based search for nearby friends on or off. The box starts
 * from the activation state in JData; each toggle shows a message box, sends UserLocateActive with
 * the new state and starts the controller's loading indicator. An ET_OnChangedLocationActivated
 * event arriving in Update refreshes the view and ends that loading on the UI thread. The Context
 * passed in must be an Activity.
 */
package com.valdalin.nest.ui.adapter.option;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.adapter.SingleViewAdapter;
import com.valdalin.nest.ui.main.MainLayoutController;

public class SearchOptionViewAdapter extends SingleViewAdapter
{
	private Activity _activity;

	private CheckBox _searchCheckBox;
	
	private MainLayoutController _layoutController;

	public SearchOptionViewAdapter(Context context, MainLayoutController layoutController)
	{
		super(context);

		// Throws ClassCastException for a non-Activity context; the Activity is needed for
		// runOnUiThread in Update.
		_activity = (Activity) context;
		
		_layoutController = layoutController;
	}

	@Override
	public void Destroy()
	{
		super.Destroy();

		UnbindResource();
	}

	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID)
	{
		if (_view == null) return;

		// Every other event is ignored; this one closes the loading state the checkbox listener
		// opened.
		if (eventType == JTypes.EventType.ET_OnChangedLocationActivated)
		{
			// Update can arrive off the UI thread, while view refreshes and the controller's
			// loading calls belong on it.
			_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					notifyDataSetChanged();
					_layoutController.EndLoading();
				}
			});
		}
	}

	@Override
	protected int GetViewID()
	{
		return JCustomFunction.GetResourceID("nest_option_search", "layout");
	}

	@Override
	protected void SetContent(View view)
	{
		int rid;

		rid = JCustomFunction.GetResourceID("nest_option_search_cb", "id");
		_searchCheckBox = (CheckBox) view.findViewById(rid);
		// Set before the listener is attached below, so the initial state sends no request and
		// shows no message.
		_searchCheckBox.setChecked(JData.GetActivateInfo().isActivatedLocation);

		rid = JCustomFunction.GetResourceID("nest_option_search_tv_caption", "id");
		TextView tv = (TextView) view.findViewById(rid);
		tv.setText(JCustomFunction.JGetString("ui_addfriends_find_near"));

		_searchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked == true)
					JCustomFunction.ShowMessageBox(JCustomFunction.JGetString("searchfriendsaround_on"), JCustomFunction
							.JGetString("msg_searchfriendsaround_on"), JTypes.OK_STRING, null, null);
				else
					JCustomFunction.ShowMessageBox(JCustomFunction.JGetString("searchfriendsaround_off"), JCustomFunction
							.JGetString("msg_searchfriendsaround_off"), JTypes.OK_STRING, null, null);

				// The box already shows the new state while this request is pending.
				JRequestProcedure.UserLocateActive(JData.GetUserID(), isChecked);
				_layoutController.StartLoading();
				
			}
		});
	}

	/**
	 * Removing the listener keeps a later state change from sending another request.
	 */
	private void UnbindResource()
	{
		if (_searchCheckBox != null)
		{
			_searchCheckBox.setOnCheckedChangeListener(null);
			_searchCheckBox = null;
		}
	}
}
