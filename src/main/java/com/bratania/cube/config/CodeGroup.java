/*
 * Keeps a group of Layer codes under a key made from the trimmed, upper-cased input, or from a
 * random UUID when the input is blank. ensureDefaultCode() keeps a layer named "0" at the head of
 * the list. copy() builds a placeholder group and fills it through copyFrom(), which replaces
 * every field and the whole list. The methods that touch the list are synchronized on the group.
 */
package com.bratania.cube.config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cad.model.Layer;

public class CodeGroup {
    public String fallbackTarget;
    public List<Layer> codes;
    public String key;
    public String name;
    public String note;

    protected CodeGroup(String key, boolean ensureDefault) {
        String baseName;
        String trimmed = key.trim();
        if (trimmed.isEmpty()) {
            baseName = UUID.randomUUID().toString();
        } else {
            baseName = trimmed;
        }
        String normalized = baseName.toUpperCase();
        this.name = normalized;
        this.key = normalized;
        this.note = "";
        this.fallbackTarget = "*fallbacktoglobal*";
        this.codes = new ArrayList<>(4);
        if (ensureDefault) {
            ensureDefaultCode();
        }
    }

    public synchronized CodeGroup copy() {
        CodeGroup codeGroup;
        codeGroup = new CodeGroup("DUMMY", false);
        codeGroup.copyFrom(this);
        return codeGroup;
    }

    /**
     * Clears this list first, then adds layer.copy() of each source layer in the source's order.
     */
    public synchronized CodeGroup copyFrom(CodeGroup codeGroup) {
        this.key = codeGroup.key;
        this.name = codeGroup.name;
        this.note = codeGroup.note;
        this.fallbackTarget = codeGroup.fallbackTarget;
        this.codes.clear();
        for (Layer layer : codeGroup.codes) {
            this.codes.add(layer.copy());
        }
        return this;
    }

    /**
     * A "0" layer found anywhere, matched case-insensitively, moves to index 0 and the rest keep
     * their order. If there is none, a new Layer named "0" is inserted there.
     */
    public synchronized void ensureDefaultCode() {
        Layer findCode = findCode("0");
        if (findCode == null) {
            Layer layer = new Layer();
            layer.name = "0";
            this.codes.add(0, layer);
        } else {
            int indexOf = this.codes.indexOf(findCode);
            if (indexOf != 0) {
                this.codes.remove(indexOf);
                this.codes.add(0, findCode);
            }
        }
    }

    /**
     * Returns the first case-insensitive match, or null.
     */
    public synchronized Layer findCode(String name) {
        for (Layer layer : this.codes) {
            if (layer.name.equalsIgnoreCase(name)) {
                return layer;
            }
        }
        return null;
    }

    /**
     * The name replaces only the display name, trimmed but not upper-cased. Key " ab " with name "
     * Road " gives key "AB" and name "Road", and a blank name keeps "AB".
     */
    public CodeGroup(String key, String name, boolean ensureDefault) {
        this(key, ensureDefault);
        if (!name.trim().isEmpty()) {
            this.name = name.trim();
        }
    }
}
