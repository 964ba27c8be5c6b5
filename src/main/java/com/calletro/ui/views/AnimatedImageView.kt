/*
 * Image view that starts its drawable's frame animation at construction, after the superclass
 * constructor has applied any XML attributes.
 */
package com.calletro.ui.views

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class AnimatedImageView : AppCompatImageView {

    constructor(context: Context) : super(context) {
        startDrawableAnimation()
    }

    private fun startDrawableAnimation(){
        // Null or non-animation drawables fail the type check; a drawable set after construction
        // is not started.
        drawable.let { if(it is AnimationDrawable) it.start() }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
       startDrawableAnimation()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
       startDrawableAnimation()
    }
}
