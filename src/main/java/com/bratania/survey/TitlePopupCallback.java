/*
 * Only nests the listener that is told which popup item and position were picked.
 */
package com.bratania.survey;

public interface TitlePopupCallback {

    public interface OnTitleSelectedListener {
        public void onTitleSelected(PopupItem item, int pos);
    }

}
