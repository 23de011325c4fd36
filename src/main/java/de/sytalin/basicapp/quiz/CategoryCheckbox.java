package de.sytalin.basicapp.quiz;

import android.content.Context;
import android.widget.CheckBox;

import de.sytalin.basicapp.quiz.model.Category;

/**
 * A check box that stands for one quiz category.
 */
public class CategoryCheckbox extends CheckBox {

    private final Category category;

    public CategoryCheckbox(Context context, Category category) {
        super(context);
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }
}
