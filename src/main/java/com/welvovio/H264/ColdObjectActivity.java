/*
 * Shows a stored AI snapshot with its detected objects outlined on an overlay surface. The user
 * picks a box by tapping it or with prev/next, and the chosen box is reported to the camera as a
 * cold-object setting. Detections come from an encoded intent string and set_object scales them
 * into a fixed 889x500 space. Each draw or hit test maps them onto the image rectangle that
 * set_layout computes. Before reporting, the AI service port is looked up either through two
 * chained HTTP commands or, for device type 3, through two P2P forward requests tracked by
 * p2p_step. The result lands in ai_port, which onSetColdobject uses.
 */
package com.welvovio.H264;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvovio.SystemSetCloud.util.UtilMyAsyncTask;
import com.viewer.ipvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ColdObjectActivity extends Activity implements P2PNVRInterface
{
	private final static String TAG = "[ColdObjectActivity]";

	/**
	 * Preferences file read by load_login_info for the saved language index.
	 */
	String PREF_INITINFO = "LILIN_H264_INITINFO";
	
	Button back_button = null;
	ImageButton prev_button = null;
	ImageButton next_button = null;
	Button feedback_button = null;
	TextView title_textview = null;
	
	ImageView snap_imageview = null;

	/**
	 * Screen rectangle of the snapshot image, written by set_layout and read by show_object and
	 * singleTapView to map boxes from 889x500 space to pixels, so set_layout must run before
	 * either.
	 */
	int snap_x;
	int snap_y;
	int snap_width;
	int snap_height;
    
    int language_flag = 0;
    
	/**
	 * Detected boxes in 889x500 view space, rebuilt by set_object; each box's list position equals
	 * its obj_id.
	 */
	ArrayList<ColdObjectData> object_list = null;
	Path linePath = new Path();
	/**
	 * Highlighted box; compared against list positions in singleTapView and against obj_id in
	 * show_object, which agree because set_object assigns obj_id from the position.
	 */
	int select_index = 0;
	PathSurfaceView snap_surfaceview = null;
	
	SurfaceHolder mSurfaceHolder;
	
	String ai_snap_url = "";
	String ai_event = "";
	AIObjectList im_list = null;
	
	ImageView touch_imageview;
	
	String camera_url = "";
	String camera_port = "";
	String camera_username = "";
	String camera_password = "";
	int camera_device_type = 0;
	int camera_channel = 0;
	/**
	 * Port of the AI service used when reporting; starts at 8592 and is replaced by the port read
	 * from the plug-in JSON and then from the network info reply.
	 */
	String ai_port = "8592";
	AbsoluteLayout AbsoluteLayout_layout;
	
	P2PServer p2p_server = null;
	/**
	 * State of the P2P port lookup: 0 waits for the plug-in JSON, 1 waits for the network info, 2
	 * ignores any further forward replies.
	 */
	int p2p_step = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
        setContentView(R.layout.coldobject_main);
        
        // The language index must be loaded here, before set_language runs below.
        load_login_info();
        
        snap_imageview = (ImageView)findViewById(R.id.snap_imageview);
        
        StreamTool streamtool = new StreamTool();

		this.getIntent().getExtras();
	    // Extras carry the snapshot file stem, the encoded detections, and the camera's address,
	    // port, credentials, device type and channel.
	    ai_snap_url = getIntent().getStringExtra("ai_snapshot_snap_url");
	    ai_event = getIntent().getStringExtra("ai_snapshot_im");
	    camera_url = getIntent().getStringExtra("ai_snapshot_url");
	    camera_port = getIntent().getStringExtra("ai_snapshot_port");
	    camera_username = getIntent().getStringExtra("ai_snapshot_username");
	    camera_password = getIntent().getStringExtra("ai_snapshot_password");
	    camera_device_type = getIntent().getIntExtra("ai_snapshot_device_type", 0);
	    camera_channel = getIntent().getIntExtra("ai_snapshot_channel", 0);

        // An empty detection string leaves im_list null, so set_object builds an empty list and no
        // boxes are drawn.
        if (ai_event.length() > 0)
        	im_list = streamtool.decode_im(ai_event);
        
        String ai_jpeg_path = streamtool.get_ai_jpeg_path(getPackageName());
        // The snapshot is read from the package's AI JPEG folder as the snap url plus ".tmp". A
        // missing or undecodable file leaves the image view with its layout default.
        String filename = ai_snap_url + ".tmp";
        File f = new File(ai_jpeg_path, filename);
        String fname = ai_jpeg_path + "/" + filename;
        
        if (f.exists() == true)
        {
            Bitmap bitmap = streamtool.decode_jpeg_file(fname);
            if (bitmap != null)
                snap_imageview.setImageBitmap(bitmap);
        }
        
        title_textview = (TextView) findViewById(R.id.title_textview);
        back_button = (Button) this.findViewById(R.id.back_button);
        back_button.setOnClickListener(new button_listener());
        prev_button = (ImageButton) this.findViewById(R.id.prev_button);
        prev_button.setOnClickListener(new button_listener());
        next_button = (ImageButton) this.findViewById(R.id.next_button);
        next_button.setOnClickListener(new button_listener());
        feedback_button = (Button) this.findViewById(R.id.feedback_button);
        feedback_button.setOnClickListener(new button_listener());
        
        touch_imageview = (ImageView)findViewById(R.id.touch_imageview);
        touch_imageview.setOnTouchListener(new ScreenTouchListener());
        
        AbsoluteLayout_layout = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout_layout);
        
        snap_surfaceview = (PathSurfaceView) findViewById(R.id.snap_surfaceview);
        mSurfaceHolder = snap_surfaceview.get_SurfaceHolder();
        
        // set_layout fills snap_x..snap_height before anything is drawn or hit-tested, and
        // set_object depends on im_list being decoded above.
        set_layout();
        set_object();
        set_language();
        
        // Device type 3 reaches the camera through the P2P library. The command lock is held while
        // connecting, with a one-second pause on the main thread first. The plug-in JSON request
        // then starts the port lookup answered in p2p_send_cgi_forward_callback.
        if (camera_device_type == 3)
        {
        	StaticServer.p2p_nvr_init();
        	
        	p2p_server = StaticServer.p2p_nvr_lib();
        	p2p_server.set_ctx(this);
        	p2p_server.P2P_command_lock();

            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

        	int[] info = new int[32];
        	for (int i = 0; i < 32; i++)
        		info[i] = 0;
        	
        	p2p_server.P2P_connect(this, camera_url, camera_username, camera_password, info);
        	p2p_server.P2P_command_unlock();
        	
        	p2p_step = 0;
        	String cgi_request = "/plugin/json/LILINAidaCameraPlug-in.json";
        	p2p_server.P2P_nvr_send_cgi_forward_request(this, camera_url, Integer.toString(camera_channel), cgi_request, 1);
        }
        else
        {
        	// Other device types start the same lookup over HTTP, with replies routed through
        	// SendCmdTask to onProcessReceiveData.
        	onRetrieveLPKGJson();
        }
        
        // Draws the boxes once from the background step and once more when the task completes.
        DrawTask show_task = new DrawTask();
		show_task.execute();
    }

    /**
     * Asks the camera for its full network settings, whose lpkg line carries the AI port. Always
     * returns -1, and sends nothing when no camera address was given.
     */
    int onRetrieveLPKGInfo()
    {
        if (camera_url.length() == 0)    // no specified camera
        	return -1;
        
        String cmd = "network?get=all";
        
       	SendCmdTask task = new SendCmdTask(camera_url, camera_port, camera_username, camera_password, cmd, camera_port);
    	task.executeContent();
    	
        return -1;
    }

    /**
     * Fetches the AI plug-in JSON whose port field seeds ai_port; its reply leads on to
     * onRetrieveLPKGInfo. Both HTTP lookup requests target camera_port. Always returns -1.
     */
    int onRetrieveLPKGJson()
    {
        if (camera_url.length() == 0)    // no specified camera
        	return -1;
        
        String cmd = "/plugin/json/LILINAidaCameraPlug-in.json";
        
       	SendCmdTask task = new SendCmdTask(camera_url, camera_port, camera_username, camera_password, cmd, camera_port);
    	task.executeContent();
    	
        return -1;
    }
    
    /**
     * Handles each P2P CGI forward reply according to p2p_step. If the step 0 reply fails JSON
     * parsing, the step stays at 0, the network request is never sent, and ai_port keeps its
     * earlier value.
     */
    public void p2p_send_cgi_forward_callback(String camera_name, String camera_data)
    {
    	StreamTool streamtool = new StreamTool();
    	
    	String receive_data = streamtool.get_nvr_cgi_forward_receive_data(camera_data);
    	
    	if (p2p_step == 0)
    	{
        	try
            {
                JSONObject json_data = new JSONObject(receive_data);
            	
    			ai_port = json_data.getString("port");
                p2p_step = 1;

                p2p_GetLPKGInfo();
    		}
    		catch (JSONException e)
            {
    			e.printStackTrace();
    		}
    	}
    	else if (p2p_step == 1)
    	{
    		// Example: a reply containing "lpkg.wan0.info=1,abc,8592\r\n" leaves "abc,8592\r\n"
    		// after the marker. The first carriage return is at 8 and the first comma at 3, so
    		// ai_port becomes "8592".
    		String SearchString = "lpkg.wan0.info=1,";
            int index = receive_data.indexOf(SearchString);
            if (index > 0)
            {
            	index = index + SearchString.length();
            	String info = receive_data.substring(index);
             	int end = info.indexOf("\r");
                // A marker at position 0, or a missing carriage return or comma, leaves ai_port
                // unchanged.
                if (end > 0)
                {
                	index = info.indexOf(",");
                	if (index > 0)
                		ai_port = info.substring(index+1, end);
                }
            }
            
            // Set even when no port was found, so any later forward replies are ignored.
            p2p_step = 2;    // done
    	}
    }
    
    /**
     * Hit-tests a touch point against each box after mapping it to screen pixels, edges included,
     * and selects the first box that contains it. A touch outside every box changes nothing.
     */
    void singleTapView(int x, int y)
    {
    	for (int i = 0; i < object_list.size(); i++)
    	{
            ColdObjectData coldobject_data = object_list.get(i);
            
            float obj_x = snap_x + coldobject_data.x * (float)snap_width / coldobject_data.view_size_width;
            float obj_y = snap_y + coldobject_data.y * (float)snap_height / coldobject_data.view_size_height;
            
            float obj_width = coldobject_data.width * (float)snap_width / coldobject_data.view_size_width;
            float obj_height = coldobject_data.height * (float)snap_height / coldobject_data.view_size_height;
            
            if (x >= obj_x && x <= obj_x + obj_width &&
            	y >= obj_y && y <= obj_y + obj_height)
            {
            	select_index = i;
            	// The layout is recomputed before redrawing so the mapping uses the current
            	// display size.
            	set_layout();
                show_object();
            	return;
            }
    	}
    }
    
    /**
     * Rebuilds object_list from im_list. Each box keeps the 889x500 view size set by the
     * ColdObjectData constructor, and its list position becomes obj_id.
     */
    void set_object()
    {
        if (object_list != null)
        	object_list.clear();
        	
        object_list = new ArrayList<ColdObjectData>();

        if (im_list != null)
        {
    		if (im_list.desc_list != null)
    		{
            	for (int i = 0; i < im_list.desc_list.size(); i++)
            	{
                    AIObjectData aiobject = im_list.desc_list.get(i);
                    
                    ColdObjectData coldobject = new ColdObjectData();
                    
                    // scale the detected box to the 889x500 view space
                    coldobject.obj_id = i;
                    // Multiplying before dividing keeps precision until the final integer
                    // truncation, e.g. x = 960 in a 1920-wide frame gives 960*889/1920 = 444.
                    coldobject.x = aiobject.x*889/aiobject.res_width;
                    coldobject.y = aiobject.y*500/aiobject.res_height;
                    coldobject.width = aiobject.w*889/aiobject.res_width;
                    coldobject.height = aiobject.h*500/aiobject.res_height;
                    coldobject.name = aiobject.label_name;
                    
                    object_list.add(coldobject);        		
            	}
            }
        }
        
        for (int i = 0; i < object_list.size(); i++)
        {
        	ColdObjectData coldobject_data = object_list.get(i);
        }
    }
    
    /**
     * Redraws every box onto the overlay surface after clearing it. The box whose obj_id equals
     * select_index gets a red outline with a faint red fill; the others get a cyan outline. Each
     * label sits 24 pixels above its box's top edge.
     */
    void show_object()
    {
        Paint paint = new Paint();
        paint.setColor(Color.rgb(77, 222, 255));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
 
        Paint brush_name = new Paint();
        brush_name.setColor(Color.rgb(77, 222, 255));
        brush_name.setTextSize(48);
        
        Paint paint_obj = new Paint();
        paint_obj.setColor(Color.rgb(255, 0, 0));
        paint_obj.setStyle(Paint.Style.STROKE);
        paint_obj.setStrokeWidth(4);

        Paint paint_obj_bg = new Paint();
        paint_obj_bg.setColor(Color.argb(25, 255, 0, 0));
        paint_obj_bg.setStyle(Paint.Style.FILL);
        paint_obj_bg.setStrokeWidth(4);
        
        Paint paint_brush_name = new Paint();
        paint_brush_name.setColor(Color.rgb(255, 0, 0));
        paint_brush_name.setTextSize(48);
        
        Canvas canvas = null;
        
        // retry once when no canvas is available yet
        for (int error_count = 0; error_count < 2; error_count++)
        {
        	try
    		{
    			// lockCanvas yields null while the surface is not ready; after two null results
    			// the method returns without drawing.
    			synchronized (mSurfaceHolder)
    			{
    				canvas = mSurfaceHolder.lockCanvas();
    			}
    		}
    		finally
    		{
    			if (canvas != null)
		        {
		        	// Clears the previous frame's boxes to transparent before drawing the current
		        	// set.
		        	canvas.drawColor(0, PorterDuff.Mode.CLEAR);    		
		        	canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		        	
		        	int left = snap_x;
		        	int top = snap_y;
		        	int width = snap_width;
		        	int height = snap_height;
		    		
		            for (int i = 0; i < object_list.size(); i++)
		        	{
		                ColdObjectData coldobject_data = object_list.get(i);		                

		            	// Example: with the image 1252 pixels wide at x = 334, a box at view x =
		            	// 444 lands at 334 + 444*1252/889 ≈ 959.3.
		            	float x = left + coldobject_data.x * (float)width / coldobject_data.view_size_width;
		            	float y = top + coldobject_data.y * (float)height / coldobject_data.view_size_height;

		            	float person_width = coldobject_data.width * (float)width / coldobject_data.view_size_width;
		            	float person_height = coldobject_data.height * (float)height / coldobject_data.view_size_height;
		            	
		            	if (select_index == coldobject_data.obj_id)
		            	{
		        			canvas.drawText(coldobject_data.name, x, y - 24, paint_brush_name);
		        			// The translucent fill is drawn before the outline so the outline
		        			// stays on top.
		        			canvas.drawRect(x, y, x + person_width, y + person_height, paint_obj_bg);
		        			canvas.drawRect(x, y, x + person_width, y + person_height, paint_obj);
		            	}
		            	else
		            	{
		        			canvas.drawText(coldobject_data.name, x, y - 24, brush_name);
		        			canvas.drawRect(x, y, x + person_width, y + person_height, paint);
		            	}
		
					}
		            
					// Returns right after posting, so a successful first lock does not draw a
					// second time.
					mSurfaceHolder.unlockCanvasAndPost(canvas);
					return;
		        }
    		}
        }	
    }
    
    /**
     * Sizes and places the snapshot ImageView and records the same rectangle in
     * snap_x..snap_height.
     */
    void set_layout()
    {
    	// calculate size, keeping a 180:100 ratio with 192 pixel margins
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        
        int w = 0, h = 0, x = 0, y = 0;
        
        // Landscape example, 1920x1080: h = 1080-384 = 696, w = 696*180/100 = 1252, x =
        // (1920-1252)/2 = 334, y = 192.
        if (size.x > size.y)
        {
        	h = size.y - 192 - 192;
        	w = h * 180 / 100;
        	x = (size.x-w)/2;
        	y = 192;
        }
        else
        {
        	// Portrait example, 1080x1920: w = 1078, h = 1078*100/180 = 598, x = 1, y =
        	// (1920-192-598)/2 = 565. This centres the image in the height left after one 192
        	// pixel margin.
        	w = size.x - 2;
        	h = w * 100 / 180;
        	x = 1;
        	y = (size.y-192-h)/2;
        }
        
    	AbsoluteLayout.LayoutParams camera_layout = (AbsoluteLayout.LayoutParams) snap_imageview.getLayoutParams();
        camera_layout.width = w;
        camera_layout.height = h;
        camera_layout.x = x;
        camera_layout.y = y;
        snap_imageview.setLayoutParams(camera_layout);
        
        snap_x = x;
        snap_y = y;
        snap_width = w;
        snap_height = h;
    }

    void back_button_click()
    {
    	finish();
    }
    
    /**
     * With two or more boxes, steps back and wraps, e.g. with 3 boxes index 0 becomes 2. With one
     * box or none, nothing happens.
     */
    void prev_button_click()
    {
        if (object_list.size() > 1)
        {
        	select_index--;
        	
        	if (select_index < 0)
        		select_index = object_list.size()-1;
        	
            show_object();
        }
    }    
    
    /**
     * Steps forward and wraps past the last box to 0, only when there are at least two boxes.
     */
    void next_button_click()
    {
        if (object_list.size() > 1)
        {
        	select_index++;
        	
        	if (select_index >= object_list.size())
        		select_index = 0;
        	
            show_object();
        }
    }
    
    /**
     * Reports the highlighted box; the bounds check keeps an empty list from being indexed.
     */
    void feedback_button_click()
    {
    	if (object_list != null)
        {
        	if (select_index < object_list.size())
        	{
               	ColdObjectData coldobject_data = object_list.get(select_index);
            	onSetColdobject(coldobject_data.x, coldobject_data.y, coldobject_data.width, coldobject_data.height, coldobject_data.name);
        	}
        }
    }
    
    /**
     * Sends the box as a setconfig coldobjects command in 889x500 view-space coordinates. Type 0
     * goes directly to ai_port, type 1 goes through camera_port with ai_port for forwarding, type
     * 3 uses the P2P forward, and type 2 sends nothing. The toast is shown for every type.
     */
    private void onSetColdobject(int x, int y, int w, int h, String object)
	{
    	String cgi_cmd = "setconfig?coldobjects&x=" + x +"&y=" + y +"&w=" + w +"&h=" + h +"&Object=" + object;

        switch (camera_device_type)
        {
            case 0:
              	SendCmdTask task0 = new SendCmdTask(camera_url, ai_port, camera_username, camera_password, cgi_cmd, ai_port);
            	task0.executeContent();
                break;
            case 1:
              	SendCmdTask task1 = new SendCmdTask(camera_url, camera_port, camera_username, camera_password, cgi_cmd, ai_port);
            	task1.executeContent();
                break;
            case 2:
                break;
            case 3:
            	p2p_server.P2P_nvr_send_cgi_forward_request(this, camera_url, Integer.toString(camera_channel), cgi_cmd, 1, this.ai_port);
                break;
        }
        
        Toast toast = Toast.makeText(this, R.string.reported, Toast.LENGTH_LONG);
        toast.show();
	}
    
	/**
	 * Second step of the P2P lookup, sent from step 0 of the forward callback; its reply is parsed
	 * in step 1.
	 */
	void p2p_GetLPKGInfo()
    {
        String cgi_cmd = "network?get=all";
        
    	p2p_server.P2P_nvr_send_cgi_forward_request(this, camera_url, Integer.toString(camera_channel), cgi_cmd, 1);
    }
    
    /**
     * Only ACTION_DOWN selects a box; returning true for every event keeps the touch stream coming
     * to this view.
     */
    private class ScreenTouchListener implements View.OnTouchListener
    {
        float x;
        float y;

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			x = event.getX();
			y = event.getY();
			
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
					singleTapView((int)x, (int)y);
			        break;
			        
		         default:
		        	 break;
			}
			
			return true;
		}

    }      
    
    /**
     * Routes clicks by view id to the four button handlers.
     */
    private class button_listener implements View.OnClickListener
    {
		 public void onClick(View paramView)
		 {
		    switch (paramView.getId())
		    {
		      default:
		        break;
		      case R.id.back_button:        // 回上頁
		    	  back_button_click();
		          break;
		      case R.id.prev_button:
		    	  prev_button_click();
		          break;
		      case R.id.next_button:
		    	  next_button_click();
		          break;
		      case R.id.feedback_button:        // 回報
		    	  feedback_button_click();
		          break;
		    }
		 }
    }

    /**
     * Handles an HTTP reply, keyed by the command string that produced it. For device type 1 the
     * reply is first unwrapped from the NVR forward data. The plug-in JSON reply sets ai_port and
     * triggers the network request, and the network reply then overrides ai_port from its lpkg
     * line.
     */
    private void onProcessReceiveData(String data, String cgi)
    {
    	String receive_data = data;
    	
        switch (camera_device_type)
        {
            case 0:
                break;
            case 1:
            	StreamTool streamtool = new StreamTool();
            	
            	receive_data = streamtool.get_nvr_cgi_forward_receive_data(data);
            	break;
            case 2:
                break;
            case 3:    // P2P
                break;
        }
        
        if (cgi.equals("/plugin/json/LILINAidaCameraPlug-in.json"))
        {
        	try
            {
                JSONObject json_data = new JSONObject(receive_data);
            	
    			ai_port = json_data.getString("port");
                
                onRetrieveLPKGInfo();
    		}
    		catch (JSONException e)
            {
    			e.printStackTrace();
    		}
        }
        else if (cgi.equals("network?get=all"))
        {
    		String SearchString = "lpkg.wan0.info=1,";
            int index = receive_data.indexOf(SearchString);
            if (index > 0)
            {
            	index = index + SearchString.length();
            	String info = receive_data.substring(index);
             	int end = info.indexOf("\r");
                if (end > 0)
                {
                	index = info.indexOf(",");
                	if (index > 0)
                    	ai_port = info.substring(index+1, end);
                }
            }
        }
    }
    
    /**
     * Called from SendCmdTask.doInBackground and returns the raw reply. Type 0 sends the command
     * directly, and type 1 forwards it through the NVR on the current channel and returns the text
     * as bytes. Other types return null, which onPostExecute skips.
     */
    private byte[] sendCmd(String url, String port, String username, String password, String cmd, String ai_port)
    {
        byte[] reback_data = null;
        String post_data = "";
        
        StreamTool streamtool = new StreamTool();

        switch (camera_device_type)
        {
            case 0:
            	reback_data = streamtool.send_command_withrv(url, port, username, password, cmd);
                break;
            case 1:
            	String n_port_num = Integer.toString(camera_channel);
            	post_data = streamtool.nvr_send_cgi_forward_request(url, port, username, password, n_port_num, cmd, ai_port);

            	reback_data = post_data.getBytes();
                break;
            case 2:
                break;
        }
        
        return reback_data;
    }

    public void  load_login_info()
    {
        // Reads the stored language index, defaulting to 0 (English) when none has been saved.
        SharedPreferences settings = getSharedPreferences(PREF_INITINFO, MODE_PRIVATE);
        
        language_flag = settings.getInt("system_info_language", 0);

    	Log.d(TAG, "################morgan load_login_info ");
    }    
    
    /**
     * Maps language indices 0 to 9 to locales; any other value falls back to English.
     */
    void set_language()
    {
    	switch (language_flag)
    	{
    		case 0:
    			switchLanguage(Locale.ENGLISH);
				break;
    		case 1:
    			switchLanguage(Locale.TAIWAN);
				break;
    		case 2:
    			switchLanguage(Locale.FRANCE);
				break;
    		case 3:
    			switchLanguage(new Locale("es", "ES"));
				break;
    		case 4:
    			switchLanguage(Locale.ITALY);
				break;
    		case 5:
    			switchLanguage(new Locale("tr", "TR"));
				break;
    		case 6:
    			switchLanguage(Locale.CHINA);
				break;
    		case 7:
    			switchLanguage(new Locale("de", "DE"));
				break;
    		case 8:
    			switchLanguage(new Locale("ar", "EG"));
				break;
    		case 9:
    			switchLanguage(new Locale("ja", "JP"));
				break;
    			
    		default:
    			switchLanguage(Locale.ENGLISH);
				break;
    	}    	
    }
    
    /**
     * Sets the locale on this activity's resources configuration, then reloads the title so it
     * shows the string for the new locale.
     */
    public void switchLanguage(Locale l)
	{
	    Resources rs = this.getResources();
	    Configuration conf = rs.getConfiguration();
	    DisplayMetrics dm = rs.getDisplayMetrics();
	    conf.locale = l;
	    rs.updateConfiguration(conf, dm);
	    
	    refresh_language();
	}
    
    void refresh_language()
    {
    	title_textview.setText(R.string.cold_zone);
    }

    /**
     * Reapplies the saved language each time the screen returns to the foreground.
     */
    public void onResume()
    {
        super.onResume();
        
        set_language();
        refresh_language();
    }    
    
	/**
	 * After a configuration change such as rotation the display size can differ, so the layout is
	 * recomputed and the boxes are redrawn at the new scale.
	 */
	@Override
	 public void onConfigurationChanged(Configuration newConfig)
	 {
		super.onConfigurationChanged(newConfig);
		
		set_language();
		refresh_language();
        set_layout();
        DrawTask show_task = new DrawTask();
		show_task.execute();
	 }
		
	/**
	 * Runs show_object once from doInBackground and again from onPostExecute.
	 */
	class DrawTask extends AsyncTask<String, Integer, String>
	{

		@Override
		protected String doInBackground(String... paramArrayOfParams)
		{
			show_object();
			return null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();		
		}

		@Override
		protected void onPostExecute(String result)
		{
			show_object();
		}

		@Override
		protected void onPreExecute()
		{
			
		}

		@Override
		protected void onProgressUpdate(Integer... progText)
		{
			
		}
		
	} 

	/**
	 * Carries one HTTP command; the command string doubles as the key onProcessReceiveData uses to
	 * pick a parser.
	 */
	private class SendCmdTask extends UtilMyAsyncTask<Void, Void, byte[]>
    {
    	String 		url;
    	String 		port;
    	String 		id;
    	String 		password;
    	String 		cmd;
    	String 		ai_port;
    	
    	public SendCmdTask(String url, String port, String id, String password, String cmd, String ai_port)
    	{
    		this.url = url;
    		this.port = port;
    		this.id = id;
    		this.password = password;
    		this.cmd = cmd;
    		this.ai_port = ai_port;
    	}
    	
    	@Override
    	protected byte[] doInBackground(Void... params)
    	{
    		return sendCmd(url, port, id, password, cmd, ai_port);
    	}

    	@Override
    	protected void onPostExecute(byte[] buffer)
    	{
    		// A null reply is dropped, so no parsing or port change happens.
    		if (buffer != null)
        	{
    			String data = new String(buffer);
    			
    			onProcessReceiveData(data, cmd);
        	}
    	}

    	@Override
        protected void onCancelled()
    	{
    		super.onCancelled();		
    	}
	}    

	/**
	 * The P2P connection callbacks below do nothing; this screen acts only on
	 * p2p_send_cgi_forward_callback.
	 */
	public void p2p_Connected_callback(String camera_name)
	{
		
	}
	
	public void p2p_connet_busy_callback(String camera_name)
	{

	}
	
	public void p2p_reconnet_callback(String camera_name)
	{
		
	}

	public void p2p_get_general_callback(String camera_name, String[] pParams)
	{
		
	}

	public void p2p_getfeature_callback(String camera_name, H264SysFeature[] feature)
	{
		
	}

	public void p2p_jpeg_profiles_callback(String camera_name, int[] camera_profile)
	{
		
	}

	public void p2p_filelist_callback(String camera_name,H264RecList filelist) 
	{
		
	}

	public void p2p_playback_callback(String camera_name) 	
	{
		
	}
	
	public void p2p_backup_callback(String camera_name,H264BackupData backup)
	{
		
	}
	
	/**
	 * Frame, media and playback callbacks are left empty because this screen shows a stored
	 * snapshot, not a live stream.
	 */
	public void p2p_show_mjpeg(String camera_name, Bitmap bitmap, int bitrate, int total_b, int step_b, int total_step_bitrate) 
	{
		
	}

	public void p2p_server_callback(String camera_name, H264SysFeature feature, int opened)
	{
		
	}

	public void show_video_time(String camera_name, long nServerTimestamp)
	{
		
	}

	public void x2lib_DoUserVideoFrameCallFunction(long lVideoChannelHandle, int nWidth, int nHeight, long uVideoFourCC, byte[] pVideoData, int VideoLen)
	{
		
	}

	public void x2lib_DoUserAudioFrameCallFunction(long lAudioChannelHandle, int lResultValue, int iBits, long u64Timestamp, int uSampleRate, byte[] pAudioData, int AudioLen, int ExtraInfo)
	{
		
	}

	public void p2p_get_nvr_ptz_info_callback(String camera_name, int camera_channel)
	{
		
	}

	/**
	 * Alarm, naming, settings and push callbacks are likewise ignored.
	 */
	public void p2p_alarm_callback(String camera_name, String msg)
	{
		
	}

	public void p2p_getname_callback(String camera_name, String[] ch_name)
	{
		
	}

	public void p2p_get_camera_setting_callback(String camera_name, H264CamSetting[] cam_setting)
	{
		
	}

	public void p2p_read_alarmsetting_callback(String camera_name, H264NvrAlarmData nvr_alarm_data)
	{
		
	}

	public void p2p_show_h264(String camera_name, byte[] audio_data, int length, int width, int height, int fram_type, long timestamp, int nframerate, int pts_interval)
	{
		
	}

	public void p2p_media_stop_callback(String camera_name)
	{
		
	}

	public void p2p_show_yuv(String camera_name, int width, int height, byte[] yuv, int modify)
	{
		
	}

	public void p2p_video_loss_callback(String camera_name)
	{
		
	}

	public void p2p_audio(String camera_name, byte[] audio_data, int echo, int aec, int ssp, long timestamp, int frame_type, int bufsize)
	{
		
	}

	@Override
	public void p2p_JPushMessage_callback(String camera_name,int ch , int type)
	{
		
	}
}
