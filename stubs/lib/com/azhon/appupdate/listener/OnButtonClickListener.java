// Stand-in for AppUpdate's OnButtonClickListener (3.x API, not served by Maven Central): told which button of the update dialog was pressed.
package com.azhon.appupdate.listener;

public interface OnButtonClickListener {

    /** The upgrade button. */
    int UPDATE = 0;
    /** The cancel button. */
    int CANCEL = 1;

    void onButtonClick(int id);
}
