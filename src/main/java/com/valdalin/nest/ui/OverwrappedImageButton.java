package com.valdalin.nest.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * An image button with a text drawn over its image. Clicks reach the listener with this view,
 * which is an ImageButton.
 */
public class OverwrappedImageButton extends ImageButton {

	private String _text = "";
	private Paint _textPaint;

	public OverwrappedImageButton(Context context) {
		this(context, null);
	}

	public OverwrappedImageButton(Context context, AttributeSet attrs) {
		// No platform button frame: the image is the button.
		super(context, attrs, 0);
		setScaleType(ImageView.ScaleType.FIT_XY);
		setFocusable(true);
		setClickable(true);

		_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_textPaint.setColor(Color.BLACK);
		_textPaint.setTextAlign(Paint.Align.CENTER);
		_textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Either may be null. A null bitmap leaves the button without an image (the old one is
	 * released), a null text without a text.
	 */
	public void SetContent(Bitmap bitmap, String text) {
		setImageBitmap(bitmap);
		_text = (text == null) ? "" : text;
		setContentDescription(_text);
		invalidate();
	}

	public void SetTextColor(int color) {
		_textPaint.setColor(color);
		invalidate();
	}

	/**
	 * Moves the image down by the given pixels inside the button.
	 */
	public void SetBackgroundTopMargin(int margin) {
		setPadding(getPaddingLeft(), margin, getPaddingRight(), getPaddingBottom());
	}

	public void SetClickAble(boolean clickable) {
		setEnabled(clickable);
		setClickable(clickable);
	}

	public void SetSelected(boolean selected) {
		setSelected(selected);
	}

	/**
	 * Shows a drawable (a selector for the pressed and selected states) as the image.
	 */
	public void SetClickImageButton(int drawableRes) {
		setImageResource(drawableRes);
	}

	public ImageView GetUnderImageView() {
		return this;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (_text.length() > 0) {
			float y = (getHeight() - _textPaint.descent() - _textPaint.ascent()) / 2;
			canvas.drawText(_text, getWidth() / 2, y, _textPaint);
		}
	}
}
