// Stand-in for the alert-view library's click callback.
package com.bigkoo.alertview;

public interface OnItemClickListener {

    /**
     * @param o        the AlertView clicked
     * @param position index of the button among the destructive buttons followed by the other
     *                 buttons, from 0; -1 for the cancel button
     */
    void onItemClick(Object o, int position);
}
