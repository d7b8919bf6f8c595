/*
 * Fits a bitmap inside the view, then lets the user pinch-zoom between minZoom and maxZoom times
 * that fit and drag the zoomed image without its edges leaving the view. onMeasure computes the
 * fit scale and centering margins and resets zoomScale to 1. ScaleListener multiplies zoomScale
 * and posts each scale step onto the shared matrix. TouchListener passes every event to the scale
 * detector, clamps drag deltas against maxTranslateX and maxTranslateY, and treats a release
 * within 3 pixels of the press as a click. setImageBitmap must run before measurement, since the
 * fit uses the recorded image size.
 */
package com.dorneria.magnifying.megnifire.glass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomImageView extends ImageView
{
    /**
     * Bitmap pixel size recorded by setImageBitmap and read by onMeasure.
     */
    float imageWidth;
    float imageHeight;
    float viewWidth;
    float viewHeight;
    /**
     * Half the unused space on each axis at fit scale, which is the margin that centers the image.
     */
    float offsetX;
    float offsetY;
    /**
     * Size of the image on screen at zoomScale 1.
     */
    float fitWidth;
    float fitHeight;
    /**
     * Zoom limits relative to the fit scale; setMaxZoom changes the upper one.
     */
    float maxZoom = 8;
    float minZoom = 1;
    PointF lastTouchPoint = new PointF();
    /**
     * Set to 1 on a single press and to 2 when scaling begins or after any non-down event; 0 is
     * assigned on release and on pointer up.
     */
    int touchMode = 0;
    PointF startTouchPoint = new PointF();
    float zoomScale = 1;
    Matrix matrix = new Matrix();
    float[] matrixValues;
    /**
     * Drags are clamped so the matrix x translation stays between -maxTranslateX and 0. Example:
     * view 1000 wide, offsetX 100, zoom 2 gives 2000 - 1000 - 400 = 600.
     */
    float maxTranslateX; // translation
    float maxTranslateY; // translation
    ScaleGestureDetector scaleDetector;
    Context context;

    public ZoomImageView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        
        // Clickable, so performClick from a tap in TouchListener reaches any click listener.
        super.setClickable(true);

        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Placeholder translation; onMeasure replaces it with setScale.
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // MATRIX makes the ImageView draw with the image matrix exactly as given.
        setScaleType(ImageView.ScaleType.MATRIX);
        
        setOnTouchListener(new TouchListener());
    }
    
    final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
         @Override
         public final boolean onScaleBegin(ScaleGestureDetector detector) 
         {
             touchMode = 2;
             return true;
         }

         @Override
         public final boolean onScale(ScaleGestureDetector detector) 
         {
             // The factor is the scale change since the previous scale event, so it is multiplied
             // into zoomScale.
             float mScaleFactor = detector.getScaleFactor();
             float previousScale = zoomScale;
             zoomScale *= mScaleFactor;
             // Example: zoomScale 7 and factor 1.5 give 10.5, clipped to 8, and the factor becomes
             // 8/7 ≈ 1.14, so the matrix and zoomScale stay in step.
             if( zoomScale > maxZoom) 
             {
                 zoomScale = maxZoom;
                 // The matrix is scaled only by the step that reaches the limit.
                 mScaleFactor = maxZoom / previousScale;
             } 
             else if( zoomScale < minZoom )
             {
                 zoomScale = minZoom;
                 mScaleFactor = minZoom / previousScale;
             }
             // The limits are recomputed for the new zoom before any translation is corrected.
             maxTranslateX = viewWidth * zoomScale - viewWidth - (2 * offsetX * zoomScale);
             maxTranslateY = viewHeight * zoomScale - viewHeight - (2 * offsetY * zoomScale);
             // While the image fits the view on at least one axis, it scales about the view center
             // rather than the finger focus.
             if( fitWidth * zoomScale <= viewWidth || fitHeight * zoomScale <= viewHeight )
             {
                // center vertically or horizontally if at minimum zoom
                matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);

                // Only a shrinking step can pull an edge inside the view, so corrections run just
                // then.
                if( mScaleFactor < 1 )
                {   
                    matrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];

                    if( mScaleFactor < 1 ) 
                    {
                        if( Math.round(fitWidth * zoomScale) < viewWidth ) 
                        {
                            // if smaller than the view, keep it vertically centered
                            if( y < -maxTranslateY )
                            {
                                // Example: y = -700 and maxTranslateY = 600 post a shift of 100,
                                // leaving y at -600.
                                matrix.postTranslate(0, -(y + maxTranslateY));
                            }
                            else if (y > 0)
                            {
                                matrix.postTranslate(0, -y);
                            }
                        } 
                        else 
                        {
                            // if larger than the view, keep it from drifting off the edge
                            if( x < -maxTranslateX )
                            {
                                matrix.postTranslate(-(x + maxTranslateX), 0);
                            }
                            else if( x > 0 )
                            {
                                matrix.postTranslate(-x, 0);
                            }
                        }
                    }
                }
             }
             else
             {
                // Once the image is larger than the view on both axes, it scales about the fingers
                // so the point under them stays put.
                matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
             
                 // adjust if zooming out and view edges are shown
                 matrix.getValues(matrixValues);
                 float x = matrixValues[Matrix.MTRANS_X];
                 float y = matrixValues[Matrix.MTRANS_Y];

                // Zooming out about the focus can expose empty space on either axis, so x and y
                // are each pulled back into their limits.
                if( mScaleFactor < 1 ) 
                {            
                    if( x < -maxTranslateX )
                    {
                        matrix.postTranslate(-(x + maxTranslateX), 0);
                    }
                    else if( x > 0 )
                    {
                        matrix.postTranslate(-x, 0);
                    }
                    
                    if( y < -maxTranslateY ) 
                    {
                        matrix.postTranslate(0, -(y + maxTranslateY));
                    }
                    else if( y > 0 ) 
                    {
                        matrix.postTranslate(0, -y);
                    }
                }
             }
             return true;
         }
    }
    
    final class TouchListener implements View.OnTouchListener
    {
        @Override
        public final boolean onTouch(View v, MotionEvent event) 
        {
            // The detector sees each event first, so a starting pinch sets touchMode to 2 before
            // the switch runs.
            scaleDetector.onTouchEvent(event);
            
            // The translation before this event's drag, used to clamp the delta.
            matrix.getValues(matrixValues);
            float x = matrixValues[Matrix.MTRANS_X];
            float y = matrixValues[Matrix.MTRANS_Y];
            PointF curr = new PointF(event.getX(), event.getY());
            int action = event.getAction();

            switch (action) 
            {
                case MotionEvent.ACTION_DOWN:
                    lastTouchPoint.set(event.getX(), event.getY());
                    startTouchPoint.set(lastTouchPoint);
                    touchMode = 1;
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_UP:
                    touchMode = 0;
                    // The tap test measures from the press point, not the last move; less than 3
                    // pixels on both axes counts as a click.
                    int xDiff = (int) Math.abs(curr.x - startTouchPoint.x);
                    int yDiff = (int) Math.abs(curr.y - startTouchPoint.y);
                    if( xDiff < 3 && yDiff < 3 )
                    {
                        performClick();
                    }
                    break;

                // Other actions, such as a second finger going down or up, move the drag reference
                // to this event's position so the next move does not jump.
                default:
                    if( action == MotionEvent.ACTION_POINTER_UP )
                    {
                        touchMode = 0;
                    }
                    lastTouchPoint.set(event.getX(), event.getY());
                    startTouchPoint.set(lastTouchPoint);
                    touchMode = 2;
                    break;
            }

            if( action != MotionEvent.ACTION_DOWN )
            {
                // A drag runs in mode 2, or with one finger held down only when zoomed in beyond
                // minZoom.
                if( touchMode == 2 || (touchMode == 1 && zoomScale > minZoom) )
                { // drag
                    float mDeltaX = curr.x - lastTouchPoint.x;
                    float mDeltaY = curr.y - lastTouchPoint.y;
                    float scaledImageHeight = Math.round(fitHeight * zoomScale);

                    // Example: fitWidth 500 at zoom 1.5 gives 750, which is under a 1000-wide
                    // view, so horizontal movement is locked.
                    if( Math.round(fitWidth * zoomScale) < viewWidth )
                    {                 
                        // Image is scaled width which is smaller than the view, so don't allow dragging in the x direction
                        mDeltaX = 0;
                        // Example: y = -50 and a delta of 80 would give 30, so the delta becomes
                        // 50 and y stops at 0.
                        if (y + mDeltaY > 0)
                        {
                            mDeltaY = -y;
                        }
                        else if (y + mDeltaY < -maxTranslateY)
                        { 
                            // don't allow dragging past bottom of image
                            mDeltaY = -(y + maxTranslateY);
                        }
                    } 
                    else if (scaledImageHeight < viewHeight) 
                    {
                        // Image is scaled height is smaller than the view, so don't allow dragging in the y direction 
                        mDeltaY = 0;
                        // The same clamp as for y, keeping x between -maxTranslateX and 0.
                        if( x + mDeltaX > 0 )
                        {
                            mDeltaX = -x;
                        }
                        else if( x + mDeltaX < -maxTranslateX )
                        {
                            mDeltaX = -(x + maxTranslateX);
                        }
                    } 
                    else 
                    {
                        // Image is currently scaled larger than view in both directions
                        if (x + mDeltaX > 0) 
                        {
                            // don't allow dragging past left side of image
                            mDeltaX = -x;
                        } 
                        else if( x + mDeltaX < -maxTranslateX ) 
                        {
                            // don't allow dragging past right side of image
                            mDeltaX = -(x + maxTranslateX);
                        }

                        if (y + mDeltaY > 0) 
                        {
                            // don't allow dragging past top of image
                            mDeltaY = -y;
                        } 
                        else if( y + mDeltaY < -maxTranslateY ) 
                        {
                            // don't allow dragging past bottom of image
                            mDeltaY = -(y + maxTranslateY);
                        }
                    }
                    // Only the clamped delta is applied, and the reference moves to the current
                    // point so the next delta is incremental.
                    matrix.postTranslate(mDeltaX, mDeltaY);
                    lastTouchPoint.set(curr.x, curr.y);
                }

                // After any non-down event the reference is reset and the mode is left at 2. Later
                // moves therefore drag even at minimum zoom. The down point stays for the tap test.
                lastTouchPoint.set(event.getX(), event.getY());
                touchMode = 2;
            }

            // The matrix is pushed and redrawn on every event, including a press that changes
            // nothing.
            setImageMatrix(matrix);
            invalidate();

            // Consuming every event keeps the view receiving the rest of the gesture.
            return true;
        }
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap) 
    {
        super.setImageBitmap(bitmap);
        // Recorded for the next onMeasure, which computes the fit scale.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        // Example: an 800x480 image in a 1080x1920 view gives scaleX 1.35 and scaleY 4.0, so 1.35
        // is used. The image becomes 1080x648, offsetY is (1920 - 648) / 2 = 636 and offsetX is 0.
        float scaleX = viewWidth / imageWidth;
        float scaleY = viewHeight / imageHeight;
        float scale = Math.min(scaleX, scaleY);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        // Each measure pass resets the matrix to the fit and zoomScale to 1, so any zoom or pan is
        // discarded.
        zoomScale = 1;

        float redundantYSpace = (viewHeight - (scale * imageHeight));
        float redundantXSpace = (viewWidth - (scale * imageWidth));
        redundantYSpace /= 2;
        redundantXSpace /= 2;
        offsetY = redundantYSpace;
        offsetX = redundantXSpace;
        matrix.postTranslate(redundantXSpace, redundantYSpace);

        fitWidth = viewWidth - (2 * offsetX);
        fitHeight = viewHeight-  (2 * offsetY);
        // Limits are set for zoomScale 1 so drags before any pinch are checked against the fitted
        // image.
        maxTranslateX = viewWidth * zoomScale - viewWidth - (2 * offsetX * zoomScale);
        maxTranslateY = viewHeight * zoomScale - viewHeight - (2 * offsetY * zoomScale);
        setImageMatrix(matrix);
    }

    /**
     * Affects later scale gestures only; the current zoomScale is not clamped again.
     */
    public void setMaxZoom(float max)
    {
        maxZoom = max;
    }

}
