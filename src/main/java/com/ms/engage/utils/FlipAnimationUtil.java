package com.ms.engage.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips from fromView to toView by rotating about the Y axis through the view centre; at the
 * halfway point fromView is hidden and toView shown.
 */
public class FlipAnimationUtil extends Animation {
   
    /**
     * 3D camera Class is used to rotate the views in 3D Space
     */
    private Camera camera;
    private float pivotX;
    private float pivotY;
    private boolean forward = true;
    private View fromView;
    private View toView;
    
    public FlipAnimationUtil(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        setDuration(700);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Converts progress to an angle: 0..1 maps to 0..180 degrees, e.g. 0.25 gives 45.
        final double radians = interpolatedTime * Math.PI;
        float degrees = (float) (180.0 * radians / Math.PI);
        
        // once we pass the midpoint in the animation, we need to change the fromView and the toView
        
        // and reverse the interpolation degree
        if (interpolatedTime >= 0.5f) {
            // From the midpoint the angle runs -90..0, so the incoming view starts edge-on and
            // turns to face the viewer, never showing its back.
            degrees -= 180.f;
            // Runs on every frame past the midpoint, so the visibility swap repeats each frame
            // rather than happening once.
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
        if (forward)
            degrees = -degrees; // determines direction of rotation; reverse() switches it
        
        final Matrix matrix = t.getMatrix();
        // save/restore keeps the rotation from building up on the reused Camera across frames.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moves the pivot to the origin before the rotation and back afterwards, so the view turns
        // about its centre and not its top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }
    
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division, so odd sizes lose half a pixel, e.g. width 101 gives pivot 50.
        this.pivotX = width / 2;
        this.pivotY = height / 2;
        // Camera is created here, so applyTransformation must not run before initialize.
        this.camera = new Camera();
    }
    
    /**
     * Call before starting the animation; it swaps the views and the turn direction. Calling it
     * twice swaps the views back but leaves forward false.
     */
    public void reverse() {
        forward = false;
        View temp = toView;
        toView = fromView;
        fromView = temp;
    }
}
