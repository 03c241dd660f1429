package com.bratania.importexport.dxf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.activity.License;

import settings.xml.XmlSettings;

/**
 * Settings for a DXF export operation.
 *
 * @see DxfSettings for shared fields
 */
public final class DxfExportSettings extends DxfSettings {

    // ==================================================================
    // Persisted fields
    // ==================================================================

    /** Don't export hidden entities. */
    @Expose
    @SerializedName("flgDontExportHiddenEntities")
    public boolean exportDontExportHiddenEntities;

    /** Force 2D export. */
    @Expose
    @SerializedName("flgForce2D")
    public boolean force2D;

    /** Export point symbols as blocks. */
    @Expose
    @SerializedName("flgExportPtSymbolsAsBlocks")
    public boolean exportPtSymbolsAsBlocks;

    /** Export point texts inside blocks. */
    @Expose
    @SerializedName("flgExportPtTextsInsideBlock")
    public boolean exportPtTextsInsideBlock;

    /** Export point texts as block attributes. */
    @Expose
    @SerializedName("flgExportPtTextsAsAttributes")
    public boolean exportPtTextsAsAttributes;

    /** Export point names. */
    @Expose
    @SerializedName("flgExportPtNames")
    public boolean exportPtNames;

    /** Layer name for exported point names. */
    @Expose
    @SerializedName("layerNameForPtNames")
    public String layerNameForPtNames;

    /** Export point codes. */
    @Expose
    @SerializedName("flgExportPtCodes")
    public boolean exportPtCodes;

    /** Layer name for exported point codes. */
    @Expose
    @SerializedName("layerNameForPtCodes")
    public String layerNameForPtCodes;

    /** Export point heights. */
    @Expose
    @SerializedName("flgExportPtHeights")
    public boolean exportPtHeights;

    /** Layer name for exported point heights. */
    @Expose
    @SerializedName("layerNameForPtHeights")
    public String layerNameForPtHeights;

    /** Text size for exported point texts. */
    @Expose
    @SerializedName("textSize")
    public double textSize;

    /**
     * Runs reset() so fields and handle maps start at defaults rather than Java zero values.
     */
    public DxfExportSettings() {
        reset();
    }

    /**
     * Resets all export-specific settings to defaults.
     *
     * <p>Extends {@link DxfSettings#reset()} with export-specific fields.
     * Layer name and text size defaults depend on the license version.</p>
     */
    @Override
    public void reset() {
        // Must come first, because the branches below overwrite acadVersion, which super.reset()
        // sets to 10.
        super.reset();
        exportDontExportHiddenEntities = false;
        force2D = false;
        exportPtSymbolsAsBlocks = false;
        exportPtTextsInsideBlock = false;
        exportPtTextsAsAttributes = false;

        // License version 5 or later puts names, codes and heights on their own layers. Older
        // versions put all of them on layer "0", which every DXF drawing has.
        if (License.isVersionAtLeast(5)) {
            acadVersion = 0;
            // Default DXF point layers:
            exportPtNames = true;
            layerNameForPtNames = "PointNames";
            exportPtCodes = false;
            layerNameForPtCodes = "PointCodes";
            exportPtHeights = false;
            layerNameForPtHeights = "PointHeights";
            textSize = 0.8;
        } else {
            // Everything on layer "0":
            acadVersion = 0;
            exportPtNames = true;
            layerNameForPtNames = "0";
            exportPtCodes = false;
            layerNameForPtCodes = "0";
            exportPtHeights = false;
            layerNameForPtHeights = "0";
            textSize = 0.1;
        }
    }

    // ==================================================================
    // Persistence task
    // ==================================================================

    /**
     * Persistence task for the export settings.
     */
    public static final class OptionTask extends XmlSettings {

        public OptionTask(String rootTag, String filePath) {
            super(rootTag, filePath);
        }

        @Override
        protected void initDefaults() {
        }
    }
}
