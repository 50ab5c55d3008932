/*
 * Spinner that also reports re-selection of the current position. Both setSelection overloads
 * compare the requested position with the current one before delegating. On a match they notify
 * the listener: through onSameItemSelected when it implements ExtendedOnItemSelectedListener, or
 * else through a repeated onItemSelected call.
 */
package com.ixtazo.twpublishing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class TWWrappedDefaultSpinner extends Spinner {

    private static final String TAG = "TWWrappedDefaultSpinner";

    /**
     * Lets a listener tell a repeated selection apart from a change.
     */
    public interface ExtendedOnItemSelectedListener extends AdapterView.OnItemSelectedListener {
        void onSameItemSelected(int pPos);
    }

    public TWWrappedDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TWWrappedDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TWWrappedDefaultSpinner(Context context) {
        super(context);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Compared before super runs, since afterwards the positions would always match. Example:
        // with item 2 selected, setSelection(2) calls onSameItemSelected(2) or onItemSelected with
        // position 2, while setSelection(3) triggers no extra notification here.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected && getOnItemSelectedListener() != null) {
            if (getOnItemSelectedListener() instanceof ExtendedOnItemSelectedListener) {
                ((ExtendedOnItemSelectedListener) getOnItemSelectedListener()).onSameItemSelected(position);
            } else {
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
            }
        }
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            if (getOnItemSelectedListener() instanceof ExtendedOnItemSelectedListener) {
                ((ExtendedOnItemSelectedListener) getOnItemSelectedListener()).onSameItemSelected(position);
            } else {
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
            }
        }
    }
}
