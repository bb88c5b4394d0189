/*
 * Lets the user pick one camera from the stored device list and returns its id to the caller.
 * set_devices reads parent rows and their child rows from DBApi into groups in ipcam_list, keeps a
 * flat copy in device_list, and keeps a parallel boolean grid in checkbox_list. set_display_list
 * then builds display_list, which shows the first entry of every group plus all entries of at most
 * one expanded group, together with tmp_checkbox_list, the check state of each shown row.
 * DeviceTableListAdapter flattens display_list into list positions, and its click handlers either
 * change tmp_checkbox_list or expand a group by calling set_display_list and OpenList again.
 * ok_button_click copies the shown state back and returns the first checked entry's column 0 value
 * with result code 17.
 */
package com.welvovio.H264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class LiveAddDevicesActivity extends Activity{
	private static final String TAG = "[ViewAddDevicesActivity]";
	
	Button back_button = null;
	Button ok_button = null;
	ListView cameras_listview;
	/**
	 * Flat list of every kept row, each group's parent first and then its children, in the same
	 * order as ipcam_list; ok_button_click reads column 0 from it.
	 */
	ArrayList<ArrayList<Object>> device_list = null;
	/**
	 * One inner list per kept parent: element 0 is the parent row and the rest are its children;
	 * each row is a list of 41 column values in cursor order.
	 */
	ArrayList<ArrayList<ArrayList<Object>>> ipcam_list = null;
	/**
	 * What the list view shows: for each group only the parent row, unless that group is the
	 * expanded one, in which case all of its rows.
	 */
	ArrayList<ArrayList<ArrayList<Object>>> display_list = null;
	int select_father_id = 0;
	/**
	 * Index of the expanded group, or -1 when none is expanded; it also decides which arrow
	 * drawable a group header's dropdown shows.
	 */
	int favorite_select = -1;
	/**
	 * Number of rows checked through the check box handler, used to decide whether other checks
	 * must be cleared before a new one is set.
	 */
	int check_count = 0;
	/**
	 * Every CheckBox handed out by getView is appended here so a new check can untick all of them;
	 * the list is only reset in set_devices.
	 */
	ArrayList<Button> button_list = null;
	/**
	 * Check state for every row of ipcam_list, indexed [group][row]; it keeps the state of rows
	 * that are hidden while their group is collapsed.
	 */
	boolean[][] checkbox_list;
	/**
	 * Check state for the rows currently in display_list, indexed the same way as display_list;
	 * each cell records its source cell in checkbox_list.
	 */
	CheckBoxData[][] tmp_checkbox_list;
	ListAdapter listAdapter;
	
	/**
	 * Routes both header buttons to their handlers by view id.
	 */
	private class button_listener implements OnClickListener {				
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.back_button:					
					back_button_click();
					break;
				case R.id.ok_button:
					ok_button_click();
					break;
			}
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the layout being set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);					
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.view_add_devices_main);
		
		back_button = (Button)findViewById(R.id.back_button);
        back_button.setOnClickListener(new button_listener());
        ok_button = (Button)findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new button_listener());
		          
        // set_devices must run first because set_display_list reads ipcam_list and checkbox_list;
        // -1 shows every group collapsed, and OpenList then binds the result to the list view.
        set_devices();
        set_display_list(-1);
    	OpenList();
	}
	
	/**
	 * Reloads all devices from the database and rebuilds ipcam_list, device_list and a cleared
	 * checkbox_list; the earlier lists are emptied first and button_list starts over.
	 */
	void set_devices(){
	 	DBApi db = null;
        Cursor cursor = null;
        
		if(device_list != null){
	 		for(int i=0;i< device_list.size();i++){	 			
	 			device_list.get(i).clear();
	 		}
	 		device_list.clear();
		}
	 	device_list = new ArrayList<ArrayList<Object>>();
	 	
		if(ipcam_list != null){
	 		for(int i=0;i<ipcam_list.size();i++){
	 			for(int j=0;j<ipcam_list.get(i).size();j++){	 				
	 				ipcam_list.get(i).get(j).clear();
	 			}
	 			ipcam_list.get(i).clear();
	 		}
	 		ipcam_list.clear();
		}
		ipcam_list = new ArrayList<ArrayList<ArrayList<Object>>>();
		
		if(button_list != null){
			button_list.clear();
	 	}
	 	button_list = new ArrayList<Button>();
	 	
        db = new DBApi(this);
        db.open();
        
        // With no parent rows the loop is skipped, ipcam_list stays empty and checkbox_list is not
        // reallocated.
        if(db.GetCamFatherListLength() != 0){ 	
			cursor = db.GetCamFatherList();
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false){
				ArrayList<Object> list_data = new ArrayList<Object>();
				ArrayList<ArrayList<Object>> list_data_one = new ArrayList<ArrayList<Object>>();
				// Column 0 is read as the parent id used to fetch the children, and column 5 as
				// the device type string.
				int father_id = cursor.getInt(0);
				String device_type = cursor.getString(5);
				
				// All 41 columns are copied in order, each index with a fixed int or string type.
				// Later code relies on index 1 as the name, 2 as the address, 5 as the type, 12
				// and 13 as channel and port, and 18 as the father id tested in getView.
				list_data.add(father_id);
				list_data.add(cursor.getString(1));
				list_data.add(cursor.getString(2));
				list_data.add(cursor.getString(3));
				list_data.add(cursor.getString(4));
				list_data.add(cursor.getString(5));
				list_data.add(cursor.getString(6));
				list_data.add(cursor.getString(7));
				list_data.add(cursor.getString(8));
				list_data.add(cursor.getString(9));
				list_data.add(cursor.getString(10));
				list_data.add(cursor.getString(11));
				list_data.add(cursor.getInt(12));
				list_data.add(cursor.getInt(13));
				list_data.add(cursor.getInt(14));
				list_data.add(cursor.getInt(15));
				list_data.add(cursor.getInt(16));
				list_data.add(cursor.getInt(17));
				list_data.add(cursor.getInt(18));
				list_data.add(cursor.getInt(19));
				list_data.add(cursor.getString(20));
				list_data.add(cursor.getString(21));
				list_data.add(cursor.getString(22));
				list_data.add(cursor.getInt(23));
				list_data.add(cursor.getInt(24));
				list_data.add(cursor.getInt(25));
				list_data.add(cursor.getInt(26));
				list_data.add(cursor.getInt(27));
				list_data.add(cursor.getInt(28));
				list_data.add(cursor.getInt(29));
				list_data.add(cursor.getInt(30));
				list_data.add(cursor.getInt(31));
				list_data.add(cursor.getInt(32));
				list_data.add(cursor.getInt(33));
				list_data.add(cursor.getInt(34));
				list_data.add(cursor.getString(35));
				list_data.add(cursor.getString(36));
				list_data.add(cursor.getString(37));
				list_data.add(cursor.getInt(38));
				list_data.add(cursor.getInt(39));
				list_data.add(cursor.getInt(40));
				// Types "3", "4" and "10" are skipped whole: neither the parent nor any of its
				// children enter the lists, so they never appear on screen.
				if(device_type.equals("3") ||
					device_type.equals("4") ||
					device_type.equals("10")){
				}else{
					// The parent row is added first so that it is element 0 of its group, which
					// set_display_list and the adapter treat as the group header.
					device_list.add(list_data);
					list_data_one.add(list_data);
					
					// Child rows are copied with the same 41-column layout and appended after
					// their parent in both lists.
					if(db.GetCamChildListLength(father_id) != 0){
						Cursor cursor_child = db.GetCamChildList(father_id);
						while(cursor_child.isAfterLast() == false){
							list_data = new ArrayList<Object>();
							list_data.add(cursor_child.getInt(0));
							list_data.add(cursor_child.getString(1));
							list_data.add(cursor_child.getString(2));
							list_data.add(cursor_child.getString(3));
							list_data.add(cursor_child.getString(4));
							list_data.add(cursor_child.getString(5));
							list_data.add(cursor_child.getString(6));
							list_data.add(cursor_child.getString(7));
							list_data.add(cursor_child.getString(8));
							list_data.add(cursor_child.getString(9));
							list_data.add(cursor_child.getString(10));
							list_data.add(cursor_child.getString(11));
							list_data.add(cursor_child.getInt(12));
							list_data.add(cursor_child.getInt(13));
							list_data.add(cursor_child.getInt(14));
							list_data.add(cursor_child.getInt(15));
							list_data.add(cursor_child.getInt(16));
							list_data.add(cursor_child.getInt(17));
							list_data.add(cursor_child.getInt(18));
							list_data.add(cursor_child.getInt(19));
							list_data.add(cursor_child.getString(20));
							list_data.add(cursor_child.getString(21));
							list_data.add(cursor_child.getString(22));
							list_data.add(cursor_child.getInt(23));
							list_data.add(cursor_child.getInt(24));
							list_data.add(cursor_child.getInt(25));
							list_data.add(cursor_child.getInt(26));
							list_data.add(cursor_child.getInt(27));
							list_data.add(cursor_child.getInt(28));
							list_data.add(cursor_child.getInt(29));
							list_data.add(cursor_child.getInt(30));
							list_data.add(cursor_child.getInt(31));
							list_data.add(cursor_child.getInt(32));
							list_data.add(cursor_child.getInt(33));
							list_data.add(cursor_child.getInt(34));
							list_data.add(cursor_child.getString(35));
							list_data.add(cursor_child.getString(36));
							list_data.add(cursor_child.getString(37));
							list_data.add(cursor_child.getInt(38));
							list_data.add(cursor_child.getInt(39));
							list_data.add(cursor_child.getInt(40));
							device_list.add(list_data);
							list_data_one.add(list_data);
							cursor_child.moveToNext();
						}
						cursor_child.close();
					}   
					ipcam_list.add(list_data_one);          	  
				}
				
    			cursor.moveToNext();
			}
			cursor.close();
		}
		
		// One boolean row per group, sized to that group; all cells start unchecked, so a reload
		// drops earlier selections.
		if(ipcam_list.size() > 0){
	 		checkbox_list = new boolean[ipcam_list.size()][];
	 		for(int i=0;i<ipcam_list.size();i++){
                checkbox_list[i] = new boolean[ipcam_list.get(i).size()];
    		    for(int j=0;j<ipcam_list.get(i).size();j++){
    		    	checkbox_list[i][j] = false;
    		    }
             }
         }
		db.close();
	}
	
	/**
	 * Rebuilds display_list and tmp_checkbox_list, expanding only the group at select_id; -1 or
	 * any index outside the groups leaves all of them collapsed. Example: groups of sizes 3, 1 and
	 * 2 with select_id 0 give shown sections of sizes 3, 1 and 1.
	 */
	void set_display_list(int select_id){
		// Before the old view state is discarded, each shown flag is written back to its source
		// cell in checkbox_list, so checks survive collapsing; on the first call display_list is
		// null and this step is skipped.
		if(display_list != null){
			for(int i=0;i<display_list.size();i++){
    	 		for(int j=0;j<display_list.get(i).size();j++){
    	 			checkbox_list[tmp_checkbox_list[i][j].src_section][tmp_checkbox_list[i][j].src_row] = tmp_checkbox_list[i][j].flag;        		    
    	 		}
    	 	}
    	 	
        	if(tmp_checkbox_list != null){		
        	 	for(int i=0;i<display_list.size();i++){
        	 		if(tmp_checkbox_list[i] != null){
        	 			tmp_checkbox_list[i] = null;
        	 		}
        	 	}
        	 	tmp_checkbox_list = null;
        	}
			display_list.clear();
		}
		display_list = new ArrayList<ArrayList<ArrayList<Object>>>();
		
	 	if(ipcam_list.size() > 0){	
	 		tmp_checkbox_list = new CheckBoxData[ipcam_list.size()][];
	 		for(int i=0;i<ipcam_list.size();i++){
	 			ArrayList<ArrayList<Object>> list_data = new ArrayList<ArrayList<Object>>();
	 			// Row 0 of each group is shown whether or not the group is expanded, so every
	 			// group gets a state cell at index 0.
	 			ArrayList<Object> list_data_one = ipcam_list.get(i).get(0);	 			
	 			Log.d(TAG, "###########ipcam_list count "+list_data_one.get(1));
	 			list_data.add(ipcam_list.get(i).get(0));
	 			// Only the expanded group gets a state array as long as the group; every other
	 			// group gets one cell for its header.
	 			if(select_id==i){
	 				tmp_checkbox_list[i] = new CheckBoxData[ipcam_list.get(select_id).size()];
	 			}else{
	 			    tmp_checkbox_list[i] = new CheckBoxData[1];
	 			}
	  			tmp_checkbox_list[i][0] = new CheckBoxData();
      	 		tmp_checkbox_list[i][0].src_section = i;
      	 		tmp_checkbox_list[i][0].src_row = 0;   
      	 	    tmp_checkbox_list[i][0].flag = checkbox_list[i][0];
      	 	    // Column 18 is stored as father_id and column 5 as device_type, so the click
      	 	    // handlers can test them without reaching back into ipcam_list.
      	 	    int father_id = (Integer)ipcam_list.get(i).get(0).get(18);
		 		String device_type = (String)ipcam_list.get(i).get(0).get(5);
		 		tmp_checkbox_list[i][0].father_id = father_id;  
		 		tmp_checkbox_list[i][0].device_type = device_type; 			
	 			if(select_id==i){
 		 			for(int j=1;j<ipcam_list.get(i).size();j++){
 		 				tmp_checkbox_list[i][j] = new CheckBoxData();
 		 				list_data.add(ipcam_list.get(i).get(j));
 		 	      	 		tmp_checkbox_list[i][j].src_section = i;
 		 	      	 		tmp_checkbox_list[i][j].src_row = j;   
 		 	      	 	    tmp_checkbox_list[i][j].flag = checkbox_list[i][j];
 		 	      	 	    father_id = (Integer)ipcam_list.get(i).get(j).get(18);
 	 		 		        device_type = (String)ipcam_list.get(i).get(j).get(5);
 	 		 		        tmp_checkbox_list[i][j].father_id = father_id;
 	 		 		       tmp_checkbox_list[i][j].device_type = device_type;
 		 			}
	 			}
	 			display_list.add(list_data);           	  
             }
         }
	}
	
	/**
	 * Creates a fresh adapter over the current display_list each time; the click handlers call it
	 * right after set_display_list so that the adapter's position table matches the new section
	 * sizes.
	 */
	void OpenList(){      
    	cameras_listview = (ListView)findViewById(R.id.cameras_listview);  
		listAdapter = new DeviceTableListAdapter(this, display_list);
		cameras_listview.setAdapter((DeviceTableListAdapter) listAdapter);
	}
	
	/**
	 * Returns -1 under "return_value" with result code 17, the same code used for a real
	 * selection, so the caller tells a cancel from a choice by the value alone.
	 */
	void back_button_click(){
	    Intent mIntent = getIntent();        		 
	    Bundle mBundle = new Bundle();
	    mBundle.putInt("return_value", -1);
	    mIntent.putExtras(mBundle);
	    LiveAddDevicesActivity.this.setResult(17, mIntent);
	    finish();	
	}
	
	/**
	 * Copies the shown check state back into checkbox_list, then scans groups and rows in order
	 * and returns the first checked entry's column 0 value; with nothing checked it shows a dialog
	 * and stays open.
	 */
	void ok_button_click(){
		int i,j;
		int select_username_id = 0;
		
		
		for(i=0;i<ipcam_list.size();i++){
    		for(j=0;j<ipcam_list.get(i).size();j++){
    		}
    	}
    	
    	for(i=0;i<display_list.size();i++){
    		for(j=0;j<display_list.get(i).size();j++){
	    	}
    	}
    	
    	for(i=0;i< display_list.size();i++){
    		for(j=0;j<display_list.get(i).size();j++){
	    		// Hidden rows of collapsed groups keep the state already held in checkbox_list, so
	    		// a check made before collapsing still counts.
	    		checkbox_list[tmp_checkbox_list[i][j].src_section][tmp_checkbox_list[i][j].src_row] = tmp_checkbox_list[i][j].flag;
	    	}
    	}
    	
    	select_username_id = -1;
        int found = 0;
        // device_list holds the entries in the same order as ipcam_list, so a running index maps between them
        int device_index = 0;
    	// The found flag ends the outer loop once the inner break has fired; because device_index
    	// is not advanced for the checked cell, it still points at the matching device_list entry.
    	for(i=0;i< ipcam_list.size() && found == 0;i++){
    		for(j=0;j<ipcam_list.get(i).size();j++){
		    	if(checkbox_list[i][j]){
		    		select_username_id = (Integer)device_list.get(device_index).get(0);
		    		found = 1;
		    		break;
		    	} 
		    	device_index++;
    		}
    	 }
        
        if(found != 0 ){
        	
        	Intent mIntent = getIntent();        		 
    	    Bundle mBundle = new Bundle();
    	    mBundle.putInt("return_value", select_username_id );
    	    mIntent.putExtras(mBundle);
    	    LiveAddDevicesActivity.this.setResult(17, mIntent);
    	    finish();		
        }else{
        	// The dialog's only button just dismisses it, leaving the activity on screen for
        	// another choice.
        	final AlertDialog msgbox = new AlertDialog.Builder(this).create();  
    		msgbox.setTitle(getResources().getString(R.string.please_select_one_device_to_add));  
    		msgbox.requestWindowFeature(Window.FEATURE_NO_TITLE);  

    		msgbox.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){  
    			public void onClick(DialogInterface dialog, int i){
    			}  
    		});  
    		msgbox.show();
        } 
	}
	
	/**
	 * Shows display_list as one flat list. obj_table maps each list position to its section and
	 * row, and getView wires each row's check box, dropdown button and frame to handlers that
	 * change the activity's state.
	 */
	public class DeviceTableListAdapter extends BaseAdapter {
		 private static final String TAG = "DeviceTableListAdapter";
	     private LayoutInflater mLayInf;
	     ArrayList<ArrayList<ArrayList<Object>>> item_list;
	     int total = 0;
	     Context ctx;
	     TableItem obj_table[];
		 
		 public DeviceTableListAdapter(Context context, ArrayList<ArrayList<ArrayList<Object>>> input) {
			 mLayInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 item_list = input;
			 ctx = context;
			 // Positions are numbered section by section. Example: sections of sizes 3, 1 and 1
			 // give a total of 5, with positions 0 to 2 mapping to section 0 rows 0 to 2, position
			 // 3 to (1,0) and position 4 to (2,0).
			 for(int i=0;i<item_list.size();i++){
				 total+=item_list.get(i).size();
			 }
			 obj_table = new TableItem[total];
			 int k = 0;
			 for(int i=0;i<item_list.size();i++){
				 int total_in_section = item_list.get(i).size();
				 for(int j=0;j<total_in_section;j++){
					obj_table[k] = new TableItem();
					obj_table[k].section = i;
					obj_table[k].row = j;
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
	    	 Log.d(TAG,"########## getItem");
	         return item_list.get(obj_table[position].section).get(obj_table[position].row);
	     }

	     @Override
	     public long getItemId(int position) {
	    	 Log.d(TAG,"########## getItemId");
	         return (long)position;
	     }

		@Override
	     public View getView(final int position, View convertView, ViewGroup parent) {
	    	 Log.d(TAG,"########## getView position " + position);
	    	 View v = mLayInf.inflate(R.layout.view_add_devices_listitem, parent, false);	    	 
	    	 
	    		final int section = obj_table[position].section;
	    		final int row = obj_table[position].row;
	    		// A father_id of 0 (column 18) makes this a header row; any other value makes it a
	    		// child row with its own layout.
	    		int father_id = (Integer)display_list.get(section).get(row).get(18);
	    		String device_type = (String)display_list.get(section).get(row).get(5);
	    		String name = (String)display_list.get(section).get(row).get(1);
	    		Log.d(TAG,"########## getView device_type " + device_type);
	    	 
	    	 	LinearLayout listitem_parent = (LinearLayout)v.findViewById(R.id.listitem_parent);
	    	 	LinearLayout listitem_child = (LinearLayout)v.findViewById(R.id.listitem_child);
	    	 	if(father_id == 0){
	    	 		listitem_child.setVisibility(View.INVISIBLE);
	    	 		listitem_parent.setVisibility(View.VISIBLE);
	    	 		ImageView sImage = (ImageView)v.findViewById(R.id.device_imageview);
    	 			TextView device_name_textview = (TextView)v.findViewById(R.id.device_name_textview);	    	 		
    	 		    Button change_button = (Button)v.findViewById(R.id.dropdown_button);
	    	 		// Header types that are empty, "0", "4", "5" or "7" are drawn as single
	    	 		// cameras with a snapshot preview and no dropdown. Other types get the NVR
	    	 		// icon and a dropdown whose arrow points up when this section is the expanded
	    	 		// one.
	    	 		if(device_type.length() == 0 || device_type.equals("0")||device_type.equals("4")||device_type.equals("5")||device_type.equals("7") ){
		    	 		sImage.setBackgroundResource(R.drawable.camera_white);
		    	 		change_button.setVisibility(View.INVISIBLE);
	    	 		    String mAddress = (String)display_list.get(section).get(row).get(2);    
	    	 		    String mCh = Integer.toString((Integer)display_list.get(section).get(row).get(12));
	    	 		    String mPort = Integer.toString((Integer)display_list.get(section).get(row).get(13));
	    	 		    ImageView preview_imageview = (ImageView)v.findViewById(R.id.preview_imageview);
	    	 		    // The snapshot is looked up by address, channel (column 12) and port
	    	 		    // (column 13); when no file exists or decoding fails, the preview stays as
	    	 		    // inflated.
	    	 		    String filename = read_snap_filename(mAddress,mCh,mPort);
	    	 		    if(filename != null){
	    	 		    	Bitmap bg = decode_jpeg_file(filename);
	    	 		    	if(bg != null){
	    	 		    		preview_imageview.setImageBitmap(bg);
	    	 		    	}
	    	 		    }
	    	 		}else{
	    	 			sImage.setBackgroundResource(R.drawable.nvr_white);		
	    	 			if(favorite_select==section)
	    	 				change_button.setBackgroundResource(R.drawable.changebtn_dropup);
	    	 			else	    	 		    
	    	 				change_button.setBackgroundResource(R.drawable.changebtn_dropdown);
	    	 			change_button.setVisibility(View.VISIBLE);
	    	 		}
	    	 		device_name_textview.setText(name);  
	    	 	}else{	    	 		
	    	 		listitem_parent.setVisibility(View.INVISIBLE);
	    	 		listitem_child.setVisibility(View.VISIBLE);
	    	 		
	    	 		ImageView sImage = (ImageView)v.findViewById(R.id.child_device_imageview);
    	 			TextView device_name_textview = (TextView)v.findViewById(R.id.child_device_name_textview);	    	 		
    	 			Button change_button = (Button)v.findViewById(R.id.dropdown_button);
    	 		    sImage.setBackgroundResource(R.drawable.camera_white);
		    	 	device_name_textview.setText(name); 
	    	 		change_button.setVisibility(View.INVISIBLE);
	    	 		
	    	 		String mAddress = (String)display_list.get(section).get(row).get(2);    
   	 		        String mCh = Integer.toString((Integer)display_list.get(section).get(row).get(12));
   	 		        String mPort = Integer.toString((Integer)display_list.get(section).get(row).get(13));
   	 		        ImageView child_preview_image = (ImageView)v.findViewById(R.id.child_preview_image);
   	 		        String filename = read_snap_filename(mAddress,mCh,mPort);
	    	 		if(filename != null){
	    	 		    Bitmap bg = decode_jpeg_file(filename);
	    	 		    if(bg != null){
	    	 		    	child_preview_image.setImageBitmap(bg);
	    	 		    }
	    	 		}
	    	 	}
	    	 	final CheckBox checkBox = (CheckBox)v.findViewById(R.id.check_box);
	    	 	// Each inflated check box is remembered so that a later single selection can
	    	 	// untick every one of them.
	    	 	button_list.add(checkBox);
	    	 	checkBox.setTag(position);
	    	 	// The initial check state comes from tmp_checkbox_list, not from obj_table.
	    	 	checkBox.setChecked(tmp_checkbox_list[obj_table[position].section][obj_table[position].row].flag);
	    	 	checkBox.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {              	  
            	  boolean over_name_layer = false;            
     		      int father_id = tmp_checkbox_list[section][row].father_id;
      	 		  String device_type = tmp_checkbox_list[section][row].device_type;
      	 		  // A row is selectable when it is a child or a single-camera header; a group
      	 		  // header of any other type is not selectable, and its check box expands the
      	 		  // group instead.
      	 		  if( father_id == 0 &&
		    	    !(device_type.length() == 0 || 
		    		 device_type.equals("0")  ||
		    		 device_type.equals("4")  ||
		    		 device_type.equals("5")  ||
		    		 device_type.equals("7") ))
		    	  {      	  }
 		    	  else{   		    		  
 		    		  over_name_layer = true;
 		    	  }     
        		 if(over_name_layer){
                 	if(section<display_list.size()){
                 		// Unchecking just clears this row. Checking while check_count is above 0
                 		// first unticks every remembered check box and clears all obj_table and
                 		// tmp_checkbox_list flags, decrementing check_count once per cleared
                 		// obj_table flag, so this path leaves at most one row checked.
                 		if(tmp_checkbox_list[section][row].flag == true){
                     		tmp_checkbox_list[section][row].flag = false;
                     		obj_table[position].flag = false;
                     		check_count--;
                     	}else{
                     		if(check_count > 0){
                     			for(int i=0;i<button_list.size();i++){
                     			  Button button_temp = (Button)button_list.get(i);
                     			  ((CheckBox)button_temp).setChecked(false);
                     			}
                     			for(int i=0;i<obj_table.length;i++){
                     			  if(obj_table[i].flag==true){
                           			obj_table[i].flag = false;
                           		    check_count--;
                           		  }
                     			}
                     			for(int i=0;i<display_list.size();i++){
                    		 		for(int j=0;j<display_list.get(i).size();j++){
                    		 			tmp_checkbox_list[i][j].flag = false;
                    		 		}
                    		 	}                     			
                     		}
                         	obj_table[position].flag = true;
                        	check_count++;                		    
     		         	    tmp_checkbox_list[section][row].flag = true;
                        }
                 		((CheckBox)v.findViewById(R.id.check_box)).setChecked(tmp_checkbox_list[section][row].flag);	    	   		    		
                 	}
        		 }else{   			 
        			// After the rebuild only this group is expanded and each earlier group shows
        			// one row, so its header sits at position section, which setSelection scrolls
        			// to.
        			favorite_select = section;
    		    	set_display_list(favorite_select);
    		    	OpenList();
    		    	cameras_listview.setSelection(section);
        		 }
              }
	    	 	});
	    	 	
	    		Button change_button = (Button)v.findViewById(R.id.dropdown_button);
	    	 	change_button.setTag(position);
	    	 	change_button.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
	    	 		boolean over_name_layer = false;   			
         			int father_id = tmp_checkbox_list[section][row].father_id;		    		
          	 		String device_type = tmp_checkbox_list[section][row].device_type;
          	 		if( father_id == 0 &&
    		    	  !(device_type.length() == 0 || 
    		    	   device_type.equals("0")  ||
    		    	   device_type.equals("4")  ||
    		    	   device_type.equals("5")  ||
    		    	   device_type.equals("7") ))
    				  {
    				  }else{
	    	 			over_name_layer = true;
    				  }
	    	 		if(!over_name_layer){
	    	 			// The dropdown toggles: on the expanded group it collapses everything with
	    	 			// -1, otherwise it expands this group; selectable rows ignore it.
	    	 			if(favorite_select == section){
		    		    	favorite_select = -1;
		    		    }else{
		    		    	favorite_select = section;
		    		    }
		    		    set_display_list(favorite_select);
		    		    OpenList();
		    		    cameras_listview.setSelection(section);
	    	 		}
                 }
	    	 	});
	    		
	    		FrameLayout listitem_frameLayout = (FrameLayout)v.findViewById(R.id.listitem_frameLayout);	    	 	
	    	 	listitem_frameLayout.setTag(position);
	    	 	listitem_frameLayout.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
	    	 		boolean over_name_layer = false;            
	     		    int father_id = tmp_checkbox_list[section][row].father_id;
	      	 		String device_type = tmp_checkbox_list[section][row].device_type;
	      	 		if( father_id == 0 &&
			    	    !(device_type.length() == 0 || 
			    		 device_type.equals("0")  ||
			    		 device_type.equals("4")  ||
			    		 device_type.equals("5")  ||
			    		 device_type.equals("7") ))
			    	  {
			    	  }
	 		    	  else{
	 		    		  over_name_layer = true;
	 		    	  }
	    	 		// Tapping the frame of a selectable row flips that row's flag alone, without
	    	 		// clearing other rows or changing check_count or obj_table; on a group header
	    	 		// it toggles expansion like the dropdown does.
	    	 		if(over_name_layer){	    	 			
	    	 			if(section<display_list.size()){
	                 		if(tmp_checkbox_list[section][row].flag == true){
	                 			tmp_checkbox_list[section][row].flag = false;
	                     	}else{
	                     		tmp_checkbox_list[section][row].flag = true;
	                     	}
	                 		((CheckBox)v.findViewById(R.id.check_box)).setChecked(tmp_checkbox_list[section][row].flag);	    	   		    		
	                 	}
	    	 		}else{
	    	 			if(favorite_select == section){
		    		    	favorite_select = -1;
		    		    }else{
		    		    	favorite_select = section;
		    		    }
		    		    set_display_list(favorite_select);
		    		    OpenList();
	    	 			cameras_listview.setSelection(section);
	    	 		}
                 }
	    	 	});   
	    	 	
	         return v;
	     }
	 }
	
	 /**
	  * Position-table entry holding the section and row a list position maps to, plus a flag that
	  * only the check box handler sets.
	  */
	 class TableItem 
	 {
	  int section, row;
	  boolean flag;
	 }
	 
	 /**
	  * Returns the path of the cached snapshot for a camera, or null when the address is null,
	  * empty or the literal "NULL", or when no such file exists. Example: address a, channel 1 and
	  * port 2 give <root>/snap/a-1-2.tmp.
	  */
	 String read_snap_filename(String ip_addr, String channel, String substream){
		 String rootDir = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + getPackageName();
		 String filename = null;
		
		 if(ip_addr != null && ip_addr.length() > 0 && (!ip_addr.equals("NULL"))){
	    	 filename = String.format("%s/snap/%s-%s-%s.tmp",rootDir,ip_addr,channel,substream);
	    	 File f = new File(filename);
	    	 if(f.exists()){}
	    	 else{
	    		 filename = null;
	    	 }
	     }
		 return filename;
	 }
	 
	 /**
	  * Target bounds for preview decoding; decode_jpeg_file derives its sample size from them.
	  */
	 int IMAGE_MAX_WIDTH = 640;
	 int IMAGE_MAX_HEIGHT = 480;    
	 /**
	  * Decodes an image file in two passes, first reading only its dimensions and then decoding it
	  * downsampled; any exception is printed and null is returned.
	  */
	 private Bitmap decode_jpeg_file(String filename)
	    {
	        Bitmap b = null;
	        File f = new File(filename);
	        try {
	            BitmapFactory.Options o = new BitmapFactory.Options();
	            o.inJustDecodeBounds = true;
	            o.inPurgeable = true;
	            o.inInputShareable = true;
	            FileInputStream fis = new FileInputStream(f);
	            BitmapFactory.decodeStream(fis, null, o);
	            fis.close();

	            int scale = 1;
	            // Both divisions are on ints, so the ratio is truncated before Math.ceil sees it
	            // and then 1 is added. Example: a 1280x720 image gives scale_h 720/480+1 = 2 and
	            // scale_w 1280/640+1 = 3, so the scale is 3; a 320x240 image gives 1 for both and
	            // is decoded at full size.
	            int scale_h = (int) Math.ceil((o.outHeight / IMAGE_MAX_HEIGHT)) + 1;
	            int scale_w = (int) Math.ceil((o.outWidth / IMAGE_MAX_WIDTH)) + 1;
	            if (scale_h > 1 || scale_w > 1) {
	                if (scale_h > scale_w)
	                    scale = scale_h;
	                else
	                    scale = scale_w;
	            }

	            BitmapFactory.Options o2 = new BitmapFactory.Options();
	            // inSampleSize keeps every scale-th pixel in each dimension; BitmapFactory rounds
	            // a value that is not a power of two down to one.
	            o2.inSampleSize = scale;
	            fis = new FileInputStream(f);
	            b = BitmapFactory.decodeStream(fis, null, o2);
	            fis.close();
	        } catch (Exception e) {e.printStackTrace();}
	        return b;
	    }
}
