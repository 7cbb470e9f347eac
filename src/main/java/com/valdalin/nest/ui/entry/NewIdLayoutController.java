/*
 * Fills three buttons with suggested ids and passes the chosen one back to the sign-up controller.
 * Create must run before SetIdString, which writes into the buttons that Create finds. The
 * listeners read _ids when tapped, so they always use the ids from the latest SetIdString call.
 */
package com.valdalin.nest.ui.entry;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.renmelor.RuleTheSky.R;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.LayoutController;
import com.valdalin.nest.ui.OverwrappedImageButton;
import com.valdalin.nest.utility.NestDebug;

/**
 * Over the sign-up screen when the id is taken: the three ids the server suggests. The chosen one
 * goes into the sign-up id box and unlocks that screen.
 */
public class NewIdLayoutController extends LayoutController {

	public ViewGroup _parentLayout;
	public SignUpLayoutController _signUpLayoutController;

	/**
	 * Button i shows _ids[i]; both arrays hold three entries.
	 */
	private OverwrappedImageButton[] _idButts = new OverwrappedImageButton[3];
	private String[] _ids = new String[3];
	private Bitmap _greenButtonBitmap;

	public NewIdLayoutController(Activity activity) {
		super(activity);

		_greenButtonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.raw.invite_btn);
	}

	public void SetIdString(String id1, String id2, String id3) {
		_ids[0] = id1;
		_ids[1] = id2;
		_ids[2] = id3;
		// Each button gets its image here together with its id, since Create sets only the text
		// colour.
		for (int i = 0; i < 3; i++)
			_idButts[i].SetContent(_greenButtonBitmap, _ids[i]);
	}

	@Override
	public void Create() {
		NestDebug.Log("NewIdLayoutController => Create");

		_layout = (ViewGroup) _parentLayout.findViewById(R.id.nest_entry_new_id);

		_idButts[0] = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_new_id_button_first);
		_idButts[1] = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_new_id_button_second);
		_idButts[2] = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_new_id_button_third);
		for (int i = 0; i < 3; i++) {
			// Copied into a final local so each listener keeps its own index.
			final int index = i;
			_idButts[i].SetTextColor(Color.WHITE);
			_idButts[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Show(false);
					_signUpLayoutController.SetIdText(_ids[index]);
					// This screen only hides itself; the sign-up screen beneath it takes the id
					// and becomes usable again.
					_signUpLayoutController.SetClickAble(true);
				}
			});
		}

		Show(false);
	}

	@Override
	public void Clear() {
	}

	@Override
	public void InitData() {
		NestDebug.Log("EntryLayoutController => InitData");
	}

	@Override
	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID) {
	}
}
