/*
 * Edits one I/O box record passed in as the "iobox_data" serializable list. onCreate reads the
 * saved language, unpacks the list with set_iobox_data, binds the views, and then load_iobox_data
 * fills the form and looks up the linked camera and its cached snapshot. The icon dialog and the
 * camera picker (request 17) change only nSelectIcon and SelectIOBoxCamera. Nothing reaches the
 * database until the back button calls save_iobox_data, which writes only the changed columns and,
 * when the enable flag changed, syncs the box into an "IOBoxView" favorite view. The saved locale
 * is reapplied on resume and on configuration change.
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
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;

public class IOBoxEditActivity extends Activity {
	private static final String TAG = "[IOBoxEditActivity]";
	
	Context	ctx;
	/**
	 * Row list as received. Index 0 is the row id, 1 the name, 13 the zero-based channel, 15 the
	 * type, 16 the value, 20 the enable text, 21 the icon text and 22 the camera link text.
	 */
	ArrayList<Object> src_device_data;
	/**
	 * Shared-preferences file that load_login_info reads the language flag from.
	 */
	String PREF_INITINFO = "LILIN_H264_INITINFO";
	
	/**
	 * Values as loaded. save_iobox_data compares them with the edited widgets and writes only the
	 * columns that differ.
	 */
	int 	IOBoxROWID;
	String	IOBoxName;
	boolean	IOBoxEnable;
	String	IOBoxChannel;
	int		IOBoxValue;
	int		IOBoxType;
	int		IOBoxIcon;
	String	IOBoxCamera;
	
	/**
	 * Filled from the camera-list row that is found for the stored link or picked in request 17.
	 */
	String	camera_name;
	String	camera_url;
	int		camera_port;
	int		camera_channel;
	
	ImageView preview_image;
	CheckBox EnableCheckBox;

	/**
	 * The stored icon number indexes this table. icon_name_table and the adapter's
	 * icon_table_selected must keep the same length and order.
	 */
	int icon_table[] = { 
		R.drawable.alarm_white2,
		R.drawable.bell_white,
		R.drawable.calendar_white,
		R.drawable.door_white,
		R.drawable.elevator_white,
		R.drawable.gate_white,
		R.drawable.light_white,
		R.drawable.metadata_white,
		R.drawable.people_detection_white
	};
	int icon_name_table[] = { 
		R.string.alarm,
		R.string.bell,
		R.string.calendar,
		R.string.door,
		R.string.elevator,
		R.string.gate,
		R.string.light,
		R.string.metadata,
		R.string.people_detection
	};
	
	TextView	title_textview = null;
	TextView	enable_textview = null;
	TextView	io_textview = null;
	TextView	io_info_textview = null;
	TextView	state_textview = null;
	TextView	state_info_textview = null;
	TextView	camera_textview = null;
	TextView	icon_textview = null;
	Button	back_button = null;
	Button  add_button = null;
	Button	icon_button = null;
	Button  icon_name_button = null;
	EditText name_edittext = null;
	TextView name_textview = null;
	TextView	camera_name_textview = null;

	/**
	 * Read by get_new_favorite_name, which needs it to be non-null.
	 */
	ArrayList<ArrayList<Object> > favorite_list = null;
	
	/**
	 * Selects the locale in set_language. 0 and any unknown value give English.
	 */
	int 	language_flag = 0;
	
	/**
	 * Pending camera link in "mac/channel" form. It starts equal to IOBoxCamera, so save writes
	 * the link only after the picker changes it.
	 */
	String	SelectIOBoxCamera = "";
	/**
	 * Pending icon index. It is changed by the icon dialog and saved to szSSD2 on back.
	 */
	int		nSelectIcon = 0;

    /**
     * Order matters: the language flag must be loaded before set_language, the row must be
     * unpacked before load_iobox_data, and every view must be bound before set_language, because
     * that path sets text on them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
        setContentView(R.layout.iobox_edit_main);
        
        ctx	= this;
        
        load_login_info();
        
    	Bundle	bundle = getIntent().getExtras();
    	// Without this extra the fields keep their defaults.
    	ArrayList<Object> ret_device_data = (ArrayList<Object>)this.getIntent().getSerializableExtra("iobox_data");
    	if( ret_device_data != null ) {
    		set_iobox_data(ret_device_data);
    	}
        
        title_textview = (TextView)findViewById(R.id.title_textview);
        title_textview.setText(R.string.io_box);
        
        enable_textview = (TextView)findViewById(R.id.enable_textview);
        io_textview		= (TextView)findViewById(R.id.io_textview);
        io_info_textview= (TextView)findViewById(R.id.io_info_textview);
        state_textview	= (TextView)findViewById(R.id.state_textview);
        state_info_textview= (TextView)findViewById(R.id.state_info_textview);
        
        back_button = (Button)findViewById(R.id.back_button);
        back_button.setOnClickListener(new button_listener());

        EnableCheckBox = (CheckBox)findViewById(R.id.EnableCheckBox);
        
        icon_button = (Button)findViewById(R.id.icon_button);
        icon_button.setOnClickListener(new button_listener());
        // nSelectIcon is still 0 here, so the first icon shows until load_iobox_data applies the
        // stored one.
        icon_button.setBackgroundResource(icon_table[nSelectIcon]);
        icon_name_button = (Button)findViewById(R.id.icon_name_button);
        icon_name_button.setOnClickListener(new button_listener());
        icon_name_button.setText(icon_name_table[nSelectIcon]);
        
        camera_name_textview = (TextView)findViewById(R.id.camera_name_textview);
        preview_image = (ImageView)findViewById(R.id.preview_image);
        
        camera_textview = (TextView)findViewById(R.id.camera_textview);
        icon_textview = (TextView)findViewById(R.id.icon_textview);
        
        Point	size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        
        int nWidth;
		int nHeight;
		// nWidth gets the longer side and nHeight the shorter, so for example 720x1280 gives 1280
		// and 720.
		if( size.y>size.x ) {
			nWidth	= size.y;
			nHeight	= size.x;
		} else {
			nWidth	= size.x;
			nHeight	= size.y;
		}
        
		name_edittext = (EditText)findViewById(R.id.name_edittext);
		name_textview = (TextView)findViewById(R.id.name_textview);
		        
        add_button	= (Button)findViewById( R.id.add_button );
        add_button.setOnClickListener(new button_listener());
		        
        // Calls refresh_language, which needs every label view bound above.
        set_language();
        
		// Runs last because it writes into the widgets bound above.
		load_iobox_data();
    }
    
    /**
     * Copies row values into fields and normalizes the text ones. Enable is off for null, empty or
     * "0" and on otherwise. The channel is shown one-based, so a stored 0 becomes "1". The icon is
     * parsed as decimal, with null, empty or "0" giving 0. For the camera link, only the text
     * before the first '#' is kept, so "AB/2#x" becomes "AB/2".
     */
    void set_iobox_data( ArrayList<Object> src ) {
    	src_device_data = src;
    	
		IOBoxROWID		= (Integer)src_device_data.get(0);
		IOBoxName		= (String)src_device_data.get(1);
		String szEnable	= (String)src_device_data.get(20);
		if( szEnable==null || szEnable.length()==0 || szEnable.equals("0") ) {
			IOBoxEnable	= false;
		} else {
			IOBoxEnable	= true;
		}
		IOBoxChannel	= String.format("%d", (Integer)src_device_data.get(13)+1 );
		IOBoxValue		= (Integer)src_device_data.get(16);
		IOBoxType		= (Integer)src_device_data.get(15);
		String szIcon	= (String)src_device_data.get(21);
		if( szIcon==null || szIcon.length()==0 || szIcon.equals("0") ) {
			IOBoxIcon	= 0;
		} else {
			// Integer.parseInt throws NumberFormatException for non-numeric text.
			IOBoxIcon	= Integer.parseInt(szIcon);
		}
		String szCamera	= (String)src_device_data.get(22);
		if( szCamera==null ) {
			IOBoxCamera	= "";		
		} else {
			int	nPos;
			
			IOBoxCamera	= szCamera;
			nPos		= IOBoxCamera.indexOf("#");
			if( nPos!=-1 ) {
				IOBoxCamera	= IOBoxCamera.substring(0, nPos);
			}
		}
		
		// Starting equal to IOBoxCamera means save_iobox_data sees no camera change unless the
		// picker sets a new value.
		SelectIOBoxCamera	= IOBoxCamera;
    }
    
    /**
     * Fills the form from the fields. If the link has a MAC of at least 12 characters, the
     * matching camera row and snapshot are loaded.
     */
    void load_iobox_data() {
		name_edittext.setText(IOBoxName);
		EnableCheckBox.setChecked(IOBoxEnable);
		io_info_textview.setText("#"+IOBoxChannel);
		// Type 2 is shown as a virtual input and every other type as a digital output.
		if( IOBoxType!=2 ) {
			state_info_textview.setText("Digital Output");
		} else {
			state_info_textview.setText("Virtual Input");
		}
		nSelectIcon	= IOBoxIcon;
		int nIcon;
		// An icon index past the table gives resource 0 for both the image and the name.
		if( nSelectIcon < icon_table.length ) {
			nIcon = icon_table[nSelectIcon];
		} else {
			nIcon = 0;
		}
		icon_button.setBackgroundResource(nIcon);
		int nIconName;
		if( nSelectIcon < icon_name_table.length) {
			nIconName = icon_name_table[nSelectIcon];
		} else {
			nIconName = 0;
		}
		icon_name_button.setText(nIconName);
        if( IOBoxCamera!=null && IOBoxCamera.length()>0 ) {
        	// Link format is "mac/channel". Tokens after the second are ignored, and a link
        	// without '/' loads no camera.
        	String[]	tokens = IOBoxCamera.split("/");
        	if( tokens.length>=2 ) {
	        	String	szMac = tokens[0];
	        	String	szChannel = tokens[1];
	
	        	if( szMac.length()>=12 ) {
	        		DBApi	db	= new DBApi(this);
	        		db.open();
	        		
	        		// Rows are filtered again below by a case-insensitive MAC and an exact channel
	        		// string. Each match overwrites the camera fields and preview, so the last
	        		// match wins.
	        		Cursor	c = db.GetOneCamListWhereMac(szMac);
	        		c.moveToFirst();
	        		
	        		String	szNewMac = szMac.toLowerCase();
	        		while( c.isAfterLast() == false ) {
	        			int		nCh			= c.getInt(13);
	        			// Decimal formatting means a stored "2" matches channel 2, but "02" would
	        			// not.
	        			String	szNewChannel= String.format("%d", nCh);
	
	        			String	szLoad_Mac = c.getString(11);
	        			String	szNewMac_Load = szLoad_Mac.toLowerCase();
	        			
	        			if( szNewMac.equals(szNewMac_Load) && szChannel.equals(szNewChannel) ) {
	    	        		camera_name		= c.getString(1);
		        			camera_url		= c.getString(2);
		        			camera_port		= c.getInt(12);
		        			camera_channel	= nCh;
		        			
		        			// The preview is cleared when no cached snapshot exists for this url,
		        			// port and channel.
		        			String filename = read_snap_filename(camera_url, String.format("%d", camera_port), szNewChannel);
		        			if( filename!=null ) {
		        				Bitmap bm = decode_jpeg_file(filename);
		        				preview_image.setImageBitmap(bm);
		        			} else {
		        				preview_image.setImageBitmap(null);
		        			}
		        			camera_name_textview.setText(camera_name);
			        	}
	        			c.moveToNext();
	        		}
	        		c.close();
	        		
	        		db.close();
	        	}
        	}
        }
    }

    /**
     * Decodes in two passes, first the bounds only and then the pixels with a sample size. It
     * returns null if any step throws.
     */
    private Bitmap decode_jpeg_file( String filename ) {
    	Bitmap	bitmap = null;
    	
        File f = new File( filename );
        try {
        	final int IMG_WIDTH = 640;
        	final int IMG_HEIGHT = 480;
        	int i = 0;
        	
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inPurgeable = true;
            o.inInputShareable = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
             
            // Sample size from the image bounds against a 640x480 target
            double wscale_rate = o.outHeight / IMG_HEIGHT;
            // The divisions are integer, so ceil has no effect and each rate is the whole quotient
            // plus 1. For 1920x1080, the height gives 1080/480=2, then 3, and the width gives
            // 1920/640=3, then 4, so 4 is used.
            int wscale_calculate_rate = (int)Math.ceil(wscale_rate)+1;
            double hscale_rate = o.outWidth / IMG_WIDTH;
            int hscale_calculate_rate = (int)Math.ceil(hscale_rate)+1;
            // Falls to 1 only when the image is under 480 high and under 640 wide, since then both
            // rates are 0+1.
            if (wscale_calculate_rate > 1 || hscale_calculate_rate > 1){
               if(wscale_calculate_rate > hscale_calculate_rate){
                  i = wscale_calculate_rate;
               }else{
                  i = hscale_calculate_rate;
               }
            }else{
               i = 1;
            }
             
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // BitmapFactory uses a power of two at or below this value, so 3 decodes as 2.
            o2.inSampleSize = i;
            
            fis = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
            
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return bitmap;
    } 
    
    /**
     * Builds "/data" plus the data directory, package and "/snap/url-port-channel.tmp". For
     * example "/data" + "/data" + "/pkg/snap/host-80-1.tmp". It returns null for a null, empty or
     * "NULL" url, or when the file does not exist.
     */
    String read_snap_filename( String url, String port, String channel ) {
    	String filename;
    	String szSnapCachePath;
    	
    	if( url==null || url.length()==0 || url.equals("NULL") ) {
    		filename = null;
    	} else {
        	szSnapCachePath	= Environment.getDataDirectory().getAbsolutePath()+"/"+getPackageName()+"/snap";
        	szSnapCachePath = "/data"+szSnapCachePath;
        	filename = String.format("%s/%s-%s-%s.tmp", szSnapCachePath, url, port, channel);
            File f = new File( filename );
            if( !f.exists() ) {
            	filename = null;
            }
    	}
    	
    	return filename;
    }
    
    /**
     * The picked camera comes back through onActivityResult request 17.
     * FLAG_ACTIVITY_NO_USER_ACTION keeps the switch from counting as a user leave for this
     * activity.
     */
    void add_button_click()
    {
		Intent	intent = new Intent();
		intent.setClass( ctx, LiveAddDevicesActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_NO_USER_ACTION );
		startActivityForResult( intent, 17 );
    }

    /**
     * Row icons come from the outer icon_table by position, so liststring must follow that order
     * and be no longer than it.
     */
    public class ArrayAdapterWithIcon extends BaseAdapter {
        Context ctx;
        String[] list;
        private LayoutInflater mLayInf;
        
    	public ArrayAdapterWithIcon( Context context, String[] liststring, Integer[] iconList ) {
        	mLayInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		ctx = context;
    		list = liststring;
    	}
    	
    	public View getView( final int pos, View convertView, ViewGroup parent ) {
    		
    		// A new row is inflated on every call.
    		View v = mLayInf.inflate(R.layout.io_icon_listitem, parent, false);
    		
    		v.setBackgroundColor(Color.rgb(44, 44, 44));
        	
    		ImageView dev_img = (ImageView)v.findViewById(R.id.device_image);
    		TextView dev_text = (TextView)v.findViewById(R.id.device_name);
    		
        	dev_img.setBackgroundResource(icon_table[pos]);
        	dev_text.setText(list[pos]);
        	
        	LinearLayout linear_layout = (LinearLayout)v.findViewById(R.id.listitem_linearLayout);
        	linear_layout.setTag(pos);
    		linear_layout.setOnTouchListener(new View.OnTouchListener() {
	    		public boolean onTouch(View v, MotionEvent event) {
	    			// Highlighted icons must match icon_table index for index.
	    			int[] icon_table_selected = { 
	    					R.drawable.alarm_blue2,
	    					R.drawable.bell_blue,
	    					R.drawable.calendar_blue,
	    					R.drawable.door_blue,
	    					R.drawable.elevator_blue,
	    					R.drawable.gate_blue,
	    					R.drawable.light_blue,
	    					R.drawable.metadata_blue,
	    					R.drawable.people_detection_blue
	    				};

			    	// Press highlights the row's text and icon. Returning false lets the touch
			    	// continue, so the dialog's item click still fires.
			    	if( event.getAction()==MotionEvent.ACTION_DOWN ) {
						ImageView dev_img = (ImageView)v.findViewById(R.id.device_image);
						TextView dev_text = (TextView)v.findViewById(R.id.device_name);
						
						dev_text.setTextColor(Color.rgb(77, 222, 255));
						
						dev_img.setBackgroundResource(icon_table_selected[pos]);
			    	}
	    			return false;
	    		}
	    	});
    		
    		return v;
    	}
    	
    	public int getCount() {
    		return list.length;
    	}

    	public Object getItem( int position ) {
    		Log.d( TAG, "########## getItem" );
    		return list[position];
    	}

    	public long getItemId( int position ) {
    		Log.d( TAG, "########## getItemId" );
    		return position;
    	}
    }

	/**
	 * Shows the icon list with nSelectIcon preselected. A pick updates both buttons and
	 * nSelectIcon, then closes. The choice is stored only when back triggers save_iobox_data.
	 */
	public void show_icon_dialog() {
	   AlertDialog.Builder dialog = 
	           new AlertDialog.Builder(IOBoxEditActivity.this, AlertDialog.THEME_HOLO_DARK);

      String str[] = new String[icon_name_table.length];
      for( int i=0; i<icon_name_table.length; i++ ) {
          str[i] = (String)getResources().getString( icon_name_table[i] );
      }
      
      Integer img[] = new Integer[icon_table.length];
      for( int i=0; i<icon_table.length; i++ ) {
          img[i] = icon_table[i];
      }
      
      ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon( this, str, img );
      
      dialog.setSingleChoiceItems( adapter, nSelectIcon, 
          new DialogInterface.OnClickListener() {
          @Override
          public void onClick( DialogInterface dialog, int which ) {
        	  icon_button.setBackgroundResource(icon_table[which]);
        	  icon_name_button.setText(icon_name_table[which]);
        	  nSelectIcon = which;
              dialog.cancel();
          }
       }
      );
      AlertDialog dlg = dialog.create();
       
      dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dlg.show();
   }
	
	/**
	 * Routes the three buttons. Back is the only path here that saves the edits before finishing.
	 */
	private class button_listener
		implements View.OnClickListener {
		public void onClick(View v)  {
			int id = v.getId();
			
			Intent	intent;
			Bundle	bundle;
			switch( id )
			{
				case R.id.icon_button:
				case R.id.icon_name_button:
					show_icon_dialog();
					break;
					
				case R.id.back_button:
					save_iobox_data();
					// Reuses the starting intent, so the result still carries the original
					// "iobox_data" extra alongside return_value 1 and result code 9.
					intent = getIntent();
					bundle = new Bundle();
					bundle.putInt("return_value", 1);
					intent.putExtras(bundle);
					setResult(9, intent);
					finish();				
					break;
					
				case R.id.add_button:
					add_button_click();
					break;
			}
		}
	}

	/**
	 * Writes only the changed values: the name to CameraName, the enable flag as "1"/"0" to szSSD,
	 * the icon index to szSSD2 and the camera link to szProtocol. An enable change also syncs
	 * favorite-view membership while the database is open.
	 */
	void save_iobox_data() {
		int	nRowID = IOBoxROWID;
		
		DBApi db = new DBApi(this);
		
		db.open();
		if( IOBoxName.equals(name_edittext.getText().toString())==false ) {
			db.UpdateCamListData( nRowID, "CameraName", name_edittext.getText().toString() );
		}
		if( IOBoxEnable!=EnableCheckBox.isChecked() ) {
			db.UpdateCamListData( nRowID, "szSSD", EnableCheckBox.isChecked() ? "1" : "0" );
			
			check_iobox_view(db);
		}
		if( IOBoxIcon!=nSelectIcon ) {
			db.UpdateCamListData( nRowID, "szSSD2", String.format("%d", nSelectIcon) );
		}
		if( IOBoxCamera.equals(SelectIOBoxCamera)==false ) {
			db.UpdateCamListData( nRowID, "szProtocol", SelectIOBoxCamera );
		}
		db.close();
	}

	/**
	 * Finds the favorite view of type 3, renaming any entry named "IOBox" to "IOBoxView". If the
	 * box is enabled and no such view exists, one is created. The box row is then added to or
	 * removed from that view's content to match the checkbox.
	 */
	void check_iobox_view( DBApi db )
	{
		int		nRowID;
		int		nTotalCount;
		Cursor	c;
		
		nRowID	= -1;
		nTotalCount = db.GetFavoriteListLength();
		if( nTotalCount != 0 ) {
			int	i;
			
			c = db.GetFavoriteList();
			c.moveToFirst();
			for( i=0; !c.isAfterLast(); i++ ) {
				int nRowID_Load = c.getInt(0);
				int nType = c.getInt(3);
				if( nType == 3 ) {
					String szName = c.getString(1);
					
					if( szName.equals("IOBox") ) {
						int nWidgetType = c.getInt(2);
						
						ArrayList<Object> params = new ArrayList<Object>();
						params.add( "IOBoxView" );
						params.add( Integer.valueOf(nWidgetType) );
						params.add( Integer.valueOf(3) );
						db.UpdateFavoriteList( params, nRowID_Load );
					}
					
					// Each type-3 row overwrites this, so the last one in cursor order becomes the
					// target view.
					nRowID = nRowID_Load;
				}
				
				c.moveToNext();
			}
			c.close();
		}
		
		// When disabled and no view exists, nothing is changed.
		if( nRowID==-1 && EnableCheckBox.isChecked() ) {
			// The new view's id is stored in nRowID, so the content step below adds this box to it.
			nRowID = (int)add_favorite_data(db, "IOBoxView", 1, 3);
		}

		if( nRowID!=-1 ) {			
			boolean	bAdd;
			int		nLastOrderID;
			int		nOrderID;
			int		nFavoriteContentNo;
			
			bAdd			= true;
			nLastOrderID	= 0;
			nOrderID		= 0;
			nFavoriteContentNo	= 0;
			
			if( db.GetFavoriteContentLength(nRowID) != 0 ) {
				c = db.GetFavoriteContent(nRowID);
				c.moveToFirst();
				
				bAdd = true;				
				for( int i=0; !c.isAfterLast(); i++ ) {
					// Column 41 is the content entry number used for deletion, column 0 the box
					// row id and column 44 the display order.
					int x				= c.getInt(41);
					int rowid			= c.getInt(0);
					int camera_order	= c.getInt(44);
					
					if( camera_order>nLastOrderID )     nLastOrderID = camera_order;
					
					// The box counts as already present when a content row carries its row id. Its
					// entry number is kept for deletion.
					if( rowid == IOBoxROWID ) {
						bAdd	= false;
						nFavoriteContentNo	= x;
					}
					
					c.moveToNext();
				}
				c.close();
			}
			
			if( EnableCheckBox.isChecked()==true ) {
				if( bAdd==true ) {
					int	nEnable	= IOBoxROWID;
					
					// New entries go after the highest order. Orders 1, 4 and 2 give 5, and an
					// empty view gives 1.
					nOrderID = nLastOrderID + 1;
					ArrayList<Object> params = new ArrayList<Object>();
					params.add( Integer.valueOf(nEnable) );
					params.add( nRowID );
					params.add( Integer.valueOf(nOrderID) );
					db.AddFavoriteContent( params );
				}
			} else {
				if( bAdd==false ) {
					// Deletes by the content entry number, not by the box row id.
					db.DelOneFavoriteContent(nFavoriteContentNo);
				}
			}
		}
	}

	/**
	 * Creates a favorite view with parameters in the order name, widget type, type. It returns the
	 * new row id from AddFavoriteList, which the caller narrows to int.
	 */
	long add_favorite_data(DBApi db, String name, int widget_type, int type) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(name);
		params.add(Integer.valueOf(widget_type));
		params.add(Integer.valueOf(type));
		return db.AddFavoriteList(params);
	}

    /**
     * Request 11 relays the child's outcome upward with result code 14: return_value 3 becomes 6
     * and 2 becomes 4, with return_father_id forwarded (default 0). Request 17 carries a
     * camera-list row id, with -1 meaning none was picked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        int nFatherID;
        Bundle bundle;
        Intent new_intent;
        switch( requestCode ) {
        case 11:
    		if( intent!=null ) {
    			bundle = intent.getExtras();
    			// A missing return_value reads as 0, which matches neither case, so nothing is
    			// relayed.
    			int nReturn_value = bundle.getInt("return_value", 0);
    			switch( nReturn_value ) {
    			case 3:
    				nFatherID	= 0;
    				
    				if( intent!=null ) {
    					bundle	= intent.getExtras();
    					nFatherID = bundle.getInt("return_father_id", 0);
    				}
    				
					new_intent = getIntent();
	    			bundle = new Bundle();
	    			bundle.putInt( "return_value", 6 );
	    			bundle.putInt( "return_father_id", nFatherID );
	    			new_intent.putExtras(bundle);
		        	setResult(14, new_intent);
		        	finish();
    				break;
    				
    			case 2:
					nFatherID	= 0;
					
					if( intent!=null ) {
						bundle	= intent.getExtras();
						nFatherID = bundle.getInt("return_father_id", 0);
					}

					new_intent = getIntent();
	    			bundle = new Bundle();
	    			bundle.putInt( "return_value", 4 );
	    			bundle.putInt( "return_father_id", nFatherID );
	    			new_intent.putExtras(bundle);
		        	setResult(14, new_intent);
		        	finish();
    				break;
    			}
    		}
        	break;
    		
		case 17:
			if( intent!=null ) {
				bundle = intent.getExtras();
	
				int	ret_value	= bundle.getInt("return_value", 0);
				// Any value except -1 is treated as a row id to load.
				if( ret_value!=-1 ) {
		    		DBApi	db	= new DBApi(this);
		    		db.open();
		    		
		    		Cursor	c = db.GetOneCamList(ret_value);
		    		c.moveToFirst();
		    		
		    		while( c.isAfterLast() == false ) {
		    			camera_url		= c.getString(2);
		    			camera_port		= c.getInt(12);
		    			camera_channel	= c.getInt(13);
		    			camera_name		= c.getString(1);
		    			String szName	= c.getString(11);
		    			String filename = read_snap_filename(camera_url, String.format("%d", camera_port), String.format("%d", camera_channel));
		    			if( filename!=null ) {
		    				Bitmap bm = decode_jpeg_file(filename);
		    				preview_image.setImageBitmap(bm);
		    			} else {
		    				preview_image.setImageBitmap(null);
		    			}
		    			camera_name_textview.setText(camera_name);

		    			// Built in the same "mac/channel" form that load_iobox_data splits. The
		    			// formatted text always contains "/", so its length is never 0 and the
		    			// loop stops after the first row.
		    			SelectIOBoxCamera = String.format("%s/%d", szName, camera_channel);
		    			if( SelectIOBoxCamera.length()>0 ) {
		    				break;
		    			}
		    			
		    			c.moveToNext();
		    		}
		    		c.close();
		    		
		    		db.close();
				}
			}
			break;
        }
    }
	
    /**
     * Starts at the list size plus 1 and counts up until "My View - n" matches no name at index 1
     * of any entry. With 2 entries where one is "My View - 3", it tries 3, then returns "My View -
     * 4".
     */
    String get_new_favorite_name() {
    	int i = favorite_list.size();
    	
    	while (true) {
        	i++;
        	String newname = String.format("My View - %d", i);
        	boolean found = false;
            for( int j=0; j<favorite_list.size(); j++ ) {
                ArrayList<Object> data = favorite_list.get(j);
                String name = (String)data.get(1);
                if( name.equals(newname) ) {
                	found = true;
                	break;
                }
            }
            if( found==false )	break;
    	}
    	
    	return String.format("My View - %d", i);
    }
    
	/**
	 * Flags 1 to 9 map to the locales below. 0 and any other value give English.
	 */
	void set_language() {
		switch( language_flag ) {
		default:
			switchLanguage(Locale.ENGLISH);
			break;
		case 1:
			switchLanguage( Locale.TAIWAN );
			break;
		case 2:
			switchLanguage( Locale.FRANCE );
			break;
		case 3:
			switchLanguage( new Locale("es", "ES") );
			break;
		case 4:
			switchLanguage( Locale.ITALY );
			break;
		case 5:
			switchLanguage( new Locale("tr", "TR") );
			break;
		case 6:
			switchLanguage( Locale.CHINA );
			break;
		case 7:
			switchLanguage( new Locale("de", "DE") );
			break;
		case 8:
			switchLanguage( new Locale("ar", "EG") );
			break;
		case 9:
			switchLanguage( new Locale("ja", "JP") );
			break;
		}
	}
	
	/**
	 * Updates the shared Resources configuration in place, so later string lookups in this process
	 * use the new locale, then relabels the screen.
	 */
	public void switchLanguage(Locale language) {
		Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = language;
        resources.updateConfiguration(config, dm);
        refresh_language();
	}
	
	/**
	 * Reloads only the fixed labels from resources.
	 */
	void refresh_language() {
        title_textview.setText(R.string.io_box);
        enable_textview.setText(R.string.enable);
        io_textview.setText(R.string.io);
        state_textview.setText(R.string.state);
        name_textview.setText(R.string.name2);
        camera_textview.setText(R.string.camera);
        icon_textview.setText(R.string.icon);
	}

    /**
     * Uses the flag read in onCreate, so the labels follow that locale each time the activity
     * returns.
     */
    public void onResume() {
    	super.onResume();
    	set_language();
    	refresh_language();
   	}
    
    /**
     * A configuration change can carry the system locale back, so the saved one is applied again.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	Log.d(TAG, "######## onConfigurationChanged");
		
    	set_language();
    	refresh_language();
    }

    /**
     * Reads "system_info_language" from the preferences file, defaulting to 0 (English).
     */
    public void load_login_info()
    {
    	SharedPreferences	pref=getSharedPreferences(PREF_INITINFO, MODE_PRIVATE);

    	language_flag	= pref.getInt("system_info_language", 0);
    	Log.d(TAG, "################jdoe load_login_info ");
    }
    
}
