/*
 * The same moving percentage label as the plain variant, but the circle behind the text is gray
 * from a colour resource, and the label stops moving near the end a little later. onDraw resolves
 * that colour on every draw through the Context kept by initPaints, and it does all its drawing
 * while holding the view's own monitor.
 */
package com.pelvodex.paymentpay.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.pelvodex.ResourceUtil;

/**
 * 自定义ProgressBar
 */
public class ProgressBarWithTextGame extends ProgressBar {

	private Paint textPaint;
	private String text = "";

	private int textColor;
	private int textColorRes;
	/**
	 * Kept by initPaints because onDraw looks up the gray colour resource on every draw.
	 */
	private Context context;

	public ProgressBarWithTextGame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}

	public ProgressBarWithTextGame(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public ProgressBarWithTextGame(Context context) {
		super(context);
		initPaints(context);
	}

	private int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	private void initPaints(Context context) {
		this.context = context;
		textColorRes = ResourceUtil.getColorId("paycenter_down_load_tip_color");
		textColor = context.getResources().getColor(textColorRes);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(dpToPx(context, 16));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			super.onDraw(canvas);
			Rect textBounds = new Rect();

			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			float pro = (float) (getProgress() * 1.0f / getMax());

			int x = (int) (getWidth() * 1.0 * pro);
			int y = getHeight() / 2 - textBounds.centerY();
			// Stops moving from 92% onward, at 92% of the width minus 18px; at width 500 that puts
			// x at 442.
			if (pro >= 0.92) {
				x = (int) (getWidth() * 1.0 * 0.92 - 18);
			}
			int idColor = ResourceUtil.getColorId("paycenter_little_gray");
			int gray = context.getResources().getColor(idColor);
			textPaint.setColor(gray);
			textPaint.setStyle(Paint.Style.FILL);

			// The gray circle goes down first and the text is drawn over it in the regular colour,
			// so the order of these calls matters.
			canvas.drawCircle(x + textBounds.centerX(), y, textBounds.width() / 2 + 5, textPaint);
			textPaint.setColor(textColor);
			canvas.drawText(text, x, y, textPaint);
		}
	}

	@Override
	public void setProgress(int progress) {
		// The label is set before super.setProgress, so the redraw it triggers uses the new text.
		setText(progress);
		super.setProgress(progress);
	}

	private void setText(int progress) {
		// Truncated integer percent, e.g. progress 99 of max 100 gives "99%"; progress of 0 or
		// below clears the label.
		int pro = (int) (progress * 1.0f / getMax() * 100);
		text = String.valueOf(pro) + "%";

		if (progress <= 0) {
			text = "";
		}
	}
}
