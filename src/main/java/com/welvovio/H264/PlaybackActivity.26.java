package com.welvovio.H264;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.viewer.ipvideo.R;
import java.io.FileOutputStream;
import java.io.IOException;

public class PlaybackActivity extends Activity implements
	X2LibInterface,
	P2PNVRInterface,
	StreamServerInterface, H264CalendarInterface{

	class time_picker_listener implements TimePickerDialog.OnTimeSetListener {
		@Override
		public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {

			picker_hourOfDay=hourOfDay;
			picker_minute=minute;

			String date_str ;
			// Format 0 puts the year first, 2 puts the day first, and any other value puts the
			// month first. The +1 turns the zero-based picker month into a calendar month.
			switch (time_format) {
				case 0:
					date_str = String.format("%4d/%02d/%02d %02d:%02d:00",picker_year, picker_month+1,
							picker_day, picker_hourOfDay, picker_minute);
					break;
				case 2:
					date_str = String.format("%02d/%02d/%4d %02d:%02d:00",picker_day, picker_month+1,
							picker_year,picker_hourOfDay, picker_minute);
					break;
				default:
					date_str = String.format("%02d/%02d/%4d %02d:%02d:00",picker_month+1,picker_day,
							picker_year,picker_hourOfDay, picker_minute);
					break;
			}

			search_textview.setText(date_str);

			// search_date must be set before ok_touchup runs.
			search_date = date_str;

			ok_touchup();
		}


	}

	class date_picker_listener implements DatePickerDialog.OnDateSetListener{

		@Override
		public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {

			chooseDate(year, monthOfYear, dayOfMonth);

			// The time dialog opens only after a date is chosen. It starts from the last picked
			// hour and minute.
			TimePickerDialog timepicker = new TimePickerDialog(view.getContext(),
				new time_picker_listener(),
				picker_hourOfDay , picker_minute, picker_is24HourView);
			timepicker.show();
		}
	}

	private class CalendarTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking with 0xff drops the pointer-index bits, so a down event is matched on any
			// pointer.
			if ((event.getAction() & 0x00ff) == MotionEvent.ACTION_DOWN) {
				Log.d("[PlaybackActivity]","########## onTouch "+v.getId());
			}

			// Returning true consumes every touch, so no touch reaches the view's other handlers.
			return true;
		}
	}

	private class button_listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.backup_button:
					backup_button_click();
					break;
				case R.id.back_button:
					back_button_click();
					break;
				case R.id.search_button:
					datePicker(v);
					break;
				case R.id.video_fr_button:
					video_fr_button_click();
					break;
				case R.id.video_ff_button:
					video_ff_button_click();
					break;
				case R.id.video_pause_button:
					video_pause_button_click();
					break;
				case R.id.speaker_button:
					set_speaker(!speaker_enable_flag);
					break;
				case R.id.capture_button:
					capture_button_click();
					break;
				case R.id.video_rec_button:
					video_rec_button_click();
					break;
				case R.id.favorite_button:
					favorites_button_click();
					break;
			}

		}
	}

	class Mp4CloseThread extends Thread {

		@Override
		public void run() {
			// A flag of 2 closes an MP4 recording and any other value closes an AVI one. The % 4
			// maps the channel to 0–3.
			if (begin_decode_flag[channel_index] == 2 ) {

				int channel=channel_index%4;
				StaticServer.mp4_close(channel);
			}
			else	{
				StaticServer.avi_close(channel_index%4);
			}
		}
	}

	//FFmpegRecStop
	class FFmpegRecStopThread extends Thread{
		@Override
		public void run() {
			if(begin_decode_flag[channel_index] == 2 ) {
				FFmpegRecStop(0);
			}
		}
	}

	class SaveJpegTask extends AsyncTask<String, Integer, String> {

		 @Override
		 protected String doInBackground(String... params) {

			 try {
				 // The buffer is cleared only after a successful write, so the same frame is not
				 // saved twice. After an IOException the buffer is kept.
				 if(capture_yuv_byte_array != null) {
					 FileOutputStream jpgfos = new FileOutputStream(params[0]);
					 YuvImage yuvimage = new YuvImage(capture_yuv_byte_array, ImageFormat.NV21, capture_image_width, capture_image_height, null);
					 yuvimage.compressToJpeg(new Rect(0, 0, capture_image_width, capture_image_height), 100, jpgfos);
					 jpgfos.close();
					 capture_yuv_byte_array = null;
				 }
			 } catch (IOException e) {
				 e.printStackTrace();
			 }

			return null;
		 }

		 @Override
		 protected void onPreExecute() {
		 }

		 @Override
		 protected void onProgressUpdate(Integer... params) {
		 }

		 @Override
		 protected void onPostExecute(String result) {
			 // This runs on the UI thread after the save, whether it succeeded or not.
			 capture_imageview.setVisibility(View.INVISIBLE);
		 }

		 @Override
		 protected void onCancelled() {
			 super.onCancelled();
		 }
	}
	
	class draw_rec_date extends Drawable{
		 private Paint mPaint = new Paint();
		 private int mOffset;

		 public draw_rec_date(int part) {

			 mPaint.setColor(Color.WHITE);
			 mPaint.setTextAlign(Paint.Align.CENTER);
			 // Sizes are tuned for a 1920-wide screen and scaled. For example, 50 * 1080 / 1920 =
			 // 28.
			 mPaint.setTextSize(50 * ScreenWidth / 1920);

			 mOffset = 0;
		 }

		 @Override
		 public void draw(Canvas canvas) {
			 Rect bounds = getBounds();
			 int left = bounds.left + mOffset;
			 int right = bounds.right - mOffset;
			 // A negative month span means the end is before the start, and nothing is drawn. For
			 // example, start month 5 and end month 3 of the same year gives 3 - 5 + 1 = -1.
			 if (backup_data == null ||
			     ((backup_data.end.year*12 + backup_data.end.month)-
				  (backup_data.start.year*12 + backup_data.start.month)+1 )< 1)
			 	return;

			 int total_count = seekbar_total - 1;
			 int line_top = 95 * ScreenWidth / 1920;
			 int g_line_bottom = 66 * ScreenWidth / 1920; //guide line bottom

			 // The cast applies before the scaling, so the offset is truncated and then scaled.
			 // With descent 10 and width 1080: (int)56.0 * 1080 / 1920 = 31.
			 int top =(int)(96.0f-mPaint.descent()-30.0f)*ScreenWidth/1920;
			 if (g_line_bottom > 0) {
				 Paint line_paint = new Paint();
				 line_paint.setColor(Color.WHITE);
				 int tx;

				 canvas.drawLine(bounds.left, line_top, bounds.right, line_top, line_paint);
				 canvas.drawLine(bounds.left, line_top - 1, bounds.right, line_top - 1, line_paint);

				 // Ticks are spread evenly from left to right. For example, a width of 1000 with
				 // total_count 4 puts a tick every 250 px.
				 for (int x = 0; x <= total_count; x++) {
					 if (total_count>0)
					 	tx = (right - left)*x/total_count + left;
					 else
						 tx = left;
					 canvas.drawLine(tx, line_top, tx, g_line_bottom, line_paint);
					 canvas.drawLine(tx + 1, line_top, tx, g_line_bottom, line_paint);
				 }
			 }

			 // Labels read indices 0 to seekbar_total - 1, so each table must hold at least
			 // seekbar_total entries. A single day (total_count 0) gets tick marks but no labels.
			 if ((rec_year_table == null) ||
			     (rec_year_table.length < seekbar_total)||
				 (rec_mon_table == null) ||
				 (rec_mon_table.length < seekbar_total) ||
				 (rec_day_table== null) ||
				 (rec_day_table.length < seekbar_total) ||
			 	total_count <= 0)
			 	return;

			 // Only the branch for seekbar_total of 100 or more uses step, so total_count is at
			 // least 99 and step at least 16, and x % step never divides by zero.
			 int step = total_count/6;
			 for (int x=0; x<=total_count; x++) {
				 int tx1;
				 if (total_count>0)
					 tx1 = (right - left)*x/total_count + left;
				 else//total_count=0 ==>only 1 day ==>divide by zero
					 tx1 = left;

				 // the longer the timeline, the fewer date labels are drawn
				 if(seekbar_total<9)
					 canvas.drawText((rec_mon_table[x])+"/"+rec_day_table[x] ,tx1, top,mPaint);
				 else if (seekbar_total<18) {
					 if ((rec_day_table[x]%2)==0)
						 canvas.drawText((rec_mon_table[x])+"/"+rec_day_table[x] ,tx1, top, mPaint);
				 }
				 else if (seekbar_total<30) {
					 if ((rec_day_table[x]%4)==0)
						 canvas.drawText((rec_mon_table[x])+"/"+rec_day_table[x] ,tx1, top,mPaint);
				 }
				 else if (seekbar_total<40){
					 // Labels go on days 10 and 20 and on the last day of each month.
					 if (rec_day_table[x]==10 ||
						 rec_day_table[x]==20 ||
						 rec_day_table[x]==get_days(rec_year_table[x], rec_mon_table[x]) )
						 canvas.drawText((rec_mon_table[x])+"/"+rec_day_table[x] ,tx1, top,mPaint);
				 }
				 else if (seekbar_total<100)
				 {
					 // Labels go on the 1st and 15th of each month.
					 if (rec_day_table[x]==1|| rec_day_table[x]==15)
						 canvas.drawText((rec_mon_table[x]) + "/" + rec_day_table[x], tx1, top, mPaint);
				 }
				 else {
					 if(x%step == 0)
						 canvas.drawText((rec_mon_table[x]) + "/" + rec_day_table[x], tx1, top, mPaint);
				 }
			 }
		 }

		 @Override
		 public int getOpacity() {
			 return PixelFormat.TRANSLUCENT;
		 }

		 @Override
		 public void setAlpha(int alpha) {
		 }

		 @Override
		 public void setColorFilter(ColorFilter cf) {
		 }

		 @Override
		 public int getIntrinsicHeight() {

			 // The height leaves room for about three lines of label text.
			 return (int)(mPaint.getTextSize()*3.0f);
		 }

	}

	class playbackProgressDrawable extends Drawable {

		public playbackProgressDrawable(int part) {

		}

		@Override
		public int getIntrinsicHeight() {
			return 120 * ScreenWidth / 1920;
		}

		@Override
		public void draw(Canvas canvas) {
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

	}

	String search_date;
	int picker_year;
	int picker_month;
	int picker_day;
	int picker_hourOfDay;
	int picker_minute;
	boolean picker_is24HourView;

	Button favorite_button;
	Button backup_button; //backup	
    Button	back_button;
	Button	search_button;

	Button	video_fr_button;
	Button	video_ff_button;
	Button	video_pause_button;
	Button	speaker_button;
	Button	capture_button;
	Button	video_rec_button;
	TextView search_textview;
	ImageView		capture_imageview;

	int ScreenWidth;

	int[] begin_decode_flag;
	int[] rec_year_table;
	int[] rec_mon_table;
	int[] rec_day_table;
	int	seekbar_total;

	int channel_index;
	int time_format;//0:YYYY/MM/DD 1:MM/DD/YYYY 2:DD/MM/YYYY

	H264BackupData	backup_data;

	boolean speaker_enable_flag;

	byte[] capture_yuv_byte_array;
	int capture_image_width;
	int capture_image_height;

}
