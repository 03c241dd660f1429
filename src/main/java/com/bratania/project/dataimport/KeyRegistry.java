/*
 * A process-wide, lazily created list of string keys in which each key's position serves as its
 * id. addIfAbsent compares keys case-insensitively, so "csvin:custom" and "CSVIN:CUSTOM" share one
 * index. getOrEmpty returns an empty string for any index outside the list, for example -1 or
 * size().
 */
package com.bratania.project.dataimport;

import java.util.ArrayList;

public class KeyRegistry extends ArrayList<String> {
    private static KeyRegistry instance;

    public static final KeyRegistry getInstance() {
        if (instance == null) {
            instance = new KeyRegistry();
        }
        return instance;
    }

    public final String getOrEmpty(int index) {
        return (index >= 0 && index < size()) ? get(index) : "";
    }

    public int addIfAbsent(String key) {
        int index = indexOfIgnoreCase(key);
        if (index < 0) {
            index = size();
            add(key);
        }
        return index;
    }

    public int indexOfIgnoreCase(String key) {
        for (int i = 0, size = size(); i < size; i++) {
            if (key.equalsIgnoreCase(get(i))) {
                return i;
            }
        }
        return -1;
    }
}
