/*
 * Applies grid-based corrections to a geodetic point using the grids of one GridSet. Each
 * correction copies the input into output[0] and asks the set for a grid by mode at the current
 * position. It adds that grid's interpolated longitude, latitude and height shifts, then searches
 * the next mode at the shifted position, so the order of steps decides the result. Some methods
 * then add or subtract a value sampled from the last grid found. The first grid found is written
 * to the settings by putGridMetadata, and a method returns false once a required grid, shift or
 * sample is unavailable, leaving any shifts already applied in output[0].
 */
package app.grid;

import app.files.GeodeticPoint;

import geodesy2.BoundingBox;
import geodesy2.SettingsStore;

public final class GridShifter {

    /**
     * Shared by all calls, so findGrid's cached grid carries over between calls and between
     * methods.
     */
    private GridSet gridSet;

    /**
     * The result of openDirectory is dropped. With reload false the set stays empty until
     * reloadGrids, so each correction returns false before then.
     */
    public GridShifter(String path,boolean reload) {
        gridSet = new GridSet();
        gridSet.openDirectory(path,reload);
    }

    /**
     * Records the grid chosen for mode: its display name, the region's minX/maxX under the Lat
     * keys and minY/maxY under the Lon keys. With no grid, both the name and the bounds are
     * removed. With a grid but no region, the name is written and only the bounds are removed, so
     * bounds from an earlier grid are not left behind. A null settings does nothing.
     */
    private void putGridMetadata(int mode,GridMap grid,SettingsStore settings)
    {
        if(settings==null) return;
        boolean removeGridName=false;
        boolean removeGrid=false;

        if(grid==null)
        {
            removeGridName=true;
            removeGrid=true;
        }
        else
        {
            settings.putString("nameofgrid",grid.getDisplayName());
            BoundingBox box=grid.getRegion(mode);
            if(box==null)
                removeGrid=true;
            if(!removeGrid)
            {
                settings.putDouble("gridLatMinDeg",box.minX);
                settings.putDouble("gridLatMaxDeg",box.maxX);
                settings.putDouble("gridLonMinDeg",box.minY);
                settings.putDouble("gridLonMaxDeg",box.maxY);

            }
        }
        if(removeGridName)
            settings.removeEntry("nameofgrid");
        if(removeGrid)
        {
            settings.removeEntry("gridLatMinDeg");
            settings.removeEntry("gridLatMaxDeg");
            settings.removeEntry("gridLonMinDeg");
            settings.removeEntry("gridLonMaxDeg");
        }
    }



    /**
     * Adds the interpolated shifts of the mode 2, 1 and 3 grids in turn and,
     * if requested, adds the sampled value to the height.
     *
     * @return whether all steps succeeded
     */
    public boolean addGridCorrection(GeodeticPoint input, boolean withSample, GeodeticPoint[] output,SettingsStore settings) {
        // Only output[0] is written, so the caller must supply an array whose first element is
        // non-null. Height is set explicitly after the copy so the output starts from the input
        // height.
        output[0].copyFrom(input);
        output[0].altitude = input.altitude;
        double[] lon, lat, hgt;
        // The first search uses the input position. findGrid returns null only until some grid has
        // matched since the last reload, because otherwise it keeps its cached grid.
        GridMap grid = gridSet.findGrid(2, input.longitude, input.latitude);
        putGridMetadata(2,grid,settings);
        boolean success = grid != null;
        if (success) {
            lon = new double[1];
            lat = new double[1];
            hgt = new double[1];
            // Shifts come back in one-element arrays. On failure nothing is added, and the later
            // steps are skipped.
            success = grid.interpolate(4, input.longitude, input.latitude, lon, lat, hgt);
            if (success) {
                output[0].longitude += lon[0];
                output[0].latitude += lat[0];
                output[0].altitude += hgt[0];
            }
        }
        if (success) {
            // Searched at the position already moved by the mode 2 shift, so swapping the steps
            // would change which grid and which shift apply.
            grid = gridSet.findGrid(1, output[0].longitude, output[0].latitude);
            success = grid != null;
            if (success) {
                lon = new double[1];
                lat = new double[1];
                hgt = new double[1];
                success = grid.interpolate(1, output[0].longitude, output[0].latitude, lon, lat, hgt);
                if (success) {
                    output[0].longitude += lon[0];
                    output[0].latitude += lat[0];
                    output[0].altitude += hgt[0];
                }
            }
        }
        // The sample is looked up at the position reached before the last shift
        double llon = output[0].longitude;
        double llat = output[0].latitude;
        if (success) {
            grid = gridSet.findGrid(3, llon, llat);
            success = grid != null;
            if (success) {
                lon = new double[1];
                lat = new double[1];
                hgt = new double[1];
                success = grid.interpolate(5, llon, llat, lon, lat, hgt);
                if (success) {
                    output[0].longitude += lon[0];
                    output[0].latitude += lat[0];
                    output[0].altitude += hgt[0];
                }
            }
        }
        // grid is the mode 3 grid here, since success means each search returned a grid.
        if (success && withSample) {
            GridMap.Lookup sample = new GridMap.Lookup();
            sample.lon = llon;
            sample.lat = llat;
            grid.lookup(sample);
            // An out-of-bounds sample makes the result false after all three shifts are already in
            // output[0].
            success = !sample.outOfBounds;
            if (success)
                output[0].altitude += sample.value;
        }
        return success;
    }



    /**
     * Adds the interpolated shifts of the mode 2 and 1 grids in turn and,
     * if requested, adds the sampled value to the height.
     *
     * @return whether all steps succeeded
     */
    public boolean addGridCorrectionSimple(GeodeticPoint input, boolean withSample, GeodeticPoint[] output,SettingsStore settings) {
        output[0].copyFrom(input);
        output[0].altitude = input.altitude;
        double[] lon, lat, hgt;
        GridMap grid = gridSet.findGrid(2, input.longitude, input.latitude);
        putGridMetadata(2,grid,settings);
        boolean success = grid != null;
        if (success) {
            lon = new double[1];
            lat = new double[1];
            hgt = new double[1];
            success = grid.interpolate(4, input.longitude, input.latitude, lon, lat, hgt);
            if (success) {
                output[0].longitude += lon[0];
                output[0].latitude += lat[0];
                output[0].altitude += hgt[0];
            }
        }
        if (success) {
            grid = gridSet.findGrid(1, output[0].longitude, output[0].latitude);
            success = grid != null;
            if (success) {
                lon = new double[1];
                lat = new double[1];
                hgt = new double[1];
                success = grid.interpolate(1, output[0].longitude, output[0].latitude, lon, lat, hgt);
                if (success) {
                    output[0].longitude += lon[0];
                    output[0].latitude += lat[0];
                    output[0].altitude += hgt[0];
                }
            }
        }

        // grid is the mode 1 grid here, and the sample point includes both shifts, unlike the
        // sample point in addGridCorrection.
        if (success && withSample) {
            GridMap.Lookup sample = new GridMap.Lookup();
            sample.lon = output[0].longitude;
            sample.lat = output[0].latitude;
            grid.lookup(sample);
            success = !sample.outOfBounds;
            if (success)
                output[0].altitude += sample.value;
        }
        return success;
    }

    /**
     * Adds the interpolated shifts of the mode 4, 3 and 1 grids in turn and,
     * if requested, subtracts the sampled value from the height.
     * A missing mode 3 or mode 1 grid skips that step.
     *
     * @return whether all steps succeeded
     */
    public boolean subtractGridCorrection(GeodeticPoint input, boolean withSample, GeodeticPoint[] output,SettingsStore settings) {
        output[0].copyFrom(input);
        output[0].altitude = input.altitude;
        double[] lon, lat, hgt;

        // Starts with mode 4 at the input position, and only this first grid is recorded in
        // settings.
        GridMap grid = gridSet.findGrid(4, input.longitude, input.latitude);
        putGridMetadata(4,grid,settings);
        boolean success = grid != null;
        if (success) {
            lon = new double[1];
            lat = new double[1];
            hgt = new double[1];
            success = grid.interpolate(6, input.longitude, input.latitude, lon, lat, hgt);
            if (success) {
                output[0].longitude += lon[0];
                output[0].latitude += lat[0];
                output[0].altitude += hgt[0];
            }
        }
        // The sample is looked up at the position reached after the first shift
        double llon = output[0].longitude;
        double llat = output[0].latitude;
        if (success) {
            grid = gridSet.findGrid(3, llon, llat);
            // Unlike the first step, a null grid leaves success true and the position unchanged.
            // grid stays null, but the mode 1 search below replaces it.
            if (grid != null) {
                lon = new double[1];
                lat = new double[1];
                hgt = new double[1];
                success=grid.interpolate(2, llon, llat, lon, lat, hgt);
                if(success)
                {
                    output[0].longitude += lon[0];
                    output[0].latitude += lat[0];
                    output[0].altitude += hgt[0];
                }
            }
        }
        if (success) {
            grid = gridSet.findGrid(1, output[0].longitude, output[0].latitude);
            // A null mode 1 grid is skipped as well, but grid then stays null, so a requested
            // sample fails below.
            if (grid != null) {
                lon = new double[1];
                lat = new double[1];
                hgt = new double[1];
                success=grid.interpolate(3, output[0].longitude, output[0].latitude, lon, lat, hgt);
                if(success)
                {
                    output[0].longitude += lon[0];
                    output[0].latitude += lat[0];
                    output[0].altitude += hgt[0];
                }
            }
        }
        // The sample comes from the mode 1 grid, the last one found, and is subtracted. For
        // example, a height of 100 after all shifts and a sample of 40 give 60.
        if(success && withSample)
        {
            GridMap.Lookup sample = new GridMap.Lookup();
            sample.lon = llon;
            sample.lat = llat;
            if (grid != null)
                grid.lookup(sample);
            success = grid != null && !sample.outOfBounds;
            if(success)
                output[0].altitude-=sample.value;
        }
        return success;
    }


    /**
     * Shifts a copy of the position by the mode 4 grid and sets the output height to the
     * shifted height minus the value sampled at the shifted position.
     *
     * @return whether all steps succeeded
     */
    public boolean inverseGridCorrection(GeodeticPoint input, GeodeticPoint[] output,SettingsStore settings) {
        // Longitude and latitude of output[0] stay at the input. The shifted position and height
        // are held only in llon, llat and hheight.
        output[0].copyFrom(input);
        output[0].altitude = input.altitude;

        double[] lon, lat, hgt;
        double llon=input.longitude;
        double llat=input.latitude;
        double hheight=input.altitude;

        GridMap grid = gridSet.findGrid(4, input.longitude, input.latitude);
        putGridMetadata(4,grid,settings);
        boolean success = grid != null;
        if (success) {
            lon = new double[1];
            lat = new double[1];
            hgt = new double[1];
            success = grid.interpolate(6, input.longitude, input.latitude, lon, lat, hgt);
            if (success) {
                llon+=lon[0];
                llat+=lat[0];
                hheight+=hgt[0];
            }
        }

        if(success)
        {
            GridMap.Lookup lookup=new GridMap.Lookup();
            lookup.lon=llon;
            lookup.lat=llat;
            // Sampled from the mode 4 grid at the shifted position. For example, an input height
            // of 100, a height shift of 0.5 and a sample of 40 give an output height of 60.5.
            grid.lookup(lookup);
            success=!lookup.outOfBounds;
            if(success)
                output[0].altitude=hheight-lookup.value;
        }
        return success;
    }

    /**
     * Adds the interpolated shifts of the mode 4 and 3 grids in turn and,
     * if requested, subtracts the sampled value from the height.
     *
     * @return whether all steps succeeded
     */
    public boolean subtractGridCorrectionLevel2(GeodeticPoint input, boolean withSample, GeodeticPoint[] output,SettingsStore settings) {
        output[0].copyFrom(input);
        output[0].altitude = input.altitude;
        double[] lon, lat, hgt;

        GridMap grid = gridSet.findGrid(4, input.longitude, input.latitude);
        putGridMetadata(4,grid,settings);
        boolean success = grid != null;
        if (success) {
            lon = new double[1];
            lat = new double[1];
            hgt = new double[1];
            success = grid.interpolate(6, input.longitude, input.latitude, lon, lat, hgt);
            if (success) {
                output[0].longitude += lon[0];
                output[0].latitude += lat[0];
                output[0].altitude += hgt[0];
            }
        }
        // The sample is looked up at the position reached after the first shift
        double llon = output[0].longitude;
        double llat = output[0].latitude;
        if (success) {
            grid = gridSet.findGrid(3, llon, llat);
            // Unlike subtractGridCorrection, a missing mode 3 grid fails the call here instead of
            // being skipped.
            success = grid != null;
            if (success) {
                lon = new double[1];
                lat = new double[1];
                hgt = new double[1];
                success = grid.interpolate(2, llon, llat, lon, lat, hgt);
                if (success) {
                    output[0].longitude += lon[0];
                    output[0].latitude += lat[0];
                    output[0].altitude += hgt[0];
                }
            }
        }
        if (success && withSample) {
            GridMap.Lookup sample = new GridMap.Lookup();
            sample.lon = llon;
            sample.lat = llat;
            // grid is the mode 3 grid, and the sample point excludes that grid's own shift.
            grid.lookup(sample);
            success = !sample.outOfBounds;
            if (success)
                output[0].altitude -= sample.value;
        }
        return success;
    }

    /**
     * Shifts a copy of the position by the mode 4 grid, subtracting its height shift, and sets
     * the output height to that height plus the value sampled at the shifted position.
     *
     * @return whether all steps succeeded
     */
    public boolean addInverseGridCorrection(GeodeticPoint input, GeodeticPoint[] output,SettingsStore settings) {
        output[0].copyFrom(input);
        output[0].altitude = input.altitude;

        double[] lon, lat, hgt;
        double llon=input.longitude;
        double llat=input.latitude;
        double hheight=input.altitude;

        GridMap grid = gridSet.findGrid(4, input.longitude, input.latitude);
        putGridMetadata(4,grid,settings);
        boolean success = grid != null;
        if (success) {
            lon = new double[1];
            lat = new double[1];
            hgt = new double[1];
            success = grid.interpolate(6, input.longitude, input.latitude, lon, lat, hgt);
            if (success) {
                llon+=lon[0];
                llat+=lat[0];
                // The height shift is subtracted here, the opposite of the addition in
                // inverseGridCorrection.
                hheight-=hgt[0];
            }
        }

        if(success) {
            GridMap.Lookup lookup = new GridMap.Lookup();
            lookup.lon = llon;
            lookup.lat = llat;
            // For example, a height of 100, a shift of 0.5 and a sample of 40 give 139.5. The
            // position in output[0] is not moved.
            grid.lookup(lookup);
            success = !lookup.outOfBounds;
            if (success)
                output[0].altitude = hheight+ lookup.value;
        }
        return success;
    }

    /**
     * Adds the interpolated shifts of the mode 3 and 1 grids in turn and,
     * if requested, subtracts the value sampled at the input position.
     * A missing mode 1 grid skips that step.
     *
     * @return whether all steps succeeded
     */
    public boolean subtractGridCorrectionLevel3(GeodeticPoint input, boolean withSample, GeodeticPoint[] output,SettingsStore settings) {
        output[0].copyFrom(input);
        output[0].altitude = input.altitude;
        double[] lon, lat, hgt;
        // Starts directly with mode 3, and that grid is the one recorded in settings.
        GridMap grid = gridSet.findGrid(3, input.longitude, input.latitude);
        putGridMetadata(3,grid,settings);
        boolean success = grid != null;

        if (success) {
            lon = new double[1];
            lat = new double[1];
            hgt = new double[1];
            success = grid.interpolate(2, input.longitude, input.latitude, lon, lat, hgt);
            if (success) {
                output[0].longitude += lon[0];
                output[0].latitude += lat[0];
                output[0].altitude += hgt[0];
            }
        }

        if (success) {
            grid = gridSet.findGrid(1, output[0].longitude, output[0].latitude);
            // A missing mode 1 grid keeps the mode 3 result but leaves grid null.
            if (grid != null) {
                lon = new double[1];
                lat = new double[1];
                hgt = new double[1];
                success = grid.interpolate(3, output[0].longitude, output[0].latitude, lon, lat, hgt);
                if (success) {
                    output[0].longitude += lon[0];
                    output[0].latitude += lat[0];
                    output[0].altitude += hgt[0];
                }
            }
        }
        if (success && withSample) {
            GridMap.Lookup sample = new GridMap.Lookup();
            sample.lon = input.longitude;
            sample.lat = input.latitude;
            // The sample comes from the mode 1 grid. When that grid was missing, a requested
            // sample fails even though the shifts succeeded.
            if (grid != null)
                grid.lookup(sample);
            success = grid != null && !sample.outOfBounds;
            if (success)
                output[0].altitude -= sample.value;
        }
        return success;
    }

    /**
     * Looks up the mode 3 grid sample at the input position and subtracts it from the height.
     *
     * @return success if the value was retrieved
     */
    public boolean subtractGridSample(GeodeticPoint input, GeodeticPoint[] output,SettingsStore settings)
    {
        output[0].copyFrom(input);
        output[0].altitude=input.altitude;
        GridMap grid=gridSet.findGrid(3,input.longitude,input.latitude);
        putGridMetadata(3,grid,settings);
        boolean success=(grid!=null);
        if(success)
        {
            GridMap.Lookup lookup=new GridMap.Lookup();
            lookup.lon=input.longitude;
            lookup.lat=input.latitude;
            // The position is left as the input and only the height changes. For example, 100 with
            // a sample of 40 becomes 60.
            grid.lookup(lookup);
            success=!lookup.outOfBounds;
            if(success)
                output[0].altitude-=lookup.value;
        }
        return success;
    }


    /**
     * Adds the interpolated shift of the mode 3 grid and, if requested,
     * subtracts the value sampled at the input position.
     *
     * @return whether all steps succeeded
     */
    public boolean addGridSampleLevel2(GeodeticPoint input, boolean withSample, GeodeticPoint[] output,SettingsStore settings) {
        output[0].copyFrom(input);
        output[0].altitude = input.altitude;
        double[] lon, lat, hgt;
        GridMap grid = gridSet.findGrid(3, input.longitude, input.latitude);
        putGridMetadata(3,grid,settings);
        boolean success = grid != null;

        if (success) {
            lon = new double[1];
            lat = new double[1];
            hgt = new double[1];
            success = grid.interpolate(2, input.longitude, input.latitude, lon, lat, hgt);
            if (success) {
                output[0].longitude += lon[0];
                output[0].latitude += lat[0];
                output[0].altitude += hgt[0];
            }
        }
        if (success && withSample) {
            GridMap.Lookup sample = new GridMap.Lookup();
            sample.lon = input.longitude;
            sample.lat = input.latitude;
            // The sampled grid is the one that supplied the shift, so a sample outside it fails
            // after the shift is already applied.
            grid.lookup(sample);
            success = !sample.outOfBounds;
            if (success)
                output[0].altitude -= sample.value;
        }
        return success;
    }

    /**
     * Looks up the mode 3 grid sample at the input position and adds it to the height.
     *
     * @return success if the value was retrieved
     */
    public boolean addGridSample(GeodeticPoint input, GeodeticPoint[] output,SettingsStore settings)
    {
        output[0].copyFrom(input);
        output[0].altitude=input.altitude;
        GridMap grid=gridSet.findGrid(3,input.longitude,input.latitude);
        putGridMetadata(3,grid,settings);
        boolean success=(grid!=null);
        if(success)
        {
            GridMap.Lookup lookup=new GridMap.Lookup();
            lookup.lon=input.longitude;
            lookup.lat=input.latitude;
            // Mirrors subtractGridSample: a height of 100 with a sample of 40 becomes 140, and the
            // position is unchanged.
            grid.lookup(lookup);
            success=!lookup.outOfBounds;
            if(success)
                output[0].altitude+=lookup.value;
        }
        return success;
    }

    public boolean reloadGrids()
    {
        // Rereads the directory and clears the grid cache. Meanwhile, findGrid calls from the
        // other methods wait on the set's lock.
        return(gridSet.reload());
    }


    /**
     * Adds the interpolated shifts of the mode 1 and 4 grids in turn and,
     * if requested, adds the sampled value to the height.
     *
     * @return whether all steps succeeded
     */
    public boolean addGridCorrectionLevel1(GeodeticPoint input, boolean withSample, GeodeticPoint[] output,SettingsStore settings) {
        output[0].copyFrom(input);
        output[0].altitude = input.altitude;
        double[] lon, lat, hgt;
        // Mode 1 is searched first here and recorded in settings, the reverse of the order used in
        // addGridCorrection.
        GridMap grid = gridSet.findGrid(1, input.longitude, input.latitude);
        putGridMetadata(1,grid,settings);
        boolean success = grid != null;


        if (success) {
            lon = new double[1];
            lat = new double[1];
            hgt = new double[1];
            success = grid.interpolate(1, input.longitude, input.latitude, lon, lat, hgt);
            if (success) {
                output[0].longitude += lon[0];
                output[0].latitude += lat[0];
                output[0].altitude += hgt[0];
            }
        }
        // The sample is looked up at the position reached after the first shift
        double llon = output[0].longitude;
        double llat = output[0].latitude;
        if (success) {
            // Mode 4 is searched at the position moved by the mode 1 shift, and a missing grid
            // fails the call.
            grid = gridSet.findGrid(4, llon, llat);
            success = grid != null;
            if (success) {
                lon = new double[1];
                lat = new double[1];
                hgt = new double[1];
                success = grid.interpolate(5, llon, llat, lon, lat, hgt);
                if (success) {
                    output[0].longitude += lon[0];
                    output[0].latitude += lat[0];
                    output[0].altitude += hgt[0];
                }
            }
        }
        if (success && withSample) {
            GridMap.Lookup sample = new GridMap.Lookup();
            sample.lon = llon;
            sample.lat = llat;
            // grid is the mode 4 grid, and the sampled value is added rather than subtracted.
            grid.lookup(sample);
            success = !sample.outOfBounds;
            if (success)
                output[0].altitude += sample.value;
        }
        return success;
    }

    /**
     * Adds the interpolated shift of the mode 1 grid and, if requested,
     * adds the value sampled at the shifted position.
     *
     * @return whether all steps succeeded
     */
    public boolean addGridSampleLevel1(GeodeticPoint input, boolean withSample, GeodeticPoint[] output,SettingsStore settings)
    {
        output[0].copyFrom(input);
        output[0].altitude = input.altitude;
        GridMap grid = gridSet.findGrid(1, input.longitude, input.latitude);
        putGridMetadata(1,grid,settings);
        boolean success = grid != null;
        if (success) {
            double[] lon = new double[1];
            double[] lat = new double[1];
            double[] hgt = new double[1];
            success = grid.interpolate(1, input.longitude, input.latitude, lon, lat, hgt);
            if (success) {
                output[0].longitude += lon[0];
                output[0].latitude += lat[0];
                output[0].altitude += hgt[0];
            }
        }

        if (success && withSample) {
            GridMap.Lookup sample = new GridMap.Lookup();
            sample.lon = output[0].longitude;
            sample.lat = output[0].latitude;
            // The sample comes from the mode 1 grid at the shifted position, so it sees the shift
            // just added. For example, an input height of 100, a shift of 0.2 and a sample of 40
            // give 140.2.
            grid.lookup(sample);
            success = !sample.outOfBounds;
            if (success)
                output[0].altitude += sample.value;
        }
        return success;
    }
}
