/*
 * A SurfaceView registers itself for its own surface callbacks, so init_flag tells whether the
 * drawing surface exists right now, and it stores a channel number set by callers. It also builds
 * capture file paths: get_capture_path makes sure the DCIM folder and a subfolder under it exist
 * in external storage, then get_capture_filename picks a date-and-time file name there that is not
 * yet taken.
 */
package com.welvovio.H264;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CodecSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
    private final String TAG = "[CodecSurfaceView]";
    SurfaceHolder surfaceHolder = null;
    Canvas canvas;
    Canvas pictureCanvas;
    boolean init_flag = false;
    int tag = 0;
    int channel = 0;

    public CodecSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder=this.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering here lets surfaceCreated and surfaceDestroyed keep init_flag in step with
        // the surface's life.
        surfaceHolder.addCallback(this);
    }

    public void set_channel(int ch_index)
    {
        channel=ch_index;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        init_flag=true;
    }
    public void surfaceDestroyed(SurfaceHolder holder) {
        init_flag=false;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void clean_screen()
    {
    }
    public boolean get_init_flag()
    {
        // True only between surfaceCreated and surfaceDestroyed.
        return init_flag;
    }

    public void saveFile(String path) {
    }

        public String get_capture_path()
        {
            // Return a new filename based on the date and time.
            String path;
            File sdcardPath = Environment.getExternalStorageDirectory();
            path = sdcardPath + "/DCIM/LILINCamera/";
            File path_parent = new File(sdcardPath+"/DCIM/");
            // mkdir makes only one level, so DCIM has to exist before the subfolder under it can
            // be made.
            if(!path_parent.exists())
            {
                path_parent.mkdir();
            }
            File path_captrue = new File(path);
            if(!path_captrue.exists())
            {
                path_captrue.mkdir();
            }
            return get_capture_filename( path );
        }

        String  get_capture_filename( String path ) {
            SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // now is read once, so every try in the loop uses the same timestamp.
            Date now = new Date();
            String filename="";
            // Tries the bare timestamp first, then the suffixes -01 to -29. For example, if
            // yyyyMMdd_HHmmss.jpg exists, the next try is yyyyMMdd_HHmmss-01.jpg. If all 30 names
            // exist, the loop ends and returns the -29 name.
            for(int i=0; i< 30 ;i++){
                if( 0== i)
                    filename = path + date.format(now) + ".jpg";
                else
                    filename = String.format("%s%s-%02d.jpg", path, date.format(now), i );

                File file = new File(filename);
                if( !file.exists()){
                    break;
                }
            }
            return filename;
        }
}
