/*
 * Rotates a view in 3D about its vertical axis, from fromDegrees to toDegrees, pivoting on the
 * point (centerX, centerY). initialize creates the Camera, so it must run before
 * applyTransformation. On each frame, applyTransformation works out an angle from interpolatedTime
 * and writes the projected rotation into the transformation's matrix.
 */
package com.ms.engage.utils;

import app.text.CommonHelpers;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Flip3DAnimation extends Animation {

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private Camera camera;

    public Flip3DAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The angle for this frame comes from CommonHelpers.mapRange, applied to the two end
        // angles and interpolatedTime.
        float degrees = CommonHelpers.mapRange(toDegrees, fromDegrees, interpolatedTime, fromDegrees);
        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final android.graphics.Matrix matrix = t.getMatrix();

        // save and restore leave the camera unrotated between frames, so each frame's rotation
        // starts from zero instead of adding onto the last one.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Camera rotation turns about the origin, so the center is moved to the origin first and
        // moved back afterwards; the view then turns about (centerX, centerY) rather than its
        // top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
