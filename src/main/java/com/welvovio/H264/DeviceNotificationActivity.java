/*
 * Shows every camera stored in the local database as a list with one checkbox each, and turns push
 * notification on or off for the devices the user changes. set_devices loads the rows into
 * ipcam_list and sets checkbox_list and src_checkbox_list from column 14. set_display_list builds
 * display_list and the editable tmp_checkbox_list, and OpenList attaches a new adapter over them.
 * The click handlers edit tmp_checkbox_list and must copy it back into checkbox_list before any
 * rebuild or save. On back, update_db_data writes the changed rows, and a background thread then
 * subscribes or unsubscribes each changed device through the route its device type selects.
 */
package com.welvovio.H264;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvovio.APNS2Api.APNS2Api;
import com.welvovio.APNS2Api.APNS2ApiListener;
import com.welvovio.SystemSetCloud.def.LoginInfo;
import com.welvovio.SystemSetCloud.util.UtilPreference;
import com.viewer.ipvideo.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Camera list columns: 0 camera id, 1 name, 2 ip, 3 user, 4 password, 5 device type, 8 model,
// 11 PNS notify id, 12 port, 13 channel, 14 motion flag, 18 father id, 37 ext info, 38 PNS flag, 39 P2P flag
public class DeviceNotificationActivity extends Activity implements APNS2ApiListener,AddCloudNotificationInterface {
	private static final String TAG = "[DeviceNotificationActivity]";

	/**
	 * Name of the SharedPreferences file that every load_ method reads, opened in private mode 0;
	 * language, device token, cloud and PNS accounts all come from here.
	 */
	String PREF_INITINFO = "LILIN_H264_INITINFO";
    Context ctx;	
	TextView title_textview = null;
	Button back_button = null;
	ListView cameras_listview;
	DeviceNotificationListAdapter listAdapter;
	
	ArrayList<ArrayList<Object>> child_device_list = null;
	/**
	 * Flat list of the father rows only, each a 41-value row in the column layout listed above the
	 * class.
	 */
	ArrayList<ArrayList<Object>> device_list=null;
	/**
	 * One section per father row; as set_devices fills it, each section holds exactly that one
	 * row. Its [section][row] indices are the index space of checkbox_list and src_checkbox_list.
	 */
	ArrayList<ArrayList<ArrayList<Object>>> ipcam_list=null;
	/**
	 * What the adapter shows: section i holds only the first row of ipcam_list section i, except
	 * the section equal to favorite_select, which holds all its rows.
	 */
	ArrayList<ArrayList<ArrayList<Object>>> display_list=null;
	ArrayList<ArrayList<Object>> del_alarm_list=null;
	
	/**
	 * Current on/off state per ipcam_list [section][row]; true means notification on, which
	 * matches column 14 being 0 in the database.
	 */
	boolean[][] checkbox_list;
	/**
	 * State as loaded from the database and not changed afterwards, so every cell where it differs
	 * from checkbox_list marks a row to save and to subscribe or unsubscribe.
	 */
	boolean[][] src_checkbox_list;
	/**
	 * Flags the UI edits, shaped like display_list; each entry keeps src_section and src_row so
	 * its flag can be copied back into checkbox_list, plus the father id and device type the click
	 * handlers classify by.
	 */
	CheckBoxData[][] tmp_checkbox_list;
	
	int select_father_id=0;
	/**
	 * Section and row of the last parent whose whole section was checked through the expand path,
	 * or -1/-1; listitem_click forwards a row only when both are set.
	 */
	TableItem tableview_index=new TableItem();
	int language_flag=0;

	int favorite_select=-1;		//-1:初始值
	/**
	 * First visible list position, saved by listitem_click before it opens the edit screen.
	 */
	int prev_section=0;


	/**
	 * Cloud login, filled lazily by load_cloud_info; the worker thread reloads it only while the
	 * name is empty.
	 */
	String cloud_username="";
	String cloud_password="";
	/**
	 * Default PNS account, filled lazily by load_pns_default_info before any APNS2Api check or
	 * uncheck call.
	 */
	String pns_default_username="";
	String pns_default_password="";
	int cloud_notification_flag=0;
	/**
	 * One push helper shared by add_tutk_p2p_alarm and del_tutk_p2p_alarm.
	 */
	TUTKPush tutk_push=new TUTKPush();	
	String device_token="";
	int notification_flag=0;
	
	/**
	 * Cloud DDNS settings read by load_login_info; ddns_url and ddns_device_unique_id are passed
	 * to the cloud notification calls for IOBOX devices.
	 */
	String ddns_url="";
	String ddns_email="";
	String ddns_password="";
	String ddns_app_mac="";
	String ddns_device_unique_id="";	
	String ddns_pause_apns_url="";	
	boolean local_area_network_mode=false;

	
	/**
	 * Sets up a full-screen, always-on window and builds the list; the calls below depend on each
	 * other's state, so their order matters.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams. FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
		setContentView(R.layout.device_notification_main);	
        ctx = this;        
      	// Must run before set_language, because it sets language_flag, which set_language switches
      	// on.
      	load_login_info();
    	load_device_token();
    	load_local_area_network_mode();	
    	
    	
  		//# 以下代碼才不會有預設選項在打開列表中
  		tableview_index.section=-1;
  		tableview_index.row=-1;
    	
		title_textview = (TextView)findViewById(R.id.title_textview);
		back_button = (Button)findViewById(R.id.back_button);
		back_button.setOnClickListener(new button_listener());

        // Must come after title_textview is found: switchLanguage ends in refresh_language, which
        // writes the title text.
        set_language();
     
        // set_devices must fill ipcam_list and checkbox_list before set_display_list reads them,
        // and OpenList comes last because the adapter reads display_list and tmp_checkbox_list.
        set_devices();
        
        set_display_list(favorite_select);
                
		OpenList();
	}
	

	
    /**
     * Reloads all father rows from the database into device_list and ipcam_list and sets both
     * checkbox arrays from each row's column 14.
     */
    void set_devices()  {



        // Empties the inner row lists before dropping the outer list, so a second call starts from
        // fresh lists.
        if (device_list != null)  
        {

            for (int i=0;i<device_list.size();i++)
            {
                device_list.get(i).clear();
            }
            device_list.clear();
            device_list=null;           
        }
        device_list=new ArrayList<ArrayList<Object>>();


        if (ipcam_list != null)  
        {

            for (int i=0;i<ipcam_list.size();i++)
            {
                for (int j=0;j<ipcam_list.get(i).size();j++)
                {
                    ipcam_list.get(i).get(j).clear();
                }
                ipcam_list.get(i).clear();
            }
            ipcam_list.clear();
            ipcam_list=null;           
        }
        ipcam_list=new ArrayList<ArrayList<ArrayList<Object>>>();



        // The database stays open across the read loop and the checkbox setup and is closed at the
        // end of the method.
        DBApi api=new DBApi(this);
        api.open();
        // With no father rows, ipcam_list stays empty and the checkbox arrays are not reallocated.
        if (api.GetCamFatherListLength() != 0) {
            Cursor cursor = api.GetCamFatherList();
            cursor.moveToFirst();
            ArrayList<Object> device=null;
            ArrayList<ArrayList<Object>> ipcam_tmp1=null;
            while (cursor.isAfterLast() == false) {
                // Copies all 41 columns in order (ints and strings by position), so later code can
                // address a row by column index, for example 2 for ip or 12 for port.
                device=new ArrayList<Object>();  
                ipcam_tmp1=new ArrayList<ArrayList<Object>>();    
                device.add(cursor.getInt(0));
                device.add(cursor.getString(1));
                device.add(cursor.getString(2));
                device.add(cursor.getString(3));
                device.add(cursor.getString(4));
                device.add(cursor.getString(5));
                device.add(cursor.getString(6));
                device.add(cursor.getString(7));
                device.add(cursor.getString(8));
                device.add(cursor.getString(9));
                device.add(cursor.getString(10));
                device.add(cursor.getString(11));
                device.add(cursor.getInt(12));
                device.add(cursor.getInt(13));
                device.add(cursor.getInt(14));
                device.add(cursor.getInt(15));
                device.add(cursor.getInt(16));
                device.add(cursor.getInt(17));
                device.add(cursor.getInt(18));
                device.add(cursor.getInt(19));
                device.add(cursor.getString(20));
                device.add(cursor.getString(21));
                device.add(cursor.getString(22));
                device.add(cursor.getInt(23));
                device.add(cursor.getInt(24));
                device.add(cursor.getInt(25));
                device.add(cursor.getInt(26));
                device.add(cursor.getInt(27));
                device.add(cursor.getInt(28));
                device.add(cursor.getInt(29));
                device.add(cursor.getInt(30));
                device.add(cursor.getInt(31));
                device.add(cursor.getInt(32));
                device.add(cursor.getInt(33));
                device.add(cursor.getInt(34));
                device.add(cursor.getString(35));
                device.add(cursor.getString(36));
                device.add(cursor.getString(37));
                device.add(cursor.getInt(38));
                device.add(cursor.getInt(39));
                device.add(cursor.getInt(40));
               
                    // The same row object goes into device_list and into a new one-element
                    // section, so both lists share it.
                    device_list.add(device);
                    ipcam_tmp1.add(device);
                    ipcam_list.add(ipcam_tmp1);
            
                cursor.moveToNext();
            }
            cursor.close();
            cursor = null;
        }    
        // One boolean array per section, sized to that section, so checkbox_list[i][j] always
        // lines up with ipcam_list.get(i).get(j).
        if (ipcam_list.size()>0) {
        checkbox_list=new boolean[ipcam_list.size()][];
        src_checkbox_list=new boolean[ipcam_list.size()][];
        for (int i=0;i<ipcam_list.size();i++) {
        	checkbox_list[i]=new boolean[ipcam_list.get(i).size()];
        	src_checkbox_list[i]=new boolean[ipcam_list.get(i).size()];
        	for (int j=0;j<ipcam_list.get(i).size();j++) {
        		
        		// Column 14 equal to 0 starts the row checked; for example a stored 0 shows as on
        		// and a stored 1 as off.
        		if ((int) ipcam_list.get(i).get(j).get(14) == 0) {
        			checkbox_list[i][j]=true;
        			src_checkbox_list[i][j]=true;
        		}
        		else {
        			checkbox_list[i][j]=false;
        			src_checkbox_list[i][j]=false;
        		}
        	
        	}	
        }
        } 
      
        api.close();  
        api = null;
    }

  
      /**
       * Rebuilds display_list and tmp_checkbox_list from ipcam_list and checkbox_list; pass -1 to
       * expand no section. Any unsaved tmp flags are lost, so callers copy them into checkbox_list
       * first.
       */
      void set_display_list(int favorite_select)  {
    	  
    	    if (display_list != null)  
            {
                // Drops the previous per-section flag arrays before new ones are built.
                if (tmp_checkbox_list != null) 
                {
                    for (int i=0;i<display_list.size();i++)
                    {
                        if (tmp_checkbox_list[i] != null)
                        {
                            tmp_checkbox_list[i]=null;
                        }
                    }
                    tmp_checkbox_list=null;           
                }
             
                display_list.clear();
                display_list=null;           
            }           
    	  
            display_list=new ArrayList<ArrayList<ArrayList<Object>>>();


            // With no cameras, display_list stays empty and tmp_checkbox_list keeps its last
            // value.
            if (ipcam_list.size()>0) 
            {
                tmp_checkbox_list=new CheckBoxData[ipcam_list.size()][];
                for (int i=0;i<ipcam_list.size();i++) 
                {
                    ArrayList<ArrayList<Object>> display=new ArrayList<ArrayList<Object>>();          
                    Log.d("[DeviceNotificationActivity]","###########ipcam_list CAMERAINFO_CAMERANAME "+ipcam_list.get(i).get(0).get(1));
                    // The first row of every section is always shown, expanded or not.
                    display.add(ipcam_list.get(i).get(0));//(第n個父目錄)(add父節點)   
                    if (favorite_select == i)
                    {                   
                        // Sized to the full section so tmp_checkbox_list[i][j] matches display row
                        // j; the sync loops rely on tmp_checkbox_list[i].length equal to
                        // display_list.get(i).size().
                        tmp_checkbox_list[i] = new CheckBoxData[ipcam_list.get(favorite_select).size()];                  
                        tmp_checkbox_list[i][0]=new CheckBoxData();
                        tmp_checkbox_list[i][0].src_section=i;
                        tmp_checkbox_list[i][0].src_row=0;
                        tmp_checkbox_list[i][0].flag=checkbox_list[i][0];
    					String device_type;		      
    					
    					int _father_id=(int) ipcam_list.get(i).get(0).get(18);
    					device_type=(String) ipcam_list.get(i).get(0).get(5);
    					tmp_checkbox_list[i][0].father_id=_father_id;
    					tmp_checkbox_list[i][0].device_type=device_type;
    					
                        // Adds rows 1 and up; with one row per section from set_devices this loop
                        // adds nothing.
                        for (int j=1;j<ipcam_list.get(i).size();j++)   //開始加入子目錄
                        {
                            tmp_checkbox_list[i][j]=new CheckBoxData();
                            display.add(ipcam_list.get(i).get(j));  
                            tmp_checkbox_list[i][j].src_section=i;
                            tmp_checkbox_list[i][j].src_row=j;
                            tmp_checkbox_list[i][j].flag=checkbox_list[i][j];     
        					String device_type2;						
        					
        					_father_id=(int) ipcam_list.get(i).get(j).get(18);
        					device_type2=(String) ipcam_list.get(i).get(j).get(5);	        					
        					tmp_checkbox_list[i][j].father_id=_father_id;
        					tmp_checkbox_list[i][j].device_type=device_type2;
                        }
                    }                 
                    else
                    {
                        // A collapsed section gets a single flag entry, matching its single
                        // display row.
                        tmp_checkbox_list[i]=new CheckBoxData[1]; 
                        tmp_checkbox_list[i][0]=new CheckBoxData();
                        tmp_checkbox_list[i][0].src_section=i;
                        tmp_checkbox_list[i][0].src_row=0;
                        tmp_checkbox_list[i][0].flag=checkbox_list[i][0];
    					String device_type;		      
    					
    					int _father_id=(int) ipcam_list.get(i).get(0).get(18);
    					device_type=(String) ipcam_list.get(i).get(0).get(5);
    					tmp_checkbox_list[i][0].father_id=_father_id;
    					tmp_checkbox_list[i][0].device_type=device_type;
                    }
                    display_list.add(display);
                }
            }

      
  	}
    
    @Override
	public void RetrieveURL_callback(String text){
    }     
    
    
	@Override
	public void onAPNS2_LoginCallback(boolean b, String str,JSONObject jobj ) {
	    if (jobj != null) {
	        JSONArray jarr = jobj.names();
	        for (int i = 0; i < jarr.length(); i++) { 
	            try {
	                jarr.getString(i);
	            } catch (JSONException e) { 
	                e.printStackTrace();
	            } 
	        }
	    }    	
		
    }

	@Override
	public void onAPNS2_CheckCallback(boolean b, String str,JSONObject jobj) {
	    if (jobj != null) {
	        JSONArray jarr = jobj.names();
	        for (int i = 0; i < jarr.length(); i++) { 
	            try {
	                jarr.getString(i);
	            } catch (JSONException e) { 
	                e.printStackTrace();
	            } 
	        }
	    }    	
		
    }

	@Override
	public void onAPNS2_UncheckCallback(boolean b, String str,JSONObject jobj) {
	    if (jobj != null) {
	        JSONArray jarr = jobj.names();
	        for (int i = 0; i < jarr.length(); i++) { 
	            try {
	                jarr.getString(i);
	            } catch (JSONException e) { 
	                e.printStackTrace();
	            } 
	        }
	    }    	
		
    }

	@Override
	public void onAPNS2_ListCallback(boolean b, String str,JSONObject jobj) {
	    if (jobj != null) {
	        JSONArray jarr = jobj.names();
	        for (int i = 0; i < jarr.length(); i++) { 
	            try {
	                jarr.getString(i);
	            } catch (JSONException e) { 
	                e.printStackTrace();
	            } 
	        }
	    }    	
		
    }    
    
	/**
	 * Stores a received log reply as an alarm when its act field is log and msg is longer than 2
	 * characters; for example a msg of [] (length 2) is skipped. A missing act or msg key throws
	 * JSONException, which is printed.
	 */
	@Override
	public void onAPNS2_LogCallback(boolean b, String str,JSONObject jobj) {
		try {
			String act;
		    if (jobj != null) {
				act=jobj.getString("act");
				if (act.equals("log")) {
					String msg=jobj.getString("msg");
					if (msg.length() > 2) {
						StreamTool tool=new StreamTool();
						tool.Add_PNS2_Alarm(ctx,msg);
					}
				}
		    }
		}
        catch (JSONException e1) {
            e1.printStackTrace();
        }     	
		
    }   
    
	@Override
	public void onAPNS2_SnapshotCallback(boolean b, String str,JSONObject jobj) {
    	
    }     
	
    /**
     * A section and row pair, used for tableview_index and for the adapter's position table.
     */
    class TableItem {
    	int section;
    	int row;
    }    
    
    /**
     * Builds a new adapter on every call, which is needed after set_display_list replaces
     * display_list, since an adapter sizes its position table only once in its constructor.
     */
    void OpenList() { 	
        cameras_listview = (ListView)findViewById(R.id.cameras_listview);        
        listAdapter = new DeviceNotificationListAdapter(this,display_list);
        cameras_listview.setAdapter(listAdapter);
    }
    
    /**
     * Flattens the sectioned display_list into list positions and builds one row view per position
     * with a checkbox bound to tmp_checkbox_list.
     */
    public class DeviceNotificationListAdapter extends BaseAdapter{
        private static final String TAG = "DeviceNotificationListAdapter";
        private LayoutInflater mLayInf;
        ArrayList<ArrayList<ArrayList<Object>>> item_list;
        TableItem[] obj_table;
        Context ctx;
        /**
         * Number of rows across all sections, fixed at construction.
         */
        int total=0;
        int select_flag=-1;
        
       /**
        * Maps each flat position to its section and row; for section sizes [1, 3, 1], total is 5
        * and positions 0 to 4 map to (0,0), (1,0), (1,1), (1,2) and (2,0).
        */
       public DeviceNotificationListAdapter(Context context, ArrayList<ArrayList<ArrayList<Object>>> obj) {
        	mLayInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	item_list=obj;
        	ctx=context;
        	for (int section=0;section<item_list.size();section++) //section:幾個父目錄
        	{
            	total+=item_list.get(section).size();	
        	}
        	obj_table=new TableItem[total];
        	int k=0;
        	for (int section=0;section<item_list.size();section++) //section:幾個父目錄
        	{
        		int list_cnt=item_list.get(section).size();
        		for (int j=0;j<list_cnt;j++) {
        			obj_table[k]=new TableItem();
        			obj_table[k].section=section;
        			obj_table[k].row=j;
        			k++;
        		}
        	}	
        	
        }        
        
		@Override
		public int getCount() {
	    	return total;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row list for a position through the same section and row table.
			return item_list.get(obj_table[position].section).get(obj_table[position].row);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			// Inflates a new view on every call without reusing convertView, so tags and listeners
			// are set fresh each time.
			View view = mLayInf.inflate(R.layout.view_add_devices_listitem, parent, false);

			
			final int section=obj_table[position].section;
			final int row=obj_table[position].row;					
			// Reads the display_list field, which is the same list this adapter was built over in
			// OpenList; column 18 is the father id and column 5 the device type.
			int father_id=(int) display_list.get(section).get(row).get(18);
			String device_type=(String) display_list.get(section).get(row).get(5);
			
			String device_name=(String) display_list.get(section).get(row).get(1);			
			
			LinearLayout listitem_parent = (LinearLayout)view.findViewById(R.id.listitem_parent);
			LinearLayout listitem_child = (LinearLayout)view.findViewById(R.id.listitem_child);
			// Father id 0 uses the parent layout, any other value the child layout; the unused
			// half is hidden but still takes its space.
			if (father_id==0) {
				listitem_child.setVisibility(View.INVISIBLE);
				listitem_parent.setVisibility(View.VISIBLE);			
				ImageView image_view=(ImageView) view.findViewById(R.id.device_imageview);
				TextView text_view=(TextView) view.findViewById(R.id.device_name_textview);
				Button btn = (Button)view.findViewById(R.id.dropdown_button);				
				// Empty type or types 0, 4, 5 and 7 get the camera icon and a cached snapshot
				// preview.
				if ((device_type.length()==0)||(device_type.equals("0"))||(device_type.equals("4"))||(device_type.equals("5"))||(device_type.equals("7"))) {
					image_view.setBackgroundResource(R.drawable.camera_white);	
					btn.setVisibility(View.INVISIBLE);
					String ip=(String) display_list.get(section).get(row).get(2);
					String port=Integer.toString((int) display_list.get(section).get(row).get(12));
					String channel=Integer.toString((int) display_list.get(section).get(row).get(13));
					ImageView preview_view = (ImageView)view.findViewById(R.id.preview_imageview);
					// The preview shows only when a snapshot file exists and decodes; otherwise
					// the image view is left unchanged.
					String file_name=read_snap_filename(ip,port,channel);
					if (file_name != null) {
						Bitmap bitmap=decode_jpeg_file(file_name);
						if (bitmap !=null) {
							preview_view.setImageBitmap(bitmap);	
						}
					}
				}
				else {
					
					// Type 10 gets its own icon and no preview.
					if (device_type.equals("10")) {
						image_view.setBackgroundResource(R.drawable.iobox_white);
						btn.setVisibility(View.INVISIBLE);	
					}
					else {
					// Every other parent type gets the recorder icon and a snapshot preview.
					image_view.setBackgroundResource(R.drawable.nvr_white);
					btn.setVisibility(View.INVISIBLE);					
					String ip=(String) display_list.get(section).get(row).get(2);
					String port=Integer.toString((int) display_list.get(section).get(row).get(12));
					String channel=Integer.toString((int) display_list.get(section).get(row).get(13));
					ImageView preview_view = (ImageView)view.findViewById(R.id.preview_imageview);
					String file_name=read_snap_filename(ip,port,channel);
					if (file_name != null) {
						Bitmap bitmap=decode_jpeg_file(file_name);
						if (bitmap !=null) {
							preview_view.setImageBitmap(bitmap);	
						}
					}							
					}
				}
				
				text_view.setText(device_name);				
			}
			else {		
				// Child rows use type 10 for the button icon and the camera icon otherwise, and
				// always try a snapshot preview.
				listitem_child.setVisibility(View.VISIBLE);
				listitem_parent.setVisibility(View.INVISIBLE);
				ImageView image_view=(ImageView) view.findViewById(R.id.child_device_imageview);
				TextView text_view=(TextView) view.findViewById(R.id.child_device_name_textview);
				Button btn = (Button)view.findViewById(R.id.dropdown_button);
				
				if (device_type.equals("10")) {
					image_view.setBackgroundResource(R.drawable.button_white);
				}
				else {
					image_view.setBackgroundResource(R.drawable.camera_white);
				}
				text_view.setText(device_name);
				btn.setVisibility(View.INVISIBLE);
				String ip=(String) display_list.get(section).get(row).get(2);
				String port=Integer.toString((int) display_list.get(section).get(row).get(12));
				String channel=Integer.toString((int) display_list.get(section).get(row).get(13));
				ImageView preview_view = (ImageView)view.findViewById(R.id.child_preview_image);
				String file_name=read_snap_filename(ip,port,channel);
				if (file_name != null) {
					Bitmap bitmap=decode_jpeg_file(file_name);
					if (bitmap !=null) {
						preview_view.setImageBitmap(bitmap);	
					}
				}
						
			}
					
			
			CheckBox cb = (CheckBox)view.findViewById(R.id.check_box);
			cb.setTag(position);
			// The shown state comes from tmp_checkbox_list, not checkbox_list, so unsaved edits
			// survive a redraw.
			cb.setChecked(tmp_checkbox_list[obj_table[position].section][obj_table[position].row].flag);

			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					int _father_id=(int) tmp_checkbox_list[section][row].father_id;
					String device_type=tmp_checkbox_list[section][row].device_type;
					
					int voe_ch_ip_flag=0;
					// 0: parent NVR entry that can be expanded, 1: single camera or child entry
					if ((_father_id==0) && (device_type.length()!=0) && (!device_type.equals("0")) && (!device_type.equals("4")) && (!device_type.equals("5")) && (!device_type.equals("7"))) {
						voe_ch_ip_flag=0;
					}
					else {
						voe_ch_ip_flag=1;
					}	
					
					// For a plain camera or child row the click toggles only that row's flag and
					// checkbox.
					if (voe_ch_ip_flag==1) {
						if (section < display_list.size()) {
							if (tmp_checkbox_list[section][row].flag == true)  
								tmp_checkbox_list[section][row].flag=false;
							else 
								tmp_checkbox_list[section][row].flag=true;
							CheckBox cb = (CheckBox)v.findViewById(R.id.check_box);
							cb.setChecked(tmp_checkbox_list[section][row].flag);
						}
					}
					else {					
						// For a parent of another type, the click expands its section and sets
						// every row in it to the inverse of the parent's current flag.
						favorite_select=section;		
						boolean new_select_flag =(tmp_checkbox_list[section][row].flag == true) ? false : true;
	                                       
					    // Copies the edited flags back into checkbox_list; without this the
					    // rebuild below would reset them from the old values.
					    for (int i=0;i<display_list.size();i++)   
	                    {
	                        for (int j=0;j<display_list.get(i).size();j++)
	                        {
	                        	checkbox_list[tmp_checkbox_list[i][j].src_section][tmp_checkbox_list[i][j].src_row] =tmp_checkbox_list[i][j].flag;
	                        }
	                    }
	                    set_display_list(favorite_select);
						// Applied after the rebuild, because set_display_list recreates
						// tmp_checkbox_list; for example an unchecked parent with two rows ends
						// with both rows checked.
						for (int j=0;j<display_list.get(section).size();j++) 
						{
							 tmp_checkbox_list[section][j].flag=new_select_flag;
						}
	                       
						// Records the parent as the selected row only when checking; unchecking
						// clears the selection to -1/-1.
						if (new_select_flag==true) {
							tableview_index.section=section;
							tableview_index.row=row;
						}
						else {
							tableview_index.section=-1;
							tableview_index.row=-1;					
						}												
						// A new adapter is needed because display_list changed size; the list then
						// scrolls to the clicked section.
						OpenList();
						cameras_listview.setSelection(section);
					}
				}
			});
			

			Button btn = (Button)view.findViewById(R.id.dropdown_button);
			btn.setTag(position);
			// Toggles the expansion of a parent's section without changing flags; a second click
			// on the same section collapses it by setting favorite_select to -1.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					
					int _father_id = tmp_checkbox_list[section][row].father_id;
					String device_type=tmp_checkbox_list[section][row].device_type;
					
					int voe_ch_ip_flag=0;
					// 0: parent NVR entry that can be expanded, 1: single camera or child entry
					if ((_father_id==0) && (device_type.length()!=0) && (!device_type.equals("0")) && (!device_type.equals("4")) && (!device_type.equals("5")) && (!device_type.equals("7"))) {
						voe_ch_ip_flag=0;
					}					
					else {
						voe_ch_ip_flag=1;
					}		
					
					if (voe_ch_ip_flag != 1)  {
				         
						if (favorite_select == section) {
							favorite_select=-1;
						}
						else {
							favorite_select = section;
						}
	                                       
	                    // Same copy-back as in the checkbox handler, so edits survive the rebuild.
	                    for (int i=0;i<display_list.size();i++)   
	                    {
	                        for (int j=0;j<display_list.get(i).size();j++)
	                        {
	                        	checkbox_list[tmp_checkbox_list[i][j].src_section][tmp_checkbox_list[i][j].src_row] =tmp_checkbox_list[i][j].flag;
	                        }
	                    }
	                    set_display_list(favorite_select);	                       
						OpenList();
						cameras_listview.setSelection(section);
					}
				}
			});			
			
				
			TextView dev_name = (TextView)view.findViewById(R.id.device_name_textview);
			TextView child_dev_name = (TextView)view.findViewById(R.id.child_device_name_textview);
			
			int color=Color.WHITE;
			dev_name.setTextColor(color);
			child_dev_name.setTextColor(color);

			FrameLayout left_panel = (FrameLayout)view.findViewById(R.id.listitem_frameLayout);
			left_panel.setTag(position);
			// A click on the left panel toggles the row flag like the checkbox, for any row type,
			// and never expands a section.
			left_panel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					if (section < display_list.size()) {
						if (tmp_checkbox_list[section][row].flag == true)  
							tmp_checkbox_list[section][row].flag=false;
						else 
							tmp_checkbox_list[section][row].flag=true;
						CheckBox cb = (CheckBox)v.findViewById(R.id.check_box);
						cb.setChecked(tmp_checkbox_list[section][row].flag);
					}
				}
			});			
			
	
			return view;
		}	


	}
    
    /**
     * Returns how many child rows the database holds for the given father id.
     */
    int count_child_num(DBApi api,int father_id) {
        int child_count = 0;
        child_count=api.GetCamChildListLength(father_id);

        return child_count;    	
    }
    
    void set_select_father_id(int parent_camera_id) {
    	select_father_id = parent_camera_id;
    }
    	
 	
    /**
     * Saves the changes, and only when something changed and a device token is stored, pauses
     * notifications and starts the subscribe thread; the screen closes at once while the thread
     * keeps running.
     */
    void back_button_click() {    	
    	
    	boolean is_change=update_db_data();	    	
    	if (is_change && (load_device_token().length() > 0)) {
    		StaticServer.set_notification_pause_flag(true);		
    		start_add_alarm_thread();
    	}		    
		finish();
    }

	void start_add_alarm_thread() {
		Log.d(TAG,"################ start_add_alarm_thread ");
		// Runs AddAlarmThreadFunc on a plain thread so the network calls and the 3-second waits
		// stay off the UI thread.
		Thread get_pns_alarm_thread = new Thread(){
        	public void run() {    
        		AddAlarmThreadFunc();
        	}
        };
        get_pns_alarm_thread.start();		
	}  
	
	/**
	 * Unsubscribes every row turned off, then subscribes every row turned on, by comparing
	 * checkbox_list with src_checkbox_list; it must run after update_db_data has copied the UI
	 * flags into checkbox_list.
	 */
	public void AddAlarmThreadFunc() {

		// Reloads the token if it is empty; with no token nothing is sent and the pause flag set
		// by back_button_click stays set.
		if (device_token.length() == 0) load_device_token();	

		if (device_token.length() > 0) {	
			StreamTool tool = new StreamTool();	
			// Favorite content and all devices are read once and used for every row; a row is
			// acted on only if it matches at least one favorite entry.
			ArrayList<ArrayList<Object>> favorite_list=get_all_favorite_content();
			ArrayList<ArrayList<Object>> all_device=get_all_device();
			APNS2Api api=new APNS2Api(this);
			
			DBApi db_api=new DBApi(this);
			db_api.open();		

			// The last handled device; a row equal to it in ip, port, user and password is
			// skipped, so consecutive duplicates are sent once. For rows A, A, B, requests go to A
			// and B; for A, B, A, A is handled twice.
			String last_ip="";
			int last_port=0;
			String last_user="";
			String last_psw="";	

			// unsubscribe devices whose notification was switched off
			for (int i=0;i<ipcam_list.size();i++) {
				for (int j=0;j<ipcam_list.get(i).size();j++) {	
					// Only cells that changed and are now off.
					if ((checkbox_list[i][j] != src_checkbox_list[i][j]) && (checkbox_list[i][j] == false)) {	
						String ip=(String) ipcam_list.get(i).get(j).get(2);
						int port=(int) ipcam_list.get(i).get(j).get(12);
						String user=(String) ipcam_list.get(i).get(j).get(3);
						String psw=(String) ipcam_list.get(i).get(j).get(4);
						
						// the same device (ip, port, user, password) listed again in a row is handled once
						if ((get_favorite_content_len(ipcam_list.get(i).get(j),favorite_list) > 0)
								&& (!last_ip.equals(ip) || (last_port != port) || !last_user.equals(user) || !last_psw.equals(psw))) {
							// Rows with an empty ip or user are not contacted, but still count as
							// handled below.
							if ((ip != null) && (ip.length() != 0) && (user.length() != 0)) {
								String notify_id=(String) ipcam_list.get(i).get(j).get(11);
								int pns_flag=(int) ipcam_list.get(i).get(j).get(38);
								String device_type_str=(String) ipcam_list.get(i).get(j).get(5);
								String model_str=(String) ipcam_list.get(i).get(j).get(8);	
								// A non-numeric type string falls back to a type derived from the
								// model name by H264Tool.
								int device_type=0;
								try {
								    device_type=Integer.parseInt(device_type_str);
								}
								catch(NumberFormatException ex) { 
									H264Tool h264tool=new H264Tool();
									device_type=h264tool.check_device_type(model_str);
								}	
								
								boolean unsubscribe_flag=false;
								switch(device_type) {
								  case 3: {//CGI
									// A type 3 row reads the PNS flag (column 38) from its
									// father's database row instead of its own.
									int father_id = (int) ipcam_list.get(i).get(j).get(18); 
									Cursor cursor=db_api.GetOneCamList(father_id);
									cursor.moveToFirst();
									while (cursor.isAfterLast() == false) {
										if (father_id == cursor.getInt(0)) {
											pns_flag=cursor.getInt(38);
											break;
										}
										cursor.moveToNext();
									}
									cursor.close();
									cursor = null;	
									// Unsubscribing through APNS2Api needs a default PNS account;
									// when none is stored, nothing is sent for this row.
									if (pns_flag == 1) {
										if ((pns_default_username == null) || (pns_default_username.length() == 0)) load_pns_default_info();
										if ((pns_default_username != null) && (pns_default_password != null) && (pns_default_username.length() > 0)) {
											ArrayList<String> cam_id_list = new ArrayList<String>();
											cam_id_list.add(notify_id);
											ArrayList<String> cam_information_list = new ArrayList<String>();
											cam_information_list.add(String.format("%s %s", user, psw));
											api.setAPNS2ApiListener(this);
											api.uncheck(pns_default_username,pns_default_password,cam_id_list, cam_information_list);
										}
									}
									break;
								  }
								  case 4:
								  case 6:
								  case 7: //APPLE RTSP
								  case 8: //CUSTOM CGI BY HTTP NET ADDR
									break;
								  case 5: //TUTK P2P MODE	
									// P2P devices drop the mapping by device id (stored in the ip
									// column) and token.
									del_tutk_p2p_alarm("com.viewer.ipvideo",ip,device_token);
									break;				
								  case 9: {//TUTK DHD MODE	
									// The phone's display name is sent along as the source of the
									// removal, with a value of 30.
									String from_ip=this.getDeviceName();
									tool.del_dhd_alarm(ip, port, user, psw, device_token,from_ip,30);			            
									break;
								  }
								  case 10: //IOBOX CGI MODE
									// IOBOX rows need a notify id, which names the cloud
									// notification to delete.
									if (notify_id.length() > 0) {  
										if ((pns_default_username == null) || (pns_default_username.length() == 0)) load_pns_default_info();
										AddCloudNotification add_cloud_notification_tool = new AddCloudNotification(this);
										add_cloud_notification_tool.onDelCloudNotification(ddns_url,pns_default_username , pns_default_password, ddns_device_unique_id, notify_id);
									}
									break;									  
								  default: 
									// All other types go through the shared path below: APNS2
									// uncheck when the PNS flag is 1, a direct HTTP request to the
									// device otherwise.
									unsubscribe_flag=true;
									break;
								}
								
								if (unsubscribe_flag) {
									if (pns_flag == 1) {
										if ((pns_default_username == null) || (pns_default_username.length() == 0)) load_pns_default_info();
										if ((pns_default_username != null) && (pns_default_password != null) && (pns_default_username.length() > 0)) {
											ArrayList<String> cam_id_list = new ArrayList<String>();
											cam_id_list.add(notify_id);
											ArrayList<String> cam_information_list = new ArrayList<String>();
											cam_information_list.add(String.format("%s %s", user, psw));
											api.setAPNS2ApiListener(this);
											api.uncheck(pns_default_username,pns_default_password,cam_id_list, cam_information_list);
										}
									}
									else {
										// Sends SubscribeAndroid?del= with the token directly to
										// the device over HTTP with basic auth; a network failure
										// is printed and the loop continues.
										try {
											check_alarm(ip, port, user, psw,"SubscribeAndroid?del=", device_token,"");
										}
										catch (IOException e1) {
											e1.printStackTrace();
										} 									
									}
								}
							}

							try {
								// Waits 3 seconds after each handled device, so for example four
								// changed devices add 12 seconds before the next phase.
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							last_ip=ip;
							last_user=user;
							last_psw=psw;	
							last_port=port;
						}
					}		
				}
			}
			
			String prev_host="";
			int prev_port=0;
			String prev_user="";
			String prev_psw="";

			// subscribe devices whose notification was switched on
			for (int i=0;i<ipcam_list.size();i++) {
				for (int j=0;j<ipcam_list.get(i).size();j++) {	 
					// Only cells that changed and are now on.
					if ((checkbox_list[i][j] != src_checkbox_list[i][j]) && (checkbox_list[i][j] == true)) {	
						int camera_id=(int) ipcam_list.get(i).get(j).get(0);
						String ip=(String) ipcam_list.get(i).get(j).get(2);
						int port=(int) ipcam_list.get(i).get(j).get(12);
						String user=(String) ipcam_list.get(i).get(j).get(3);
						String psw=(String) ipcam_list.get(i).get(j).get(4);

						// the same device (ip, port, user, password) listed again in a row is handled once
						if ((get_favorite_content_len(ipcam_list.get(i).get(j),favorite_list) > 0)
								&& (!prev_host.equals(ip) || (prev_port != port) || !prev_user.equals(user) || !prev_psw.equals(psw))) {
							if ((ip != null) && (ip.length() != 0) && (user.length() != 0)) {
								int channel=(int) ipcam_list.get(i).get(j).get(13);	
								String notify_id=(String) ipcam_list.get(i).get(j).get(11);
								int pns_flag=(int) ipcam_list.get(i).get(j).get(38);
								int p2p_flag=(int) ipcam_list.get(i).get(j).get(39);
								String ext_info=(String) ipcam_list.get(i).get(j).get(37);
								String device_type_str=(String) ipcam_list.get(i).get(j).get(5);
								String model_str=(String) ipcam_list.get(i).get(j).get(8);	
								int device_type=0;
								try {
								    device_type=Integer.parseInt(device_type_str);
								}
								catch(NumberFormatException ex) { 
									H264Tool h264tool=new H264Tool();
									device_type=h264tool.check_device_type(model_str);
								}
								H264SysFeature feature=null;
								boolean subscribe_flag=false;
								String from_ip="";

								switch(device_type) {
								  case 0://CAM
								  case 1://NVR
									// With no extra info stored, the device is asked for its
									// features once for PNS and once for P2P; a feature flag found
									// is written to all rows sharing its ip, port, user and
									// password.
									if ((ext_info == null) || (ext_info.length() ==0)) {	
										if (pns_flag == 0) {												
											feature=tool.get_sys_feature(ip, String.valueOf(port), user, psw, Integer.toString(channel));
											if (feature !=null) {
												if (feature.pns_2_flag) {
													update_FatherAndChild(db_api,all_device,ip,port,user,psw,"PNS2Flag","1");
												}
												db_api.UpdateCamListData(camera_id,"CheckTime", String.format("%d",tool.get_time()));
												// Any feature reply switches this row to the APNS2
												// route below, whether or not the PNS feature flag
												// was set.
												pns_flag=1;
											}
										}
										if (p2p_flag == 0) {
											feature=tool.get_sys_feature(ip, String.valueOf(port), user, psw, Integer.toString(channel));		        			
											if (feature !=null) {				        			
												if (feature.p2p_2_flag) update_FatherAndChild(db_api,all_device,ip,port,user,psw,"P2P2Flag","1");
												db_api.UpdateCamListData(camera_id,"CheckTime", String.format("%d",tool.get_time()));
											}
										}											
									}
									// NVRs are subscribed with this phone's name as alias
									if ((device_type == 1) && (pns_flag != 1)) from_ip=this.getDeviceName();
									// Types 0 and 1 always continue to the shared subscribe path
									// below.
									subscribe_flag=true;
						            break;	
								  case 3: {//CGI
									// As on removal, a type 3 row uses its father's PNS flag.
									int father_id = (int) ipcam_list.get(i).get(j).get(18); 
									Cursor cursor=db_api.GetOneCamList(father_id);
									cursor.moveToFirst();
									while (cursor.isAfterLast() == false) {
										if (father_id == cursor.getInt(0)) {
											pns_flag=cursor.getInt(38);
											break;
										}
										cursor.moveToNext();
									}
									cursor.close();
									cursor = null;	
									if (pns_flag == 1) {
										if ((pns_default_username == null) || (pns_default_username.length() == 0)) load_pns_default_info();
										if ((pns_default_username != null) && (pns_default_password != null) && (pns_default_username.length() > 0)) {
											ArrayList<String> cam_id_list = new ArrayList<String>();
											cam_id_list.add(notify_id);
											ArrayList<String> cam_information_list = new ArrayList<String>();
											cam_information_list.add(String.format("%s %s", user, psw));
											api.setAPNS2ApiListener(this);
											api.check(pns_default_username,pns_default_password,cam_id_list, cam_information_list);
										}
									}
						            break;
								  }
								  case 4:
								  case 6:
								  case 7: //APPLE RTSP
								  case 8: //CUSTOM CGI BY HTTP NET ADDR
									break;
								  case 5: //TUTK P2P 				            
									// The device token is passed as both the user token and the
									// device token.
									add_tutk_p2p_alarm("com.viewer.ipvideo",ip,device_token,device_token);
									break;				
								  case 9: //TUTK DHD			            
									from_ip=this.getDeviceName();
									tool.add_dhd_alarm(ip, port, user, psw, device_token, from_ip,30);			            
									break;	                             
								  case 10: //IOBOX CGI MODE
									if (notify_id.length() > 0) {
										String user_acc="";
										String user_psw="";						                	
										// A non-zero cloud flag uses the cloud login, or the
										// device's own login when no cloud name is stored; zero
										// uses the default PNS account.
										if (cloud_notification_flag != 0) {//TCP mode
										    if ((cloud_username == null) || (cloud_username.length() == 0)) load_cloud_info();
										    if (cloud_username.length() > 0) {
										    	user_acc=cloud_username;
										    	user_psw=cloud_password;
										    }
										    else {
										    	user_acc=user;
										    	user_psw=psw;														
										    }
										}
										else {//PNS2 mode
											if ((pns_default_username == null) || (pns_default_username.length() == 0)) load_pns_default_info();
											user_acc=pns_default_username;
											user_psw=pns_default_password;
										}
										AddCloudNotification add_cloud_notification_tool = new AddCloudNotification(this);
										// Passed as the delay event store setting, fixed at 0
										// here.
										String delay_event_store="0";
										add_cloud_notification_tool.onAddCloudNotification(ddns_url,user_acc, user_psw, ddns_device_unique_id,device_token ,user_acc, user_psw, ip, String.format("%d",port), delay_event_store, notify_id);
									}
									break;															 
								  default:
									subscribe_flag=true;
									break;	                               
								}							

								// APNS2 check when the PNS flag is 1, otherwise
								// SubscribeAndroid?add= sent to the device, with the phone's name
								// as alias for type 1 and 9 rows when set.
								if (subscribe_flag) {
									if (pns_flag == 1) {
										if ((pns_default_username == null) || (pns_default_username.length() == 0)) load_pns_default_info();
										if ((pns_default_username != null) && (pns_default_password != null) && (pns_default_username.length() > 0)) {
											ArrayList<String> cam_id_list = new ArrayList<String>();
											cam_id_list.add(notify_id);
											ArrayList<String> cam_information_list = new ArrayList<String>();
											cam_information_list.add(String.format("%s %s", user, psw));
											api.setAPNS2ApiListener(this);
											api.check(pns_default_username,pns_default_password,cam_id_list, cam_information_list);
										}
									}		
									else {
										try {		
											check_alarm(ip, port, user, psw,"SubscribeAndroid?add=", device_token,from_ip);										
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}

							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							prev_host=ip;
							prev_port=port;
							prev_user=user;
							prev_psw=psw;								
						}
					}							
				}
			}
			
			db_api.close();
			db_api = null;		

			api=null;
	    	 
			// Reached only with a token: resumes notifications and sets the check flag read
			// elsewhere through StaticServer.
			StaticServer.set_notification_pause_flag(false);	
			StaticServer.set_check_notification_flag(true);					
		}	
	}     
	
    /**
     * Copies the UI flags into checkbox_list, then writes EnableMotion for every changed cell and
     * returns whether any cell changed; src_checkbox_list is left as it was, so the worker thread
     * can still find the changes.
     */
    boolean update_db_data() {
    	boolean is_change=false;
        
		for (int i=0;i<display_list.size();i++)   
        {
            for (int j=0;j<display_list.get(i).size();j++)
            {
            	checkbox_list[tmp_checkbox_list[i][j].src_section][tmp_checkbox_list[i][j].src_row] =tmp_checkbox_list[i][j].flag;
            }
        }   		
		// The full device list, children included, is needed so that rows sharing a connection all
		// get the new value.
		ArrayList<ArrayList<Object>> all_device=get_all_device();
		if (ipcam_list.size() != 0) {
			DBApi db_api=new DBApi(ctx); 
			db_api.open();            

			for (int i=0;i<ipcam_list.size();i++) {
				for (int j=0;j<ipcam_list.get(i).size();j++) {
					if (checkbox_list[i][j] != src_checkbox_list[i][j]) {
						String ip=(String) ipcam_list.get(i).get(j).get(2);
						int port=(int) ipcam_list.get(i).get(j).get(12);
						String user=(String) ipcam_list.get(i).get(j).get(3);
						String psw=(String) ipcam_list.get(i).get(j).get(4);
						String enable_motion;
						// Inverted mapping: checked writes 0 and unchecked writes 1, matching how
						// set_devices reads column 14.
						enable_motion=checkbox_list[i][j] ? "0" :"1";
						
						update_FatherAndChild(db_api,all_device,ip,port,user,psw,"EnableMotion",enable_motion);
						
						is_change=true;						
					}						
				}
			}                
			db_api.close();	
			db_api = null;			
			
		}	
	
		return is_change;
    }

	
	/**
	 * Writes one column value to every row in src_list whose ip, port, user and password all equal
	 * the given ones; for example a recorder and its child rows sharing one login and address are
	 * all updated by one call.
	 */
	void update_FatherAndChild(DBApi api,ArrayList<ArrayList<Object>> src_list,String ip,int port,String user,String psw,String item,String data) {
		
		for (int i=0;i<src_list.size();i++) {
			int camera_id=(int) src_list.get(i).get(0);
			String _ip=(String) src_list.get(i).get(2);
			int _port=(int) src_list.get(i).get(12);
			String _user=(String) src_list.get(i).get(3);
			String _psw=(String) src_list.get(i).get(4);			
			
			if (_ip.equals(ip) && (_port==port) && (_user.equals(user) && (_psw.equals(psw)))) {
				api.UpdateCamListData(camera_id, item, data);
			}			
		}
	}
	
    /**
     * Syncs the UI flags into checkbox_list and returns how many cells are on.
     */
    int get_checkbox_list_count() {		

		for (int i=0;i<display_list.size();i++)   
        {
            for (int j=0;j<display_list.get(i).size();j++)
            {
            	checkbox_list[tmp_checkbox_list[i][j].src_section][tmp_checkbox_list[i][j].src_row] =tmp_checkbox_list[i][j].flag;
            }
        }

		int cnt=0;
		for (int i=0;i<ipcam_list.size();i++) {
			for (int j=0;j<ipcam_list.get(i).size();j++) {
				if (checkbox_list[i][j] == true) cnt++;				
			}	
		}
		
		return cnt;
    	
    }  
    
	 private AdapterView.OnItemClickListener listViewRegionOnItemClick =
	            new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> arg0, View arg1,
	                                    int arg2, long arg3) {
	            
	            }
	        };
	        
	    /**
	     * Opens the edit screen with the selected row, or an empty list when tableview_index is
	     * -1/-1, using request code 9.
	     */
	    void listitem_click() {
	    	
	    	DataList data_list = new DataList();	
	    	ArrayList<Object> tmp_list = null;
	    	Log.d("[DeviceNotificationActivity]","##########tableview_index "+tableview_index);
	    	if ((tableview_index.section != -1) && (tableview_index.row != -1)) {
	    		tmp_list = ipcam_list.get(tableview_index.section).get(tableview_index.row);
	    		data_list.list.add(tmp_list);
	    	}
	    	
    		prev_section=cameras_listview.getFirstVisiblePosition();  
	    	Intent login_intent = new Intent();
	    	login_intent.setClass(this, EditDeviceActivity.class);
	    	login_intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	    	Bundle bundle = new Bundle();
	    	bundle.putSerializable("camera_list", data_list);
			login_intent.putExtras(bundle);
	    	startActivityForResult(login_intent,9); 

	    	tmp_list=null;
	    	
	    }
	    
	    //# 語系設定	    
	    public void load_login_info()
	    {
	        // Reads the language index and cloud DDNS settings; missing keys default to 0 and
	        // empty strings.
	        SharedPreferences setting =  getSharedPreferences(PREF_INITINFO,0);
	    	language_flag = setting.getInt("system_info_language", 0);
	        ddns_url = setting.getString("cloud_ddns_url", "");
	        ddns_email = setting.getString("cloud_ddns_email", "");
	        ddns_password = setting.getString("cloud_ddns_password", "");
	        ddns_app_mac = setting.getString("cloud_ddns_app_mac", "");
	        ddns_device_unique_id = setting.getString("cloud_ddns_device_unique_id", "");
	        ddns_pause_apns_url = setting.getString("cloud_ddns_pause_apns_url", "");
	        Log.d(TAG,"################cooper load_login_info ");
	    }

	    void set_language()
	    {
	    	// Language indexes 1 to 9 each select one locale; 0 or any other value falls back to
	    	// English.
	    	switch (language_flag) {
	    	case 1:
				switchLanguage(Locale.TAIWAN);
				break;  
				
	    	case 2:
				switchLanguage(Locale.FRANCE);	
				break;
				
	    	case 3:		    		
				switchLanguage(new Locale("es","ES"));
				break;
				
	    	case 4:
				switchLanguage(Locale.ITALY);	
				break;	    

	    	case 5:
				switchLanguage(new Locale("tr","TR"));
				break;	
				
	    	case 6:
				switchLanguage(Locale.CHINA);
				break;				

	    	case 7:
				switchLanguage(new Locale("de","DE"));
				break;	

	    	case 8:
				switchLanguage(new Locale("ar","EG"));
				break;	
				
	    	case 9:
				switchLanguage(new Locale("ja","JP"));
				break;	

	    	default:
				switchLanguage(Locale.ENGLISH);
	    		break;
	    	}      		
	    }    	

	    
	    /**
	     * Sets the app's resource locale and redraws the title, so strings loaded afterwards use
	     * the new language.
	     */
	    public  void switchLanguage(Locale language)
	    {
	        Resources resources = getResources();
	        Configuration configuration = resources.getConfiguration();
	        DisplayMetrics dm =  resources.getDisplayMetrics();
	        configuration.locale = language;
	        resources.updateConfiguration(configuration, dm);

	        refresh_language();
	    }	    
	    
	    /**
	     * Redraws the only translated text on this screen, the title.
	     */
	    void refresh_language() {
	    	
	    	int title_string=R.string.device_notification;
			title_textview.setText(title_string);	    	
	    }
	    
		@Override
		public void onResume(){
		  super.onResume();
		  //重新读入语言，并以此为本地语言
		  set_language();
		  refresh_language();
		}    

	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        Log.d(TAG, "######## onConfigurationChanged" );
	              
	        set_language();	        
	        refresh_language();
	    }	

	    /**
	     * Returns the path of the cached snapshot for a device, or null when the ip is null, empty
	     * or the text NULL, or no file exists.
	     */
	    String read_snap_filename(String ip,String port,String channel)  {
	    	
	    	if ((ip != null) && (ip.length() > 0) && (!ip.equals("NULL"))) {
	    		
	        	// Environment.getDataDirectory() normally returns /data, so files live under
	        	// /data/data/<package>/snap; for host h, port 80 and channel 1 the name is
	        	// h-80-1.tmp.
	        	String cacheDir ="/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + this.getPackageName() + "/snap";

	        	String filename=String.format("%s/%s-%s-%s.tmp", cacheDir,ip,port,channel);
	        	File file = new File(filename);
				if (file.exists()) return filename;

	    	}	    	
			return null;
	    	
	    }
	    
	    int IMAGE_MAX_WIDTH=640;
	    int IMAGE_MAX_HEIGHT=480;


	    /**
	     * Decodes a JPEG downscaled to about 640 by 480 or less; returns null if the file cannot
	     * be read or decoded.
	     */
	    private Bitmap decode_jpeg_file(String filename) {

	        File file = new File(filename);
	        BitmapFactory.Options opts = null;
	        Bitmap bmp=null;
	        try {

	            opts = new BitmapFactory.Options();
	            // The first pass reads only the image size into opts, without allocating pixels.
	            opts.inJustDecodeBounds = true;

	            opts.inPurgeable = true;
	            opts.inInputShareable = true;

	            FileInputStream is = new FileInputStream(file);

	            BitmapFactory.decodeStream(is, null, opts);
	           
	            is.close();
	            is = null;
	            
	            int scale2,scale1,scale3;
	            // The divisions are integer divisions done before ceil; for 1280 by 960, height
	            // gives 2 + 1 = 3 and width 2 + 1 = 3, so inSampleSize is 3, while a 320 by 240
	            // image gives 1.
	            scale2=(int) Math.ceil(opts.outHeight/IMAGE_MAX_HEIGHT)+1;
	            scale1=(int) Math.ceil(opts.outWidth/IMAGE_MAX_WIDTH)+1;
	            if ((scale2>1)||(scale1>1)) {
	            	if (scale2>scale1) scale3=scale2;
	            	else scale3=scale1;
	            }
	            else scale3=1;

	            opts = new BitmapFactory.Options();
	            // A fresh Options object is used so the second pass decodes pixels at the chosen
	            // sample size.
	            opts.inSampleSize = scale3;
	            is = new FileInputStream(file);
	            
	            bmp = BitmapFactory.decodeStream(is, null, opts);

	            is.close();
	            is = null;
	            opts = null;	            

	        } catch (Exception e) {

	            e.printStackTrace();
	        }
	        file = null;
	        
	        return bmp;

	    }    
	    
	    /**
	     * Handles the back button only; it saves, then finishes the screen.
	     */
	    private class button_listener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				int id=v.getId();
				
				if (id == R.id.back_button) {
					back_button_click();
				}
			}	    	
	    }   
	    
	    /**
	     * Reads the stored device token into the field and returns it, empty when none is stored.
	     */
	    public String load_device_token()
	    {
	    	
	        SharedPreferences setting =  getSharedPreferences(PREF_INITINFO,0); 
	    	
	    	device_token= setting.getString("system_info_device_token", "");
	    	
	    	return device_token;
	    }
	    
	    
	    
	    /**
	     * Reads the cloud notification flag and the cloud login id and password saved by
	     * UtilPreference.
	     */
	    void load_cloud_info()
	    {
	    	
	        SharedPreferences setting =  getSharedPreferences(PREF_INITINFO,0); 
	    	
	    	cloud_notification_flag= setting.getInt("system_info_cloud_notification", 0);
	    	
    		LoginInfo get_info=UtilPreference.readPref_LoginInfo(this);

    		String username=get_info.get_loginId();
    		String password=get_info.get_loginPassword();
    		cloud_username=username;
    		cloud_password=password;    		
	    }
	    
	    
	    /**
	     * Reads the cloud notification flag and the default PNS account, with empty strings when
	     * missing.
	     */
	    void load_pns_default_info()
	    {
	    	
	        SharedPreferences setting =  getSharedPreferences(PREF_INITINFO,0); 
	    	
	    	cloud_notification_flag= setting.getInt("system_info_cloud_notification", 0);
	    	pns_default_username=setting.getString("pns_default_username", "");
	    	pns_default_password=setting.getString("pns_default_password", "");
	    	
	    }
	    
	    /**
	     * Builds a readable phone name; manufacturer maker with model maker X1 gives Maker X1, and
	     * with model X1 gives Maker X1.
	     */
	    public String getDeviceName() {
	        String manufacturer = Build.MANUFACTURER;
	        String model = Build.MODEL;
	        if (model.startsWith(manufacturer)) {
	            return capitalize(model);
	        } else {
	            return capitalize(manufacturer) + " " + model;
	        }
	    }

	    /**
	     * Uppercases only the first character; null or empty input returns an empty string.
	     */
	    private String capitalize(String s) {
	        if (s == null || s.length() == 0) {
	            return "";
	        }
	        char first = s.charAt(0);
	        if (Character.isUpperCase(first)) {
	            return s;
	        } else {
	            return Character.toUpperCase(first) + s.substring(1);
	        }
	    }  	
	    
	    public String check_alarm(String ip,int listen_port,String user,String psw,String cmd,String token,String from_ip) throws IOException {
	        String push_tmp_url="http://"+ip+":"+listen_port+"/"+cmd+token;        	  
	        
	        if ((from_ip != null) && (from_ip.length() > 0)) {
	            push_tmp_url+="&alias="+from_ip;
	        }
	        String push_url=push_tmp_url;
	        URL url = new URL(push_url);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        String auth_str=user+":"+psw;
	        // Basic authentication from user:password, Base64 encoded without line breaks.
	        conn.setRequestProperty("Authorization", "Basic " + new String(Base64.encode(auth_str.getBytes(), Base64.NO_WRAP)));            
	        // Both the read and the connect step give up after 15 seconds.
	        conn.setReadTimeout(15000);
	        conn.setConnectTimeout(15000);
	        conn.setRequestMethod("GET");
	        conn.setDoInput(true);
	        
	        conn.connect();
	        BufferedReader br= new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
	        // Only the first line of the reply is read; an empty reply becomes an empty string.
	        String data = br.readLine();
	        br.close();
	        br = null;
	        
	        if (data == null) data="";

	        // Fills empty JSON values with "0"; for example {"a":,"b":1} becomes {"a":"0","b":1}.
	        data=data.replaceAll(":,",":\"0\",");	        
	        return (data);
	    }   
	    
	    /**
	     * Returns one [content count, favorite view id] pair for each favorite view whose mode is
	     * not 3.
	     */
	    ArrayList<ArrayList<Object>> get_view_list() {
			DBApi api=new DBApi(this);
			api.open();
			ArrayList<ArrayList<Object>> view_list=new ArrayList<ArrayList<Object>>();
			ArrayList<Object> view_data;
			
			int n;
			int favorite_view_id;
		    if (api.GetFavoriteListLength() != 0) {		   
		    	Cursor cursor = api.GetFavoriteList();
		    	cursor.moveToFirst();
		    	
		    	while (cursor.isAfterLast() == false) {
		    		view_data=new ArrayList<Object>();
		    		n=0;
		    		favorite_view_id=(int) cursor.getInt(0);
		    		
		    		int view_mode=cursor.getInt(3);
		    		// view mode 3 is left out
		    		if (view_mode != 3) {			
			    	    // Counts the content rows by walking the cursor, and stores 0 when the
			    	    // view has none.
			    	    if (api.GetFavoriteContentLength(favorite_view_id) != 0) {
			    	    	Cursor cursor2 = api.GetFavoriteContent(favorite_view_id);
			    	    	cursor2.moveToFirst();
			    	    	
			    	    	while (cursor2.isAfterLast() == false) {
		   	        	        n++;	    	    	    	                   	        	  
			    	    		cursor2.moveToNext();		    	    		
			    	    	}
		   	        	    cursor2.close();
		   	        	    cursor2=null;		    	    	
			    	    }	
			    	    view_data.add(n);
			    	    view_data.add(favorite_view_id);
				    	view_list.add(view_data);
						view_data=null;
		    		}

			    	cursor.moveToNext();
		    	}
	    	    cursor.close();
	    	    cursor=null;	    
		    } 
			
			api.close();	
			api=null;
			
			return view_list;	    	
	    }

		/**
		 * Deletes a favorite view's content rows before the view entry itself.
		 */
		void delete_view_FatherAndChild(DBApi api,int favorite_view_id) {
			
		    api.DelFavoriteContentByFavoriteID(favorite_view_id);									    						    						
		    api.DelOneFavoriteList(favorite_view_id);
			
		}    	

	    /**
	     * Returns the content rows of all favorite views as one flat list of 41-value rows in the
	     * same column layout as the device rows, so get_favorite_content_len can compare columns
	     * 2, 3, 4 and 12.
	     */
	    ArrayList<ArrayList<Object>> get_all_favorite_content() {
			DBApi api=new DBApi(this);
			api.open();
			ArrayList<ArrayList<Object>> view_list=new ArrayList<ArrayList<Object>>();
			ArrayList<Object> view_data;
			
			int favorite_view_id;
		    if (api.GetFavoriteListLength() != 0) {		   
		    	Cursor cursor = api.GetFavoriteList();
		    	cursor.moveToFirst();
		    	
		    	while (cursor.isAfterLast() == false) {
		    		
		    		favorite_view_id=(int) cursor.getInt(0);
		    		
			    	    if (api.GetFavoriteContentLength(favorite_view_id) != 0) {
			    	    	Cursor cursor2 = api.GetFavoriteContent(favorite_view_id);
			    	    	
			    	    	while (cursor2.isAfterLast() == false) {

				    	    	view_data=new ArrayList<Object>();	
				    	    	view_data.add(cursor2.getInt(0));
				    	    	view_data.add(cursor2.getString(1));
				    	    	view_data.add(cursor2.getString(2));
				    	    	view_data.add(cursor2.getString(3));
				    	    	view_data.add(cursor2.getString(4));
				    	    	view_data.add(cursor2.getString(5));
				    	    	view_data.add(cursor2.getString(6));
				    	    	view_data.add(cursor2.getString(7));
				    	    	view_data.add(cursor2.getString(8));
				    	    	view_data.add(cursor2.getString(9));
				    	    	view_data.add(cursor2.getString(10));
				    	    	view_data.add(cursor2.getString(11));
				    	    	view_data.add(cursor2.getInt(12));
				    	    	view_data.add(cursor2.getInt(13));
				    	    	view_data.add(cursor2.getInt(14));
				    	    	view_data.add(cursor2.getInt(15));
				    	    	view_data.add(cursor2.getInt(16));
				    	    	view_data.add(cursor2.getInt(17));
				    	    	view_data.add(cursor2.getInt(18));
				    	    	view_data.add(cursor2.getInt(19));
				    	    	view_data.add(cursor2.getString(20));
				    	    	view_data.add(cursor2.getString(21));
				    	    	view_data.add(cursor2.getString(22));
				    	    	view_data.add(cursor2.getInt(23));
				    	    	view_data.add(cursor2.getInt(24));
				    	    	view_data.add(cursor2.getInt(25));
				    	    	view_data.add(cursor2.getInt(26));
				    	    	view_data.add(cursor2.getInt(27));
				    	    	view_data.add(cursor2.getInt(28));
				    	    	view_data.add(cursor2.getInt(29));
				    	    	view_data.add(cursor2.getInt(30));
				    	    	view_data.add(cursor2.getInt(31));
				    	    	view_data.add(cursor2.getInt(32));
				    	    	view_data.add(cursor2.getInt(33));
				    	    	view_data.add(cursor2.getInt(34));
				    	    	view_data.add(cursor2.getString(35));
				    	    	view_data.add(cursor2.getString(36));
				    	    	view_data.add(cursor2.getString(37));
				    	    	view_data.add(cursor2.getInt(38));
				    	    	view_data.add(cursor2.getInt(39));
				    	    	view_data.add(cursor2.getInt(40));
		   	        	        
				    	    	view_list.add(view_data);
				    	    	view_data=null;

			    	    		cursor2.moveToNext();		    	    		
			    	    	}
		   	        	    cursor2.close();
		   	        	    cursor2=null;		    	    	
			    	    }	
			    	
			    	cursor.moveToNext();
		    	}
	    	    cursor.close();
	    	    cursor=null;	    
		    } 
			
			api.close();	
			api=null;
			
			return view_list;	    	
	    }  	    
    	    
	    /**
	     * Returns every father row, each followed directly by its child rows, all as 41-value rows
	     * in the column layout above.
	     */
	    ArrayList<ArrayList<Object>> get_all_device() {
			DBApi api=new DBApi(this);
			api.open();
			ArrayList<ArrayList<Object>> device_list=new ArrayList<ArrayList<Object>>();

			ArrayList<Object> camera_list;
			
			int father_id;
		    if (api.GetCamFatherListLength() != 0) {		   
		    	Cursor cursor = api.GetCamFatherList();
		    	cursor.moveToFirst();
		    	
		    	while (cursor.isAfterLast() == false) {
		    		camera_list=new ArrayList<Object>();
		    		father_id=(int) cursor.getInt(0);			    					    		
			    	    camera_list.add(father_id);
			    	    camera_list.add(cursor.getString(1));
			    	    camera_list.add(cursor.getString(2));
			    	    camera_list.add(cursor.getString(3));
			    	    camera_list.add(cursor.getString(4));
			    	    camera_list.add(cursor.getString(5));
			    	    camera_list.add(cursor.getString(6));
			    	    camera_list.add(cursor.getString(7));
			    	    camera_list.add(cursor.getString(8));
			    	    camera_list.add(cursor.getString(9));
			    	    camera_list.add(cursor.getString(10));
			    	    camera_list.add(cursor.getString(11));
				    	camera_list.add(cursor.getInt(12));
				    	camera_list.add(cursor.getInt(13));
				    	camera_list.add(cursor.getInt(14));
				    	camera_list.add(cursor.getInt(15));
				    	camera_list.add(cursor.getInt(16));
				    	camera_list.add(cursor.getInt(17));
				    	camera_list.add(cursor.getInt(18));
				    	camera_list.add(cursor.getInt(19));
				    	camera_list.add(cursor.getString(20));
				    	camera_list.add(cursor.getString(21));
				    	camera_list.add(cursor.getString(22));
				    	camera_list.add(cursor.getInt(23));
				    	camera_list.add(cursor.getInt(24));
				    	camera_list.add(cursor.getInt(25));
				    	camera_list.add(cursor.getInt(26));
				    	camera_list.add(cursor.getInt(27));
				    	camera_list.add(cursor.getInt(28));
				    	camera_list.add(cursor.getInt(29));
				    	camera_list.add(cursor.getInt(30));
				    	camera_list.add(cursor.getInt(31));
				    	camera_list.add(cursor.getInt(32));
				    	camera_list.add(cursor.getInt(33));
				    	camera_list.add(cursor.getInt(34));
				    	camera_list.add(cursor.getString(35));
				    	camera_list.add(cursor.getString(36));
				    	camera_list.add(cursor.getString(37));
				    	camera_list.add(cursor.getInt(38));
				    	camera_list.add(cursor.getInt(39));
				    	camera_list.add(cursor.getInt(40));
				    	
				    	device_list.add(camera_list);

				    if (api.GetCamChildListLength(father_id) != 0) {
				        Cursor cursor2 = api.GetCamChildList(father_id);
				       	while (cursor2.isAfterLast() == false) {
				       		camera_list=new ArrayList<Object>();  							    						    						    					
				   	        camera_list.add(cursor2.getInt(0));
				   	        camera_list.add(cursor2.getString(1));
				   	        camera_list.add(cursor2.getString(2));
				   	        camera_list.add(cursor2.getString(3));
				   	        camera_list.add(cursor2.getString(4));
				   	        camera_list.add(cursor2.getString(5));
				   	        camera_list.add(cursor2.getString(6));
				   	        camera_list.add(cursor2.getString(7));
				   	        camera_list.add(cursor2.getString(8));
				   	        camera_list.add(cursor2.getString(9));
				   	        camera_list.add(cursor2.getString(10));
				   	        camera_list.add(cursor2.getString(11));
					    	camera_list.add(cursor2.getInt(12));
					    	camera_list.add(cursor2.getInt(13));
					    	camera_list.add(cursor2.getInt(14));
					    	camera_list.add(cursor2.getInt(15));
					    	camera_list.add(cursor2.getInt(16));
					    	camera_list.add(cursor2.getInt(17));
					    	camera_list.add(cursor2.getInt(18));
					    	camera_list.add(cursor2.getInt(19));
					    	camera_list.add(cursor2.getString(20));
					    	camera_list.add(cursor2.getString(21));
					    	camera_list.add(cursor2.getString(22));
					    	camera_list.add(cursor2.getInt(23));
					    	camera_list.add(cursor2.getInt(24));
					    	camera_list.add(cursor2.getInt(25));
					    	camera_list.add(cursor2.getInt(26));
					    	camera_list.add(cursor2.getInt(27));
					    	camera_list.add(cursor2.getInt(28));
					    	camera_list.add(cursor2.getInt(29));
					    	camera_list.add(cursor2.getInt(30));
					    	camera_list.add(cursor2.getInt(31));
					    	camera_list.add(cursor2.getInt(32));
					    	camera_list.add(cursor2.getInt(33));
					    	camera_list.add(cursor2.getInt(34));
					    	camera_list.add(cursor2.getString(35));
					    	camera_list.add(cursor2.getString(36));
					    	camera_list.add(cursor2.getString(37));
					    	camera_list.add(cursor2.getInt(38));
					    	camera_list.add(cursor2.getInt(39));
					    	camera_list.add(cursor2.getInt(40));
					    	
					    	device_list.add(camera_list);
					    	
				   	        cursor2.moveToNext();		    	    		
				       	}
				   	    cursor2.close();
				   	    cursor2=null;		    	    	
				    }	

			    	cursor.moveToNext();
		    	}
	    	    cursor.close();
	    	    cursor=null;
		    }
			
			api.close();	
			api=null;
			
			return device_list;	    	
	    } 	    
		    
	    /**
	     * Reads the notification setting, defaulting to 1 when not stored.
	     */
	    void load_notification_info() {
	        SharedPreferences setting =  getSharedPreferences(PREF_INITINFO,0);
	    	notification_flag = setting.getInt("system_info_notification", 1);    	
	    }
	   
		/**
		 * Registers the app and tokens with the push service, then maps the device id to the user
		 * token; it returns 0 in every case.
		 */
		int add_tutk_p2p_alarm(String bundleId,String iid,String user_token,String device_token) {
			
     		tutk_push.client(bundleId, user_token, device_token); //setting token
     		tutk_push.mapping(bundleId,iid,user_token); //setting uid to push
     		
			return 0;
		}
		
		/**
		 * Removes the mapping of the device id to the user token; it returns 0 in every case.
		 */
		int del_tutk_p2p_alarm(String bundleId,String iid,String user_token) {
			
     		tutk_push.removeMapping(bundleId,iid,user_token);
     		
			return 0;
		}		

	    /**
	     * Counts favorite entries with the same ip, port, user and password as the row; for
	     * example a camera placed in two favorite views counts 2, and one in none counts 0.
	     */
	    int get_favorite_content_len(ArrayList<Object> list,ArrayList<ArrayList<Object>> favorite_list) {
	    	int len=0;
	    	String src_ip=(String) list.get(2);
	    	int src_port=(int) list.get(12);
	    	String src_user=(String) list.get(3);
	    	String src_psw=(String) list.get(4);
	    	
	    	for (int i=0;i<favorite_list.size();i++) {
		    	String dst_ip=(String) favorite_list.get(i).get(2);
		    	int dst_port=(int) favorite_list.get(i).get(12);
		    	String dst_user=(String) favorite_list.get(i).get(3);
		    	String dst_psw=(String) favorite_list.get(i).get(4);
		    	if (src_ip.equals(dst_ip)&&(src_port==dst_port)&&(src_user.equals(dst_user))&&(src_psw.equals(dst_psw))) len++; 
	    	}
	    	
	    	return len;
	    }


	    
	    public void createSimpleCursorAdapter(Cursor c) {

	    }	

	    @Override
	    public void onAPNS2_CancelCallback() { 
	    }

	    
		/**
		 * Reads the notification setting (default 1) and the local network mode (default false).
		 */
		public void load_local_area_network_mode()
		{
	        SharedPreferences setting =  getSharedPreferences(PREF_INITINFO,0);      
	        
	        notification_flag = setting.getInt("system_info_notification", 1);
	        local_area_network_mode = setting.getBoolean("system_info_local_network", false);
		}
	   
}
