/*
 * Draws its text centred over the bar after the bar itself, so the text always sits on top.
 */
package com.renmelor.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that draws a line of text centred over itself (the download screen's
 * "12.50MB / 61.67MB").
 */
public class TextProgressBar extends ProgressBar {
	private String _text = "";
	private Paint _textPaint;
	
	public TextProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_textPaint.setColor(Color.WHITE);
		// 14 scaled pixels in real pixels: a scaledDensity of 2 gives 28.
		_textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}
	
	/**
	 * Synchronized with onDraw, so the text is not swapped while it is measured and drawn.
	 */
	public synchronized void setText(String text)
	{
		_text = text;
		invalidate();
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		Rect bounds = new Rect();
		_textPaint.getTextBounds(_text, 0, _text.length(), bounds);
		// The bounds are relative to the baseline origin; for a 300×40 view and text bounds from
		// (0,-10) to (100,0), x is 100 and y is 25.
		float x = (getWidth() - bounds.width()) / 2f - bounds.left;
		float y = (getHeight() - bounds.height()) / 2f - bounds.top;
		canvas.drawText(_text, x, y, _textPaint);
	}
}
