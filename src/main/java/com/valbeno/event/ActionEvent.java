/*
 * Event holding an action name and an optional data string.
 */
package com.valbeno.event;

public class ActionEvent {
    public String mAction;
    public String mData;

    public ActionEvent(String action) {
        mAction = action;
    }
}
