/*
 * Holds a used flag, a mode and seven doubles (dx, dy, dz, rx, ry, rz, scale) behind getters; only
 * package code or subclasses can set the protected fields.
 */
package app.survey;

/** Seven-parameter datum block of a ProjectState (ProjectSettings reads it through DatumTransformLoader). */
public class ControlBlock {

	protected boolean used;
	protected int mode;
	protected double dx;
	protected double dy;
	protected double dz;
	protected double rx;
	protected double ry;
	protected double rz;
	protected double scale;

	/**
	 * Clears every field to false or zero, scale included, so a reset block reads as unused with
	 * scale 0.
	 */
	public void reset() {
		used = false;
		mode = 0;
		dx = 0.0;
		dy = 0.0;
		dz = 0.0;
		rx = 0.0;
		ry = 0.0;
		rz = 0.0;
		scale = 0.0;
	}

	public boolean isUsed() {
		return used;
	}

	public int getMode() {
		return mode;
	}

	public double getDx() {
		return dx;
	}

	public double getDy() {
		return dy;
	}

	public double getDz() {
		return dz;
	}

	public double getRx() {
		return rx;
	}

	public double getRy() {
		return ry;
	}

	public double getRz() {
		return rz;
	}

	public double getScale() {
		return scale;
	}
}
