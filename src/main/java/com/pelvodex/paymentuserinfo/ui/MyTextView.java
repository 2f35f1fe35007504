/*
 * Turns an EditText into a non-editable text view in which a touch drag selects text and copies it
 * to the clipboard. A down touch fixes the anchor offset, and each move extends the selection to
 * the character under the finger. The up touch copies the range between the two offsets, in either
 * order, and shows a toast.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.Editable;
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
	public int selectionStart = 0;
	public int selectionEnd = 0;

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public MyTextView(Context context) {
		super(context);
		setup();
	}

	public final void setup() {
		setGravity(Gravity.TOP);
	}

	@Override
	// TextView的可编辑属性 set
	public boolean getDefaultEditable() {
		// Reports the text as not editable by default, while the arrow-key movement method below
		// still allows a selection.
		return false;
	}

	// TextView的MovementMethod
	@Override
	public MovementMethod getDefaultMovementMethod() {
		return ArrowKeyMovementMethod.getInstance();
	}

	// 创建右键菜单窗口
	@Override
	public void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();// 获取TextView的action
		Layout layout = getLayout();// 获取Layout,包含TextView被显示的text
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			int y = (int) event.getY();
			// Adds the scroll offset so the line is found in content coordinates rather than view
			// coordinates.
			int offset1 = layout.getLineForVertical(y + getScrollY());
			selectionStart = layout.getOffsetForHorizontal(offset1,
					(int) event.getX());// 返回第i行，距离水平方向x出最邻近的字符的偏移量
			// Start and end match on down, so a tap without movement copies nothing.
			selectionEnd = selectionStart;
			Selection.setSelection(getEditableText(), selectionStart);
			break;
		case MotionEvent.ACTION_MOVE:
			int yy2 = (int) event.getY();
			int movement = layout.getLineForVertical(yy2 + getScrollY());
			selectionEnd = layout.getOffsetForHorizontal(movement,
					(int) event.getX());
			Selection.setSelection(getEditableText(), selectionStart,
					selectionEnd);
			break;
		case MotionEvent.ACTION_UP:
			CharSequence charseqen = null;
			// Orders the offsets so a backward drag copies the same text; e.g. start 12 and end 5
			// copy characters 5 to 11.
			if (selectionStart < selectionEnd)
				charseqen = getEditableText().subSequence(selectionStart,
						selectionEnd);
			else if (selectionStart == selectionEnd) {
				charseqen = null;
			} else
				charseqen = getEditableText().subSequence(selectionEnd,
						selectionStart);
			ClipboardManager cliper = (ClipboardManager) this.getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (charseqen != null) {
				cliper.setText(charseqen);
				Toast.makeText(this.getContext(), "复制成功!", Toast.LENGTH_LONG)
						.show();
			}
			break;

		default:
			break;
		}
		// The superclass still handles every event, keeping the standard touch behaviour alongside
		// this selection.
		return super.onTouchEvent(event);
	}
}
