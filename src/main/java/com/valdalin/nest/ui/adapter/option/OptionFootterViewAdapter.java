/*
 * Builds the option screen's footer: a logout button, a secession button with its caption, and two
 * version labels. The owner fills the two public listener fields, and SetContent copies whatever
 * they hold onto the buttons when it runs, so a listener assigned later is not picked up by an
 * already built view. Users for whom JData.IsFMate() is true get no secession controls at all.
 * Destroy detaches the button listeners and drops the button references.
 */
package com.valdalin.nest.ui.adapter.option;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.adapter.SingleViewAdapter;
import com.valdalin.nest.ui.main.OptionLayoutController;

public class OptionFootterViewAdapter extends SingleViewAdapter
{
	/**
	 * Read only by SetContent; null there leaves the logout button without click handling.
	 */
	public OptionLayoutController.LogoutClickListener _logoutClickListener;

	private ImageButton _logoutButton;

	private ImageButton _secessionButton;

	/**
	 * Attached only when JData.IsFMate() is false.
	 */
	public OptionLayoutController.SecessionClickListener _secessionClickListener;

	public OptionFootterViewAdapter(Context context)
	{
		super(context);
	}

	@Override
	public void Destroy()
	{
		super.Destroy();

		_logoutClickListener = null;

		// Runs after the base Destroy and unhooks the buttons so they stop holding the owner's
		// listeners.
		UnbindResource();
	}

	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID)
	{
		// No event changes the footer, so the method only returns.
		if (_view == null) return;
	}

	@Override
	protected int GetViewID()
	{
		return JCustomFunction.GetResourceID("nest_optionfootter", "layout");
	}

	@Override
	protected void SetContent(View view)
	{
		int rid;
		TextView tv;

		rid = JCustomFunction.GetResourceID("nest_optionfootter_bt_logout", "id");
		_logoutButton = (ImageButton) view.findViewById(rid);
		_logoutButton.setOnClickListener(_logoutClickListener);

		rid = JCustomFunction.GetResourceID("nest_optionfootter_ib_secession", "id");
		_secessionButton = (ImageButton) view.findViewById(rid);

		// The same TextView variable is reused, first for the secession caption and then for the
		// logout caption.
		rid = JCustomFunction.GetResourceID("nest_optionfootter_tv_secession", "id");
		tv = (TextView) view.findViewById(rid);

		// If this user is fmate, let him isn't see this button.
		if (!JData.IsFMate())
		{
			_secessionButton.setOnClickListener(_secessionClickListener);
			tv.setText(JCustomFunction.JGetString("ui_secessiontitle"));
		}
		else
		{
			// GONE rather than INVISIBLE, so the hidden button and caption take no space in the
			// layout.
			_secessionButton.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
		}

		rid = JCustomFunction.GetResourceID("nest_optionfootter_tv_logout", "id");
		tv = (TextView) view.findViewById(rid);
		tv.setText(JCustomFunction.JGetString("ui_setting_logout"));

		rid = JCustomFunction.GetResourceID("nest_optionfootter_version1", "id");
		TextView version1 = (TextView) view.findViewById(rid);
		rid = JCustomFunction.GetResourceID("nest_optionfootter_version2", "id");
		TextView version2 = (TextView) view.findViewById(rid);

		// Both labels get identical text: the localized pattern with the version, prefixed by a
		// space, as its single argument.
		version1.setText(String.format(JCustomFunction.JGetString("ui_setting_nestversion"), " " + JTypes.NEST_VERSION));
		version2.setText(String.format(JCustomFunction.JGetString("ui_setting_nestversion"), " " + JTypes.NEST_VERSION));
	}

	/**
	 * The null checks make a repeated Destroy, or a Destroy before SetContent has run, do nothing.
	 */
	private void UnbindResource()
	{
		if (_logoutButton != null)
		{
			_logoutButton.setOnClickListener(null);
			_logoutButton = null;
		}

		if (_secessionButton != null)
		{
			_secessionButton.setOnClickListener(null);
			_secessionButton = null;
		}
	}
}
