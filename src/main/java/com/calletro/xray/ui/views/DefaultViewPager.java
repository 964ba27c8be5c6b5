package com.calletro.xray.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import adapter.PageAdapter;

public class DefaultViewPager extends ViewPager {
    /**
     * Default constructor used when instantiating this view in code.
     *
     * @param context A Context of the application package implementing this class.
     */
    public DefaultViewPager(@NonNull Context context) {
        super(context);
    }

    /**
     * Default constructor used when instantiating this view in an XML layout.
     *
     * @param context A Context of the application package implementing this class.
     * @param attrs   An AttributeSet passed to our parent.
     */
    public DefaultViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only after XML inflation, so a pager built with the code
        // constructor gets no PageAdapter here and needs one set separately.
        setAdapter(new PageAdapter(this));
    }
}
