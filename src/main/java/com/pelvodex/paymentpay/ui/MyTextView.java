/*
 * Provides a read-only text field where dragging a finger selects text and lifting it copies the
 * selection to the clipboard. getDefaultEditable returning false blocks editing, and the arrow-key
 * movement method keeps a cursor and selection. onTouchEvent records the character offset where
 * the touch starts, extends the selection as the finger moves, and copies the range on release
 * when it is not empty. Each event is still passed to EditText afterwards.
 */
package com.pelvodex.paymentpay.ui;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.Selection;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

public class MyTextView extends EditText {
	/**
	 * Character offsets, set on touch-down and extended on move; the end can fall before the start
	 * when the drag goes backwards.
	 */
	public int selectionStart;
	public int selectionEnd;
	public Context context = null;

	public MyTextView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public final void initView() {
		// Aligns text to the top, as in a reading pane rather than a centered input.
		setGravity(Gravity.TOP);
	}

	@Override
	public boolean getDefaultEditable() {
		return false;
	}

	@Override
	public MovementMethod getDefaultMovementMethod() {
		return ArrowKeyMovementMethod.getInstance();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		Layout layout = getLayout();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Turns the touch point into a text offset: the Y position plus the scroll amount
			// gives the line, and X gives the offset within that line.
			int offset = layout.getOffsetForHorizontal(
					layout.getLineForVertical(y + this.getScrollY()), x);
			selectionStart = offset;
			selectionEnd = offset;
			Selection.setSelection(getEditableText(), selectionStart);
			break;

		case MotionEvent.ACTION_MOVE:
			int xx = (int) event.getX();
			int yy = (int) event.getY();
			int off = layout.getOffsetForHorizontal(
					layout.getLineForVertical(yy + this.getScrollY()), xx);
			selectionEnd = off;
			Selection.setSelection(getEditableText(), selectionStart, selectionEnd);
			break;

		case MotionEvent.ACTION_UP:
			CharSequence copyData = null;
			// Orders the bounds for subSequence. Start 3 and end 8 copy [3,8), start 8 and end 3
			// also copy [3,8), and equal offsets copy nothing.
			if (selectionStart < selectionEnd) {
				copyData = getEditableText().subSequence(selectionStart,selectionEnd);
			} else if (selectionStart == selectionEnd) {
				copyData = null;
			} else {
				copyData = getEditableText().subSequence(selectionEnd,selectionStart);
			}
			// Uses the older android.text.ClipboardManager, which holds plain text through
			// setText.
			ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (copyData != null) {
				cmb.setText(copyData);
				Toast.makeText(getContext(), "复制成功!", Toast.LENGTH_LONG).show();
			}
			break;
		}
		// Passes every event to EditText as well, so its own touch handling still runs after this
		// selection logic.
		return super.onTouchEvent(event);
	}
}
