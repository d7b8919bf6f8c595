/*
 * Shows a live camera preview on this surface and, on request, freezes one preview frame into a
 * rotated Bitmap for the activity. The surface callbacks drive the camera. surfaceCreated sets the
 * NV21 format, the display orientation and the preview display. surfaceChanged attaches the frame
 * callback, clamps and applies the stored zoom and mirrors it into the activity's slider and text,
 * then picks a preview size and focus mode before starting the preview. When captureRequested is
 * set, the next frame is converted through yuvToBitmap and decodeRotatedBitmap and handed to the
 * activity's freeze view; if conversion fails, the activity's resumePreview runs instead.
 */
package com.dorneria.magnifying.megnifire.glass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Most recently constructed view; the static decodeRotatedBitmap reads its context to show
     * toasts.
     */
    static CameraView instance;
    Camera camera;
    Context context;
    /**
     * Degrees passed both to setDisplayOrientation and as the bitmap rotation; setBestPreviewSize
     * also uses it to decide whether the display's width and height are swapped.
     */
    int viewRotation = 90;
    /**
     * Both preview dimensions are overwritten with the surface size on every surfaceChanged before
     * a preview size is chosen.
     */
    int previewWidth = 800;
    int previewHeight = 480;
    /**
     * Requested zoom index, kept unclamped here; it is limited to 0..getMaxZoom() only when
     * applied in surfaceChanged.
     */
    int viewZoom = 24;
    /**
     * One-shot flag read by PreviewFrameListener, which clears it before converting so only a
     * single frame is frozen per request.
     */
    boolean captureRequested = false;
    List<Camera.Size> previewSizes;
    Camera.PreviewCallback previewCallback = new PreviewFrameListener();
    public SurfaceHolder holder;
    daniskaapps_MagnifierActivity activity;

    public CameraView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        
        instance = this;
        
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) 
    {
        Camera.Parameters p;
                
        if( camera != null )
        {
            p = camera.getParameters();
            // NV21 is forced because yuvToBitmap converts only NV21 frames and returns null for
            // any other format.
            p.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(p);
            camera.setDisplayOrientation(viewRotation);
            
            try 
            {
                camera.setPreviewDisplay(this.holder);
            } 
            catch (IOException e) 
            {
            }            
        }
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
        previewHeight = height;
        previewWidth = width;
        
        if( camera != null )
        {
            try 
            {
                // The frame callback is attached before startPreview so frames reach the listener
                // from the first one on.
                attach_callback();
                
    			int zoom = viewZoom;
    			if( camera != null )
    			{
            		Camera.Parameters params = camera.getParameters();
            		if( params.isZoomSupported() )
            		{
            			int maxZoom = params.getMaxZoom();
            			// Example: with viewZoom 24 and a camera maximum of 10, zoom 10 is applied
            			// and shown, while viewZoom itself stays 24.
            			if( zoom > maxZoom )
            				zoom = maxZoom;
            			if( zoom < 0 )
            				zoom = 0;
            			params.setZoom(zoom);
    	                camera.setParameters(params);
    	                
    	                if( activity.zoomSlider != null )
    	                {
    	                	activity.zoomSlider.setProgress(zoom);
    	                }
    	                if( activity.zoomText != null )
    	                	activity.updateZoomText(zoom);
            		}
    			}
                
                
                // Chosen from the surface size just stored, so the preview size follows each
                // surface change.
                setBestPreviewSize(previewWidth, previewHeight);
                
                if( camera != null )
                {
                    Camera.Parameters p = camera.getParameters();
                    // Focus mode is set on fresh parameters read after setBestPreviewSize wrote
                    // its own, so neither change overwrites the other.
                    set_auto_focus(p);
                    camera.setParameters(p);
                }
                
                // Started only after zoom, size and focus are all set, because those parameters
                // are applied before frames begin.
                camera.startPreview();

            } 
            catch (Exception e) 
            {
            }
        }
	}
	
	@Override
    public void surfaceDestroyed(SurfaceHolder holder) 
	{
        if( camera != null )
        {
            // Only the preview stops; the camera reference is kept, so a later surfaceChanged
            // restarts it on the same camera.
            camera.stopPreview();
        }    
	}
	
	public void set_main_activity(daniskaapps_MagnifierActivity main_activity)
	{
		activity = main_activity;
	}
	
    public void setCamera(Camera cam) 
    {
        camera = cam;
        // Relayout lets the view size itself again once a camera is attached.
        requestLayout();
    }
    
    public void set_view_rotate(int v)
    {
    	viewRotation = v;
    }

    public int get_view_rotate()
    {
    	return viewRotation;
    }
    
    /**
     * Stores the zoom without touching the camera; it takes effect on the next surfaceChanged.
     */
    public void set_view_zoom_only_value(int zoom)
    {
    	viewZoom = zoom;
    }
        
    public int get_view_zoom()
    {
    	return viewZoom;
    }
    
    // Tries to decode the frame with growing sample sizes until it fits in memory
    private static Bitmap decodeRotatedBitmap(YuvImage frame, float rotation) 
    {
        // Each pass compresses the whole frame to JPEG at quality 100 and decodes it with
        // inSampleSize 1, 2, 4 and then 8, so there are at most four attempts. An OutOfMemoryError
        // or exception during decode leaves successfulDecode false, shows a toast with the round
        // number for an OutOfMemoryError, and the loop retries at the next size. A failure while
        // compressing returns whatever result holds, which is null unless a decode has already
        // succeeded.
        Bitmap result = null;
        boolean successfulDecode = false;
        int inSampleSize = 1;
        int round = 1;
        
        try
        {
	    while( !successfulDecode && inSampleSize <= 8 ) 
	    {
	        Rect r = new Rect(); 
	        r.bottom = frame.getHeight(); 
	        r.top = 0; 
	        r.left = 0; 
	        r.right = frame.getWidth();
	        
	        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(); 
            
		    try
		    {
		        frame.compressToJpeg(r, 100, byteBuffer);
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        // inSampleSize 2 decodes half the width and height, a quarter of the pixels; only
		        // the decode is scaled down, not the JPEG.
		        options.inSampleSize = inSampleSize;
		        Matrix m = new Matrix();
		        
		        try
		        {
			        m.postRotate(rotation);
	
			        byte[] data = byteBuffer.toByteArray();
			        Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		            // The matrix rotation is baked into a new bitmap with filtering; at 90 degrees
		            // an 800x480 frame becomes 480x800.
		            result = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		            successfulDecode = true;
		        }
		        catch( Exception e )
		        {
		        }
		        catch(OutOfMemoryError oOM)
		        {
		        	Toast.makeText(instance.context,instance.context.getString(R.string.reduce_bitmap_for_out_of_memory) + " - " + round, Toast.LENGTH_SHORT).show();
		        }
		    }
		    catch( Exception e )
		    {
		    	return result;
		    }
		    catch(OutOfMemoryError oOM)
		    {
		    	Toast.makeText(instance.context,instance.context.getString(R.string.reduce_bitmap_for_out_of_memory) + " - " + round, Toast.LENGTH_SHORT).show();
		    	return result;
		    }
		    
	        // Sample sizes run 1, 2, 4, 8; after 8 the doubling gives 16, which ends the loop.
	        inSampleSize *= 2;
	        round++;
	    }
        }
        catch( Exception e )
        {
        }
        catch(OutOfMemoryError oOM)
        {
        	Toast.makeText(instance.context,instance.context.getString(R.string.reduce_bitmap_for_out_of_memory) + " - " + round, Toast.LENGTH_SHORT).show();
        } 
        return result;
    }
  
    public final Bitmap yuvToBitmap(byte[] data, Camera camera)
    {
    	Bitmap bitmap = null;

		try 
		{
	        Camera.Parameters p = camera.getParameters();
	        int imageFormat = p.getPreviewFormat();
	
	        if( imageFormat == ImageFormat.NV21 ) 
	        {
	            // The frame dimensions come from the current preview size and must match the
	            // length of the data buffer.
	            YuvImage img = new YuvImage(data, imageFormat, p.getPreviewSize().width, p.getPreviewSize().height, null);
	            // Rotating by viewRotation makes the frozen image match the orientation of the
	            // live preview on screen.
	            bitmap = decodeRotatedBitmap(img, viewRotation);
	        }
		} 
		catch (Exception e) 
		{
		}

		return bitmap;
    }
    
    private void set_auto_focus(Camera.Parameters parameters)
    {
        List<String> supported_modes = parameters.getSupportedFocusModes();
        // Continuous video focus is preferred, with auto focus as the fallback; if neither is
        // listed, the focus mode is left unchanged.
        if( supported_modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
        {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        else if( supported_modes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
        {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }
    
    /**
     * Receives every preview frame once attach_callback has run, but acts only on the first frame
     * after captureRequested is set.
     */
    final class PreviewFrameListener implements Camera.PreviewCallback 
    {
        @Override
        public final void onPreviewFrame(byte[] data, Camera camera) 
        {
            if( CameraView.this.camera == null )
            {
                return;
            }
            
            if( captureRequested )
            {
                captureRequested = false;
                boolean ok = true;
                
                // Stopping the preview holds the display on this frame and halts further callbacks
                // while the bitmap is built.
                CameraView.this.camera.stopPreview();
                
                daniskaapps_MagnifierActivity m = CameraView.this.activity;
                Bitmap frozenbitmap = yuvToBitmap(data, camera);                
                if( frozenbitmap == null )
                {
	                ok = false;                    
                }

                if( ok )
                {
                	// On success the activity keeps the bitmap and its freeze view is made visible
                	// with it over the preview.
                	m.frozenBitmap = frozenbitmap;
	                m.freezeView.setImageBitmap(frozenbitmap);
	                m.freezeView.setVisibility(View.VISIBLE);
                }
                else
                {
                	m.resumePreview();
                	Toast.makeText(m, m.getString(R.string.freeze_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    public final void attach_callback()
    {
        // Registered for every frame; frames are ignored unless a capture has been requested.
        camera.setPreviewCallback(previewCallback);
    }
    
    public final void setBestPreviewSize(int display_width, int display_height) 
    {
                
        try
        {
            if( camera == null )
            {
                return;
            }
            // A first pass keeps sizes whose width/height ratio is within 0.1 of the target and
            // picks the one whose height is closest to display_height; the strict comparison keeps
            // the earliest size on ties. If none match the ratio, a second pass ignores it. With
            // no supported sizes, the surface dimensions are requested as they are.
            previewSizes = camera.getParameters().getSupportedPreviewSizes();
            boolean set_preview_size = false;
            int display_chose_width = display_width, display_chose_height = display_height, minh = 10000;
                    
            Camera.Parameters parameters = camera.getParameters();
            if (previewSizes != null)
            {
                final double ASPECT_TOLERANCE = 0.1;
                double targetRatio;
                // True for rotations such as 90 or 270, where camera sizes are landscape but the
                // surface is portrait. Example: a 480x800 surface gives 800/480 ≈ 1.67, matching
                // an 800x480 size.
                if( (viewRotation / 90) % 2 == 1 )
                {
                    targetRatio = (double) display_height / display_width;
                }
                else
                {
                    targetRatio = (double) display_width / display_height;
                }
                Camera.Size optimalPreviewSize = null;

                for (Camera.Size size : previewSizes)
                {
                    double ratio = (double) size.width / size.height;

                    // Example with target 1.67: 1280x720 has ratio 1.78, which is 0.11 off and
                    // rejected; 800x480 is accepted.
                    if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE
                            && Math.abs(size.height - display_height) < minh)
                    {
                        optimalPreviewSize = size;
                        minh = Math.abs(size.height - display_height);
                        set_preview_size = true;
                    }
                }

                if (optimalPreviewSize == null)
                {
                    // Reset so the fallback pass compares heights from scratch.
                    minh = 10000;
                    for (Camera.Size size : previewSizes)
                    {
                        if (Math.abs(size.height - display_height) < minh)
                        {
                            optimalPreviewSize = size;
                            minh = Math.abs(size.height - display_height);
                            set_preview_size = true;
                        }
                    }
                }
                if (set_preview_size)
                {
                    display_chose_width = optimalPreviewSize.width;
                    display_chose_height = optimalPreviewSize.height;
                }
            }

            // set preview size
            parameters.setPreviewSize(display_chose_width, display_chose_height);
            // The chosen size is applied, and the layout is requested again.
            camera.setParameters(parameters);
            requestLayout();    
        }
        catch( Exception e )
        {
        }
        
    }
}
