/*
 * A TextureView implements SurfaceTextureListener with methods that do nothing, and its
 * constructor does not register it as a listener. get_bitmap hands back the view's current content
 * as a bitmap.
 */
package com.welvovio.H264;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

public class CodecTextureView extends TextureView implements TextureView.SurfaceTextureListener{
    private final String TAG = "[CodecTextureView]";
    int tag = 0;
    public CodecTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG,"==================>CodecTextureView create()");
    }
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height){
    }
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height){
    }
    /**
     * Returning false means the view does not release the SurfaceTexture on destroy, and the
     * listener is left to release it.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st){
        return false;
    }
    public void onSurfaceTextureUpdated(SurfaceTexture st){
    }
    /**
     * getBitmap returns the current content scaled to i by j pixels, or null when the surface
     * texture is not available.
     */
    public Bitmap get_bitmap(int i,int j){
        return getBitmap(i,j);
    }
}
