/*
 * Named map of tweak values. find joins the road code and value code with "_" exactly as
 * TweakValue.fullKey does, so it hits entries stored under fullKey and returns null for anything
 * else.
 */
package app.gnss.cube;

import java.util.HashMap;

import unnamed.FileNameBuilder;

public class TweakGroup {

    protected String name;
    protected HashMap<String, TweakValue> tweaks;

    public TweakGroup(String groupName) {
        name = groupName;
        tweaks = new HashMap<String, TweakValue>(16);
    }

    public TweakValue find(final String roadCode, final String valueCode) {
        String key = FileNameBuilder.join(roadCode, "_", valueCode);
        return tweaks.get(key);
    }
}
