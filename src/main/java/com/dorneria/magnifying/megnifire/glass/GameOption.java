/*
 * Holds the lens position, size and shape together with the view rotation and zoom, defaulting to
 * rotation 90 and zoom 24 like CameraView. save writes an int 1 and then the six fields as ints in
 * a fixed order, which any reader must follow.
 */
package com.dorneria.magnifying.megnifire.glass;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;

public final class GameOption 
{
	public int lensY = 0;
    public int lensX = 0;
    public int lensSize = 0;
    public int lensShape = 0;
    public int viewRotation = 90;
    public int viewZoom = 24;
    
    public GameOption() 
    {
    	lensX = 0;
    	lensY = 0;
    	viewRotation = 90;
    	lensSize = 0;
    	lensShape = 0;
    	viewZoom = 24;
    }
    
    public final void save(DataOutputStream stream) 
    {
        try 
        {
            stream.writeInt(1);
            stream.writeInt(lensX);
            stream.writeInt(lensY);
            stream.writeInt(viewRotation);
            stream.writeInt(lensSize);
            stream.writeInt(lensShape);
            stream.writeInt(viewZoom);
        }
        catch( IOException e ) 
        {
            // An I/O failure is only logged, and the stream may be left partly written.
            Log.d("abcd", "GameOption save exception : " + e.getMessage());
        }

    }
}
