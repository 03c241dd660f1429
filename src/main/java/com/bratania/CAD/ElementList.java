/*
 * ArrayList of CadVertex with a copy constructor, which sizes the new list to the source before
 * copying, and a varargs constructor that adds the given vertices in order.
 */
package com.bratania.CAD;

import cad.model.CadVertex;

import java.util.ArrayList;
import java.util.Collections;

public class ElementList extends ArrayList<CadVertex> {
    public ElementList(ElementList other) {
        super(other.size());
        addAll(other);
    }

    public ElementList() {
        super();
    }

    public ElementList(CadVertex... elems) {
        super();
        Collections.addAll(this, elems);
    }
}
