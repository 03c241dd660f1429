package cad.model;

import android.content.ContentValues;

/**
 * A control point of a georeferenced image: a pixel of the image (image x, y, stored in dvEasting /
 * dvNorthing) tied to a drawing position (model x, y, the vertex position), with its weight in the
 * fit (dvLSWeight).
 */
public class Attachment extends CadVertex {
    protected double imageX;
    protected double imageY;
    protected float weight = 1.0f;

    public Attachment(CadDocument document, Entity parent) {
        super(document, parent);
    }

    public double getImageX() {
        return imageX;
    }

    public void setImageX(double x) {
        imageX = x;
    }

    public double getImageY() {
        return imageY;
    }

    public void setImageY(double y) {
        imageY = y;
    }

    public double getModelX() {
        return position.xCoord;
    }

    public void setModelX(double x) {
        position.xCoord = x;
    }

    public double getModelY() {
        return position.yCoord;
    }

    public void setModelY(double y) {
        position.yCoord = y;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    /** Stores the control point. */
    public long commit() {
        return insert();
    }

    @Override
    ContentValues toValues() {
        ContentValues values = super.toValues();
        values.put("dvEasting", imageX);
        values.put("dvNorthing", imageY);
        values.put("dvLSWeight", weight);
        return values;
    }
}
