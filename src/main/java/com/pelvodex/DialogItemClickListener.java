/*
 * Handles a list item tap by passing the tapped position to g.a with the held dialog, then calling
 * dismiss on whatever g.a(dialog) returns if that is non-null.
 */
package com.pelvodex;

import android.view.View;
import android.widget.AdapterView;

import com.unionpay.mobile.android.widgets.g;

public final class DialogItemClickListener
        implements AdapterView.OnItemClickListener {

    public final g dialog;

    public DialogItemClickListener(g dialog) {
        this.dialog = dialog;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        g.a(this.dialog, position);
        if (g.a(this.dialog) != null) {
            g.a(this.dialog).dismiss();
        }
    }

}
