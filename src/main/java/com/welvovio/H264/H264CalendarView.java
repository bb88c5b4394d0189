/*
 * A month-grid date picker built on a LinearLayout. It inflates calendar_main, wires up 42 day
 * cells and 7 weekday headers, and fills the grid so that each cell holds a date and a color code.
 * setDate (or initView at start) fixes the chosen date in src_date and calls setCalendar, which
 * builds the grid for the month in now_date, marks days listed in the backup data's recording
 * list, marks the chosen day, and then leaves painting to showCalendar. Prev and next rebuild the
 * grid one month away, a touch picks a cell, and OK or cancel report to the H264CalendarInterface
 * set beforehand.
 */
package com.welvovio.H264;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.viewer.ipvideo.R;

import java.util.Calendar;

public class H264CalendarView extends LinearLayout {
	String TAG = "[H264CalendarView]";

	TextView title_textview;
    /**
     * Six rows of seven day cells. After init, each cell's view id is its index from 0 to 41,
     * which is how the touch listener looks up CalendarDate and this array.
     */
    TextView[] data_testview = new TextView[42];
    Button prev_month_button;
    Button next_month_button;
    /**
     * Weekday labels for the seven columns, written in setCalendar to match the column order of
     * the grid.
     */
    TextView[] header_textview = new TextView[7];
    Button cancel_button;
    Button ok_button;

    // 0: outside the month, 1: day of the month, 2: day with recordings, 3: selected date
    int[] dayColor = new int[42];
    /**
     * Date shown in each cell, parallel to dayColor. Cells outside the month stay reset to all
     * zeros, so day 0 marks an empty cell.
     */
    H264Date[] CalendarDate = new H264Date[42];

    /**
     * first_day_of_week holds Calendar.getFirstDayOfWeek, day_of_week is the cell offset of day 1,
     * and day_of_month is the length of the shown month; setCalendar sets all three.
     */
    int first_day_of_week;
    int day_of_week;
    int day_of_month;

    /**
     * src_date is the chosen date that OK falls back to; now_date is the month on screen, and
     * prev, next and the time listener work from it.
     */
    H264Date src_date = new H264Date();
    H264Date now_date = new H264Date();
    Calendar now_calendar = Calendar.getInstance();

    /**
     * Cell last painted black by a touch, so that the next touch can restore its normal colors; -1
     * before any touch.
     */
    int prev_touch_id = -1;
    /**
     * Cell index handed to OK. setCalendar sets it when src_date lies in the shown month and to -1
     * otherwise, in which case OK reports src_date. A touch on a real day sets it to that cell.
     */
    int touch_id = -1;

    /**
     * Must be set through SetH264CalendarInterface before OK or cancel is pressed, because both
     * call it without a check.
     */
    H264CalendarInterface h264_calendar_interface = null;
    /**
     * Supplies rec_day_list for color 2; it is set only by setDate and is null until then.
     */
    H264BackupData load_backup_data = null;

    /**
     * Inflating with attach set to true puts the layout's children under this view, so the
     * findViewById calls in init can find them.
     */
    public H264CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.calendar_main, this, true);
		initView();
    }

    /**
     * Takes the same steps as the XML constructor, for a view created in code.
     */
    public H264CalendarView(Context context) {
        super(context);
		setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.calendar_main, this, true);
		initView();
    }

	/**
	 * Always returns 0.
	 */
	public int SetH264CalendarInterface(H264CalendarInterface h264_calendar_interface) {
    	this.h264_calendar_interface = h264_calendar_interface;
    	return 0;
	}

	/**
	 * Stores the backup data and the chosen date, then lets a Calendar normalize the values before
	 * building the grid. Calendar is lenient by default, so day 32 of month 1 is shown as day 1 of
	 * month 2, while src_date keeps the raw values. The hour and minute come from now_date.
	 */
	public void setDate(int year, int month, int day, H264BackupData src_load_backup_data, H264BackupData load_backup_data) {
		// Has to be set before setCalendar, which reads it to find recording days.
		this.load_backup_data = load_backup_data;
        src_date.year = year;
        src_date.month = month;
        src_date.day = day;
        src_date.hour = now_date.hour;
        src_date.min = now_date.min;
        src_date.sec = 0;
        Calendar now = Calendar.getInstance();

        now.set(Calendar.YEAR, year);
        now.set(Calendar.MONTH, month - 1);
        now.set(Calendar.DAY_OF_MONTH, day);
        now.set(Calendar.HOUR_OF_DAY, now_date.hour);
        now.set(Calendar.MINUTE, now_date.min);
        now.set(Calendar.SECOND, now_date.sec);
        setCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0);
        showCalendar();
	}

    /**
     * Starts on today with the current hour and minute. init has to run first, because setCalendar
     * resets CalendarDate entries and sets header text, and init is what creates both.
     */
    void initView() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int mn = now.get(Calendar.MINUTE);

        src_date.year = year;
        src_date.month = month;
        src_date.day = day;
        src_date.hour = hour;
        src_date.min = mn;
        src_date.sec = 0;
        
        init();
        setCalendar(src_date.year, src_date.month, src_date.day, src_date.hour, src_date.min, src_date.sec);
        showCalendar();
    }

    /**
     * touch_id of -1 means the chosen date is not in the shown month and no cell has been touched
     * since, so src_date is reported; otherwise the date in the touched or chosen cell is
     * reported.
     */
    void ok_button_click() {
    	if (touch_id == -1) {
    		h264_calendar_interface.calendar_ok_button_click(src_date.year, src_date.month, src_date.day);
    		return;
    	}
    	h264_calendar_interface.calendar_ok_button_click(CalendarDate[touch_id].year, CalendarDate[touch_id].month, CalendarDate[touch_id].day);
    }

    void cancel_button_click() {
    	h264_calendar_interface.calendar_cancel_button_click();
    }

    /**
     * Rebuilds the grid one month earlier, starting from now_date. Calendar.add keeps the day
     * inside the new month, so a 31st becomes the last day of a shorter month, and month 1 steps
     * back to month 12 of the year before.
     */
    void prev_month_button_click() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.YEAR, now_date.year);
        now.set(Calendar.MONTH, now_date.month - 1);
        now.set(Calendar.DAY_OF_MONTH, now_date.day);
        now.set(Calendar.HOUR_OF_DAY, now_date.hour);
        now.set(Calendar.MINUTE, now_date.min);
        now.set(Calendar.SECOND, now_date.sec);
        now.add(Calendar.MONTH, -1);
        setCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0);
        showCalendar();
    }

    /**
     * Works like prev_month_button_click but adds one month, so month 12 rolls over to month 1 of
     * the next year.
     */
    void next_month_button_click() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.YEAR, now_date.year);
        now.set(Calendar.MONTH, now_date.month - 1);
        now.set(Calendar.DAY_OF_MONTH, now_date.day);
        now.set(Calendar.HOUR_OF_DAY, now_date.hour);
        now.set(Calendar.MINUTE, now_date.min);
        now.set(Calendar.SECOND, now_date.sec);
        now.add(Calendar.MONTH, 1);
        setCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0);
        showCalendar();
    }

    /**
     * Binds the views from the layout once. The two id arrays list the cells and the headers in
     * grid order, with cell 0 at the top left.
     */
    void init() {
    	int[] id = new int[] {
    			R.id.day1_textview, 
    			R.id.day2_textview, 
    			R.id.day3_textview, 
    			R.id.day4_textview, 
    			R.id.day5_textview, 
    			R.id.day6_textview, 
    			R.id.day7_textview, 
    			R.id.day8_textview, 
    			R.id.day9_textview, 
    			R.id.day10_textview, 
    			R.id.day11_textview, 
    			R.id.day12_textview, 
    			R.id.day13_textview, 
    			R.id.day14_textview, 
    			R.id.day15_textview, 
    			R.id.day16_textview, 
    			R.id.day17_textview, 
    			R.id.day18_textview, 
    			R.id.day19_textview, 
    			R.id.day20_textview, 
    			R.id.day21_textview, 
    			R.id.day22_textview, 
    			R.id.day23_textview, 
    			R.id.day24_textview, 
    			R.id.day25_textview, 
    			R.id.day26_textview, 
    			R.id.day27_textview, 
    			R.id.day28_textview, 
    			R.id.day29_textview, 
    			R.id.day30_textview, 
    			R.id.day31_textview, 
    			R.id.day32_textview, 
    			R.id.day33_textview, 
    			R.id.day34_textview, 
    			R.id.day35_textview, 
    			R.id.day36_textview, 
    			R.id.day37_textview, 
    			R.id.day38_textview, 
    			R.id.day39_textview, 
    			R.id.day40_textview, 
    			R.id.day41_textview, 
    			R.id.day42_textview
    	};

    	int[] h_id = new int[] {
        		R.id.header1_textview, 
        		R.id.header2_textview, 
        		R.id.header3_textview, 
        		R.id.header4_textview, 
        		R.id.header5_textview, 
        		R.id.header6_textview, 
        		R.id.header7_textview, 
        };

    	title_textview = (TextView) findViewById(R.id.title_textview);
    	// A single listener class serves every button and dispatches on the view id.
    	title_textview.setOnClickListener(new button_listener());

    	prev_month_button = (Button) findViewById(R.id.prev_month_button);
    	prev_month_button.setOnClickListener(new button_listener());

    	next_month_button = (Button) findViewById(R.id.next_month_button);
    	next_month_button.setOnClickListener(new button_listener());

    	cancel_button = (Button) findViewById(R.id.cancel_button);
    	cancel_button.setOnClickListener(new button_listener());

    	ok_button = (Button) findViewById(R.id.ok_button);
    	ok_button.setOnClickListener(new button_listener());

    	for (int id_index = 0; id_index < 42; id_index++) {
    		data_testview[id_index] = (TextView) findViewById(id[id_index]);
    		// Replaces the layout id with the cell index so ScreenTouchListener can index
    		// CalendarDate and data_testview with view.getId(); after this, the cells are reached
    		// only through this array.
    		data_testview[id_index].setId(id_index);
			data_testview[id_index].setOnTouchListener(new ScreenTouchListener());
    	}

    	for (int id_index = 0; id_index < 7; id_index++) {
    		header_textview[id_index] = (TextView) findViewById(h_id[id_index]);
    	}

        // The date holders are created once and reused; setCalendar resets them on every rebuild.
        for (int id_index = 0; id_index < 42; id_index++) {
            CalendarDate[id_index] = new H264Date();
        }
    }

    /**
     * Makes the given date the shown month, recomputes the date and color code of every cell, and
     * sets touch_id. It does not repaint, so showCalendar has to follow.
     */
    void setCalendar(int year, int month, int day, int hour, int min, int sec) {
        now_date.year = year;
        now_date.month = month;
        now_date.day = day;
        now_date.hour = hour;
        now_date.min = min;
        now_date.sec = sec;
        now_calendar.set(Calendar.YEAR, now_date.year);
        now_calendar.set(Calendar.MONTH, now_date.month - 1);
        now_calendar.set(Calendar.DAY_OF_MONTH, now_date.day);
        now_calendar.set(Calendar.HOUR_OF_DAY, now_date.hour);
        now_calendar.set(Calendar.MINUTE, now_date.min);
        now_calendar.set(Calendar.SECOND, now_date.sec);

    	int week_id[] = {
    		R.string.Sunday,
    		R.string.Monday,
    		R.string.Tuesday,
    		R.string.Wednesday,
    		R.string.Thursday,
    		R.string.Friday,
    		R.string.Saturday
		};

        // Clears every cell first, so cells left over from a longer or differently placed month
        // read as empty (color 0, zero date).
        for (int id_index = 0; id_index < 42; id_index++) {
            dayColor[id_index] = 0;
            CalendarDate[id_index].reset();
        }

        // Day 1 of the shown month, used to find its weekday and its length.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, now_date.year);
        cal.set(Calendar.MONTH, now_date.month - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        // Grid offset of day 1, counted from the first header column (Sunday, or Monday when the
        // locale does not start on Sunday). With Sunday first, a month starting on Wednesday (DAY_OF_WEEK 4)
        // starts at cell 3, and a 31-day month then fills cells 3 to 33. The largest case, offset
        // 6 plus 31 days, ends at cell 36, inside the 42 cells.
        day_of_week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        first_day_of_week = cal.getFirstDayOfWeek();
        // Turns the Sunday-based offset into a Monday-based one: Sunday (0) becomes 6 and Monday
        // (1) becomes 0.
        if (first_day_of_week != Calendar.SUNDAY) {
            day_of_week = (day_of_week + 6) % 7;
        }
        // getActualMaximum gives the length of this month, for example 29 for a leap-year
        // February.
        day_of_month = cal.getActualMaximum(Calendar.DATE);

        // The header order must match the offset: either Sunday through Saturday, or Monday
        // through Saturday followed by Sunday in the last column.
        if (first_day_of_week == Calendar.SUNDAY) {
			for (int header_id = 0; header_id < 7; header_id++) {
				header_textview[header_id].setText(week_id[header_id]);
			}
        } else {
			for (int header_id = 0; header_id < 6; header_id++) {
				header_textview[header_id].setText(week_id[header_id + 1]);
			}
			header_textview[6].setText(week_id[0]);
        }

        // A day's cell index is the offset plus the day minus 1.
        for (int id_index = 0; id_index < day_of_month; id_index++) {
            dayColor[id_index + day_of_week] = 1;
            CalendarDate[id_index + day_of_week].year = now_date.year;
            CalendarDate[id_index + day_of_week].month = now_date.month;
            CalendarDate[id_index + day_of_week].day = id_index + 1;
        }

        // Cells whose date equals an entry in rec_day_list get color 2; with no backup data, only
        // colors 0, 1 and 3 appear. The scan keeps going after a match, so it costs 42 times the
        // list size in comparisons.
        if ((load_backup_data != null) && (load_backup_data.rec_day_list != null)) {
            for (int id_index = 0; id_index < 42; id_index++) {
                int date_index;
                for (date_index = 0; date_index < load_backup_data.rec_day_list.size(); date_index++) {
                    H264Date tmp_date = load_backup_data.rec_day_list.get(date_index);
                    if ((tmp_date.year == CalendarDate[id_index].year) && (tmp_date.month == CalendarDate[id_index].month) && (tmp_date.day == CalendarDate[id_index].day)) {
                        dayColor[id_index] = 2;
                    }
                }
            }
        }

    	// Runs after the recording pass, so the selected date's color 3 overrides color 2. If
    	// src_date is not in the shown month, touch_id stays -1.
    	touch_id = -1;
    	for (int id_index = 0; id_index < 42; id_index++) {
            if ((CalendarDate[id_index].year == src_date.year) && (CalendarDate[id_index].month == src_date.month) && (CalendarDate[id_index].day == src_date.day)) {
                dayColor[id_index] = 3;
                touch_id = id_index;
            }
    	}
    }

    /**
     * Background for each color code: 1 is the lilinWhite resource color, 2 is light blue, 3 is
     * red, and anything else (code 0, or an index of 42 or more) is opaque white.
     */
    int get_data_color(int data_index) {
    	if (data_index < 42) {
    		if (dayColor[data_index] == 1) {
            	return getResources().getColor(R.color.lilinWhite);
    		} else if (dayColor[data_index] == 2) {
				return Color.rgb(77, 222, 255);
    		} else if (dayColor[data_index] == 3) {
				return Color.rgb(255, 0, 0);
    		}
    	}
   		return 0xFFFFFFFF;
    }

    /**
     * White text for codes 1 to 3 and black otherwise; cells outside the month show no text
     * anyway.
     */
    int get_text_color(int data_index) {
    	if (data_index < 42) {
    		if ((dayColor[data_index] == 1) || (dayColor[data_index] == 2) || (dayColor[data_index] == 3)) {
            	return 0xFFFFFFFF;
    		}
    	}
   		return 0xFF000000;
    }

    /**
     * Paints the title as year / month and repaints every cell, which also clears a touch
     * highlight. Only cells whose month equals the shown month get their day number, so zeroed
     * cells stay blank.
     */
    void showCalendar() {
        title_textview.setText(String.format("%d / %d", now_date.year, now_date.month));
        for (int id_index = 0; id_index < 42; id_index++) {
           	data_testview[id_index].setBackgroundColor(get_data_color(id_index));
           	data_testview[id_index].setTextColor(get_text_color(id_index));
            if (CalendarDate[id_index].month == now_date.month) {
               	data_testview[id_index].setText(String.format("%d", CalendarDate[id_index].day));
            } else {
               	data_testview[id_index].setText("");
            }
        }
    }

    void title_textview_click() {
    }

    /**
     * Ids not listed in the switch fall through and do nothing.
     */
    private class button_listener implements View.OnClickListener {
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.cancel_button:
            	cancel_button_click();
            	break;
            
            case R.id.prev_month_button:
            	prev_month_button_click();
            	break;
            
            case R.id.next_month_button:
            	next_month_button_click();
            	break;
            
            case R.id.ok_button:
            	ok_button_click();
            	break;

            case R.id.title_textview:
            	title_textview_click();
            	break;
            }
        }        
    }

    /**
     * Writes only now_date's hour and minute. The next month change carries them into the rebuilt
     * grid, and setDate copies them into src_date.
     */
    class time_picker_listener implements TimePickerDialog.OnTimeSetListener {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			now_date.hour = hourOfDay;
			now_date.min = minute;
		}
    }

    /**
     * On ACTION_DOWN on a cell that holds a day (day greater than 0), makes that cell the
     * selection: it restores the colors of the previously touched cell, paints this one black with
     * white text and records it for OK. Touches on empty cells are ignored, and returning false
     * leaves the event to the view's own handling.
     */
    private class ScreenTouchListener implements android.view.View.OnTouchListener {
       	public boolean onTouch(View view, MotionEvent event) {
       	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
    	    case MotionEvent.ACTION_DOWN:
               	if (CalendarDate[view.getId()].day > 0) {
    	    		touch_id = view.getId();
               		if (prev_touch_id != -1) {
                   		data_testview[prev_touch_id].setBackgroundColor(get_data_color(prev_touch_id));
                       	data_testview[prev_touch_id].setTextColor(get_text_color(prev_touch_id));
               		}

               		data_testview[touch_id].setBackgroundColor(Color.BLACK);
               		data_testview[touch_id].setTextColor(Color.WHITE);

               		prev_touch_id = touch_id;
               	}
    			break;
    		}

    		return false;
    	}
    }
}
