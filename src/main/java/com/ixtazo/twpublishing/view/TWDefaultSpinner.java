/*
 * Makes a Spinner start with no selection and show its prompt in the collapsed view. setAdapter
 * wraps the given adapter in a dynamic proxy and then forces the selected and next-selected
 * positions to -1 through reflection. The proxy answers a getView call with a negative position by
 * inflating a prompt label, and passes every other call to the wrapped adapter. onMeasure can
 * clamp the width to a maximum read from attributes or set with setMaxWidth.
 */
package com.ixtazo.twpublishing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.utils.Typefaces;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Spinner that shows its prompt as the selected view while no item is selected
 */
public class TWDefaultSpinner extends Spinner {

    private static final String TAG = "TWDefaultSpinner";

    protected class SpinnerAdapterProxy implements InvocationHandler {

        protected SpinnerAdapter obj;
        protected Method getView;

        protected SpinnerAdapterProxy(SpinnerAdapter obj) {
            this.obj = obj;
            try {
                this.getView = SpinnerAdapter.class.getMethod("getView",
                        int.class, View.class, ViewGroup.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            try {
                return
                        m.equals(getView) && (Integer) (args[0]) < 0 ? getView((Integer) args[0], (View) args[1], (ViewGroup) args[2]) :
                                m.invoke(obj, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Position -1 comes from the reset done in setAdapter; any other position goes to the
         * wrapped adapter unchanged.
         */
        protected View getView(int position, View convertView, ViewGroup parent) throws IllegalAccessException {
            if ((position < 0)) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView label = (TextView) inflater.inflate(R.layout.spinner_more_item, null);

                label.setText(TWDefaultSpinner.this.getPrompt());

                String categoryFont = getContext().getString(R.string.category_unselected_font);
                Typeface tf = Typefaces.get(TWDefaultSpinner.this.getContext(), categoryFont);
                label.setTextAppearance(getContext(), R.style.SectionTextviewStyle);
                // The typeface set here is replaced by one of the two calls below, which decide
                // the style.
                label.setTypeface(tf, R.style.SectionTextviewStyle);

                // When the option is on, the typeface is set with no style argument; otherwise it
                // is set with Typeface.NORMAL.
                if (TWAppManager.showItalicMoreCategoryInTopNav(getContext())) {
                    label.setTypeface(tf);
                }else{
                    label.setTypeface(tf, Typeface.NORMAL);
                }
                return label;
            }
            return obj.getView(position, convertView, parent);
        }
    }

    /**
     * Zero turns off the width clamp; only the two-argument constructor and setMaxWidth change it.
     */
    private int mMaxWidth = 0;

    public TWDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TWDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        // Reads index 0 of the styleable. If the attribute is unset, the default Integer.MAX_VALUE
        // never falls below a spec size, so no clamp happens. recycle returns the TypedArray to
        // the framework.
        mMaxWidth = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
        a.recycle();
    }

    public TWDefaultSpinner(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // The reset below must come after this call; resetting first would let the superclass
        // overwrite the -1 positions when it takes the new adapter.
        super.setAdapter(newProxy(adapter));

        // reset the selected position to -1 through reflection so that the prompt is shown
        try {
            Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);
            m = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected SpinnerAdapter newProxy(SpinnerAdapter obj) {
        return (SpinnerAdapter) java.lang.reflect.Proxy
                .newProxyInstance(obj.getClass().getClassLoader(),
                        new Class[]{SpinnerAdapter.class},
                        new SpinnerAdapterProxy(obj));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a max of 300 and a spec of 500 becomes 300 with the same mode; a spec of 200 is
        // left as is.
        if (mMaxWidth > 0 && mMaxWidth < specSize) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxWidth(int maxWidth) {
        this.mMaxWidth = maxWidth;
        invalidate();
    }
}
