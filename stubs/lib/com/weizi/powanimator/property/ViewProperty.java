// Stand-in for PowAnimator's ViewProperty (the library is not published): a view property an AnimState can animate; only the one the app uses.
package com.weizi.powanimator.property;

import android.util.Property;
import android.view.View;

public class ViewProperty {

    public static final ViewProperty ROTATION = new ViewProperty(View.ROTATION);

    private final Property<View, Float> mProperty;

    private ViewProperty(Property<View, Float> property) {
        mProperty = property;
    }

    public Property<View, Float> getProperty() {
        return mProperty;
    }
}
