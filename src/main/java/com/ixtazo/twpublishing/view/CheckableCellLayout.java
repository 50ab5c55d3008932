/*
 * Checkable cell that shows the selected-archive background while checked and no background
 * otherwise. The checked state lives only in mChecked, and toggle goes through setChecked, so the
 * flag and the background always change together.
 */
package com.ixtazo.twpublishing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.ixtazo.twpublishing.R;

public class CheckableCellLayout extends RelativeLayout implements Checkable {
    private boolean mChecked;

    public CheckableCellLayout(Context context) {
        super(context);
        // Only this constructor inflates the home archive cell into the layout itself; the two XML
        // constructors add no children.
        LayoutInflater.from(context).inflate(R.layout.home_archive_cell, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public CheckableCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckableCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // Passing null when unchecked removes any background, including one set in XML.
        setBackgroundDrawable(checked ? getResources().getDrawable(R.drawable.background_archive_selected): null);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
