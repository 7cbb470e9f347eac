/*
 * Holds one image, one text and one text colour for a single add-friends cell and writes them into
 * that cell's image view and text view. The setters only store values in fields. UpdateData pushes
 * them into the view kept by the base class, if that view exists yet.
 */
package com.valdalin.nest.ui.adapter.addfriends;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.ui.adapter.SingleViewAdapter;

public class AddFriendsViewAdapter extends SingleViewAdapter {
	private Bitmap _bitmap;
	private String _content;
    private int _contentColor;
    
    public AddFriendsViewAdapter(Context context) {
		super(context);
	}    
    
	@Override
	public void Destroy() {
		super.Destroy();
	}

	/**
	 * Only stores the values. What is on screen changes only when UpdateData or the protected
	 * SetContent(View) runs afterwards.
	 */
	public void SetContent(Bitmap bitmap, String content){
		_bitmap = bitmap;
		_content = content;		
	}
	
	public void SetColor(int contentColor) {
        this._contentColor = contentColor;
    } 
	
	/**
	 * Does nothing while the base class has no view yet, so values set before then wait in the
	 * fields until a later call.
	 */
	public void UpdateData(){
		if (_view != null) {
			SetContent(_view);
		}
	}	
	
	protected int GetViewID(){
		return JCustomFunction.GetResourceID("nest_addfriendscell", "layout");	
	}
	
	/**
	 * Both child views are looked up by resource name on every call rather than cached, so this
	 * works on whatever view it is handed.
	 */
	protected void SetContent(View v){
		ImageView img;
		int rid;
		TextView tvContent;

		rid = JCustomFunction.GetResourceID("nest_addfriendscell_image", "id");
		img = (ImageView)v.findViewById(rid);		
		img.setImageBitmap(_bitmap);
		
		rid = JCustomFunction.GetResourceID("nest_addfriendscell_content", "id");
		tvContent = (TextView)v.findViewById(rid);
		tvContent.setText(_content);	
		tvContent.setTextColor(_contentColor);
	}
}
