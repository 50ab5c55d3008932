/*
 * Checkable grid cell whose checked flag drives its background: checked shows the selected-archive
 * drawable and unchecked clears it. Every state change, including toggle, passes through
 * setChecked, so the flag and the background stay in step.
 */
package com.ixtazo.twpublishing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.ixtazo.twpublishing.R;

public class CustomGridCellLayout extends RelativeLayout implements Checkable {
    private boolean mChecked;

    public CustomGridCellLayout(Context context) {
        super(context);
        // Only the one-argument constructor inflates the archive cell layout into this view; the
        // XML constructors add no children.
        LayoutInflater.from(context).inflate(R.layout.archive_cell_layout, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public CustomGridCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomGridCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // Unchecking sets a null background, so any background declared in XML is lost as well.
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
