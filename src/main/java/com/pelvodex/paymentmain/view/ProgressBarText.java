/*
 * Draws the progress percentage over a ProgressBar. setProgress rebuilds the text first, then
 * onDraw places it at the current fill position with a white disc behind it. initPaint fixes the
 * text color from a literal and the size at 16dip.
 */
package com.pelvodex.paymentmain.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarText extends ProgressBar {
	
	public Paint textPaint;
	public Paint bgPaint;
	public String text = "";
	public int textColor;

	public ProgressBarText(Context context) {
		super(context);
		initPaint(context);
	}
	
	public ProgressBarText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}
	

	public ProgressBarText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}

	private void setText(int progress){
		// Truncates to a whole percent: progress 37 of max 200 gives 18.5, shown as "18%". Zero or
		// negative progress shows no text.
		text = String.valueOf((int) (progress * 1.0f / getMax() * 100)) + "%";
		if (progress <= 0) {
			text = "";
		}
	}
	public final int dipToPx(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 16dip at density 1.5 gives 24.5, which is cast to 24.
		return (int) (dip * density + 0.5f);
	}

	public final void initPaint(Context context){
		textColor = Color.parseColor("#99cc33");
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(dipToPx(context, 16));
		
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
    }
	

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect rect = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), rect);
		float f = (float) getProgress()*1.0f/(float) getMax();
		int x = (int) (getWidth() * 1.0 * f);
		// getTextBounds measures from the baseline, so its top is negative. Subtracting centerY
		// moves the baseline down and centers the text vertically.
		int y = getHeight() / 2 - rect.centerY();
		// From 90% up, the text is pinned: a bar 400 wide gives x = 348 instead of 360 or more.
		if (f >= 0.9d) {
			x = (int) (getWidth() * 1.0 * 0.9d - 12);
		}

		// The one paint draws the white disc first and is then reset to textColor, so the text
		// lands on top of the disc.
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(x + rect.centerX(), y, (int)rect.width()/2+5, textPaint);
		textPaint.setColor(textColor);
		canvas.drawText(text, x, y, textPaint);
	}
	
	
	@Override
	public void setProgress(int progress) {
		// The text is rebuilt before super.setProgress, so the redraw that follows uses the new
		// value.
		setText(progress);
		super.setProgress(progress);
	}
	
}
