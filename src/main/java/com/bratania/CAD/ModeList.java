/*
 * ArrayList of Segment whose clone and toString depend on mode. The first two constructors set
 * LINE_LIST (1). In that mode, clone builds a new ModeList from each element's own clone, and
 * toString joins each line's toText with newlines. Any other mode, reachable only through the
 * third constructor, falls back to ArrayList's shallow clone and default text.
 */
package com.bratania.CAD;

import app.files.Segment;

import geometry.Item;
import geometry.LineItem;

import stringutil.StringBuilders;

import unnamed.MarkerTag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModeList extends ArrayList<Segment> {


    private static final int LINE_LIST = 1;
    public final int mode;

    public ModeList(int initialCapacity) {
        super(initialCapacity);
        this.mode = LINE_LIST;
    }

    public ModeList(List list) {
        super(list);
        this.mode = LINE_LIST;
    }

    /**
     * The MarkerTag argument is never read; it only tells this constructor apart from the others.
     */
    public ModeList(int mode, MarkerTag unused) {
        super();
        this.mode = mode;
    }

    @Override
    public Object clone() {
        switch (this.mode) {
            case LINE_LIST:
                // The copy is sized to this list and always gets LINE_LIST mode, because that
                // constructor sets it.
                ArrayList copy = new ModeList(this.size());
                Iterator iterator = this.iterator();
                while (iterator.hasNext()) {
                    // Each element is cast to Item, so an element of any other type throws
                    // ClassCastException.
                    Item item = (Item) iterator.next();
                    copy.add(item.clone());
                }

                return copy;
            default:
                return super.clone();
        }
    }

    @Override
    public String toString() {
        switch (this.mode) {
            case LINE_LIST:
                StringBuilder builder = StringBuilders.create();
                Iterator iterator = this.iterator();
                while (iterator.hasNext()) {
                    LineItem line = (Item) iterator.next();
                    // A newline goes before every line except the first, so the text has no
                    // trailing newline.
                    if (builder.length() != 0) {
                        builder.append("\n");
                    }

                    builder.append(line.toText());
                }

                return StringBuilders.finish(builder);
            default:
                return super.toString();
        }
    }
}
