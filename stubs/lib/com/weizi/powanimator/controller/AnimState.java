// Stand-in for PowAnimator's AnimState (the library is not published): a named set of target values for view properties.
package com.weizi.powanimator.controller;

import com.weizi.powanimator.property.ViewProperty;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimState {

    private final String mName;
    private final Map<ViewProperty, Float> mValues = new LinkedHashMap<>();

    public AnimState(String name) {
        mName = name;
    }

    public AnimState add(ViewProperty property, float value) {
        mValues.put(property, value);
        return this;
    }

    public Map<ViewProperty, Float> getValues() {
        return mValues;
    }

    @Override
    public String toString() {
        return "AnimState(" + mName + ", " + mValues.size() + " values)";
    }
}
