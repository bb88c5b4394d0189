/*
 * Lets the user edit one saved view: its name, its division (the number of device slots it shows)
 * and the devices listed in it. onCreate reads the view's header row from the launching intent,
 * loads that view's device rows from DBApi and shows them in a ViewTableListAdapter, where rows
 * can be selected and ticked in checkbox_list. The remove, add and division actions change the
 * database or the pending division; the back button writes any name or division change and
 * finishes with result code 13. A return_value extra of 1 in that result means something changed.
 * The locale is chosen from a saved language index and is applied again on resume and on
 * configuration changes.
 */
package com.welvovio.H264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;

public class EditViewActivity extends Activity
{
	private static final String TAG = "[EditViewActivity]";  
	/**
	 * Rebuilt by OpenList each time the device rows are reloaded.
	 */
	ListView camera_listview;
	ListAdapter listAdapter;
	/**
	 * Header row of the edited view, taken from the first entry of the intent's DataList: index 1
	 * is the name, 2 the division, and 3 an id that the back button writes back unchanged.
	 */
	ArrayList <Object> father_data;
	EditText view_name_info;
	String PREF_INITINFO = "LILIN_H264_INITINFO";
	/**
	 * Upper bound for the checkbox and remove loops; checkbox_list has exactly this many slots.
	 */
	final int MAX_CHANNEL = 36;
	TextView title_textview = null;
	TextView remove_textview = null;
	TextView view_name_textview = null;
    TextView division_textview = null;
    TextView tv_Name = null;
    TextView tv_ip_port = null;
	Button back_button = null;
	Button remove_button = null;
	Button add_devices_button = null;
	Button division_button = null;
	Button del_view_button;
	
	Context ctx;
	/**
	 * Name and division as they were loaded, so the back button can tell whether anything changed.
	 */
	String src_favorite_name = "";
	/**
	 * One inner list per device row, holding columns 0 to 44 in cursor order. Its length never
	 * exceeds favorite_division when it is built.
	 */
	ArrayList<ArrayList<Object>> favorite_content_list = null;
	/**
	 * Tick state indexed by list position. It is reset to all false whenever the rows are
	 * reloaded.
	 */
	boolean [] checkbox_list = new boolean[MAX_CHANNEL];
	/**
	 * Position of the last tapped row, or -1 after a removal.
	 */
	int tableview_index = -1;
	/**
	 * Sent back to the caller as return_value: 1 once the view was changed here or by the
	 * add-devices screen, otherwise 0.
	 */
	int return_value = 0;
	/**
	 * Index into the locale table in set_language, read from shared preferences.
	 */
	int language_flag = 0;
	
	int favorite_id;
	/**
	 * Index into the select_dvrnumber array. Indexes 0 to 6 stand for divisions 1, 4, 6, 8, 12, 16
	 * and 36.
	 */
	int division_select = 0;
	/**
	 * Pending division. It only differs from src_favorite_division after the user picks one in the
	 * division dialog or the add-devices screen changes it.
	 */
	int favorite_division = 0;
 	int src_favorite_division = 0;
 	
  	// JPEG 圖像的最大寬度與高度
	int IMAGE_MAX_WIDTH = 640;
	int IMAGE_MAX_HEIGHT = 480;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

		// The window features and flags are set before setContentView, because
		// requestWindowFeature fails once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	    ctx = this;
	    // The language index must be loaded before set_language runs further down.
	    load_login_info();
	    setContentView(R.layout.edit_view_main);

	    favorite_id = getIntent().getIntExtra("favorite_id", 0);
	    
		// Cast without a null check, so the caller must put a DataList under this exact key.
		DataList datalist = (DataList) getIntent().getSerializableExtra("view_list ");
		
		if(datalist.list.size() > 0){
		    father_data = datalist.list.get(0);
		    src_favorite_name = (String)father_data.get(1);
		    src_favorite_division = (Integer)father_data.get(2);
		    favorite_division = src_favorite_division;
		    
		    // Maps the stored division to its dialog index. Any value not in the table, for
		    // example 9, falls to index 5, which the dialog treats as 16. The stored value itself
		    // stays 9 until the user picks a division.
		    switch(src_favorite_division)
		    {
		    	case 1:
				    division_select = 0;
				    break;
		    	case 4:
		    		division_select = 1;
		    		break;
		    	case 6:
		    		division_select = 2;
		    		break;
		    	case 8:
		    		division_select = 3;
		    		break;
		    	case 12:
		    		division_select = 4;
		    		break;
		    	case 36:
		    		division_select = 6;
		    		break;
		    	default:
		    		division_select = 5;
		    		break;
		    }
		}
	    
	    title_textview = (TextView)findViewById(R.id.title_textview);
		remove_textview = (TextView)findViewById(R.id.remove_textview);
		view_name_textview = (TextView)findViewById(R.id.view_name_textview);
		division_textview = (TextView)findViewById(R.id.division_textview);
		tv_Name = (TextView)findViewById(R.id.tv_Name); 
	    tv_ip_port = (TextView)findViewById(R.id.tv_ip_port); 
	    
	    back_button = (Button)findViewById(R.id.back_button);
        back_button.setOnClickListener(new button_listener());

        remove_button = (Button)findViewById(R.id.remove_button);
        remove_button.setOnTouchListener(new button_touch_listener());
        
        add_devices_button = (Button)findViewById(R.id.add_devices_button);
        add_devices_button.setOnClickListener(new button_listener());

        division_button = (Button)findViewById(R.id.division_button);
        division_button.setOnClickListener(new button_listener());
	    
		view_name_info = (EditText)findViewById(R.id.view_name_info);
		view_name_info.setText(src_favorite_name);
		
		String[] r_status = getResources().getStringArray(R.array.select_dvrnumber);
	    // Bounds check so that a shorter string array in some locale does not throw.
	    if(division_select < r_status.length)
	    	division_button.setText(r_status[division_select]);
		
		// Runs after every view has been bound, because switchLanguage ends in refresh_language,
		// which writes to these TextViews.
		set_language();
		set_favorite_content();
		OpenList();
	}

    /**
     * Creates a new adapter over the current favorite_content_list. It must be called after each
     * set_favorite_content: that method clears the old list in place and builds a new one, so an
     * older adapter would show an empty list.
     */
    void OpenList()
	{
		camera_listview = (ListView)findViewById(R.id.camera_listview);
		listAdapter = new ViewTableListAdapter(this, favorite_content_list);
		camera_listview.setAdapter((ViewTableListAdapter)listAdapter);
	}
    
    /**
     * Reloads this view's device rows from the database into a new favorite_content_list and
     * clears every tick.
     */
    void set_favorite_content()
	{
    	//重設連線資訊
		if(favorite_content_list != null)
		{
			// The old inner lists are cleared before the reference is replaced, so any adapter
			// still holding them sees no rows.
			for(int i = 0; i < favorite_content_list.size(); i++)
				favorite_content_list.get(i).clear();
			favorite_content_list.clear();
		}
		
    	favorite_content_list = new ArrayList<ArrayList<Object>>();
    	
    	DBApi sq = new DBApi(this);
    	sq.open();

    	// 取出顯示設定
        int len = sq.GetFavoriteContentLength(favorite_id);
    	// With a count of zero no cursor is opened, and the list stays empty.
    	if(len != 0)
    	{
            Cursor cursor = sq.GetFavoriteContent(this.favorite_id);
            cursor.moveToFirst();
            while(cursor.isAfterLast() == false)
            {
            	ArrayList<Object> mFavoriteContent = new ArrayList<Object>();
            	// The column order here fixes the indexes read elsewhere: the adapter reads 1, 2,
            	// 3, 4, 5, 12, 13 and 40, and delete_favorite_content reads 41 as the row id. Each
            	// getString or getInt choice must match the column type.
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(0)));			// 0
            	mFavoriteContent.add((cursor.getString(1)));					    // 1
            	mFavoriteContent.add((cursor.getString(2)));					    // 2
            	mFavoriteContent.add((cursor.getString(3)));					    // 3
            	mFavoriteContent.add((cursor.getString(4)));					    // 4
            	mFavoriteContent.add((cursor.getString(5)));					    // 5
            	mFavoriteContent.add((cursor.getString(6)));					    // 6
            	mFavoriteContent.add((cursor.getString(7)));					    // 7
            	mFavoriteContent.add((cursor.getString(8)));					    // 8
            	mFavoriteContent.add((cursor.getString(9)));					    // 9
            	mFavoriteContent.add((cursor.getString(10)));				     	// 10
            	mFavoriteContent.add((cursor.getString(11)));				     	// 11
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(12)));		// 12
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(13)));		// 13
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(14)));		// 14
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(15)));		// 15
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(16)));		// 16
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(17)));		// 17
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(18)));		// 18
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(19)));		// 19
            	mFavoriteContent.add((cursor.getString(20)));				    	// 20
            	mFavoriteContent.add((cursor.getString(21)));				     	// 21
            	mFavoriteContent.add((cursor.getString(22)));				     	// 22
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(23)));		// 23
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(24)));		// 24
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(25)));		// 25
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(26)));		// 26
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(27)));		// 27
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(28)));		// 28
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(29)));		// 29
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(30)));		// 30
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(31)));		// 31
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(32)));		// 32
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(33)));		// 33
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(34)));		// 34
            	mFavoriteContent.add((cursor.getString(35)));					// 35
            	mFavoriteContent.add((cursor.getString(36)));					// 36
            	mFavoriteContent.add((cursor.getString(37)));					// 37
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(38)));		// 38
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(39)));		// 39
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(40)));		// 40
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(41)));		// 41
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(42)));		// 42
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(43)));		// 43
            	mFavoriteContent.add(Integer.valueOf(cursor.getInt(44)));		// 44
            	
            	// Rows beyond the division are read but dropped. For example, with division 4 and
            	// six stored rows, only the first four are kept.
            	if(favorite_content_list.size() < favorite_division)
    	    		favorite_content_list.add(mFavoriteContent);
            	
            	cursor.moveToNext();
            }
            
            cursor.close();
        }
    	
        for(int i = 0; i < MAX_CHANNEL; i++)
        	checkbox_list[i] = false;
        
    	// The database is closed only after the cursor, so the cursor is never left reading a
    	// closed handle.
    	sq.close();
	}
    
    /**
     * Shows the pressed look of the remove button. remove_button_touchup restores the normal look
     * and then runs the removal.
     */
    void remove_button_touchdown()
    {
    	remove_textview.setTextColor(getResources().getColor(R.color.lilinBlue));
		remove_button.setBackgroundResource(R.drawable.delete_blue);
    }
    
    void remove_button_touchup()
    {
    	remove_textview.setTextColor(getResources().getColor(R.color.lilinWhite));
		remove_button.setBackgroundResource(R.drawable.delete_white);
		remove_button_click();
    }
    
    /**
     * Asks for confirmation, then deletes the whole view and finishes with result 13 and
     * return_value 1, so the caller reloads its list.
     */
    void del_view_button_click()
    {
    	AlertDialog alertDialog = new AlertDialog.Builder(EditViewActivity.this).create();
		alertDialog.setMessage(getResources().getString(R.string.are_you_sure_that_you_want_to_delete_this_view));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, 
				getResources().getString(R.string.delete),
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{	
				//刪除View
				DBApi sq = new DBApi(ctx);
		        sq.open();
		        // Deletes child rows before the parent row; see delete_FatherAndChild.
		        delete_FatherAndChild(sq, favorite_id);
		        sq.close();
		        
		        Intent intent = getIntent();
		        Bundle bundle = new Bundle();
		        bundle.putInt("return_value", 1);
		        intent.putExtras(bundle);
		        EditViewActivity.this.setResult(13, intent);
		        EditViewActivity.this.finish();
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		alertDialog.show();
    }
    
    /**
     * Removes every device row of the view first, then the view's own row, so no device rows are
     * left pointing at a deleted view.
     */
    void delete_FatherAndChild(DBApi sq, int favorite_id)
    {	
    	Log.d(TAG,"###########Delete father_id " + favorite_id);
    	sq.DelFavoriteContentByFavoriteID(favorite_id);
    	sq.DelOneFavoriteList(favorite_id);
    }
    
    /**
     * Lets the user pick a new division. The choice only changes favorite_division in memory. It
     * is written to the database by the back button, and the shown rows are not reloaded here.
     */
    public void show_division_dialog()
    {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(EditViewActivity.this);
		dialog.setSingleChoiceItems(R.array.select_dvrnumber, division_select, new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				String[] r_status = getResources().getStringArray(R.array.select_dvrnumber);
				division_button.setText(r_status[which]);
				division_select = which;
				
				// This reverses the table in onCreate. For example, picking index 5 sets the
				// division to 16.
				switch(division_select)
				{
					case 0:
						favorite_division = 1;
						break;
					case 1:
						favorite_division = 4;
						break;
					case 2:
						favorite_division = 6;
						break;
					case 3:
						favorite_division = 8;
						break;
					case 4:
						favorite_division = 12;
						break;
					case 5:
						favorite_division = 16;
						break;
					case 6:
						favorite_division = 36;
						break;
				}
				
				// Re-applies the locale and relabels the screen before the dialog is closed.
				set_language();
				dialog.cancel();
			}
		});
		
		AlertDialog division_dialog = dialog.create();
		division_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		division_dialog.show();
    }
    
    /**
     * Handles clicks for the back, add-devices and division buttons; del_view_button is also
     * routed here by id.
     */
    private class button_listener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
        	switch(v.getId())
        	{
		        case R.id.back_button:
		        	// 檢查是否有變動
		        	if(!view_name_info.getText().toString().equals(src_favorite_name) || 
		        		favorite_division != src_favorite_division)
		        	{
		        		DBApi sq = new DBApi(ctx);
			        	sq.open();
			        	
		        		String name = view_name_info.getText().toString();
			        	int division = favorite_division;
			        	// The third stored field is copied from the header row, so the update does
			        	// not change it.
			        	int SchoolID = (Integer)father_data.get(3);
			        	
			        	ArrayList<Object> mData = new ArrayList<Object>();
			        	mData.add(name);
			        	mData.add(favorite_division);
			        	mData.add(SchoolID);
			        	sq.UpdateFavoriteList(mData, favorite_id);
			        	
			        	sq.close();
			        	return_value = 1;
		        	}
		        	
		        	Log.d(TAG,"###########back_button return_value " + return_value);
		        	
		        	Intent intent = getIntent();
		        	Bundle bundle = new Bundle();
		            bundle.putInt("return_value", return_value);
		            intent.putExtras(bundle);
		            EditViewActivity.this.setResult(13, intent);
		            EditViewActivity.this.finish();
	            break;
		        
		        case R.id.add_devices_button:
		        	// Opens the add-devices screen for this view. Its result comes back in
		        	// onActivityResult under request code 12.
		        	Intent intentAdd = new Intent();
					intentAdd.setClass(ctx, ViewAddDevicesActivity.class);
					intentAdd.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					Bundle bundle_2 = new Bundle();
					bundle_2.putInt("favorite_id", favorite_id);
		            intentAdd.putExtras(bundle_2);
					startActivityForResult(intentAdd, 12);
	            break;
	            
		        case R.id.division_button:
		        	show_division_dialog();
	            break;
	            
		        case R.id.del_view_button:
		        	del_view_button_click();
	            break;
        	}
        }
    }
    
    /**
     * Turns raw touches on the remove button into a pressed look on ACTION_DOWN and a
     * release-plus-click on ACTION_UP. Returning false leaves the event unconsumed, so the
     * button's own handling still runs.
     */
    private class button_touch_listener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
        	switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                	switch(v.getId())
                	{
                		case R.id.remove_button:
                			remove_button_touchdown();
                    		break;
                	}
                break;
                	
                case MotionEvent.ACTION_UP:
                	switch(v.getId())
                	{
                		case R.id.remove_button:
                			remove_button_touchup();
                    		break;
                	}
                break;
                	
                case MotionEvent.ACTION_MOVE:
                	
                break;
            }
        	
        	return false;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
	        case 12:
	        {
	        	// Results without data, such as a plain back from the child screen, change
	        	// nothing.
	        	if(null != data)
	        	{
	        		Bundle bundle = data.getExtras();
					// A child result of 0 overwrites any earlier 1 stored in return_value.
					return_value = bundle.getInt("return_value", 0);
					if(return_value == 1)
					{
						DBApi sq = new DBApi(ctx);
				    	sq.open();
				    	
				    	// 取出顯示設定
				        Cursor cursor = sq.GetOneFavoriteList(favorite_id);
				        cursor.moveToFirst();
				        if(cursor.isAfterLast() == false)
				        {
				        	favorite_division = cursor.getInt(2);
				        	
				        	cursor.moveToNext();
				        }
				        cursor.close();
				        
				        sq.close();
				        
				        // Same division-to-index table as in onCreate.
				        switch(favorite_division)
		        	    {
		        	    	case 1:
		        			    division_select = 0;
		        			    break;
		        	    	case 4:
		        	    		division_select = 1;
		        	    		break;
		        	    	case 6:
		        	    		division_select = 2;
		        	    		break;
		        	    	case 8:
		        	    		division_select = 3;
		        	    		break;
		        	    	case 12:
		        	    		division_select = 4;
		        	    		break;
		        	    	case 36:
		        	    		division_select = 6;
		        	    		break;
		        	    	default:
		        	    		division_select = 5;
		        	    		break;
		        	    }
		        		
		        		String[] r_status = getResources().getStringArray(R.array.select_dvrnumber);
		        	    if(division_select < r_status.length)
		        	    	division_button.setText(r_status[division_select]);
		        	    
		        	    // Reload first, then rebuild the adapter, in the order OpenList requires.
		        	    set_favorite_content();
		        		OpenList();
		        		
		        		// Kept at 1 so the back button reports the change to its caller even if
		        		// the name and division match the originals.
		        		return_value = 1;
					}
	        	}
	        }
	        break;
        }
    }
    
    /**
     * List adapter for the device rows. The rows come from the outer favorite_content_list and the
     * ticks from checkbox_list, so it must be replaced whenever set_favorite_content runs.
     */
    public class ViewTableListAdapter extends BaseAdapter
    { 
        private LayoutInflater mLayInf;
    	ArrayList<ArrayList<Object>> item_list;
    	Context ctx;
    	/**
    	 * Position of the highlighted row, or -1 when no row is selected. It decides whether a row
    	 * tap selects the row or toggles its tick.
    	 */
    	int select_flag = -1;
    	
        private static final String TAG = "DeviceTableListAdapter";  
        
		public ViewTableListAdapter(Context context, ArrayList<ArrayList<Object>> list)
        {
			mLayInf = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    		item_list = list;
    		ctx = context;   	
        }
        
        @Override
        public int getCount()
        {
			return item_list.size();
        }
        
        @Override
        public Object getItem(int position)
        {
        	Log.d(TAG, "########## getItem");
        	return item_list.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
        	Log.d(TAG, "########## getItemId");
        	return position;
        }

        /**
         * Inflates a fresh row on every call instead of reusing convertView. The CheckBox and the
         * row frame get click handlers that capture this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View listitem_layout = mLayInf.inflate(R.layout.edit_view_listitem,parent,false);
          
            CheckBox checkBox = (CheckBox)listitem_layout.findViewById(R.id.check_box);
            checkBox.setTag(position);
            // The tick is restored from checkbox_list, so ticks survive redraws and
            // notifyDataSetChanged.
            checkBox.setChecked(checkbox_list[position]);
            checkBox.setOnClickListener(new View.OnClickListener()
            {
            	@Override
            	public void onClick(View v)
            	{
            		// Unticking the row that is currently selected also clears the selection and
            		// redraws the list. Any other tap just flips the tick.
            		if(checkbox_list[position] == true)
            		{
            			checkbox_list[position] = false;
            			if(select_flag == position)
            			{
            				select_flag = -1;
            				notifyDataSetChanged();
            				return;
            			}
            		}
            		else
            		{
            			checkbox_list[position] = true;
            		}
            		
            		// Here v is the CheckBox itself, so findViewById returns v and the box shows
            		// the new state.
            		CheckBox checkBox = (CheckBox)v.findViewById(R.id.check_box);
                	checkBox.setChecked(checkbox_list[position]);
            	}
            });
       
            TextView device_name_textview = (TextView) listitem_layout.findViewById(R.id.device_name_textview);
	        TextView url_textview = (TextView) listitem_layout.findViewById(R.id.url_textview);
	        TextView port_textview = (TextView) listitem_layout.findViewById(R.id.port_textview);
	        	        
	        String name = (String)favorite_content_list.get(position).get(1);
	        String addr = (String)favorite_content_list.get(position).get(2);
	        // Columns 12 and 13 were stored as Integer, and they are turned into text for the
	        // label and the snapshot file name.
	        String port = Integer.toString((Integer)favorite_content_list.get(position).get(12));
	        String channel = Integer.toString((Integer)favorite_content_list.get(position).get(13));
	        String status = (String)favorite_content_list.get(position).get(3);
	        String uid = (String)favorite_content_list.get(position).get(4);
	        int recordType = (Integer)favorite_content_list.get(position).get(40);
	        // parseInt throws NumberFormatException if column 5 does not hold digits.
	        int ptzFlag = Integer.parseInt((String)favorite_content_list.get(position).get(5));
	        
	        // 顯示設定名稱
	        device_name_textview.setText(name);
	        url_textview.setText(addr);
	        port_textview.setText(port);
	        
	        // 取得Snap圖片
	        ImageView snap_imageview = (ImageView)listitem_layout.findViewById(R.id.snap_imageview);
	        // The snapshot is looked up by address, port and channel. A missing file, or an image
	        // that cannot be decoded, leaves the layout's default image.
	        String filename = read_snap_filename(addr, port, channel);
	        if(filename != null)
	        {
	        	Bitmap bitmap = decode_jpeg_file(filename);
	        	if(bitmap != null)
	        	{
	                snap_imageview.setImageBitmap(bitmap);
	        	}
	        }
	        
	        FrameLayout linearLayout = (FrameLayout)listitem_layout.findViewById(R.id.listitem_linearLayout);
	        linearLayout.setTag(position);
	        linearLayout.setOnClickListener(new View.OnClickListener()
            {
				@Override
            	public void onClick(View v)
            	{
            		// The first tap on a row only selects it and redraws. A second tap on the same
            		// row toggles its tick.
            		if(select_flag != position)
            		{
            			//點選的視窗不同於原選擇
            			select_flag = position;
            			notifyDataSetChanged();
            		}
            		else
            		{
            			// Guards against a position left over from a list that has since been
            			// reloaded and is now shorter.
            			if(position < favorite_content_list.size())
            			{
	            			if(checkbox_list[position] == true)
	            				checkbox_list[position] = false;
	            			else
	            				checkbox_list[position] = true;
	                		
	                		CheckBox checkBox = (CheckBox)v.findViewById(R.id.check_box);
	                    	checkBox.setChecked(checkbox_list[position]);
            			}
            		}
            		
            		// Recorded for every tap, whether the tap selected the row or toggled it.
            		tableview_index = position;
            	}
            });
	        
            return listitem_layout;
        }
    }
    
    /**
     * Chooses the dialog by tick count: 0 shows a notice, 1 asks to delete one device, and more
     * asks to delete several. After a confirmed delete the rows are reloaded and the adapter is
     * rebuilt, which also clears all ticks.
     */
    void remove_button_click()
    {
    	int checkbox_count = get_checkbox_list_count();
    	if(checkbox_count == 0)
    	{
    		AlertDialog alert = new AlertDialog.Builder(ctx).create();
    		alert.setTitle(getResources().getString(R.string.please_select_a_device_to_delete));
    		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		alert.setButton(DialogInterface.BUTTON_NEGATIVE,
    				getResources().getString(R.string.ok),
    				new DialogInterface.OnClickListener()
    		{
    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{
    				
    			}
    		});
    		alert.show();
    	}
    	else if(checkbox_count == 1)
		{
    		AlertDialog alert_dialog = new AlertDialog.Builder(ctx).create();
    		alert_dialog.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_this_device));
    		alert_dialog.setButton(DialogInterface.BUTTON_POSITIVE, 
    				getResources().getString(R.string.delete),
    				new DialogInterface.OnClickListener()
    		{
    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{	
    				DBApi sq = new DBApi(ctx);
		        	sq.open();
		
		        	for(int i = 0; i < MAX_CHANNEL; i++)
		        	{
		        		// With one tick, the loop stops at the first ticked index.
		        		if(checkbox_list[i])
		        		{
		        			delete_favorite_content(sq, i);
		        			break;
		        		}
		        	}
		        	
		        	sq.close();
		        	
		        	set_favorite_content();
		            OpenList();
		            tableview_index = -1;
    			}
    		});
    		alert_dialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
    				getResources().getString(R.string.cancel),
    				new DialogInterface.OnClickListener()
    		{
    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{
    				
    			}
    		});
    		alert_dialog.show();
 
		}
    	else if(checkbox_count > 0)
		{
        	AlertDialog alert_dialog = new AlertDialog.Builder(ctx).create();
    		alert_dialog.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_these_devices));
    		alert_dialog.setButton(DialogInterface.BUTTON_POSITIVE, 
    				getResources().getString(R.string.delete),
    				new DialogInterface.OnClickListener()
    		{
    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{	
    				DBApi sq = new DBApi(ctx);
		        	sq.open();
		
		        	for(int i = 0; i < MAX_CHANNEL; i++)
		        	{
		        		// Ticks can only be set for positions that have rows, so each ticked index
		        		// maps into favorite_content_list.
		        		if(checkbox_list[i])
		        			delete_favorite_content(sq, i);
		        	}
		        	
		        	sq.close();
		        	
		        	set_favorite_content();
		            OpenList();
		            tableview_index = -1;
    			}
    		});
    		alert_dialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
    				getResources().getString(R.string.cancel),
    				new DialogInterface.OnClickListener()
    		{
    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{

    			}
    		});
    		alert_dialog.show();
		}
    }
    
    /**
     * Deletes a single device row, looked up by its list position through the row id stored at
     * index 41.
     */
    void delete_favorite_content(DBApi sq, int whichchannel)
    {
    	int row_id = (Integer)favorite_content_list.get(whichchannel).get(41);
    	Log.d(TAG,"###########Delete favorite_content_row_id " + row_id);
    	
    	sq.DelOneFavoriteContent(row_id);
    }
    
    /**
     * Counts ticks over all MAX_CHANNEL slots, not only over the rows on screen.
     */
    int get_checkbox_list_count()
    {
    	int total = 0;
    	for(int i = 0; i < MAX_CHANNEL; i++)
    	{
    		if(checkbox_list[i] == true)
    			total++;
    	}
    	
    	return total;
    }

    String read_snap_filename(String ipaddr, String port, String channel)
    {
    	if(ipaddr != null)
        {
        	if(ipaddr.length() > 0 && !ipaddr.equals("NULL"))
        	{
				String filename = String.format("%s/%s-%s-%s.tmp", "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" +
					getPackageName() + "/snap", ipaddr, port, channel);
        		
				File file = new File(filename);
				if(file.exists())
        		{
        			return filename;
        		}
        	}
        }
    	
    	return null;
    }
    
    /**
     * Decodes the file in two passes: first only the size, to pick a sample factor, then the
     * scaled pixels. Any exception is printed and null is returned.
     */
    private Bitmap decode_jpeg_file(String filename)
    {
		File file = new File(filename);
  		Bitmap  bitmap = null;
  		FileInputStream input = null;
  		
  		try {
			// 取得圖像資訊
		  	BitmapFactory.Options  options = new BitmapFactory.Options();
		  	// With inJustDecodeBounds set, this pass fills only outWidth and outHeight and returns
		  	// no bitmap.
		  	options.inJustDecodeBounds = true;
		  	options.inPurgeable = options.inInputShareable = true;
			input = new FileInputStream(file);
			BitmapFactory.decodeStream(input, null, options);
			input.close();
			
			// 判斷圖像縮放大小
			int  sampleSize = 1;
			// The division is integer division and happens before Math.ceil, so each ratio is the
			// whole quotient plus one. For 1920x1080, ratioW = 3+1 = 4 and ratioH = 2+1 = 3, so
			// the sample size is 4, giving 480x270. For 640x480 both ratios are 2, giving 320x240.
			// For 320x240 both are 1, so no scaling is done.
			int  ratioH = (int) Math.ceil(options.outHeight / IMAGE_MAX_HEIGHT) + 1;
			int  ratioW = (int) Math.ceil(options.outWidth  / IMAGE_MAX_WIDTH) + 1;
			// 判斷是否需要縮放
			if ((ratioH > 1) || (ratioW > 1)) {
				sampleSize = ratioH > ratioW ? ratioH : ratioW;
			}

			// 取出縮放圖像
			BitmapFactory.Options  option = new BitmapFactory.Options();
			option.inSampleSize = sampleSize;
			// A new stream is opened because the first pass already read and closed the previous
			// one.
			input = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(input, null, option);
			input.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	  	
	  	return (bitmap);
    }
    
    /**
     * Reads the saved language index from the private preferences file, defaulting to 0 (English).
     */
    public void load_login_info()
    {
    	SharedPreferences settings_info;
    	// 讀取 SharedPreferences
        settings_info = (SharedPreferences)getSharedPreferences(PREF_INITINFO, Context.MODE_PRIVATE);
        // 取出語言設定
        language_flag = settings_info.getInt("system_info_language",0);
    }
    
    /**
     * Maps language_flag 0 to 9 to a locale; any other value falls back to English.
     */
    void set_language()
	{
		switch(language_flag)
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
     * Overrides the locale in the app's shared Resources configuration, so later string lookups
     * use it, and then relabels the screen.
     */
    public void switchLanguage(Locale locale)
    {
        Resources resources = getResources();//获得res资源对象  
        Configuration config = resources.getConfiguration();//获得设置对象  
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。  
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        refresh_language();
    }
    
    /**
     * Reloads the static labels from resources. It must run only after onCreate has bound these
     * TextViews.
     */
    void refresh_language()
	{
        title_textview.setText(R.string.view);
        view_name_textview.setText(R.string.view_name);
		remove_textview.setText(R.string.remove);
		tv_Name.setText(R.string.name);
	    tv_ip_port.setText(R.string.ip_port); 
	    division_textview.setText(getResources().getString(R.string.division) + ":");
	}
    
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Re-applied on every resume, because another screen may have changed the shared Resources
		// locale in the meantime.
		set_language();
		refresh_language();
	}
	
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
		Log.d(TAG, "######## onConfigurationChanged");
		
		// A system configuration change can reset the locale to the device default, so the chosen
		// one is applied again.
		set_language();
		refresh_language();
	}
}
