/*
 * Resolves the current record target name to a CAD layer through the active code library. The name
 * is looked up by item name when byIndex is true, otherwise by path, and the matching code item's
 * layer name selects the layer. hasTarget only checks that such a layer name exists, while
 * findTarget also creates the layer in the current session when it is missing. Every method
 * synchronizes on the instance, so name and lookup mode change together.
 */
package com.bratania.survey.record;

import app.project.MainController;
import cad.model.CadDocument;
import cad.model.Layer;
import com.bratania.project.CodeItem;
import com.bratania.project.CodeLibrary;
import com.bratania.project.CodeLibraryManager;

public class RecordTargetResolver {
    private String targetName = "";
    private boolean byIndex = false;

    public synchronized boolean hasTarget() {
        boolean result = false;
        if (!targetName.isEmpty()) {
            CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
            if (library != null) {
                // An empty name, a missing library, no matching item, or an empty layer name all
                // make the result false.
                CodeItem code = byIndex ? library.findItemByName(targetName) : library.findItemByPath(targetName);
                if (code != null) {
                    result = !code.layerName.isEmpty();
                }
            }
        }
        return result;
    }

    public synchronized Layer findTarget() {
        Layer layer = null;
        if (!targetName.isEmpty()) {
            CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
            if (library != null) {
                CodeItem code = byIndex ? library.findItemByName(targetName) : library.findItemByPath(targetName);
                if (code != null) {
                    if (!code.layerName.isEmpty()) {
                        CadDocument doc = MainController.getInstance().getSession();
                        layer = doc.getRootLookup().findLayer(code.layerName);
                        // Creating the missing layer means a non-null return is always an existing
                        // layer. null comes back only when the name cannot be resolved to a layer
                        // name.
                        if (layer == null) {
                            layer = doc.getRootLookup().createLayer(code.layerName);
                        }
                    }
                }
            }
        }
        return layer;
    }

    public synchronized String getTargetName() {
        return targetName;
    }

    public synchronized boolean isByIndex() {
        return byIndex;
    }

    /**
     * name must not be null, because both lookups call isEmpty on it.
     */
    public synchronized void setTarget(String name, boolean byIndex) {
        this.targetName = name;
        this.byIndex = byIndex;
    }
}
