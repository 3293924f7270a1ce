package com.fenvabex.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvabex.R;

/**
 * The studio's copyright splash over the game at start: a plain placeholder (a solid colour with
 * the copyright line) laid on the SDK frame until hidden.
 */
public class CopyrightView {

    private final ViewGroup parent;
    private final TextView view;

    public CopyrightView(Activity activity, ViewGroup parent) {
        this.parent = parent;
        view = new TextView(activity);
        view.setText(R.string.copyright_text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF1565C0);
        view.setGravity(Gravity.CENTER);
        // Clickable so touches stop here instead of reaching the game underneath.
        view.setClickable(true);
    }

    public void show() {
        // Makes show() repeatable: adding a view that already has a parent throws
        // IllegalStateException.
        if (view.getParent() == null) {
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        // removeView does nothing for a view that is not a child, so hide() may be called more
        // than once.
        parent.removeView(view);
    }
}
