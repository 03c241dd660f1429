/*
 * Represents one AR point: its location, an ArObject, a marker bitmap and per-frame screen state
 * such as coordinates, distance, angle, visibility and selection flags. It can travel through a
 * Parcel, but only the object id and desc1, latitude, longitude, altitude and idRes are written.
 * On the receiving side the ArObject is new, the bitmap is null and the flags are false, so
 * createPointBitmap can rebuild the marker from idRes.
 */
package com.welrelio.ar.point;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.welrelio.ar.JsonObject.ArObject;

import geo.LocationFactory;

@Keep
public class Point implements Parcelable {
    public boolean isScreenVisible;
    public boolean isSelected,Selectradar;
    public float xScreen,yScreen;
    public double distance;
    public int idRes;
    public Bitmap bitmap;
    public float angle;
    public Location location;
    public boolean Netnav;
    public ArObject arobj;


    /**
     * idRes starts at 0, so createPointBitmap does nothing until setIdRes supplies a positive
     * resource id. z sets the initial selection, and radar selection always starts false.
     */
    public Point(Location l, Bitmap bitmap1, boolean z, ArObject arObject) {
        setLocation(l);
        this.idRes = 0;
        this.bitmap = bitmap1;
        this.isScreenVisible = false;
        this.isSelected = z;
        this.Selectradar = false;
        this.arobj = arObject;
    }

    /**
     * Replaces the bitmap with the decoded resource; with idRes at 0 or below, or a null context,
     * the current bitmap is kept.
     */
    public void createPointBitmap(Context context) {
        if (this.idRes > 0 && context != null) {
            this.bitmap = BitmapFactory.decodeResource(context.getResources(), this.idRes);
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, e.g. 10 dp on a 480 dpi screen gives 480 /
     * 160 * 10 = 30 px.
     */
    public float convertDpToPixel(float dp, Context context) {
        return (((float) context.getResources().getDisplayMetrics().densityDpi) / 160.0f) * dp;
    }

    public float getAngle() {
        return angle;
    }



    public void setArnetObject(ArObject o){
        this.arobj=o;
    }

    public Location getLocation() {
        return location;
    }

    public ArObject getArobj() {
        return arobj;
    }

    /**
     * Must read in the same order writeToParcel writes: id, desc1, latitude, longitude, altitude,
     * idRes. Java evaluates the three readDouble arguments left to right, so they reach
     * createLocation as latitude, longitude and altitude.
     */
    public Point(Parcel in) {
        this.arobj = new ArObject();
        this.arobj.setId(in.readInt());
        this.arobj.setDesc1(in.readString());
        this.location = LocationFactory.createLocation(in.readDouble(), in.readDouble(), in.readDouble());
        this.idRes = in.readInt();
        this.bitmap = null;
        this.isScreenVisible = false;
        this.isSelected = false;
        this.Selectradar = false;
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };

    public Point() {}

    public Point(float xScreen, float yScreen) {
    }

    public float getxScreen() {
        return xScreen;
    }

    public float getyScreen() {
        return yScreen;
    }

    public double getDistance() {
        return distance;
    }

    public boolean isScreenVisible() {
        return isScreenVisible;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isSelectedradar() {
        return Selectradar;
    }

    public void setxScreen(float xScreen) {
        this.xScreen = xScreen;
    }

    public void setyScreen(float yScreen) {
        this.yScreen = yScreen;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getIdRes() {
        return idRes;
    }

    public void setIdRes(int idRes) {
        this.idRes = idRes;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setIsScreenVisible(boolean b){
        this.isScreenVisible=b;
    }

    public void setIsSelected(boolean b){
        this.isSelected=b;
    }

    public void setIsSelectedradar(boolean b){
        this.Selectradar=b;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isNetnav() {
        return Netnav;
    }

    public void setNetnav(boolean netnav) {
        Netnav = netnav;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needs non-null arobj and location, so a Point made with either no-argument-style
     * constructor, or given a null location, throws here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.arobj.getId());
        dest.writeString(this.arobj.getDesc1());
        dest.writeDouble(this.location.getLatitude());
        dest.writeDouble(this.location.getLongitude());
        dest.writeDouble(this.location.getAltitude());
        dest.writeInt(this.idRes);
    }
}
