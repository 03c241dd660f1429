/*
 * Callback receiving each horizontal page fragment with its page number.
 */
package com.bratania.custom;

public interface PageCreatedListener {
    void onPageCreated(int pageNr, ButtonsHorizPageFragment page);
}
