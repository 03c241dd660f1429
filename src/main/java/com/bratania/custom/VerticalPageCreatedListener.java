/*
 * Callback receiving each vertical page fragment with its page number.
 */
package com.bratania.custom;

public interface VerticalPageCreatedListener {
    void onVerticalPageCreated(int pageNr, ButtonsVerticalPageFragment page);
}
