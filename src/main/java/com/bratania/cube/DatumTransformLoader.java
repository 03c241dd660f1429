/*
 * Copies a control block's datum-shift settings into its own fields while holding this object's
 * lock: the use flag, the mode, three shifts, three rotations and the scale.
 */
package com.bratania.cube;

import app.geodesy.TransformType;
import app.survey.ControlBlock;
import unnamed.AntennaCodes;

public class DatumTransformLoader {
    private boolean use = false;
    private TransformType mode = TransformType.BursaWolf;
    private double dx0 = 0.0D;
    private double dy0 = 0.0D;
    private double dz0 = 0.0D;
    private double dx = 0.0D;
    private double dy = 0.0D;
    private double dz = 0.0D;
    private double rx = 0.0D;
    private double ry = 0.0D;
    private double rz = 0.0D;
    private double scale = 0.0D;

    public synchronized void loadFrom(ControlBlock block) {
        this.use = block.isUsed();
        // The mode goes through two mappings: AntennaCodes.toCode turns the block's mode into an
        // int, then TransformType.fromCode turns that int into the enum.
        this.mode = TransformType.fromCode(AntennaCodes.toCode(block.getMode()));
        // The origin offsets are not read from the block; each load sets them back to zero.
        this.dx0 = 0.0D;
        this.dy0 = 0.0D;
        this.dz0 = 0.0D;
        this.dx = block.getDx();
        this.dy = block.getDy();
        this.dz = block.getDz();
        this.rx = block.getRx();
        this.ry = block.getRy();
        this.rz = block.getRz();
        this.scale = block.getScale();
    }
}
