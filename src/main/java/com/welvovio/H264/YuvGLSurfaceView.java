/*
 * Shows YUV video frames and status screens with OpenGL ES 2.0 by passing each draw request to a
 * YuvRenderer and then asking for one redraw. set_renderr must run once before any other call,
 * because the forwarding methods dereference the renderer field, which stays null until then. The
 * view renders only when dirty, so each method that changes what is shown calls requestRender;
 * capture does not.
 */
package com.welvovio.H264;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class YuvGLSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback{
	private static final String TAG = "[YuvGLSurfaceView]";
	
	YuvRenderer renderer;
	SurfaceHolder surfaceHolder = null;

    public YuvGLSurfaceView(Context arg0, AttributeSet arg1) {
        super(arg0, arg1);  
	}
    
    
	public void set_renderr(YuvRenderer yuv_renderer) {
		// The client version and EGL config must be set before setRenderer, and GLSurfaceView
		// throws IllegalStateException if they come later. setRenderer itself may be called only
		// once, so this method cannot swap renderers.
		this.setEGLContextClientVersion(2);
        // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil buffer.
        this.setEGLConfigChooser(8,8, 8,8,16, 0);  
        
		this.surfaceHolder = this.getHolder();
        this.renderer = yuv_renderer;
        this.setRenderer(this.renderer);
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	public void show_yuv(int w, int h, byte[] buf, int len, int format){
		this.renderer.show_yuv(w, h, buf, len, format);
    	super.requestRender();
    	
    }
    
    public void show_x2_yuv(int w, int h, byte[] y, int y_len, byte[]u, int u_len, byte[]v, int v_len, int format){
		this.renderer.show_x2_yuv(w, h, y, y_len, u, u_len, v, v_len, format);
    	super.requestRender();
    	
    }
    public double getFps() {
    	return this.renderer.getFps();
    }

	public void reset_screen(int screensize_width, int screensize_height) {
		this.renderer.reset_screen(screensize_width, screensize_height);
    	super.requestRender();
	}
	
	void show_bitmap(Bitmap bitmap, int dst_width, int dst_height, int screensize_width, int screensize_height) {};
	void set_screen(int screensize_width, int screensize_height) {};
	void scale(int xrate, int yrate, int zoomin, int type) {};
	
	public void show_loading(){
		this.renderer.show_loading();
    	super.requestRender();
    };
    
    public void show_hd_loading(){
		this.renderer.show_hd_loading();
    	super.requestRender();
    };
    public void show_no_video(){
		this.renderer.show_no_video();
    	super.requestRender();
    };
    
    public void show_hd_no_video(){
		this.renderer.show_hd_no_video();
    	super.requestRender();
    };

	void pause() {};
	void resume() {};
	
	void clean() {
		this.renderer.clean();
    	super.requestRender();
	};
	
	 void set_pause_prev() {};
	 
	public void capture(String file_pathname) {
		this.renderer.capture(file_pathname);
	}
	
	public void clip(int usr_dst_left, int usr_dst_right, int usr_dst_width, int usr_dst_height, int usr_width, int usr_height) {
		this.renderer.clip(usr_dst_left, usr_dst_right, usr_dst_width, usr_dst_height, usr_width, usr_height);
    	super.requestRender();
	}
	

}
