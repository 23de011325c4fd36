/*
 * Adds an xFraction property to a FrameLayout that gives its X position as a multiple of its own
 * width. For example, 0.5 on a view 400 pixels wide means X 200.
 */
package de.sytalin.basicapp.quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public float getXFraction()
    {
        return this.getWidth() != 0
                ? this.getX() / this.getWidth()
                : this.getX();
    }

    public void setXFraction(float xFraction)
    {
        final int width = this.getWidth();
        // With no width yet, the view is moved far off-screen to X -9999.
        this.setX((width > 0)
                ? (xFraction * width)
                : -9999);
    }
}
