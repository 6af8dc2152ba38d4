/*
 * A vertical ScrollView that ignores the user's touch drags, since onTouchEvent never consumes an
 * event; the three constructors serve creation from code and from XML layouts.
 */
package com.belbezo.worldwideradio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class UntouchableScrollView extends ScrollView {    
   
        public UntouchableScrollView(Context context, AttributeSet attrs,
                int defStyle) {
            super(context, attrs, defStyle);
        
        }

        public UntouchableScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
    }
        
        public UntouchableScrollView(Context context) {
            super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {       
        // False leaves the event unhandled, so dragging does not scroll, while scrolling from
        // code, such as scrollTo, still works.
        return false; // Disable touch
     }
}
