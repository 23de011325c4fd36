/*
 * Tints every layer of a LayerDrawable according to the view state, using the text colors from the
 * NavigationHelper styles. Each state change sets the color filter again, and a later call
 * replaces an earlier one, so gray for the disabled state wins over the highlight, which wins over
 * the normal text color.
 */
package de.sytalin.basicapp.quiz;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.StateSet;

import de.sytalin.basicapp.helpers.NavigationHelper;

public class QuizButtonIconStateDrawable extends LayerDrawable {

    NavigationHelper navihelper;

    public QuizButtonIconStateDrawable(Drawable[] layers, NavigationHelper navihelper) {
        super(layers);
        this.navihelper = navihelper;
    }


    @Override
    protected boolean onStateChange(int[] states) {

        // The normal text color is the base tint, used only when the style defines a non-empty
        // value.
        if (navihelper.getStyles() != null && navihelper.getStyles().getTextColor() != null && navihelper.getStyles().getTextColor().length() > 0) {
            super.setColorFilter(Color.parseColor(navihelper.getStyles().getTextColor()), PorterDuff.Mode.SRC_ATOP);
        }
        boolean isEnabled = StateSet.stateSetMatches(new int[]{android.R.attr.state_enabled}, states);
        if (navihelper.getStyles() != null && navihelper.getStyles().getTextColorHighlight() != null && navihelper.getStyles().getTextColorHighlight().length() > 0) {

            // Any of activated, checked, selected or pressed switches the tint to the highlight
            // color.
            for (int state : states) {
                if (state == android.R.attr.state_activated || state == android.R.attr.state_checked ||
                        state == android.R.attr.state_selected || state == android.R.attr.state_pressed) {
                    super.setColorFilter(Color.parseColor(navihelper.getStyles().getTextColorHighlight()), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        // The icon turns gray when state_enabled is absent.
        if (!isEnabled) {
            super.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
        }

        return super.onStateChange(states);
    }

    /**
     * Always returning true makes views pass state changes to this drawable, so onStateChange runs
     * even when no layer is stateful.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

}
