/*
 * Holds one free-station setup: its reference points, station point name, computed station
 * coordinates and their standard deviations, azimuth correction, ground-to-grid scale factor,
 * instrument height and the flag for adjusting that factor. Gson reads and writes these fields
 * under the keys given in @SerializedName. FreeStationFileLoader builds Gson with
 * excludeFieldsWithoutExposeAnnotation, so the fields marked serialize and deserialize false stay
 * in memory only. One of those in-memory fields is the reversed flag, which toCorrectedAzimuth
 * applies and getSortedRefPoints relies on to order reference points by corrected heading.
 */
package com.bratania.survey.tps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.files.Point3D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The free station configuration, serialized to and from JSON.
 */
public class FreeStationConfig
{
    /**
     * Kept in insertion order; getSortedRefPoints returns a sorted copy and leaves this list
     * untouched.
     */
    @Expose
    @SerializedName("RefPoints")
    private List<PointRecord> refPoints;

    @Expose
    @SerializedName("StnPtName")
    private String stnPtName;

    /**
     * Starts as an invalid point and is replaced through setFreeStnCoords or by a value loaded
     * from JSON.
     */
    @Expose
    @SerializedName("FreeStnCoords")
    private Point3D freeStnCoords;

    @Expose
    @SerializedName("FreeStnCoordsStdDevs")
    private Point3D freeStnCoordsStdDevs;

    /**
     * Starts as NaN and stays so until setAzmCorrection or a loaded JSON value replaces it.
     */
    @Expose
    @SerializedName("AzmCorrection")
    private double azmCorrection;

    @Expose
    @SerializedName("AdjustedGroundToGridScaleFactor")
    private double adjustedGroundToGridScaleFactor;

    @Expose
    @SerializedName("InstrHeight")
    private double instrHeight;

    /**
     * Defaults to true; a JSON file without this key keeps that default because Gson builds the
     * object through the no-argument constructor.
     */
    @Expose
    @SerializedName("FlgAdjustGroundToGridScaleFactor")
    private boolean adjustGroundToGridScale;

    // fields below don't get serialized
    @Expose(serialize = false, deserialize = false)
    private boolean reversed;

    @Expose(serialize = false, deserialize = false)
    private boolean used;

    @Expose(serialize = false, deserialize = false)
    private boolean selected;

    @Expose(serialize = false, deserialize = false)
    private double hdResidual;

    /**
     * Both record ids start at -1 and are set only through their setters; nothing here reads them
     * except the getters.
     */
    @Expose(serialize = false, deserialize = false)
    private long stnPtRecordId;

    @Expose(serialize = false, deserialize = false)
    private long refPtRecordId;

    public void setStnPtRecordId(final long stnPtRecordId)
    {
        this.stnPtRecordId = stnPtRecordId;
    }

    public void setRefPtRecordId(final long refPtRecordId)
    {
        this.refPtRecordId = refPtRecordId;
    }

    /**
     * Initialize everything to default values.
     */
    public FreeStationConfig()
    {
        stnPtName = "";
        // NaN and invalid points mark values not yet entered or computed; callers must test with
        // Double.isNaN, since NaN compares unequal to everything.
        instrHeight = Double.NaN;
        reversed = false;
        adjustGroundToGridScale = true;
        used = true;
        selected = true;
        hdResidual = 0;
        // Initial capacity 8 is only a sizing hint; the list grows past it.
        refPoints = new ArrayList<>(8);
        freeStnCoords = Point3D.createInvalid();
        freeStnCoordsStdDevs = Point3D.createInvalid();
        azmCorrection = Double.NaN;
        adjustedGroundToGridScaleFactor = Double.NaN;
        stnPtRecordId = -1;
        refPtRecordId = -1;
    }

    /**
     * Mirrors the azimuth (2 * PI - azimuth) when the reversed flag is set.
     * @param uncorrectedAzimuth The azimuth in radians.
     * @return The azimuth after correction, or the given one if not reversed.
     */
    public double toCorrectedAzimuth(final double uncorrectedAzimuth)
    {
        // When not reversed the input is returned unchanged. When reversed, 1.0 rad gives 2π − 1 ≈
        // 5.283, and 7.0 rad gives −0.717, which the check below turns into ≈ 5.566.
        double correctedAzimuth = uncorrectedAzimuth;

        if (reversed)
        {
            correctedAzimuth = 6.283185307179586 - correctedAzimuth;

            // Only an input greater than 2π can make the result negative here; 2π is added once.
            if (correctedAzimuth < 0.0d)
            {
                correctedAzimuth += 6.283185307179586;
            }
        }

        return correctedAzimuth;
    }

    public double getAdjustedGridScaleFactor()
    {
        return adjustedGroundToGridScaleFactor;
    }

    public double getAzmCorrection()
    {
        return azmCorrection;
    }

    public boolean isAdjustGroundToGridScale()
    {
        return adjustGroundToGridScale;
    }

    public boolean isReversed()
    {
        return reversed;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public boolean isUsed()
    {
        return used;
    }

    public Point3D getFreeStnCoords()
    {
        return freeStnCoords;
    }

    public Point3D getFreeStnCoordsStdDevs()
    {
        return freeStnCoordsStdDevs;
    }

    public double getHdResidual()
    {
        return hdResidual;
    }

    public double getInstrHeight()
    {
        return instrHeight;
    }

    public long getStnPtRecordId()
    {
        return this.stnPtRecordId;
    }

    public long getRefPtRecordId()
    {
        return this.refPtRecordId;
    }

    public List<PointRecord> getRefPoints()
    {
        return refPoints;
    }

    public List<PointRecord> getSortedRefPoints()
    {
        // Copies the references into a new list, so sorting never reorders refPoints, while the
        // PointRecord objects themselves are shared with it.
        List<PointRecord> result = new ArrayList<>(refPoints.size());

        for (PointRecord ptInfo : refPoints)
        {
            result.add(ptInfo);
        }

        Collections.sort(result, new Comparator<PointRecord>()
        {
            @Override
            public int compare(PointRecord lhs, PointRecord rhs)
            {
                int result = 0;

                // Sorting is by corrected horizontal angle, ascending. Angles within 1e-6 rad
                // compare as equal. A point lacking flgUseH or valid data sorts after every
                // usable point, and the stable sort keeps such entries in their original
                // order.
                if (lhs.flgUseH && rhs.flgUseH && lhs.msData.isReady(true) && rhs.msData.isReady(true))
                {
                    // Both headings pass through toCorrectedAzimuth, so with reversed set the
                    // order is by 2π minus heading; for example, raw headings 1.0 and 2.0 sort as
                    // 2.0 then 1.0.
                    double lhsAzimuth = toCorrectedAzimuth(lhs.msData.getHeading());
                    double rhsAzimuth = toCorrectedAzimuth(rhs.msData.getHeading());
                    double difference = (lhsAzimuth - rhsAzimuth);

                    if (difference < -1e-6)
                    {
                        result = -1;
                    }
                    else if (difference > 1e-6)
                    {
                        result = 1;
                    }
                }
                else if ((lhs.flgUseH && lhs.msData.isReady(true)) != (rhs.flgUseH && rhs.msData.isReady(true)))
                {
                    // Exactly one side is usable here, and it goes first.
                    result = (lhs.flgUseH && lhs.msData.isReady(true)) ? -1 : 1;
                }

                return result;
            }
        });

        return result;
    }

    public String getStnPtName()
    {
        return stnPtName;
    }

    public void setAdjustedGridScaleFactor(final double adjustedGridScaleFactor)
    {
        this.adjustedGroundToGridScaleFactor = adjustedGridScaleFactor;
    }

    public void setAzmCorrection(final double azmCorrection)
    {
        this.azmCorrection = azmCorrection;
    }

    public void setAdjustGroundToGridScale(final boolean adjustGroundToGridScale)
    {
        this.adjustGroundToGridScale = adjustGroundToGridScale;
    }

    public void setReversed(final boolean reversed)
    {
        this.reversed = reversed;
    }

    public void setSelected(final boolean selected)
    {
        this.selected = selected;
    }

    public void setUsed(final boolean used)
    {
        this.used = used;
    }

    public void setFreeStnCoords(final Point3D freeStnCoords)
    {
        // Stores argument.copy(), so a null argument throws NullPointerException; getFreeStnCoords
        // returns the stored instance, not a copy.
        this.freeStnCoords = freeStnCoords.copy();
    }

    public void setFreeStnCoordsStdDevs(final Point3D freeStnCoordsStdDevs)
    {
        this.freeStnCoordsStdDevs = freeStnCoordsStdDevs.copy();
    }

    public void setHdResidual(final double hdResidual)
    {
        this.hdResidual = hdResidual;
    }

    public void setInstrHeight(final double instrHeight)
    {
        this.instrHeight = instrHeight;
    }

    public void setStnPtName(final String stnPtName)
    {
        this.stnPtName = stnPtName;
    }
}
