/*
 * Lets the user pick cameras from the locally stored device list and add them to one favorite
 * group, whose id arrives as the "favorite_id" intent extra. set_devices reads group rows and
 * their child rows through DBApi into ipcam_list (grouped) and device_list (flat, same order), and
 * sizes checkbox_list to match. set_display_list builds display_list and tmp_checkbox_list,
 * showing every row only for the one expanded section, and OpenList binds display_list to the
 * ListView through DeviceTableListAdapter. Clicks in the adapter edit tmp_checkbox_list and may
 * rebuild the list; ok_button_click copies those flags back, writes new favorite content rows with
 * free channel numbers and returns result code 12.
 */
package com.welvovio.H264;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

public class ViewAddDevicesActivity extends Activity {
	private static final String TAG = "[ViewAddDevicesActivity]";

	Button back_button = null;
	Button ok_button = null;
    ListView cameras_listview;
    ListAdapter listAdapter;
    /**
     * Id of the favorite group that receives the chosen cameras; read in onCreate (0 when the
     * extra is absent) and used for every favorite query and insert in ok_button_click.
     */
    int favorite_id;
    
    /**
     * Maps a flat ListView position to a section index in display_list and a row inside that
     * section.
     */
    class TableItem {
    	int section;
    	int row;
    }
    
    // 列出群組內所有相機
    ArrayList<ArrayList<Object>> device_list = null;
    
    /**
     * One entry per group kept by set_devices: row 0 is the group record and any further rows are
     * its child records, each a 41-element list whose index equals its database column.
     */
    ArrayList<ArrayList<ArrayList<Object>>> ipcam_list = null;
    /**
     * Same shape as ipcam_list but trimmed for the screen: a section holds all its rows only when
     * it is the expanded one, otherwise just row 0. Rebuilt by set_display_list and read by the
     * adapter.
     */
    ArrayList<ArrayList<ArrayList<Object>>> display_list = null;
    
    // 建立Checkbox Array
    boolean[][] checkbox_list;
    
    int select_father_id = 0;
    
    // 收合的group
    int favorite_select = -1;

    /**
     * Target bounds used by decode_jpeg_file to pick a sample size for snapshot previews.
     */
    int IMAGE_MAX_WIDTH = 640;
    int IMAGE_MAX_HEIGHT = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the screen runs full screen and
		// is kept on.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.view_add_devices_main);
		
		Intent intent = this.getIntent();
		favorite_id = intent.getIntExtra("favorite_id", 0);

	    back_button = (Button) this.findViewById(R.id.back_button);
	    back_button.setOnClickListener(new button_listener());
	    ok_button = (Button) this.findViewById(R.id.ok_button);
	    ok_button.setOnClickListener(new button_listener());
	    
	    // Order matters: set_devices fills ipcam_list and checkbox_list, which set_display_list
	    // reads, and OpenList binds the display_list it produces. Passing -1 expands no section,
	    // so at first only group rows appear.
	    set_devices();
	    

	    set_display_list(-1);
	    OpenList();
	}
	


	// 列出群組內所有相機
	void set_devices() {
		// Reloads ipcam_list, device_list and checkbox_list from the database. It runs only from
		// onCreate here, so on this first call both lists are null and the clearing blocks are
		// skipped.
		int i;
		
		/**** device_list ********************************************************/
	    if (device_list != null) {
	    	for (i = 0 ; i < device_list.size() ; i++)
	    		device_list.get(i).clear();
	    	device_list.clear();
	    }
		device_list = new ArrayList<ArrayList<Object>>();
		/************************************************************************/
		
		/**** ipcam_list ********************************************************/
	    if (ipcam_list != null) {
	    	for (i = 0 ; i < ipcam_list.size() ; i++) {
	    		for (int j = 0 ; j < ipcam_list.get(i).size() ; j++) {
	    			ipcam_list.get(i).get(j).clear();
	    		}
	    		ipcam_list.get(i).clear();
	    	}
	    	ipcam_list.clear();
	    }
		ipcam_list = new ArrayList<ArrayList<ArrayList<Object>>>();
		
	    
		// One DBApi instance serves the whole load and is closed at the end, after both cursors
		// are closed.
		DBApi db_api = new DBApi(this);
    	db_api.open();
	    

	    // An empty group table leaves ipcam_list empty, so checkbox_list is not allocated and
	    // set_display_list later builds an empty display_list.
	    if (db_api.GetCamFatherListLength() != 0) {
	    	Cursor camfather_cursor = db_api.GetCamFatherList();
	    	camfather_cursor.moveToFirst();
	    	while (camfather_cursor.isAfterLast() == false) {
	    		ArrayList<Object> item_father = new ArrayList<Object>();
	    		ArrayList<ArrayList<Object>> item_list = new ArrayList<ArrayList<Object>>();
	    		int table_id = camfather_cursor.getInt(0);
	    		// Column 5 holds the device type as text; the two P2P names are rewritten to "3"
	    		// and "4" so one integer parse covers every row. Any other non-numeric text makes
	    		// Integer.parseInt throw NumberFormatException.
	    		String tmp_device_type = camfather_cursor.getString(5);
	    		int device_type = 0;
	    		
	    		if (tmp_device_type == null || tmp_device_type.length() == 0)
	    			tmp_device_type = "0";
	    		if (tmp_device_type.equals("P2PNVR")) {
	    			tmp_device_type = "3";
	    		} else if (tmp_device_type.equals("P2PIPCAM")) {
	    			tmp_device_type = "4";
	    		}
	    		device_type = Integer.parseInt(tmp_device_type);
	    		
	    		// Columns 0 to 40 are copied to positions 0 to 40; later code reads 0 (table id),
	    		// 1 (name), 2 (ip), 5 (type text), 12 and 13 (snapshot name parts) and 18
	    		// (father_id, 0 for a group row).
	    		item_father.add(table_id);						// 0
	    		item_father.add(camfather_cursor.getString(1));	// 1
	    		item_father.add(camfather_cursor.getString(2));	// 2
	    		item_father.add(camfather_cursor.getString(3));	// 3
	    		item_father.add(camfather_cursor.getString(4));	// 4
	    		// Index 5 keeps the column text rather than the parsed number, with a missing or
	    		// empty value stored as "0". Later checks compare strings.
	    		item_father.add(tmp_device_type);	// 5 device_type
	    		item_father.add(camfather_cursor.getString(6));	// 6
	    		item_father.add(camfather_cursor.getString(7));	// 7
	    		item_father.add(camfather_cursor.getString(8));	// 8
	    		item_father.add(camfather_cursor.getString(9));	// 9
	    		item_father.add(camfather_cursor.getString(10));	// 10
	    		item_father.add(camfather_cursor.getString(11));	// 11
	    		item_father.add(camfather_cursor.getInt(12));	// 12
	    		item_father.add(camfather_cursor.getInt(13));	// 13
	    		item_father.add(camfather_cursor.getInt(14));	// 14
	    		item_father.add(camfather_cursor.getInt(15));	// 15
	    		item_father.add(camfather_cursor.getInt(16));	// 16
	    		item_father.add(camfather_cursor.getInt(17));	// 17
	    		item_father.add(camfather_cursor.getInt(18));	// 18 father_id
	    		item_father.add(camfather_cursor.getInt(19));	// 19
	    		item_father.add(camfather_cursor.getString(20));	// 20
	    		item_father.add(camfather_cursor.getString(21));	// 21
	    		item_father.add(camfather_cursor.getString(22));	// 22
	    		item_father.add(camfather_cursor.getInt(23));	// 23
	    		item_father.add(camfather_cursor.getInt(24));	// 24
	    		item_father.add(camfather_cursor.getInt(25));	// 25
	    		item_father.add(camfather_cursor.getInt(26));	// 26
	    		item_father.add(camfather_cursor.getInt(27));	// 27
	    		item_father.add(camfather_cursor.getInt(28));	// 28
	    		item_father.add(camfather_cursor.getInt(29));	// 29
	    		item_father.add(camfather_cursor.getInt(30));	// 30
	    		item_father.add(camfather_cursor.getInt(31));	// 31
	    		item_father.add(camfather_cursor.getInt(32));	// 32
	    		item_father.add(camfather_cursor.getInt(33));	// 33
	    		item_father.add(camfather_cursor.getInt(34));	// 34
	    		item_father.add(camfather_cursor.getString(35)); // 35
	    		item_father.add(camfather_cursor.getString(36)); // 36
	    		item_father.add(camfather_cursor.getString(37)); // 37
	    		item_father.add(camfather_cursor.getInt(38)); // 38
	    		item_father.add(camfather_cursor.getInt(39)); // 39
	    		item_father.add(camfather_cursor.getInt(40)); // 40
	    		
	    		// Groups whose parsed type is 3 or 4 are dropped, and their children are never
	    		// queried. All other groups go into both lists in the same order, group first and
	    		// then its children, so a running counter over ipcam_list walks device_list in
	    		// step.
	    		if (device_type != 3 && device_type != 4) {
		    		device_list.add(item_father);
		    		item_list.add(item_father);
		    		
		    		if (db_api.GetCamChildListLength(table_id) != 0) {
		    			Cursor camchild_cursor = db_api.GetCamChildList(table_id);
		            	while (camchild_cursor.isAfterLast() == false) {
		            		ArrayList<Object> item_child = new ArrayList<Object>();
		            		item_child.add(camchild_cursor.getInt(0));
		            		item_child.add(camchild_cursor.getString(1));
		    	    		item_child.add(camchild_cursor.getString(2));
		    	    		item_child.add(camchild_cursor.getString(3));
		    	    		item_child.add(camchild_cursor.getString(4));
		    	    		item_child.add(camchild_cursor.getString(5));
		    	    		item_child.add(camchild_cursor.getString(6));
		    	    		item_child.add(camchild_cursor.getString(7));
		    	    		item_child.add(camchild_cursor.getString(8));
		    	    		item_child.add(camchild_cursor.getString(9));
		    	    		item_child.add(camchild_cursor.getString(10));
		    	    		item_child.add(camchild_cursor.getString(11));
		    	    		item_child.add(camchild_cursor.getInt(12));	// 12
		    	    		item_child.add(camchild_cursor.getInt(13));	// 13
		    	    		item_child.add(camchild_cursor.getInt(14));	// 14
		    	    		item_child.add(camchild_cursor.getInt(15));	// 15
		    	    		item_child.add(camchild_cursor.getInt(16));	// 16
		    	    		item_child.add(camchild_cursor.getInt(17));	// 17
		    	    		item_child.add(camchild_cursor.getInt(18));	// 18 father_id
		    	    		item_child.add(camchild_cursor.getInt(19));	// 19
		    	    		item_child.add(camchild_cursor.getString(20));	// 20
		    	    		item_child.add(camchild_cursor.getString(21));	// 21
		    	    		item_child.add(camchild_cursor.getString(22));	// 22
		    	    		item_child.add(camchild_cursor.getInt(23));	// 23
		    	    		item_child.add(camchild_cursor.getInt(24));	// 24
		    	    		item_child.add(camchild_cursor.getInt(25));	// 25
		    	    		item_child.add(camchild_cursor.getInt(26));	// 26
		    	    		item_child.add(camchild_cursor.getInt(27));	// 27
		    	    		item_child.add(camchild_cursor.getInt(28));	// 28
		    	    		item_child.add(camchild_cursor.getInt(29));	// 29
		    	    		item_child.add(camchild_cursor.getInt(30));	// 30
		    	    		item_child.add(camchild_cursor.getInt(31));	// 31
		    	    		item_child.add(camchild_cursor.getInt(32));	// 32
		    	    		item_child.add(camchild_cursor.getInt(33));	// 33
		    	    		item_child.add(camchild_cursor.getInt(34));	// 34
		    	    		item_child.add(camchild_cursor.getString(35)); // 35
		    	    		item_child.add(camchild_cursor.getString(36)); // 36
		    	    		item_child.add(camchild_cursor.getString(37)); // 37
		    	    		item_child.add(camchild_cursor.getInt(38)); // 38
		    	    		item_child.add(camchild_cursor.getInt(39)); // 39
		    	    		item_child.add(camchild_cursor.getInt(40)); // 40
		    	    		
		    	    		device_list.add(item_child);
		    	    		item_list.add(item_child);
		            		camchild_cursor.moveToNext();
		            	}
		            	camchild_cursor.close();
		    		}
		    		
		    		ipcam_list.add(item_list);
	    		}
	    		
	    		camfather_cursor.moveToNext();
	    	}
	    	camfather_cursor.close();
	    	camfather_cursor = null;
	    }
	    // One flag per row of ipcam_list, all starting unchecked; this is the lasting selection,
	    // while tmp_checkbox_list holds the copy the visible rows edit.
	    if (ipcam_list.size() > 0) {
	    	checkbox_list = new boolean[ipcam_list.size()][];
	    	for (int k = 0 ; k < ipcam_list.size() ; k++) {
	    		int array_size = ipcam_list.get(k).size();
	    		checkbox_list[k] = new boolean[array_size];
				for (int l = 0 ; l < ipcam_list.get(k).size() ; l++) {
					checkbox_list[k][l] = false;
				}
			}
	    }
	    db_api.close();
	    db_api = null;
	}
	
	/**
	 * Per-row selection state shaped like display_list: [i][ii] holds the flag shown by that row,
	 * src_section and src_row pointing back into checkbox_list, and the father_id and type text
	 * the click handlers test.
	 */
	CheckBoxData[][] tmp_checkbox_list;
	// 列出群組內所有相機
	void set_display_list(int section_index) {
		// Rebuilds display_list with section_index expanded (-1 expands none). Flags edited in the
		// old tmp_checkbox_list are written back to checkbox_list first, so selections survive
		// collapsing a group, then a fresh tmp_checkbox_list is filled from checkbox_list.
		int i, j;
		
		/**** display_list ********************************************************/
	    if (display_list != null) {
	    	// The write-back must run before display_list is cleared, because its loop bounds come
	    	// from the old shape, which matches the old tmp_checkbox_list.
	    	for (i = 0 ; i < display_list.size() ; i++)
	    		for (int ii = 0 ; ii < display_list.get(i).size() ; ii++) {
	    			checkbox_list[tmp_checkbox_list[i][ii].src_section][tmp_checkbox_list[i][ii].src_row] = tmp_checkbox_list[i][ii].flag;
	    		}
			if (tmp_checkbox_list != null) {
				for (i = 0 ; i < display_list.size() ; i++) {
					if (tmp_checkbox_list[i] != null) {
						tmp_checkbox_list[i] = null;
					}
				}
				tmp_checkbox_list = null;
			}
	    	display_list.clear();
	    }
		display_list = new ArrayList<ArrayList<ArrayList<Object>>>();
		if (ipcam_list.size() > 0) {
			tmp_checkbox_list = new CheckBoxData[ipcam_list.size()][];
			for (i = 0 ; i < ipcam_list.size() ; i++) {
				ArrayList<ArrayList<Object>> item_list = new ArrayList<ArrayList<Object>>();
				ArrayList<Object> camfather_item = ipcam_list.get(i).get(0);
				Log.d(TAG, "###########ipcam_list count " + camfather_item.get(1));
				item_list.add(ipcam_list.get(i).get(0));
				// Example: three groups of 1, 3 and 2 rows with section_index 1 give display
				// sections of 1, 3 and 1 rows, and tmp_checkbox_list rows of the same lengths.
				if (section_index == i) {
					tmp_checkbox_list[i] = new CheckBoxData[ipcam_list.get(section_index).size()];
					
					tmp_checkbox_list[i][0] = new CheckBoxData();
					tmp_checkbox_list[i][0].src_section = i;
					tmp_checkbox_list[i][0].src_row = 0;
					tmp_checkbox_list[i][0].flag = checkbox_list[i][0];
					// The cast unboxes the Integer stored at index 18; index 5 is the type text
					// kept by set_devices.
					int father_id = (int)ipcam_list.get(i).get(0).get(18);
					String device_type = (String)ipcam_list.get(i).get(0).get(5);
					tmp_checkbox_list[i][0].father_id = father_id;
					tmp_checkbox_list[i][0].device_type = device_type;
					for (j = 1 ; j < ipcam_list.get(i).size() ; j++) {
						tmp_checkbox_list[i][j] = new CheckBoxData();
						item_list.add(ipcam_list.get(i).get(j));
						tmp_checkbox_list[i][j].src_section = i;
						tmp_checkbox_list[i][j].src_row = j;
						tmp_checkbox_list[i][j].flag = checkbox_list[i][j];
						int father_id1 = (int)ipcam_list.get(i).get(j).get(18);
						String device_type1 = (String)ipcam_list.get(i).get(j).get(5);
						tmp_checkbox_list[i][j].father_id = father_id1;
						tmp_checkbox_list[i][j].device_type = device_type1;
					}
				} else {
					tmp_checkbox_list[i] = new CheckBoxData[1];
					tmp_checkbox_list[i][0] = new CheckBoxData();
					tmp_checkbox_list[i][0].src_section = i;
					tmp_checkbox_list[i][0].src_row = 0;
					tmp_checkbox_list[i][0].flag = checkbox_list[i][0];
					int father_id = (int)ipcam_list.get(i).get(0).get(18);
					String device_type = (String)ipcam_list.get(i).get(0).get(5);
					tmp_checkbox_list[i][0].father_id = father_id;
					tmp_checkbox_list[i][0].device_type = device_type;
				}
				display_list.add(item_list);
			}
		}
	}
	
	/**
	 * Creates a new adapter on each call, so every set_display_list rebuild needs OpenList
	 * afterwards for the list to show the new display_list and tmp_checkbox_list.
	 */
	void OpenList() {		
		cameras_listview = (ListView) this.findViewById(R.id.cameras_listview);

		listAdapter = new DeviceTableListAdapter(this, display_list);
		cameras_listview.setAdapter(listAdapter);
	}
	
	// 將使用者勾選的相機加入目前的最愛群組
	void ok_button_click() {
		// Does nothing and leaves the screen open unless at least one row is checked.
		int i, j;

		for (i = 0 ; i < ipcam_list.size() ; i++)
    		for (j = 0 ; j < ipcam_list.get(i).size() ; j++) {
    		}
		for (i = 0 ; i < display_list.size() ; i++)
    		for (j = 0 ; j < display_list.get(i).size() ; j++) {
    		}
    	// Copies the on-screen flags back into checkbox_list; rows of collapsed sections keep the
    	// values stored there earlier.
    	for (i = 0 ; i < display_list.size() ; i++)
			for (int ii = 0 ; ii < display_list.get(i).size() ; ii++) {
				checkbox_list[tmp_checkbox_list[i][ii].src_section][tmp_checkbox_list[i][ii].src_row] = tmp_checkbox_list[i][ii].flag;
			}
		boolean check_flag = false;
		// The outer condition ends the scan once any checked row is found.
		for (i = 0 ; i < ipcam_list.size() && check_flag == false ; i++) {
    		for (j = 0 ; j < ipcam_list.get(i).size() ; j++) {
				if (checkbox_list[i][j]) {
					check_flag = true;
					break;
				}
			}
		}
		
		if (check_flag) {
			DBApi db_api3 = new DBApi(this);
			db_api3.open();
			
		    // The favorite row supplies column 1 (name), column 2 (current layout maximum) and
		    // column 3; all three are written back at the end with only the maximum possibly
		    // changed.
		    Cursor favorite_cursor = db_api3.GetOneFavoriteList(favorite_id);
		    int count = 0;
		    favorite_cursor.moveToFirst();
		    if (favorite_cursor.isAfterLast() == false) {
		    	int maximum = favorite_cursor.getInt(2);
		    	int favorite_content_count = db_api3.GetFavoriteContentLength(favorite_id);
		    	
		    	// Marks which of channels 1 to 36 this favorite already uses; entry k stands for
		    	// channel k+1.
		    	int channel_select_flag[] = new int[36];
		    	for (i = 0 ; i < 36 ; i++) {
		    		channel_select_flag[i] = 0;
		    	}
		    	
		    	if (db_api3.GetFavoriteContentLength(favorite_id) != 0) {
					Cursor camcontent_cursor = db_api3.GetFavoriteContent(favorite_id);
					camcontent_cursor.moveToFirst();
					while(camcontent_cursor.isAfterLast() == false) {
						// Column 44 of a content row is its channel number; a stored 3 sets entry
						// 2. Values above 36 are left unmarked.
						int channel_index = camcontent_cursor.getInt(44);
						if ((channel_index-1) < 36) {
							channel_select_flag[channel_index-1] = 1;
						}
						camcontent_cursor.moveToNext();
					}
					camcontent_cursor.close();
				}
		    	
		    	// device_index advances once per visited row, following the order in which
		    	// set_devices filled device_list.
		    	int device_index = 0;
		    	for (i = 0 ; i < ipcam_list.size() ; i++) {
		    		for (j = 0 ; j < ipcam_list.get(i).size() ; j++) {
		    			if (checkbox_list[i][j]) {
		    				// Caps the favorite at 16 entries: with 14 stored and 2 already added
		    				// in this run, the next checked row gives 14 + 2 + 1 = 17 and ends
		    				// this group's inner loop.
		    				if (favorite_content_count + count + 1 > 16) {
		    					break;
		    				}
		    				String cam_device_type = (String)device_list.get(device_index).get(5);
							// Only child rows, and group rows whose type text is "0", "4", "5" or
							// "7", become content; a checked group row of another type is skipped
							// while its checked children are still added.
							if (((int)device_list.get(device_index).get(18)) != 0 ||
									(cam_device_type.equals("0")) || 
									(cam_device_type.equals("4")) || (cam_device_type.equals("5")) || 
									(cam_device_type.equals("7"))) {
								int camlist_id = (int)device_list.get(device_index).get(0);
								// 沒有空的頻道時使用 1
								int new_channel_index = 1;
								
								// Takes the lowest free channel and marks it so the next camera in
								// this run gets a different one; when all 36 are taken the camera
								// gets channel 1.
								for (int k = 0 ; k < 36 ; k++) {
									if (channel_select_flag[k] == 0) {
										new_channel_index = k+1;
										channel_select_flag[k] = 1;
										break;
									}
								}
								
								// AddFavoriteContent receives camlist id, favorite id and channel,
								// in that order.
								ArrayList<Object> values = new ArrayList<Object>();
								values.add(camlist_id);
								values.add(favorite_id);
								values.add(new_channel_index);
								
								db_api3.AddFavoriteContent(values);
								count++;
							}
		    			} 
		    			device_index++;
		    		}
		    	}
		    	
		    	// 調整分割率
		    	int new_count = favorite_content_count + count;
		    	// Only grows the layout size, to the smallest of 1, 4, 6, 8, 12, 16 or 32 that
		    	// fits. Example: 3 stored plus 4 added gives 7, which exceeds a stored maximum of
		    	// 4 and becomes 8.
		    	if (new_count > maximum) {
		    		if (new_count > 16) {
			    		maximum = 32;
			    	} else if (new_count > 12) {
			    		maximum = 16;
			    	} else if (new_count > 8) {
			    		maximum = 12;
			    	} else if (new_count > 6) {
			    		maximum = 8;
			    	} else if (new_count > 4) {
			    		maximum = 6;
			    	} else if (new_count > 1) {
			    		maximum = 4;
			    	} else {
			    		maximum = 1;
			    	}
		    	}
		    	
		    	ArrayList<Object> new_values = new ArrayList<Object>();
				new_values.add(favorite_cursor.getString(1));	// name
				new_values.add(maximum);	
				new_values.add(favorite_cursor.getInt(3));
				db_api3.UpdateFavoriteList(new_values, favorite_id);
		    	
		    	favorite_cursor.moveToNext();
		    }
		    favorite_cursor.close();
		    favorite_cursor = null;
	    	db_api3.close();
	    	db_api3 = null;

			// Result code 12 with return_value 1 goes back on the launching intent; the back
			// button finishes without setting a result.
			Intent intent = this.getIntent();
			Bundle bundle = new Bundle();
			bundle.putInt("return_value", 1);
			intent.putExtras(bundle);
			this.setResult(12, intent);
			this.finish();
		}
	}
	
	/**
	 * Returns the path of a cached snapshot, or null when ip is null, empty or the text "NULL", or
	 * when no file exists. The file sits in a snap folder under "/data" plus the data directory
	 * and package name, named ip-user-pass.tmp; getView passes columns 12 and 13 as decimal text.
	 */
	String read_snap_filename(String ip, String user, String pass) {
		String filename = null;
		
		if (ip == null || ip.length() <= 0 || ip.equals("NULL")) {
			return filename;
		}
		
		String sd_card = "/data" + Environment.getDataDirectory().getAbsolutePath();
		String path = sd_card + "/" + this.getPackageName() + "/" + "snap";
		String jpeg_filename = String.format("%s/%s-%s-%s.tmp", path, ip, user, pass);
		File jpeg_snap_file = new File(jpeg_filename);
		if (jpeg_snap_file.exists()) {
			filename = jpeg_filename;
		}
		
		return filename;
	}
	
	/**
	 * Decodes in two passes: the first, with inJustDecodeBounds, reads only the size; the second
	 * decodes pixels with inSampleSize from the larger ratio. Any exception is printed and null
	 * returned, which callers treat as no preview.
	 */
	private Bitmap decode_jpeg_file(String filename) {
		File img_file = null;
		
		img_file = new File(filename);
		
		Bitmap tempbitmap = null;
		
		try {
			BitmapFactory.Options decode_opts = new BitmapFactory.Options();
            decode_opts.inJustDecodeBounds = true;
            decode_opts.inPurgeable = true;
            decode_opts.inInputShareable = true;
            FileInputStream fis = new FileInputStream (img_file);
            BitmapFactory.decodeStream(fis,null,decode_opts);
            fis.close();
            
            // Scale down according to IMAGE_MAX_WIDTH x IMAGE_MAX_HEIGHT
            int REQUIRED_SIZE = 1;
            // The operands are ints, so each quotient is truncated before Math.ceil and the +1
            // keeps every ratio at least 1. Example: 1280 by 720 gives 720/480 = 1 + 1 = 2 and
            // 1280/640 = 2 + 1 = 3, so inSampleSize becomes 3.
            final int heightRatio = (int)Math.ceil(decode_opts.outHeight / IMAGE_MAX_HEIGHT) + 1;
            final int widthRatio = (int)Math.ceil(decode_opts.outWidth / IMAGE_MAX_WIDTH) + 1;
            if (heightRatio > 1 || widthRatio > 1) {     
                if (heightRatio > widthRatio) {
                    REQUIRED_SIZE = heightRatio;    
                } else {
                    REQUIRED_SIZE = widthRatio;    
                }
            }
            
            // Decode with inSampleSize
            BitmapFactory.Options scale_opts = new BitmapFactory.Options();
            scale_opts.inSampleSize = REQUIRED_SIZE;  
            fis = new FileInputStream(img_file);
            tempbitmap = BitmapFactory.decodeStream(fis,null,scale_opts);
            fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tempbitmap;
	}
	
	

    /**
     * Shows display_list as one flat list. Clicks edit tmp_checkbox_list directly and, for group
     * rows, rebuild display_list and attach a fresh adapter through OpenList, so this adapter's
     * table is never updated in place.
     */
    public class DeviceTableListAdapter extends BaseAdapter {
        private static final String TAG = "DeviceTableListAdapter";

        private LayoutInflater mLayInf;
        int total = 0;
        TableItem[] obj_table;
        Context ctx;
        ArrayList<ArrayList<ArrayList<Object>>> item_list;

        public DeviceTableListAdapter(Context context, ArrayList<ArrayList<ArrayList<Object>>> item_list1) {
            super();
            mLayInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item_list = item_list1;
            ctx = context;
            int i;
            int s = 0;
            // obj_table maps each flat position to its section and row. Example: sections of 1, 3
            // and 1 rows give total 5, and position 2 maps to section 1, row 1.
            for (i = 0 ; i < item_list.size() ; i++) {
            	s += item_list.get(i).size();
            }
            total = s;
            obj_table = new TableItem[s];
            int index = 0;
            for (i = 0 ; i < item_list.size() ; i++) {
            	int z = item_list.get(i).size();
            	for (int j = 0 ; j < z ; j++) {
            		obj_table[index] = new TableItem();
            		obj_table[index].section = i;
            		obj_table[index].row = j;
            		index++;
            	}
            }
        }

        @Override
        public int getCount() {
            return total;
        }

        @Override
        public Object getItem(int position) {
            Log.d(TAG, "########## getItem");
            return item_list.get(obj_table[position].section).get(obj_table[position].row);
        }

        @Override
        public long getItemId(int position) {
            Log.d(TAG, "########## getItemId");
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	Log.d(TAG, "########## getView position " + position);
        	
            // A new row view is inflated on every call, without using convertView, and any
            // snapshot file is decoded again each time.
            View view = mLayInf.inflate(R.layout.view_add_devices_listitem, parent, false);

            final int section = obj_table[position].section;
            final int row = obj_table[position].row;
            // Reads the activity's display_list, not item_list; they are the same object as long
            // as OpenList built this adapter from the current display_list.
            int father_id = (int)display_list.get(section).get(row).get(18);
        	String device_type = (String)display_list.get(section).get(row).get(5);
        	String name = (String)display_list.get(section).get(row).get(1);
        	Log.d(TAG, "########## getView device_type " + device_type);
        	
            LinearLayout listitem_parent = (LinearLayout) view.findViewById(R.id.listitem_parent);
            LinearLayout listitem_child = (LinearLayout) view.findViewById(R.id.listitem_child);
            // father_id 0 marks a group row, shown with the parent layout; any other value is a
            // child row shown with the child layout.
            if (father_id == 0) {
                listitem_child.setVisibility(View.INVISIBLE);
            	listitem_parent.setVisibility(View.VISIBLE);
                ImageView device_imageview = (ImageView)view.findViewById(R.id.device_imageview);
                TextView device_name_textview = (TextView)view.findViewById(R.id.device_name_textview);
                Button dropdown_button = (Button)view.findViewById(R.id.dropdown_button);
                
                // Group rows with empty type or type "0", "4", "5" or "7" draw as single cameras
                // with a snapshot preview and no dropdown; other types get the nvr icon and a
                // dropdown whose image shows whether this section is the expanded one.
                if (device_type.length() == 0 || device_type.equals("0") || device_type.equals("4") || device_type.equals("5") || device_type.equals("7")) {
                	device_imageview.setBackgroundResource(R.drawable.camera_white);
                	dropdown_button.setVisibility(View.INVISIBLE);
                	
                	String ip = (String)display_list.get(section).get(row).get(2);
                	String user = Integer.toString((int)display_list.get(section).get(row).get(12));
                	String pass = Integer.toString((int)display_list.get(section).get(row).get(13));
                	ImageView preview_imageview = (ImageView)view.findViewById(R.id.preview_imageview);
                	String imagefile_path = null;
                	Bitmap bitmap;
                	imagefile_path = read_snap_filename(ip, user, pass);
                	if (imagefile_path != null) {
                		bitmap = decode_jpeg_file(imagefile_path);
                		if (bitmap != null) {
                			preview_imageview.setImageBitmap(bitmap);
                		}
                	}
                } else {
                	device_imageview.setBackgroundResource(R.drawable.nvr_white);
                	if (favorite_select == section) {
                		dropdown_button.setBackgroundResource(R.drawable.changebtn_dropup);
                	} else {
                		dropdown_button.setBackgroundResource(R.drawable.changebtn_dropdown);
                	}
                	dropdown_button.setVisibility(View.VISIBLE);
                }
                device_name_textview.setText(name);
            } else {
	            listitem_parent.setVisibility(View.INVISIBLE);
	            listitem_child.setVisibility(View.VISIBLE);
	            	
            	ImageView child_device_imageview = (ImageView)view.findViewById(R.id.child_device_imageview);
            	TextView child_device_name_textview = (TextView)view.findViewById(R.id.child_device_name_textview);
            	Button dropdown_button = (Button)view.findViewById(R.id.dropdown_button);
            	child_device_imageview.setBackgroundResource(R.drawable.camera_white);
            	child_device_name_textview.setText(name);
            	dropdown_button.setVisibility(View.INVISIBLE);
            	
            	String ip = (String)display_list.get(section).get(row).get(2);
            	String user = Integer.toString((int)display_list.get(section).get(row).get(12));
            	String pass = Integer.toString((int)display_list.get(section).get(row).get(13));
            	ImageView child_preview_image = (ImageView)view.findViewById(R.id.child_preview_image);
            	String imagefile_path = null;
            	Bitmap bitmap;
            	imagefile_path = read_snap_filename(ip, user, pass);
            	if (imagefile_path != null) {
            		bitmap = decode_jpeg_file(imagefile_path);
            		if (bitmap != null) {
            			child_preview_image.setImageBitmap(bitmap);
            		}
            	}
            }
            
            // CheckBox Checked
            CheckBox chkbox = (CheckBox)view.findViewById(R.id.check_box);
            chkbox.setTag(position);
            // The box reflects tmp_checkbox_list rather than checkbox_list, so pending edits
            // reappear after a rebuild.
            chkbox.setChecked(tmp_checkbox_list[obj_table[position].section][obj_table[position].row].flag);
            chkbox.setOnClickListener(new View.OnClickListener() {
            	@Override
		        public void onClick(View v) {
		        	// kk is true for rows that act as single cameras, meaning any child row or a
		        	// group row of the camera types; those toggle only their own flag.
		        	int father_id = tmp_checkbox_list[section][row].father_id;
					String device_type = tmp_checkbox_list[section][row].device_type;
					boolean kk = false;
					if (father_id != 0 || device_type.length() == 0 || device_type.equals("0") ||
							device_type.equals("4") || device_type.equals("5") || device_type.equals("7")) {
						kk = true;
					}
					
					if (kk == true) {
			        	if (section < display_list.size()) {
			            	if (tmp_checkbox_list[section][row].flag == true) {
		 						tmp_checkbox_list[section][row].flag = false;
							} else {
								tmp_checkbox_list[section][row].flag = true;
							}
			            	// v is the check box itself, and View.findViewById returns the view
			            	// when its own id matches.
			            	CheckBox tmp_checkbox = (CheckBox)v.findViewById(R.id.check_box);
			            	tmp_checkbox.setChecked(tmp_checkbox_list[section][row].flag);
			        	}
		        	} else {
		        		// For other group rows, every row now shown in the section gets the
		        		// inverse of the group's flag, then the section is expanded and rebuilt;
		        		// set_display_list writes these flags back before reading them again. A
		        		// collapsed section shows only row 0, so then only the group's own flag
		        		// changes.
		        		favorite_select = section;
	        			boolean toggle_flag = !tmp_checkbox_list[section][row].flag;
	        			for (int _row = 0 ; _row < display_list.get(section).size() ; _row++) {
	        				tmp_checkbox_list[section][_row].flag = toggle_flag;
	        			}
		        		set_display_list(favorite_select);
		            	OpenList();
		            	ListView lv = (ListView)findViewById(R.id.cameras_listview);
		            	lv.setSelection(section);
		        	}
		        }
            });
            
            Button dropdown_button = (Button)view.findViewById(R.id.dropdown_button);
            dropdown_button.setTag(position);
            dropdown_button.setOnClickListener(new View.OnClickListener() {
        		@Override
		        public void onClick(View v) {
        			// 收合該群組列表
		        	int father_id = tmp_checkbox_list[section][row].father_id;
					String device_type = tmp_checkbox_list[section][row].device_type;
					boolean kk = false;
					if (father_id != 0 || device_type.length() == 0 || device_type.equals("0") ||
							device_type.equals("4") || device_type.equals("5") || device_type.equals("7")) {
						kk = true;
					}
					
					if (kk == false) {
			        	if (favorite_select == section) {
		            		favorite_select = -1;
		            	} else {
		            		favorite_select = section;
		            	}
		        		set_display_list(favorite_select);
		            	OpenList();
		            	ListView lv = (ListView)findViewById(R.id.cameras_listview);
		            	lv.setSelection(section);
		        	}
        		}
        	});
            
            // A tap on the row frame combines both behaviors: camera-like rows toggle their flag
            // and other group rows expand or collapse like the dropdown.
            FrameLayout linear = (FrameLayout)view.findViewById(R.id.listitem_frameLayout);
            linear.setTag(position);
            linear.setOnClickListener(new View.OnClickListener() {
            	@Override
		        public void onClick(View v) {
		        	// 收合該群組列表
		        	int father_id = tmp_checkbox_list[section][row].father_id;
					String device_type = tmp_checkbox_list[section][row].device_type;
					boolean kk = false;
					if (father_id != 0 || device_type.length() == 0 || device_type.equals("0") ||
							device_type.equals("4") || device_type.equals("5") || device_type.equals("7")) {
						kk = true;
					}
					
					if (kk == true) {
						if (section < display_list.size()) {
			            	if (tmp_checkbox_list[section][row].flag == true) {
		 						tmp_checkbox_list[section][row].flag = false;
							} else {
								tmp_checkbox_list[section][row].flag = true;
							}
			            	// v is the frame here, so the lookup finds the check box inside this
			            	// row.
			            	CheckBox tmp_checkbox = (CheckBox)v.findViewById(R.id.check_box);
			            	tmp_checkbox.setChecked(tmp_checkbox_list[section][row].flag);
			        	}
					} else {
						if (favorite_select == section) {
		            		favorite_select = -1;
		            	} else {
		            		favorite_select = section;
		            	}
		        		set_display_list(favorite_select);
		            	OpenList();
		            	ListView lv = (ListView)findViewById(R.id.cameras_listview);
		            	lv.setSelection(section);
					}
		        }
            });
            
            return view;
        }
    }
    
    /**
     * Shared by both buttons and dispatched on the view id: back finishes at once, ok runs
     * ok_button_click, which finishes only when something is checked.
     */
    private class button_listener implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.ok_button:
				ok_button_click();
				break;
			}
		}
	}
}
