package com.welvovio.H264;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.viewer.ipvideo.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Playback screen that also receives callbacks from the implemented interfaces.
 */
public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface {

	
    String PREF_INITINFO;
    
    int ScreenWidth;
    int ScreenHeight;

    int time_format;
    int favorite_id;
    int system_favorite_index;

    ArrayList<ArrayList<Object>> favorite_list;

    // view
    int display_mode;
    int channel_max;
    boolean fullscreen_flag;
    int fullhd_flag;
    int language_flag;
    boolean osd_enable_flag;
    H264Scale h264_scale;
    H264TextureView display_imageView[];

    ImageView ui_imageView[];
    Bitmap vloss_bitmap;
    boolean wait_icon_flag[];
    /**
     * Per-channel state, indexed by the same channel number as ui_imageView.
     */
    boolean connect_success_flag[];

    // layout
    LinearLayout title_bar_layout;
    LinearLayout title_line_layout;
    RelativeLayout seekbar_layout;

    Button search_button;
    Button video_fr_button;
    SeekBar play_icon_seekbar;
    Button video_pause_button;
    Button video_ff_button;
    Button speaker_button;
    Button video_rec_button;
    Button capture_button;
    TextView search_textview;
    ImageView capture_imageview;
    TextView swipe_info_label;

    RelativeLayout video_info_layout;

    /**
     * Must be non-zero; the decode helpers divide by these.
     */
    int IMAGE_MAX_WIDTH;
    int IMAGE_MAX_HEIGHT;
    
    /**
     * Lays out the title bar, search controls, the six playback buttons, the capture icon and the
     * info panel. Only display_mode 0 and 1 are handled; any other value leaves the layout
     * unchanged. video_hd_mode is not read.
     */
    void set_layout(int display_mode, int video_hd_mode){
        int play_icon_button_x = 0;
        int play_icon_button_y = 0;
        int play_icon_button_width = 0;
        int play_icon_button_height = 0;
        int play_icon_button_diff = 0;

        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        // Sizes are scaled from a 1920 x 1080 reference. With ScreenHeight 1080 a button is 153 px
        // and buttons step 174 px apart, leaving a 21 px gap. The arithmetic is integer, so it
        // truncates before the cast.
        play_icon_button_width = (int)(ScreenHeight * 153 / 1080);
        play_icon_button_height = (int)(ScreenHeight * 153 / 1080);
        play_icon_button_diff = (int)(ScreenHeight * 174 / 1080);

        LinearLayout.LayoutParams llParams;
        RelativeLayout.LayoutParams rvParams;
	
		switch (display_mode){
			case 1:
				llParams = (LinearLayout.LayoutParams)title_bar_layout.getLayoutParams();
				llParams.width = ScreenWidth;
				llParams.height = (int) (ScreenWidth * 90 / 1920);
				llParams.leftMargin = 0;
				llParams.topMargin = 0;
				title_bar_layout.setLayoutParams(llParams);

				llParams = (LinearLayout.LayoutParams)title_line_layout.getLayoutParams();
				llParams.width = ScreenWidth;
				// A 3 px divider in both modes.
				llParams.height = 3;
				llParams.leftMargin = 0;
				llParams.topMargin = 0;
				title_line_layout.setLayoutParams(llParams);

				rvParams = (RelativeLayout.LayoutParams)search_button.getLayoutParams();
				rvParams.width = (int) (ScreenWidth * 150 / 1920);
				rvParams.height = (int) (ScreenWidth * 150 / 1920);
				rvParams.leftMargin = (int) (ScreenHeight * 30 / 1080);
				rvParams.topMargin = (int) (ScreenWidth * 105 / 1920);
				search_button.setLayoutParams(rvParams);

				rvParams = (RelativeLayout.LayoutParams)search_textview.getLayoutParams();
				// Fixed pixel size, not scaled to the screen, unlike the surrounding controls.
				rvParams.width = 615;
				rvParams.height = 66;
				rvParams.leftMargin = ScreenWidth - (int) (ScreenHeight * 675 / 1080);
				rvParams.topMargin = (int) (ScreenWidth * 120 / 1920);
				Log.d("[PlaybackActivity]", "###########set_layout a laParafavorite_content_sequence_tablems.leftMargin "
						+ rvParams.leftMargin + " laParams.topMargin " + rvParams.topMargin
						+ " laParams.width " + rvParams.width + " laParams.height " + rvParams.height);
				search_textview.setLayoutParams(rvParams);

				rvParams = (RelativeLayout.LayoutParams)seekbar_layout.getLayoutParams();
				rvParams.width = ScreenWidth;
				rvParams.height = (int) (ScreenHeight * 510 / 1080);
				rvParams.leftMargin = 0;
				rvParams.topMargin = (int) (ScreenHeight * 705 / 1080);
				seekbar_layout.setLayoutParams(rvParams);

				// Centres six buttons that span five steps plus one width. Example at 1920 x 1080:
				// (1920 - 870 - 153) / 2 = 448, so the row covers 448 to 1471.
				play_icon_button_x = (ScreenWidth - play_icon_button_diff * 5 - play_icon_button_width) / 2;
				int GeometricHeight = outSize.y;
		        // Measured up from the real display height, not ScreenHeight. Each offset is
		        // scaled to a 667-unit width and truncated separately, so rounding losses add up.
		        play_icon_button_y = GeometricHeight - ScreenWidth * 42 / 667 - ScreenWidth * 40 / 667 - ScreenWidth * 72 / 667 - play_icon_button_height - ScreenWidth * 5 / 667;
			
                rvParams = (RelativeLayout.LayoutParams)video_fr_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_fr_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)video_pause_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_pause_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)video_ff_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_ff_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)speaker_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                speaker_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)video_rec_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_rec_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)capture_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                capture_button.setLayoutParams(rvParams);

                rvParams = (RelativeLayout.LayoutParams)capture_imageview.getLayoutParams();
                rvParams.width = (int) (ScreenWidth * 60 / 1920);
                rvParams.height = (int) (ScreenWidth * 60 / 1920);
                rvParams.leftMargin = ScreenWidth - (int) (ScreenWidth * 75 / 1920) - rvParams.width;
                rvParams.topMargin = (ScreenWidth * 60 / 1920) + (ScreenWidth * 45 / 1920);
                capture_imageview.setLayoutParams(rvParams);
                
				rvParams = (RelativeLayout.LayoutParams)video_info_layout.getLayoutParams();
				rvParams.width = ScreenWidth;
				rvParams.height = (int) (ScreenHeight * 510 / 1080);
				rvParams.leftMargin = 0;
				rvParams.topMargin = (int) (ScreenHeight * 705 / 1080);
				video_info_layout.setLayoutParams(rvParams);
				
				// Example: width 1920 with a thumb offset of 20 gives (1920 - 60) / 2 = 930 steps.
				play_icon_seekbar.setMax(((ScreenWidth-play_icon_seekbar.getThumbOffset()*3)/2));
				break;			
			case 0:
				// In this mode ScreenHeight serves as the horizontal extent and ScreenWidth as the
				// vertical one, the reverse of mode 1.
				llParams = (LinearLayout.LayoutParams)title_bar_layout.getLayoutParams();
				llParams.width = ScreenHeight;
				llParams.height = (int) (ScreenWidth * 189 / 1920);
				llParams.leftMargin = 0;
				llParams.topMargin = 0;
				title_bar_layout.setLayoutParams(llParams);

				llParams = (LinearLayout.LayoutParams)title_line_layout.getLayoutParams();
				llParams.width = ScreenHeight;
				llParams.height = 3;
				llParams.leftMargin = 0;
				llParams.topMargin = 0;
				title_line_layout.setLayoutParams(llParams);

				rvParams = (RelativeLayout.LayoutParams)search_button.getLayoutParams();
				rvParams.width = (int) (ScreenWidth * 150 / 1920);
				rvParams.height = (int) (ScreenWidth * 150 / 1920);
				rvParams.leftMargin = (int) (ScreenHeight * 141 / 1080);
				rvParams.topMargin = (int) (ScreenWidth * 285 / 1920);
				search_button.setLayoutParams(rvParams);

				rvParams = (RelativeLayout.LayoutParams)search_textview.getLayoutParams();
				rvParams.width = 615;
				rvParams.height = 66;
				rvParams.leftMargin = (int) (ScreenHeight * 384 / 1080);
				rvParams.topMargin = (int) (ScreenWidth * 300 / 1920);
				search_textview.setLayoutParams(rvParams);

                rvParams = (RelativeLayout.LayoutParams)seekbar_layout.getLayoutParams();
                rvParams.width = ScreenHeight;
                rvParams.height = (int) (ScreenWidth * 510 / 1920);
                rvParams.leftMargin = 0;
                rvParams.topMargin = (int) (ScreenWidth * 1200 / 1920);
                seekbar_layout.setLayoutParams(rvParams);
				
                //center the play button group
                int count=6;
                
                // The first button sits one equal gap in from the edge, but later buttons step by
                // play_icon_button_diff, not by that gap. Example with ScreenHeight 1080: (1080 -
                // 918) / 7 = 23, so the last button starts at 23 + 5 * 174 = 893 and ends at 1046.
                play_icon_button_x = (ScreenHeight - play_icon_button_width * count) / (count+1);
                play_icon_button_y = (int)(ScreenWidth * 1710 / 1920);
				
                rvParams = (RelativeLayout.LayoutParams)video_fr_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_fr_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)video_pause_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_pause_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)video_ff_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_ff_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)speaker_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                speaker_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)video_rec_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                video_rec_button.setLayoutParams(rvParams);
                play_icon_button_x += play_icon_button_diff;
				
                rvParams = (RelativeLayout.LayoutParams)capture_button.getLayoutParams();
                rvParams.width = play_icon_button_width;
                rvParams.height = play_icon_button_height;
                rvParams.leftMargin = play_icon_button_x;
                rvParams.topMargin = play_icon_button_y;
                capture_button.setLayoutParams(rvParams);

                rvParams = (RelativeLayout.LayoutParams)capture_imageview.getLayoutParams();
                rvParams.width = (int) (ScreenWidth * 60 / 1920);
                rvParams.height = (int) (ScreenWidth * 60 / 1920);
                rvParams.leftMargin = ScreenHeight - (int) (ScreenWidth * 45 / 1920) - rvParams.width;
                rvParams.topMargin = (int) (ScreenWidth * 177 / 667) + (ScreenWidth * 45 / 1920);
                capture_imageview.setLayoutParams(rvParams);
				
				rvParams = (RelativeLayout.LayoutParams)video_info_layout.getLayoutParams();
				rvParams.width = ScreenHeight;
				rvParams.height = (int) (ScreenWidth * 510 / 1920);
				rvParams.leftMargin = 0;
				rvParams.topMargin = (int) (ScreenWidth * 1200 / 1920);
				video_info_layout.setLayoutParams(rvParams);
				
				play_icon_seekbar.setMax((ScreenHeight-play_icon_seekbar.getThumbOffset()*3)/2);
				break;
		}
	}

    void save_playback_info(int return_value) {

        SharedPreferences app_preferences = this.getSharedPreferences(
                PREF_INITINFO, 0);
        SharedPreferences.Editor editor = app_preferences.edit();
        editor.putInt("playback_info_return_value", return_value);
        // commit writes synchronously on the calling thread. Mode 0 is MODE_PRIVATE.
        editor.commit();
    }
	
    private void save_system_info() {
        // The value stored is column 4 of the favorite row, not the list position.
        // load_system_info matches that column to recover the position, so both must use the same
        // column. Element 4 must be an Integer or the cast throws.
        if ((system_favorite_index >= 0) && (favorite_list!=null) && (system_favorite_index < favorite_list.size())) {
            int id = (Integer)favorite_list.get(system_favorite_index).get(4);
            
            SharedPreferences app_preferences = this.getSharedPreferences(
                    PREF_INITINFO, 0);
            SharedPreferences.Editor editor = app_preferences.edit();
            editor.putInt("system_info_favorite_index", id);
            editor.commit();
        }
    }

    public void load_system_info() {
        SharedPreferences app_preferences = this.getSharedPreferences(
                PREF_INITINFO, 0);
		  
		// Defaults apply when a key was never saved: English, HD mode 1, fullscreen on, OSD off,
		// time format 1.
		language_flag = app_preferences.getInt("system_info_language", 0);
		fullhd_flag = app_preferences.getInt("system_info_hd_mode", 1);
		fullscreen_flag = app_preferences.getBoolean("system_info_fullscreen", true);
		osd_enable_flag = app_preferences.getBoolean("system_info_osd", false);
		time_format = app_preferences.getInt("system_info_time_format", 1);
        // The stored value is the column-4 id written by save_system_info, despite the key name.
        int tmp_favorite_id = app_preferences.getInt("system_info_favorite_index", 0); //0 is default

        DBApi db_api = new DBApi(this);
        db_api.open();
        // The cursor is only opened when the list has rows.
        if (db_api.GetFavoriteListLength() != 0) {
            Cursor eventNameCursor = db_api.GetFavoriteList();
            eventNameCursor.moveToFirst();
            int i=0;
            while (!eventNameCursor.isAfterLast()) {
                // If several rows match, system_favorite_index ends at the last one. If none
                // match, it keeps its previous value.
                if (eventNameCursor.getInt(4) == tmp_favorite_id) {
                    system_favorite_index = i;
                    // The id is only filled in while it is still unset (0 or -1), so an id already
                    // chosen is kept.
                    if(favorite_id==0||favorite_id==-1)
                        favorite_id = eventNameCursor.getInt(0); //set the system select favorite
                }
                
                i++;
                eventNameCursor.moveToNext();
            }
            eventNameCursor.close();
        }
        db_api.close();
            Log.d("[PlaybackActivity]","################cooper load_system_info ");
    }
    
    boolean WhileFlag;
	@Override
	protected void onRestart(){
		super.onRestart();
		playback_enter_foreground();
		WhileFlag = true;
	}
	
    @Override
    public void onPause() {
        super.onPause();

        WhileFlag = false;
        playback_resign_active();
    }
    @Override
    public void onResume() {
        super.onResume();
	
        // The locale is reapplied on every resume, which also rewrites swipe_info_label.
        set_language();
    }
    
    
    /**
     * Only indices below 16 are handled. The bitmap swap is posted to the UI thread, but the icon
     * and playback calls below run on the caller's thread.
     */
    void show_vloss(final int channel_index) {
        if (channel_index < 16) {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                        	ui_imageView[channel_index].setImageBitmap(vloss_bitmap);
                            
                        }
                    }
            );
            if (wait_icon_flag[channel_index]) {
                disable_wait_icon(channel_index);
            }
            if (connect_success_flag[channel_index]) {
                // Playback for this channel is only restarted if it had connected.
                PlaybackWithChannel(channel_index, 1);
            }
        }
    }
        
    /**
     * Decodes a JPEG in two passes. The first reads only its size; the second decodes it with a
     * sample size chosen to stay near IMAGE_MAX_WIDTH x IMAGE_MAX_HEIGHT. Any exception returns
     * null.
     */
    private Bitmap decode_jpeg_file(String path) {

        File file = new File(path);
        Bitmap jpeg_bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            opt.inPurgeable = true;
            opt.inInputShareable = true;

            FileInputStream in = new FileInputStream(file);

            BitmapFactory.decodeStream(in, null, opt);

            in.close();
            // The bounds pass leaves the stream at its end, so the file is opened again below. The
            // division is on ints, so the ceil has no effect and each factor is the whole-number
            // ratio plus one: 1080 high with IMAGE_MAX_HEIGHT 720 gives 1 + 1 = 2, and a side
            // exactly equal to its limit also gives 2. A zero limit throws ArithmeticException,
            // which the catch turns into a null result.
            int scaleX = (int) Math.ceil(opt.outHeight / IMAGE_MAX_HEIGHT) + 1;
            int scaleY = (int) Math.ceil(opt.outWidth / IMAGE_MAX_WIDTH) + 1;
            int scale = 1;
            if (scaleX > 1 || scaleY > 1) {
                if (scaleX > scaleY) {
                    scale = scaleX;
                } else {
                    scale = scaleY;
                }
            }
            BitmapFactory.Options opt_bitmap = new BitmapFactory.Options();

            opt_bitmap.inSampleSize = scale;

            FileInputStream in_file = new FileInputStream(file);
            jpeg_bitmap = BitmapFactory.decodeStream(in_file, null, opt_bitmap);

            in_file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jpeg_bitmap;
    }

    private Bitmap decode_jpeg_buffer(byte tBuf[]) {
        Bitmap jpeg_bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            ByteArrayInputStream in = new ByteArrayInputStream(tBuf);

            BitmapFactory.decodeStream(in, null, opt);

            in.close();
            // Same rule as for files. The second ByteArrayInputStream is needed because the bounds
            // pass consumed the first. A zero limit makes this return null.
            int scaleX = (int) Math.ceil(opt.outHeight / IMAGE_MAX_HEIGHT) + 1;
            int scaleY = (int) Math.ceil(opt.outWidth / IMAGE_MAX_WIDTH) + 1;
            int scale = 1;
            if (scaleX > 1 || scaleY > 1) {
                if (scaleX > scaleY) {
                    scale = scaleX;
                } else {
                    scale = scaleY;
                }
            }
            BitmapFactory.Options opt_bitmap = new BitmapFactory.Options();

            opt_bitmap.inSampleSize = scale;

            ByteArrayInputStream in_file = new ByteArrayInputStream(tBuf);
            jpeg_bitmap = BitmapFactory.decodeStream(in_file, null, opt_bitmap);

            in_file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jpeg_bitmap;
    }

    private Bitmap decode_jpeg_resource(int resource_id) {
        Bitmap jpeg_bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            opt.inPurgeable = true;
            opt.inInputShareable = true;

            InputStream in = getResources().openRawResource(resource_id);

            BitmapFactory.decodeStream(in, null, opt);

            in.close();
            // Same rule as for files. openRawResource is called again below because the bounds
            // pass read this stream to its end.
            int scaleX = (int) Math.ceil(opt.outHeight / IMAGE_MAX_HEIGHT) + 1;
            int scaleY = (int) Math.ceil(opt.outWidth / IMAGE_MAX_WIDTH) + 1;
            int scale = 1;
            if (scaleX > 1 || scaleY > 1) {
                if (scaleX > scaleY) {
                    scale = scaleX;
                } else {
                    scale = scaleY;
                }
            }
            BitmapFactory.Options opt_bitmap = new BitmapFactory.Options();

            opt_bitmap.inSampleSize = scale;

            InputStream in_file = getResources().openRawResource(resource_id);

            jpeg_bitmap = BitmapFactory.decodeStream(in_file, null, opt_bitmap);

            in_file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jpeg_bitmap;
    }
    
    
    
    
    /**
     * Only applied in display_mode 1 or with a single channel. The video views are addressed by
     * index % 4, while the overlay views use the full index. Float scale values are truncated to
     * whole pixels.
     */
    void zoom_imageview(int index, int zoom) {
        if ((display_mode == 1)||(channel_max==1)) {
            AbsoluteLayout.LayoutParams display_params = (AbsoluteLayout.LayoutParams) display_imageView[index%4]
                    .getLayoutParams();
            display_params.width = (int) h264_scale.display_width;
            display_params.height = (int) h264_scale.display_height;
            display_params.x = (int) h264_scale.display_x;
            display_params.y = (int) h264_scale.display_y;
            display_imageView[index%4].setLayoutParams(display_params);

            Point outSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(outSize);

            AbsoluteLayout.LayoutParams ui_params = (AbsoluteLayout.LayoutParams) ui_imageView[index]
                    .getLayoutParams();
            ui_params.width = (int) h264_scale.display_width;
            ui_params.height = (int) h264_scale.display_height;
            ui_params.x = (int) h264_scale.display_x;
            ui_params.y = (int) h264_scale.display_y;
            ui_imageView[index].setLayoutParams(ui_params);
        }
    }
    
    @SuppressWarnings("deprecation")
	void set_language(){
		// Codes 0 to 9 select a locale. Any other value falls back to English.
		switch(language_flag){
			case 0:
			default:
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
        }
    }
    /**
     * Changes the locale on the shared Resources configuration. Only swipe_info_label is reloaded
     * here; other texts keep their old strings until they are set again.
     */
    public void switchLanguage(Locale locale)
    {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);    
        refresh_language();
    }
    
    void refresh_language(){
		swipe_info_label.setText(R.string.swipe_cameras);
    }
}
