package com.welvovio.H264;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.viewer.ipvideo.R;

public class PlaybackActivity extends Activity implements X2LibInterface,
		P2PNVRInterface, StreamServerInterface, H264CalendarInterface {

	ImageView bg_imageView;
	Bitmap bg_bitmap;
	H264Date playback_time;
	H264Date playback;
	SeekBar date_seekbar;
	SeekBar play_icon_seekbar;
	HorizontalScrollView hour_scrollview;
	LinearLayout hour_scrollview_layout;
	Drawable date_seekbar_thumb;
	Drawable play_icon_thumb;
	Bitmap hour_scrollview_bitmap;
	Canvas hour_scrollview_canvas;
	ImageView hour_scrollview_imageview;
	int hour_scrollview_content_hight;
	TextView preview_textview;

	H264Audio h264_audio;
	boolean AudioEndFlag;
	boolean AudioPauseFlag;
	int cam_audio_rate;

	boolean VideoRecEndFlag;
	boolean VideoRecFlag;
	boolean video_rec_flag;
	boolean scrollView_scroll_flag;

	int H264Width;
	int H264Height;

	Bitmap vloss_bitmap;
	int audiobuffer_size;
	int[] rec_year_table, rec_mon_table, rec_day_table;
	int channel_max;
	byte[] audiobuffer;
	int[] begin_decode_flag;
	StreamTool stream_tool;

	/**
	 * This draws nothing and only supplies a height, so the seek bar shows its thumb without a
	 * visible track.
	 */
	class playbackProgressDrawable extends Drawable {
		public playbackProgressDrawable(int thumb_offset) {

		}

		public void draw(Canvas canvas) {
		};

		public void setAlpha(int alpha) {
		};

		public void setColorFilter(ColorFilter cf) {
		};

		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		};

		public int getIntrinsicHeight() {
			// The height scales from 120 px at a 1920 reference width, for example 80 px on a 1280
			// screen.
			return ScreenWidth * 120 / 1920;
		};
	}

	void init_layout() {
		// The thumb is 60 px at a 1920 reference width and scales with the screen.
		int thumb_w = ScreenWidth * 60 / 1920;
		date_seekbar_thumb = (Drawable) getResources().getDrawable(
				R.drawable.diamond);
		Bitmap s_peer_dot = Bitmap
				.createScaledBitmap(
						((BitmapDrawable) getResources().getDrawable(
								R.drawable.diamond)).getBitmap(), thumb_w,
						thumb_w, false);
		play_icon_thumb = new BitmapDrawable(getResources(), s_peer_dot);

		date_seekbar = (SeekBar) findViewById(R.id.date_seekbar);
		date_seekbar.setVisibility(View.INVISIBLE);
		date_seekbar.setThumb(date_seekbar_thumb);
		// set max tick num
		date_seekbar.setMax(100);
		// set default tick number
		date_seekbar.setProgress(50);
		date_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						date_slider_TouchUp();
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						show(seekBar);
						preview_textview.setVisibility(View.VISIBLE);
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						show(seekBar);
					}

					void show(SeekBar seekBar) {
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preview_textview
								.getLayoutParams();

						Point outSize = new Point();
						getWindowManager().getDefaultDisplay().getSize(outSize);
						if (outSize.x > outSize.y) {
							layoutParams.width = ScreenWidth * 256 / 1920;
							layoutParams.height = ScreenWidth * 256 / 1920;
							// This guards the division. For example, progress 50 of 100 on a 1920
							// screen with a 256 box gives 50 * 1664 / 100 = 832.
							if (seekBar.getMax() > 0)
								layoutParams.leftMargin = seekBar.getProgress()
										* (ScreenWidth - layoutParams.width)
										/ seekBar.getMax();
							layoutParams.topMargin = ScreenHeight
									- ScreenWidth * 440 / 1920
									- layoutParams.height;
						} else {
							layoutParams.width = ScreenWidth * 256 / 1920;
							layoutParams.height = ScreenWidth * 256 / 1920;
							if (seekBar.getMax() > 0)
								layoutParams.leftMargin = seekBar.getProgress()
										* (ScreenHeight - layoutParams.width)
										/ seekBar.getMax();
							// This branch treats ScreenHeight as the horizontal span. h is the
							// video height at full width, for example 1080 * 1080 / 1920 = 607.
							// H264Width must be nonzero.
							int h = ScreenHeight * H264Height / H264Width;
							layoutParams.topMargin = h
									+ (ScreenWidth - h)
									/ 2
									- layoutParams.height;
						}
						preview_textview.setLayoutParams(layoutParams);
					
						int value = seekBar.getProgress();
						// If a table is missing or shorter than the progress value, the previously
						// shown date is kept.
						if (rec_year_table != null
								&& rec_year_table.length > value
								&& rec_mon_table != null
								&& rec_mon_table.length > value
								&& rec_day_table != null
								&& rec_day_table.length > value) {
							playback_time.year = rec_year_table[value];
							playback_time.month = rec_mon_table[value];
							playback_time.day = rec_day_table[value];
							// Years below 2000 are stored as offsets, so 23 becomes 2023.
							if (playback_time.year < 2000) {
								playback_time.year += 2000;
							}
						}
						preview_textview.setText(playback_time.month + "/"
								+ playback_time.day);
					}
				});

		play_icon_seekbar = (SeekBar) findViewById(R.id.play_icon_seekbar);
		play_icon_seekbar.setVisibility(View.INVISIBLE);
		play_icon_seekbar.setThumb(play_icon_thumb);
		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
		if (outSize.x > outSize.y) {
			// The max is half the usable track width, so one progress step covers two pixels, the
			// same scale as one minute on the hour strip.
			play_icon_seekbar.setMax((ScreenWidth - play_icon_seekbar
					.getThumbOffset() * 3) / 2);
		} else {
			play_icon_seekbar.setMax((ScreenHeight - play_icon_seekbar
					.getThumbOffset() * 3) / 2);
		}

		playbackProgressDrawable play_icon_seekbar_drawable = new playbackProgressDrawable(
				play_icon_seekbar.getThumbOffset());
		play_icon_seekbar.setProgressDrawable(play_icon_seekbar_drawable);
		play_icon_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					int h_scrollview_x = 0;

					public void onStopTrackingTouch(SeekBar seekBar) {
						
						// The flag is cleared first so the final progress change during touch-up
						// does not trigger another value change.
						scrollView_scroll_flag = false;
						preview_textview.setVisibility(View.INVISIBLE);
						if (video_rec_flag == true) {
							video_rec_button_click();
						}
						play_icon_slider_TouchUp();
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						scrollView_scroll_flag = true;
						play_icon_slider_TouchDown();
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Only user drags are forwarded. Progress changes made while no touch is
						// active are ignored.
						if (scrollView_scroll_flag == true) {
							play_icon_slider_ValueChange();
						}
					}
				});

		hour_scrollview = (HorizontalScrollView) findViewById(R.id.hour_scrollview);
		hour_scrollview.setOnTouchListener(hour_scrollview_touchlistener);
		hour_scrollview.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						int x = 0;
						if (hour_scrollview != null)
							x = hour_scrollview.getScrollX() / 2;

						// The slider progress and the scroll offset are both minutes and add to a
						// minute of the day. For example, 30 + 600 = 630 gives hour 10, minute 30.
						// Both playback_time and playback are kept equal.
						playback_time.hour = playback.hour = (play_icon_seekbar
								.getProgress() + x) / 60;
						playback_time.min = playback.min = (play_icon_seekbar
								.getProgress() + x) % 60;
					}
				});

		hour_scrollview_layout = (LinearLayout) findViewById(R.id.hour_scrollview_layout);
		int hour_offset = ScreenHeight * 10 / 1080;
		hour_scrollview_content_hight = ScreenHeight * 190 / 1080;

		// The width is 24 * 60 * 2 = 2880, two pixels per minute. The extra row is needed because
		// draw_filelist also draws a line at y = hour_scrollview_content_hight.
		hour_scrollview_bitmap = Bitmap.createBitmap(2880,
				hour_scrollview_content_hight + 1, Bitmap.Config.ARGB_4444);
		hour_scrollview_canvas = new Canvas(hour_scrollview_bitmap);
		hour_scrollview_imageview = new ImageView(this);

		if (hour_scrollview_bitmap != null)
			hour_scrollview_imageview.setImageBitmap(hour_scrollview_bitmap);
		hour_scrollview_layout.addView(hour_scrollview_imageview);
	}

	void draw_filelist(byte[] filelist, int filelist_size) {
		Paint paint = new Paint();
		Paint paint2 = new Paint();

		// These set the vertical bands. Hour ticks start at 30% of the height, labels sit at
		// 45/1080 and recording bars start at 50/1080 of the screen height.
		int line_logos = hour_scrollview_content_hight * 3 / 10;
		int line_num = ScreenHeight * 45 / 1080;
		int line_list = ScreenHeight * 50 / 1080;

		paint2.setColor(Color.rgb(44, 44, 44));
		paint.setColor(Color.rgb(0x4d, 0xde, 0xff));

		if (filelist != null) {
			// two pixels per minute; '1' marks a minute with a recording
			for (int x = 0; x < (60 * 24 * 2); x += 2) {
				// filelist must hold at least 1440 bytes, one per minute. filelist_size is not
				// consulted.
				if (filelist[x / 2] == 49) {
					hour_scrollview_canvas.drawLine(x, line_list, x,
							hour_scrollview_content_hight, paint);
					if (x + 1 < (60 * 24 * 2))
						hour_scrollview_canvas.drawLine(x + 1, line_list,
								x + 1, hour_scrollview_content_hight, paint);

				} else {
					hour_scrollview_canvas.drawLine(x, line_list, x,
							hour_scrollview_content_hight, paint2);
					if (x + 1 < (60 * 24 * 2))
						hour_scrollview_canvas.drawLine(x + 1, line_list,
								x + 1, hour_scrollview_content_hight, paint2);
				}
			}
		}
		paint.setColor(Color.WHITE);

		int text_size = ScreenHeight * 40 / 1080;
		paint.setTextSize(text_size);
		// This draws a two-pixel baseline, rows content_hight - 1 and content_hight.
		hour_scrollview_canvas.drawLine(0, hour_scrollview_content_hight - 1,
				60 * 24 * 2 - 1, hour_scrollview_content_hight - 1, paint);
		hour_scrollview_canvas.drawLine(0, hour_scrollview_content_hight,
				60 * 24 * 2 - 1, hour_scrollview_content_hight, paint);

		for (int min = 0, hour = 0; min < (60 * 24 * 2); hour++, min += 60 * 2) {
			// Each hour tick is three pixels wide. The pixel left of hour 0 is skipped because it
			// would fall outside the bitmap.
			if ((min - 1) > 0) {
				hour_scrollview_canvas.drawLine(min - 1, line_logos, min - 1,
						hour_scrollview_content_hight, paint);
			}
			hour_scrollview_canvas.drawLine(min, line_logos, min,
					hour_scrollview_content_hight, paint);
			if ((min + 1) < (60 * 24 * 2))
				hour_scrollview_canvas.drawLine(min + 1, line_logos, min + 1,
						hour_scrollview_content_hight, paint);

			// Labels shift left by a quarter or half of the text size to centre one- or two-digit
			// hours. Hour 0 stays at x = 0 so it is not clipped.
			if (hour == 0) {
				hour_scrollview_canvas.drawText(hour + "", 0, line_num, paint);
			} else if (hour < 10) {
				hour_scrollview_canvas.drawText(hour + "", min
						- (text_size / 4), line_num, paint);

			} else {
				hour_scrollview_canvas.drawText(hour + "", min
						- (text_size / 2), line_num, paint);
			}
		}
		if (hour_scrollview_bitmap != null)
			hour_scrollview_imageview.setImageBitmap(hour_scrollview_bitmap);
		hour_scrollview_imageview.invalidate();
	}

	public void write_audio_callback(byte[] audio_data, int audio_size,
			int codec, int channel, int cam_id, long time_stamp) {
		// Only audio for the displayed favorite and channel is played.
		if (cam_id != system_favorite_index)
			return;
		if (channel != channel_index)
			return;
		if (AudioPauseFlag == true || AudioEndFlag == true) {
			return;
		}
		// This rejects sizes the array cannot hold before any decoder reads it.
		if (audio_data == null || audio_size < 0
				|| audio_size > audio_data.length) {
			return;
		}
		stream_tool.get_time();
		int audio_data_size = audio_size;
		// G.711 expands each 8-bit sample to 16-bit PCM, so the output is twice the input size.
		int len = audio_size * 2;

		if (AudioEndFlag == false) {
			if (cam_audio_rate > 0
					&& cam_audio_rate != h264_audio.get_audio_rate()) {
				h264_audio.reset_audio_rate(cam_audio_rate);
			}
			// The buffer only ever grows and is reused across callbacks.
			if (len > audiobuffer_size) {
				audiobuffer = new byte[len];
				audiobuffer_size = len;
			}
			if (h264_audio != null) {
				// Any codec other than 17 or 255 is decoded as 7.
				if (codec != 17 && codec != 255) {
					codec = 7;
				}
				switch (codec) {
				case 7:
					h264_audio.g711_decode(audio_data, audio_data_size,
							audiobuffer);
					break;
				case 6:
					h264_audio.g711_decode_a_law(audio_data, audio_data_size,
							audiobuffer);
					break;
				case 17:
					if (1000 > audiobuffer_size) {
						audiobuffer = new byte[1000];
						audiobuffer_size = 1000;
					}
					// The ADPCM output is capped at 1000 bytes, and len becomes the length the
					// decoder returns.
					len = StaticServer.x2_lib().X2_adpcm_decode(audio_data, audio_data_size,
							audiobuffer, 1000);
					break;
				case 255:
					if (4200 > audiobuffer_size) {
						audiobuffer = new byte[4200];
						audiobuffer_size = 4200;
					}
					// skip a 7-byte ADTS header when present
					if (audio_data_size > 7
							&& ((short) (audio_data[0] & 0xFF) == 0xff)
							&& ((short) (audio_data[1] & 0xf0) == 0xf0)) {
						len = h264_audio.acc_decode(audio_data, 7,
								audio_data_size - 7, audiobuffer, 4200,
								cam_audio_rate);
					} else {
						len = h264_audio.acc_decode(audio_data, 0,
								audio_data_size, audiobuffer, 4200,
								cam_audio_rate);
					}
				default:
				}
				// len bytes are written. For codec 7 that is twice audio_size; for 17 and 255 it
				// is the decoded length.
				h264_audio.audio_write(audiobuffer,0, len);	

			}
			if (video_rec_flag == true && VideoRecEndFlag == false
					&& VideoRecFlag == true) {
				// A flag value of 2 sends recorded audio to the FFmpeg recorder; any other value
				// goes to the stream recorder.
				if (begin_decode_flag[channel_index] == 2) {
					FFmpegRecAudio(audiobuffer, len, 0);
				} else {
					StreamRecAudio(audiobuffer, len, 0);
				}
			}
		}
	}

	int get_days(int year, int month) {
		// Index 0 is a placeholder so month 1..12 indexes directly. Any other month throws.
		int days_table[] = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		// This is the Gregorian leap rule: 2000 gives 29 days and 1900 gives 28.
		if (month == 2 && (year % 4 == 0 && year % 100 != 0 || year % 400 == 0)) {
			days_table[2] = 29;
		}
		return days_table[month];
	}

	int view_number;
	int system_favorite_index;

	int ScreenWidth, ScreenHeight;
	H264TextureView[] display_imageView;
	ImageView[] img_imageView, ui_imageView;
	AbsoluteLayout.LayoutParams[] display_frame, ui_frame;
	int channel_index;
	ViewTouchListener view_touchlistener;

	hour_scrollview_TouchListener hour_scrollview_touchlistener;
	boolean[] h264_connect_flag;

	boolean[] view_display_flag;

	void init_display_imageView() {
		int[] id = { R.id.play_surface1, R.id.play_surface2, R.id.play_surface3,
				R.id.play_surface4, };

		int[] id_img = { R.id.img_surface1, R.id.img_surface2,
				R.id.img_surface3, R.id.img_surface4 };

		int[] ui_id = { R.id.mjpeg_surface1, R.id.mjpeg_surface2,
				R.id.mjpeg_surface3, R.id.mjpeg_surface4, R.id.mjpeg_surface5,
				R.id.mjpeg_surface6, R.id.mjpeg_surface7, R.id.mjpeg_surface8,
				R.id.mjpeg_surface9, R.id.mjpeg_surface10,
				R.id.mjpeg_surface11, R.id.mjpeg_surface12,
				R.id.mjpeg_surface13, R.id.mjpeg_surface14,
				R.id.mjpeg_surface15, R.id.mjpeg_surface16,

		};


		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2; 

		bg_bitmap = decode_jpeg_resource(R.drawable.lilin_bg2);
		vloss_bitmap = decode_jpeg_resource(R.drawable.vloss);

		for (int i = 0; i < 4; i++) {
			display_imageView[i] = (H264TextureView) findViewById(id[i]);
			display_frame[i] = (AbsoluteLayout.LayoutParams) display_imageView[i]
					.getLayoutParams();
			display_imageView[i].setTag(i);
			display_imageView[i].setOnTouchListener(view_touchlistener);
		}
		for (int i = 0; i < 4; i++) {
			img_imageView[i] = (ImageView) findViewById(id_img[i]);
			img_imageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
			img_imageView[i].setImageBitmap(bg_bitmap);
		}

		for (int i = 0; i < 16; i++) {
		}
		bg_imageView = (ImageView) findViewById(R.id.bg_surface);
		for (int i = 0; i < 16; i++) {
			ui_imageView[i] = (ImageView) findViewById(ui_id[i]);
			ui_imageView[i].setScaleType(ImageView.ScaleType.FIT_XY);

			ui_frame[i] = (AbsoluteLayout.LayoutParams) ui_imageView[i]
					.getLayoutParams();
			ui_imageView[i].setTag(i);
			ui_imageView[i].setOnTouchListener(view_touchlistener);
		}
		// All 16 flags are cleared before the current page is marked.
		for (int i = 0; i < 16; i++) {
			view_display_flag[i] = false;
			h264_connect_flag[i] = false;
		}

	
		// This rounds down to the first channel of the current page. With view_number 4 and
		// channel_index 6 it gives 4, so channels 4..7 are marked visible, limited by channel_max.
		int scr_index_begin = channel_index / view_number * view_number;
		for (int j = 0; j < view_number; j++) {
			if ((scr_index_begin + j) < channel_max) {
				view_display_flag[scr_index_begin + j] = true;
			}
		}
		check_view_status();
		set_display_imageView_layout();
		set_title();
		set_p2p_progress_view();

		// channel_max must not exceed 16, the number of ui_imageView entries filled above.
		for (int i = 0; i < channel_max; i++) {
			ui_imageView[i].setImageBitmap(bg_bitmap);
		}

	}

}
