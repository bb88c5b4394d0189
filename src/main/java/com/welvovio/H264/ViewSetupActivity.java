/*
 * Shows the stored favorite entries in a list and lets the user create, edit and delete them
 * through DBApi, in a language read from shared preferences. onCreate reads the preferences,
 * applies the language, loads rows with set_favorite and wraps them in ViewTableListAdapter
 * through OpenList. The adapter's checkbox and row clicks write the shared checkbox_list and
 * tableview_index, and the new, edit and remove buttons read that state to decide which rows to
 * act on. After any database change, or an edit that returns 1, set_favorite and then OpenList
 * rebuild the list and tableview_index goes back to -1.
 */
package com.welvovio.H264;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import java.util.ArrayList;
import java.util.Locale;

public class ViewSetupActivity extends Activity {
	private static final String TAG = "[ViewSetupActivity]";
	/**
	 * Name of the shared preferences file that load_login_info reads the language and division
	 * mode from.
	 */
	String PREF_INITINFO = "LILIN_H264_INITINFO";

	Context ctx;
	

	TextView title_textview=null;
	TextView new_view_textview=null;
	TextView edit_textview=null;
	TextView remove_textview=null;
	
	TextView tv_Name=null;
	TextView tv_Division=null;	
	
	Button back_button=null;
	Button new_button=null;
	Button edit_button=null;
	Button remove_button=null;
	
	ListView view_listview;
	ListAdapter listAdapter;
	/**
	 * Each row holds id, name, an int shown in the list's channel column, and two more ints, in
	 * cursor column order 0 to 4.
	 */
	ArrayList<ArrayList<Object> > favorite_list = null;
	/**
	 * Rows of 45 mixed String and Integer values copied from GetFavoriteContent; this class only
	 * fills it.
	 */
	ArrayList<ArrayList<Object> > favorite_content_list = null;
	/**
	 * Parallel to favorite_list, one checked flag per row; it is reallocated only when the list is
	 * non-empty, so after the last row is deleted it can keep the old array or stay null.
	 */
	boolean checkbox_list[];
	/**
	 * Index of the highlighted row, or -1 when none; the adapter sets it and the action handlers
	 * read it.
	 */
	int tableview_index = -1;
	int language_flag = 0;
	/**
	 * First visible list position saved before opening the editor, so onActivityResult can scroll
	 * back to it.
	 */
	int prev_section = 0;	
	
	/**
	 * Set by new_button_click and read later by the done handler, so these three fields belong to
	 * the dialog that is currently open.
	 */
	Dialog dialog;
	EditText name_edittext;
	Button division_button;	
	boolean ahdpro_flag = false;
	boolean ipvideo_flag = false;	
	int WindowDivisionMode=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.view_setup_main);
		// Set before load_login_info, because that method uses this flag to pick the default
		// division mode.
		ipvideo_flag=true;
		ctx = this;
		// Must run before set_language, since it fills language_flag.
		load_login_info();
		
		title_textview = (TextView)findViewById(R.id.title_textview);
		new_view_textview = (TextView)findViewById(R.id.new_view_textview);
		remove_textview =  (TextView)findViewById(R.id.remove_textview);
		edit_textview = (TextView)findViewById(R.id.edit_textview);
		
		tv_Name = (TextView)findViewById(R.id.tv_Name);
		tv_Division = (TextView)findViewById(R.id.tv_Division);
		
		
		back_button = (Button)findViewById(R.id.back_button);
		back_button.setOnClickListener(new button_listener());
		new_button = (Button)findViewById(R.id.new_button);
		new_button.setOnTouchListener(new button_touch_listener());
		edit_button = (Button)findViewById(R.id.edit_button);
		edit_button.setOnTouchListener(new button_touch_listener());
		remove_button = (Button)findViewById(R.id.remove_button);
		remove_button.setOnTouchListener(new button_touch_listener());
		// Runs after the text views are found, because refresh_language writes into them.
		set_language();
		// The list is loaded before OpenList, which hands it to the adapter.
		set_favorite();
		OpenList();
	}

	private class button_listener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			}
		}
	}
	private class button_touch_listener implements OnTouchListener
	{
		/**
		 * Buttons are recolored while pressed, and the action runs on release; returning false
		 * leaves the event to the button's own handling.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
				case R.id.new_button:
					new_button_touchdown();
					break;
				case R.id.edit_button:
					edit_button_touchdown();
					break;
				case R.id.remove_button:
					remove_button_touchdown();
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				switch (v.getId()) {
				case R.id.new_button:
					new_button_touchup();
					break;
				case R.id.edit_button:
					edit_button_touchup();
					break;
				case R.id.remove_button:
					remove_button_touchup();
					break;
				}
				break;				
			}
			return false;
		}
	}
	
	void new_button_touchdown()
	{
		new_view_textview.setTextColor(getResources().getColor(R.color.lilinBlue));
		new_button.setBackgroundResource(R.drawable.add_blue);
	}
	
	void new_button_touchup()
	{
		new_view_textview.setTextColor(getResources().getColor(R.color.lilinWhite));
		new_button.setBackgroundResource(R.drawable.add_white);
		new_button_click();
	}
	
	void edit_button_touchdown()
	{
		edit_textview.setTextColor(getResources().getColor(R.color.lilinBlue));
		edit_button.setBackgroundResource(R.drawable.edit_blue);
	}
	
	void edit_button_touchup()
	{
		edit_textview.setTextColor(getResources().getColor(R.color.lilinWhite));
		edit_button.setBackgroundResource(R.drawable.edit_white);
		edit_button_click();
	}
	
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
	 * Builds a new adapter each time, because set_favorite swaps in a new favorite_list object
	 * that the old adapter would not see; the new adapter also starts with no highlighted row.
	 */
	void OpenList()
	{
		view_listview = (ListView)findViewById(R.id.view_listview);
		listAdapter = new ViewTableListAdapter(this, favorite_list);
		view_listview.setAdapter(listAdapter);
	}
	
	/**
	 * Clears and reallocates both lists, then fills them from the database in one open and close
	 * of DBApi.
	 */
	void set_favorite()
	{
		int i;
		
		if(favorite_list != null) {
			for(i=0; i<favorite_list.size(); i++) {
				favorite_list.get(i).clear();
			}
			favorite_list.clear();
		}
		favorite_list = new ArrayList<ArrayList<Object> >();
		if(favorite_content_list != null) {
			for(i=0; i<favorite_content_list.size(); i++) {
				favorite_content_list.get(i).clear();
			}
			favorite_content_list.clear();
		}
		favorite_content_list = new ArrayList<ArrayList<Object> >();
		DBApi mDB = new DBApi(this);
		mDB.open();
		if(mDB.GetFavoriteListLength() != 0)
		{
			Cursor info_cursor = mDB.GetFavoriteList();
			info_cursor.moveToFirst();
			while(info_cursor.isAfterLast() == false){
				ArrayList<Object> row = new ArrayList<Object>();
				// favorites of type 3 are not listed here
				if(info_cursor.getInt(3) != 3) {
					row.add(info_cursor.getInt(0));
					row.add(info_cursor.getString(1));
					row.add(info_cursor.getInt(2));
					row.add(info_cursor.getInt(3));
					row.add(info_cursor.getInt(4));

					favorite_list.add(row);
				}
				info_cursor.moveToNext();
			}
			info_cursor.close();
		}
		
		// Every checkbox starts unchecked after a reload, so earlier selections are dropped.
		if(favorite_list.size() > 0) {
			checkbox_list = new boolean[favorite_list.size()];
			for(i=0; i<checkbox_list.length; i++) {
				checkbox_list[i] = false;
			}
		}
		// Content is queried for the ids 1 through the number of kept favorite rows, and the rows
		// are appended to one flat list.
		for(int k=1; k<=favorite_list.size(); k++) {
			if(mDB.GetFavoriteContentLength(k) != 0) {
				Cursor videoset_cursor = mDB.GetFavoriteContent(k);
				videoset_cursor.moveToFirst();
				while(videoset_cursor.isAfterLast() == false){
					ArrayList<Object> row = new ArrayList<Object>();

					row.add(videoset_cursor.getInt(0));
					row.add(videoset_cursor.getString(1));
					row.add(videoset_cursor.getString(2));
					row.add(videoset_cursor.getString(3));
					row.add(videoset_cursor.getString(4));
					row.add(videoset_cursor.getString(5));
					row.add(videoset_cursor.getString(6));
					row.add(videoset_cursor.getString(7));
					row.add(videoset_cursor.getString(8));
					row.add(videoset_cursor.getString(9));
					row.add(videoset_cursor.getString(10));
					row.add(videoset_cursor.getString(11));
					row.add(videoset_cursor.getInt(12));
					row.add(videoset_cursor.getInt(13));
					row.add(videoset_cursor.getInt(14));
					row.add(videoset_cursor.getInt(15));
					row.add(videoset_cursor.getInt(16));
					row.add(videoset_cursor.getInt(17));
					row.add(videoset_cursor.getInt(18));
					row.add(videoset_cursor.getInt(19));
					row.add(videoset_cursor.getString(20));
					row.add(videoset_cursor.getString(21));
					row.add(videoset_cursor.getString(22));
					row.add(videoset_cursor.getInt(23));
					row.add(videoset_cursor.getInt(24));
					row.add(videoset_cursor.getInt(25));
					row.add(videoset_cursor.getInt(26));
					row.add(videoset_cursor.getInt(27));
					row.add(videoset_cursor.getInt(28));
					row.add(videoset_cursor.getInt(29));
					row.add(videoset_cursor.getInt(30));
					row.add(videoset_cursor.getInt(31));
					row.add(videoset_cursor.getInt(32));
					row.add(videoset_cursor.getInt(33));
					row.add(videoset_cursor.getInt(34));
					row.add(videoset_cursor.getString(35));
					row.add(videoset_cursor.getString(36));
					row.add(videoset_cursor.getString(37));
					row.add(videoset_cursor.getInt(38));
					row.add(videoset_cursor.getInt(39));
					row.add(videoset_cursor.getInt(40));
					row.add(videoset_cursor.getInt(41));
					row.add(videoset_cursor.getInt(42));
					row.add(videoset_cursor.getInt(43));
					row.add(videoset_cursor.getInt(44));
					favorite_content_list.add(row);
					videoset_cursor.moveToNext();
				}
				videoset_cursor.close();
			}
		}
		mDB.close();	
	}
	
	/**
	 * Does nothing when no view has focus, because the window token comes from the focused view.
	 */
	public void HideSoftKeyBoard()
	{
		if ( getCurrentFocus() != null)
		{
			InputMethodManager mInputMethodMgr = (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE); 
			mInputMethodMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	
	/**
	 * Decides which single row to edit: the highlighted row wins, otherwise the first checked row;
	 * with nothing selected, or several checked rows and no highlight, it shows a prompt instead.
	 */
	void edit_button_click()
	{
		int check_count = get_checkbox_list_count();

		int edit_count = check_count;
		// The highlighted row counts once more only when its checkbox is off; for example, two
		// checked rows plus an unchecked highlighted row gives 3.
		if(tableview_index != -1 && checkbox_list[tableview_index] == false) {
			edit_count++;
		}
		if(edit_count == 0) {
			AlertDialog builder = new AlertDialog.Builder(ViewSetupActivity.this).create(); 
			builder.setTitle(getResources().getString(R.string.please_select_the_view_to_edit)); 
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
			builder.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.ok), 
					new DialogInterface.OnClickListener() 
					{ 
				@Override
				public void onClick(DialogInterface dialog, int which) { 
				} 
					}); 
			builder.show();
			return;
		} else if(edit_count == 1) {
			if(tableview_index != -1) {
				prev_section = view_listview.getFirstVisiblePosition();
				int favorite_id = ((Integer)favorite_list.get(tableview_index).get(0)).intValue();
				DataList video_list = new DataList();
				video_list.list.add(favorite_list.get(tableview_index));
				Intent intent = new Intent();
				intent.setClass(ctx, EditViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);					 
				Bundle b = new Bundle();
				b.putInt("favorite_id", favorite_id);
				// The key is "view_list " with its trailing space; the editor must read the same
				// string.
				b.putSerializable("view_list ", video_list);
				intent.putExtras(b);
				// Request code 13 is the value onActivityResult checks before reloading.
				startActivityForResult(intent, 13);
			} else {
				for(int i=0; i<favorite_list.size(); i++) {
					if(checkbox_list[i] == true) {
						prev_section = view_listview.getFirstVisiblePosition();
						int favorite_id = ((Integer)favorite_list.get(i).get(0)).intValue();
						DataList video_list = new DataList();
						video_list.list.add(favorite_list.get(i));
						Intent intent = new Intent();
						intent.setClass(ctx, EditViewActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);					 
						Bundle b = new Bundle();
						b.putInt("favorite_id", favorite_id);
						b.putSerializable("view_list ", video_list);
						intent.putExtras(b);
						startActivityForResult(intent, 13);
						break;
					}
				}
			}
		} else if(edit_count > 0) {
			if(tableview_index != -1) {
				prev_section = view_listview.getFirstVisiblePosition();
				int favorite_id = ((Integer)favorite_list.get(tableview_index).get(0)).intValue();
				DataList video_list = new DataList();
				video_list.list.add(favorite_list.get(tableview_index));
				Intent intent = new Intent();
				intent.setClass(ctx, EditViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);					 
				Bundle b = new Bundle();
				b.putInt("favorite_id", favorite_id);
				b.putSerializable("view_list ", video_list);
				intent.putExtras(b);
				startActivityForResult(intent, 13);
			} else {
				AlertDialog builder = new AlertDialog.Builder(ViewSetupActivity.this).create();             
				builder.setTitle(getResources().getString(R.string.please_select_one_view_to_edit)); 
				builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
				builder.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.ok), 
						new DialogInterface.OnClickListener() 
						{ 
					@Override
					public void onClick(DialogInterface dialog, int which) { 
					} 
						}); 
				builder.show();
			}
		}
	}
	
	/**
	 * Builds the new-view dialog: the name field is prefilled with a free "My View - n" name, and
	 * the division button holds the value that done_button_click saves.
	 */
	void new_button_click()
	{
		dialog = new Dialog(ViewSetupActivity.this, R.style.DialogNotTitle);
		dialog.setContentView(R.layout.dialog_new_view);
		name_edittext = (EditText)dialog.findViewById(R.id.name_edittext);
		name_edittext.setText(get_new_favorite_name());
		Button cancel_button = (Button)dialog.findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(new OnClickListener(){  
			@Override 
			public void onClick(View v) { 
				dialog.dismiss();
				HideSoftKeyBoard();
			}
		}); 
		division_button = (Button)dialog.findViewById(R.id.division_button);
			// ipvideo_flag is set in onCreate, so this branch is taken and the dialog starts at
			// 16.
			if(ahdpro_flag||ipvideo_flag) {
				division_button.setText("16");
			} else {
				if(WindowDivisionMode==0) {
					division_button.setText("8");
				} else {
					division_button.setText("16");
				}
			}
				
		division_button.setOnClickListener(new OnClickListener(){  
			@Override
			public void onClick(View v) {
				// The division values 1, 4, 6, 8, 12 and 16 map to indices 0 to 5 and any other
				// value keeps index 3; this index preselects an item of R.array.select_dvrnumber,
				// so the mapping has to follow that array's order.
				int select_item=3;
				AlertDialog.Builder builder=new AlertDialog.Builder(ctx);
				int now_string;
				now_string=Integer.valueOf(division_button.getText().toString());
				switch(now_string)
				{
					case 1:
						select_item=0;
						break;
						
					case 4:
						select_item=1;
						break;	
					case 6:
						select_item=2;
						break;	
					case 8:
						select_item=3;
						break;
					case 12:
						select_item=4;
						break;
						
					case 16:
						select_item=5;
						break;
				}
				
				builder.setSingleChoiceItems(R.array.select_dvrnumber, select_item, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						String[] set_number=getResources().getStringArray(R.array.select_dvrnumber);
						// The chosen array string is written back as the button text, which
						// done_button_click later parses as an int.
						division_button.setText(set_number[which]);
						dialog.cancel();

					}
					});
				AlertDialog select_number=builder.create();
				select_number.requestWindowFeature(Window.FEATURE_NO_TITLE);
				select_number.show();
				

			}

		});



		
		Button done_button = (Button)dialog.findViewById(R.id.done_button);
		done_button.setOnClickListener(new OnClickListener(){  
			@Override 
			public void onClick(View v) { 
				// The row is saved before the dialog closes, because done_button_click reads
				// name_edittext and division_button from it.
				done_button_click();
				dialog.dismiss();
				HideSoftKeyBoard();
			}
		}); 		
		dialog.show();
	}

	
	/**
	 * Saves the dialog values with 0 as the third value, then reloads and rebuilds the list and
	 * clears the highlight.
	 */
	void done_button_click()
	{
		add_favorite_data(name_edittext.getText().toString(), Integer.parseInt(division_button.getText().toString()), 0);
		set_favorite();
		OpenList();
		tableview_index = -1;
	}
	
	/**
	 * Row values go to AddFavoriteList in the order name, division, third value.
	 */
	void add_favorite_data(String name,int division,int spt2)
    {
    	DBApi mDB = new DBApi(this);
		mDB.open();
		ArrayList<Object> row = new ArrayList<Object>();
		row.add(name);
		row.add(division);
		row.add(spt2);
		mDB.AddFavoriteList(row);
		mDB.close();
    }
	
	/**
	 * Starts counting past the list size and steps up until no row has that name; with two rows
	 * named "My View - 3" and "A", it tries 3, finds it taken, and returns "My View - 4".
	 */
	String get_new_favorite_name()
	{
		String new_name = "";
		int num = favorite_list.size();
		boolean flag = true;
		while(flag) {
			num++;
			new_name = String.format("My View - %d", num);
			flag = false;
			for (int i=0; i<favorite_list.size(); i++) {
				if(((String)favorite_list.get(i).get(1)).equals(new_name)) {
					flag = true;
					break;
				}
			}
		} 
		return new_name;
	}
	
	/**
	 * Counts the selection the same way as edit_button_click, then confirms with a single or a
	 * plural message before deleting.
	 */
	void remove_button_click()
	{
		int check_count = get_checkbox_list_count();
		boolean current_flag = false;
		int delete_count = check_count;

		// current_flag marks a highlighted row whose checkbox is off, so the plural branch deletes
		// it in addition to the checked rows.
		if(tableview_index != -1 && checkbox_list[tableview_index] == false) {
			current_flag = true;
			delete_count++;
		}		
		
		if(delete_count == 0) {
			AlertDialog builder = new AlertDialog.Builder(ViewSetupActivity.this).create(); 
			builder.setTitle(getResources().getString(R.string.please_select_the_view_to_delete)); 
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
			builder.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.ok), 
							new DialogInterface.OnClickListener() 
							{ 
						@Override
						public void onClick(DialogInterface dialog, int which) { 
						} 
							}); 
			builder.show();
			return;
		} else if(delete_count == 1) {
			AlertDialog builder = new AlertDialog.Builder(ViewSetupActivity.this).create();             
			builder.setMessage(getResources().getString(R.string.are_you_sure_that_you_want_to_delete_this_view)); 
			builder.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.delete), 
					new DialogInterface.OnClickListener() 
					{ 
				@Override
				public void onClick(DialogInterface dialog, int which) { 
					DBApi mDB = new DBApi(ctx);
					mDB.open();
					// With one selected row and no highlight, that row is the only checked one, so
					// the first match is the one to delete.
					if(tableview_index == -1) {
						for(int i=0; i<favorite_list.size(); i++) {
							if(checkbox_list[i] == true) {
								delete_FatherAndChild(mDB, i);
								break;
							}
						}
					} else {
						delete_FatherAndChild(mDB, tableview_index);					
					}
					mDB.close();
					// The list is reloaded only after all deletions, so the indices used above
					// still point at the rows they were read from.
					set_favorite();
					// The scroll position is read from the old adapter before OpenList replaces
					// it, then restored with setSelection.
					int position = view_listview.getFirstVisiblePosition();

					OpenList();					
					if(position >= 0) {
						view_listview.setSelection(position);
					}

					tableview_index = -1;
				} 
					}); 
			builder.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), 
					new DialogInterface.OnClickListener() 
					{ 
				@Override
				public void onClick(DialogInterface dialog, int which) { 
				} 
					}); 
			builder.show();
		} else if(delete_count > 0) {
			AlertDialog builder = new AlertDialog.Builder(ViewSetupActivity.this).create();             
			builder.setMessage(getResources().getString(R.string.are_you_sure_that_you_want_to_delete_selected_view)); 
			final boolean final_current_flag = current_flag;
			builder.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.delete), 
					new DialogInterface.OnClickListener() 
					{ 
				@Override
				public void onClick(DialogInterface dialog, int which) { 
					DBApi mDB = new DBApi(ctx);
					mDB.open();
					// Every checked row is deleted as well, whether or not the highlighted row was
					// already removed above.
					if(tableview_index != -1 && final_current_flag == true) {
						delete_FatherAndChild(mDB, tableview_index);
					}
					for(int i=0; i<favorite_list.size(); i++) {
						if(checkbox_list[i] == true) {
							delete_FatherAndChild(mDB, i);
						}
					}
					mDB.close();
					set_favorite();
					int position = view_listview.getFirstVisiblePosition();

					OpenList();					
					if(position >= 0) {
						view_listview.setSelection(position);
					}

					tableview_index = -1;
				} 
					}); 
			builder.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), 
					new DialogInterface.OnClickListener() 
					{ 
				@Override
				public void onClick(DialogInterface dialog, int which) { 
				} 
					}); 
			builder.show();
		}
		
	}
	
	/**
	 * Counts checked rows up to the size of favorite_list, and returns 0 when checkbox_list is
	 * null.
	 */
	int get_checkbox_list_count()
	{
		int count = 0;
		for(int i=0; i<favorite_list.size(); i++) {
			if(checkbox_list != null && checkbox_list[i] == true) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Deletes the content rows for the favorite's id before the favorite row itself, both through
	 * the caller's open DBApi.
	 */
	void delete_FatherAndChild(DBApi mDB, int position)
	{
		int favorite_id = ((Integer)favorite_list.get(position).get(0)).intValue();
		Log.d(TAG, "###########Delete father_row_id " + favorite_id);	
		mDB.DelFavoriteContentByFavoriteID(favorite_id);
		mDB.DelOneFavoriteList(favorite_id);
	}

	/**
	 * Opens the editor for the highlighted row; the adapter calls it when an already highlighted
	 * row is tapped again.
	 */
	void listitem_click()
	{
		Log.d(TAG, "##########tableview_index " + tableview_index);
		Log.d(TAG, "##########father_device_list.get(tableview_index).size() " + favorite_list.get(tableview_index).size());
		if(tableview_index != -1) {
			prev_section = view_listview.getFirstVisiblePosition();
			DataList video_list = new DataList();
			video_list.list.add(favorite_list.get(tableview_index));
			int favorite_id = ((Integer)favorite_list.get(tableview_index).get(0)).intValue();
			
			Intent intent = new Intent();
			intent.setClass(ctx, EditViewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);					 
			Bundle b = new Bundle();
			b.putInt("favorite_id", favorite_id);
			b.putSerializable("view_list ", video_list);
			intent.putExtras(b);
			startActivityForResult(intent, 13);
		}
	}	
	
	
	@Override	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Each editor launch uses request code 13, and the list is reloaded only when the editor
		// returns return_value 1.
		if(requestCode == 13 && data != null) {
			int bundle_return = data.getExtras().getInt("return_value", 0);
			if(bundle_return == 1) {
				set_favorite();
				OpenList();
				// Scrolls back to the position saved before the editor opened, then clears the
				// saved position and the highlight, because the new adapter has none.
				if(prev_section >= 0) {
					view_listview.setSelection(prev_section);
				}
				prev_section = 0;
				tableview_index = -1;
			}
		}		
	}
	
    public void load_login_info(){
        SharedPreferences settings = getSharedPreferences(PREF_INITINFO, MODE_PRIVATE);
        language_flag = settings.getInt("system_info_language", 0);
		// Defaults to mode 1 when ahdpro_flag or ipvideo_flag is set and to 0 otherwise, when no
		// mode is stored.
		WindowDivisionMode = settings.getInt("system_info_division_mode", (ahdpro_flag||ipvideo_flag) ? 1 : 0);	
        Log.d(TAG, "################morgan load_login_info ");
    }	
    
	void set_language()
	{
		// Values 0 to 9 pick a locale, and any other value falls through the default label to
		// English.
		switch(language_flag) {
		default:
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
		}		
	}
	
	/**
	 * Changes the locale of this activity's Resources, then reloads the labels so they use the new
	 * strings.
	 */
	public void switchLanguage(Locale locale) {

		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, dm);
		refresh_language();
	}	
	
	
	void refresh_language()
	{
		title_textview.setText(R.string.view_setup);
		new_view_textview.setText(R.string.new_view);
		edit_textview.setText(R.string.edit);
		remove_textview.setText(R.string.remove);
		tv_Name.setText(R.string.name);
		tv_Division.setText(R.string.division);
	}
	
	@Override
	public void onResume() {
		super.onResume();
    	set_language();
		refresh_language();		
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
		// ユーザーが設定変更した時の処理 
		super.onConfigurationChanged(newConfig); 
		Log.d(TAG, "######## onConfigurationChanged");		
    	// Reapplies the stored language so the labels keep the chosen locale after the
    	// configuration change.
    	set_language();
		refresh_language();		
	} 	
	
	
	
	
	
	/**
	 * Draws one row per favorite with a checkbox, a name and the column 2 value, and tracks one
	 * highlighted row in select_flag.
	 */
	public class ViewTableListAdapter extends BaseAdapter {
		private static final String TAG = "ViewTableListAdapter";

        /**
         * Position of the highlighted row in this adapter, or -1; it resets whenever OpenList
         * makes a new adapter.
         */
        int select_flag = -1;
		private LayoutInflater mLayInf;
		ArrayList<ArrayList<Object> > item_list;
		Context ctx;
		
		public ViewTableListAdapter(Context context, ArrayList<ArrayList<Object> > in_item_list) {
			mLayInf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			item_list = in_item_list;
			ctx = context;
		}

		@Override
		public int getCount() {
			return item_list.size();
		}

		@Override
		public Object getItem(int position) {
			Log.d(TAG, "########## getItem");
			return item_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.d(TAG, "########## getItemId");
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CheckBox checkBox;
			TextView deviceNameTextView;
			TextView channelTextView;

			// Reads the activity's favorite_list directly, which is the same list OpenList passed
			// in as item_list.
			Log.d(TAG, "########## getView position " + position + " + view_listview.getFirstVisiblePosition() " + view_listview.getFirstVisiblePosition());
			convertView = mLayInf.inflate(R.layout.view_setup_listitem, parent, false);
			checkBox = (CheckBox)convertView.findViewById(R.id.check_box);	

			checkBox.setTag(position);
			// Reads checkbox_list by position, so it relies on set_favorite having sized the array
			// to the list.
			checkBox.setChecked(checkbox_list[position]);
			checkBox.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Unchecking the highlighted row also clears the highlight and tableview_index
					// and redraws; any other click just toggles the flag.
					if(checkbox_list[position] == true) {
                        checkbox_list[position] = false;
                        if(select_flag == position) {
                        	select_flag = -1;
                        	tableview_index = -1;
                        	ViewTableListAdapter.this.notifyDataSetChanged();
                        	return;
                        }
					} else {
                        checkbox_list[position] = true;
					}
				    CheckBox cb = (CheckBox)v.findViewById(R.id.check_box);
				    cb.setChecked(checkbox_list[position]);
				}
	        });
			
			deviceNameTextView = (TextView)convertView.findViewById(R.id.device_name_textview);			
			channelTextView = (TextView)convertView.findViewById(R.id.channel_textview);
			deviceNameTextView.setText((String)favorite_list.get(position).get(1));
			channelTextView.setText(Integer.toString((Integer)favorite_list.get(position).get(2)));
    		// Drawing the highlighted row records it in tableview_index and forces its checkbox
    		// on, so a highlighted row also counts as checked.
    		if(select_flag == position) {
    			tableview_index = position;
    			deviceNameTextView.setTextColor(Color.rgb(77, 222, 255));
    			channelTextView.setTextColor(Color.rgb(77, 222, 255));
    			checkbox_list[position] = true;
    			checkBox.setChecked(checkbox_list[position]);
			} else {
				deviceNameTextView.setTextColor(Color.WHITE);
				channelTextView.setTextColor(Color.WHITE);				
			}
			LinearLayout listtem_linearLayout = (LinearLayout)convertView.findViewById(R.id.listitem_linearLayout);
			listtem_linearLayout.setTag(position);			
			listtem_linearLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// A first tap highlights the row and redraws; a tap on the row that is already
					// highlighted opens the editor through listitem_click.
					if(select_flag != position) {
                        select_flag = position;
                        ViewTableListAdapter.this.notifyDataSetChanged();
					} else {
						listitem_click();
					}
                    // Runs after either branch, so the tapped row becomes the current index even
                    // before the redraw sets it.
                    tableview_index = position;
				}
	        });			
			return convertView;
		}
	}
}
