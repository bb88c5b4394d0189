package com.welvovio.H264;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.viewer.ipvideo.R;
import java.util.ArrayList;

public class PlaybackActivity extends Activity
        implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface {

    int ScreenHeight;
    int ScreenWidth;

    ImageView bg_imageView;

    int channel_index;
    int dots_index;
    int dots_max;
    int view_number;

    ArrayList<ArrayList<Object>> favorite_content_list;

    int system_favorite_index;

    RelativeLayout group_dot_layout;

    ImageView[] dots;
    ImageView[] ui_imageView;
    H264TextureView[] display_imageView;
    ImageView[] img_imageView;

    AbsoluteLayout.LayoutParams[] display_frame;
    AbsoluteLayout.LayoutParams[] img_display_frame;
    AbsoluteLayout.LayoutParams[] ui_frame;

    int display_mode;

    int channel_max;

    boolean touch_mode;

    boolean[] backup_load_info_flag;

    H264BackupData backup_data;

    int zoom_x;
    int zoom_y;
    int zoom_width;
    int zoom_height;

    int[] favorite_content_sequence_table;

    int p2p_progress;

    int progress_view_y;
    int progress_view_height;

    boolean backup_load_flag;

    //set display imageView parameters
    void set_display_imageView_layout() {
        int view = display_mode;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // A single channel always forces the touch view open and the single layout.
        if (channel_max == 1) {
            if (touch_mode == false) {
                open_touch_view();
            }
        }

        // quad layout only when quad mode is set and more than one channel exists
        if (view != 4 || channel_max == 1)
            view = 1;

        if (view != 1) {
            int top = 0;
            int w = 0, h = 0;

            if (width > height) {
                // Leaves a 1px border at the left, the middle and the right. With width 1923, w is
                // 960 and the columns start at x 1 and 962.
                w = (width - 3) / 2;
                h = (height - 3) / 2;
                // Places the progress bar so its bottom edge sits on the bottom of the 2x2 grid.
                progress_view_y = (h + 1) * 2 + 1 - progress_view_height;
                top = 1;
            } else {
                // In portrait the video area starts 177/667 of the way down. Its height is w * 100
                // / 180, so w 186 gives h 103.
                top = height * 177 / 667;
                w = (width - 3) / 2;
                h = w * 100 / 180;
                progress_view_y = (h + 1) * 2 + top;
            }

            int left = 0, bw = 0, bh = 0, btop = 0;

            if (width > height) {
                bw = width;
                bh = height;
                left = 0;
                btop = 0;
            } else {
                btop = height * 177 / 667;
                bw = width - 2;
                bh = bw * 100 / 180;
                left = 1;
            }

            AbsoluteLayout.LayoutParams bglp = (AbsoluteLayout.LayoutParams) bg_imageView.getLayoutParams();
            bglp.width = bw;
            bglp.height = bh;
            bglp.x = left;
            bglp.y = btop;
            bg_imageView.setLayoutParams(bglp);

            for (int i = 0; i < 4; i++) {

                int y = (i / 2) % 2;
                int z = i % 2;

                display_frame[i] = (AbsoluteLayout.LayoutParams) display_imageView[i].getLayoutParams();
                display_frame[i].width = w;
                display_frame[i].height = h;
                display_frame[i].x = 0 + z * (w + 1) + 1;
                display_frame[i].y = top + y * (h + 1);
                display_imageView[i].setLayoutParams(display_frame[i]);

                img_display_frame[i] = (AbsoluteLayout.LayoutParams) img_imageView[i].getLayoutParams();
                img_display_frame[i].width = w;
                img_display_frame[i].height = h;
                img_display_frame[i].x = display_frame[i].x;
                img_display_frame[i].y = display_frame[i].y;
                img_imageView[i].setLayoutParams(img_display_frame[i]);

            }

            // x is the page of channel i. Each page other than dots_index is shifted by whole
            // screen widths. Frames that land off screen collapse to 1x1 at x 0.
            for (int i = 0; i < channel_max; i++) {
                int x = i / view;
                int y = (i / 2) % 2;
                int z = i % 2;

                int _x = (x - dots_index) * width;

                ui_frame[i] = (AbsoluteLayout.LayoutParams) ui_imageView[i].getLayoutParams();
                ui_frame[i].width = w;
                ui_frame[i].height = h;
                ui_frame[i].x = 0 + z * (w + 1) + 1 + _x;
                ui_frame[i].y = top + y * (h + 1);

                if ((ui_frame[i].x < 0) || (ui_frame[i].x > width))
                {
                    ui_frame[i].x = 0;
                    ui_frame[i].width = 1;
                    ui_frame[i].height = 1;
                }

                ui_imageView[i].setLayoutParams(ui_frame[i]);
            }

            // The slots from channel_max up to 16 get the same placement, so all 16 ui views are
            // always repositioned.
            for (int i = channel_max; i < 16; i++) {
                int x = i / view;
                int y = (i / 2) % 2;
                int z = i % 2;

                int _x = (x - dots_index) * width;

                ui_frame[i] = (AbsoluteLayout.LayoutParams) ui_imageView[i].getLayoutParams();
                ui_frame[i].width = w;
                ui_frame[i].height = h;
                ui_frame[i].x = 0 + z * (w + 1) + 1 + _x;
                ui_frame[i].y = top + y * (h + 1);

                if ((ui_frame[i].x < 0) || (ui_frame[i].x > width))
                {
                    ui_frame[i].x = 0;
                    ui_frame[i].width = 1;
                    ui_frame[i].height = 1;
                }

                ui_imageView[i].setLayoutParams(ui_frame[i]);
            }

        } else {
            int top = 0;
            int w = 0, h = 0, left = 0;
            if (width > height) {
                w = width;
                h = height;
                progress_view_y = 0 - progress_view_height;
                top = 0;
                left = 0;
            } else {
                top = height * 177 / 667;
                w = width - 2;
                h = w * 100 / 180;
                progress_view_y = top + h;
                left = 1;
            }

            AbsoluteLayout.LayoutParams bglp = (AbsoluteLayout.LayoutParams) bg_imageView.getLayoutParams();
            bglp.width = w;
            bglp.height = h;
            bglp.x = left;
            bglp.y = top;
            bg_imageView.setLayoutParams(bglp);

            for (int i = 0; i < 4; i++) {
                // Only four display views exist, and they are reused in turn. The one at
                // dots_index % 4 lands on screen.
                int _x = ((i - (dots_index % 4)) * width);

                display_frame[i] = (AbsoluteLayout.LayoutParams) display_imageView[i].getLayoutParams();
                display_frame[i].width = w;
                display_frame[i].height = h;
                display_frame[i].x = left + _x;
                display_frame[i].y = top;

                // The test is x > width, so in landscape a frame starting exactly at x == width
                // keeps its full size just off screen.
                if ((display_frame[i].x < 0) || (display_frame[i].x > width)) {
                    display_frame[i].x = 0;
                    display_frame[i].width = 1;
                    display_frame[i].height = 1;
                }

                display_imageView[i].setLayoutParams(display_frame[i]);

                img_display_frame[i] = (AbsoluteLayout.LayoutParams) img_imageView[i].getLayoutParams();
                img_display_frame[i].width = w;
                img_display_frame[i].height = h;
                img_display_frame[i].x = left + _x;
                img_display_frame[i].y = top;

                if ((img_display_frame[i].x < 0) || (img_display_frame[i].x > width)) {
                    img_display_frame[i].x = 0;
                    img_display_frame[i].width = 1;
                    img_display_frame[i].height = 1;
                }

                img_imageView[i].setLayoutParams(img_display_frame[i]);

            }

            for (int i = 0; i < 16; i++) {
                int _x = ((i - dots_index) * width);

                ui_frame[i] = (AbsoluteLayout.LayoutParams) ui_imageView[i].getLayoutParams();
                ui_frame[i].width = w;
                ui_frame[i].height = h;
                ui_frame[i].x = left + _x;
                ui_frame[i].y = top;

                if ((ui_frame[i].x < 0) || (ui_frame[i].x > width)) {
                    ui_frame[i].x = 0;
                    ui_frame[i].width = 1;
                    ui_frame[i].height = 1;
                }

                ui_imageView[i].setLayoutParams(ui_frame[i]);

            }

            // Read after the loop so the zoom rectangle matches the frame just placed. In quad
            // mode the zoom values are not updated.
            zoom_x = display_frame[channel_index % 4].x;
            zoom_y = display_frame[channel_index % 4].y;
            zoom_width = display_frame[channel_index % 4].width;
            zoom_height = display_frame[channel_index % 4].height;

        }

    }

    void set_channel_dot() {
        int width = ScreenHeight - ScreenWidth / 16 * 3;
        int t_margin = ScreenWidth * 48 / 64;

        group_dot_layout = (RelativeLayout) findViewById(R.id.group_dot);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) group_dot_layout.getLayoutParams();
        lp.width = width;
        lp.height = ScreenWidth / 16;
        lp.leftMargin = ScreenHeight / 16 + ScreenWidth / 16;
        lp.topMargin = t_margin;

        group_dot_layout.setLayoutParams(lp);


        // The first 16 children of group_dot must be the dot ImageViews. Each tag holds its index.
        for (int i = 0; i < 16; i++) {
            if (i < 16) {
                dots[i] = (ImageView) group_dot_layout.getChildAt(i);
                dots[i].setTag(i);
            }
        }

        switch (display_mode) {
            case 1:
                view_number = 1;
                dots_index = channel_index;
                dots_max = channel_max;
                break;
            case 4:
                view_number = 4;
                dots_index = channel_index / 4;
                // Rounds up to whole pages of four, so 6 channels give 2 dots. Any other
                // display_mode leaves view_number, dots_index and dots_max unchanged.
                dots_max = (channel_max + (view_number - 1)) / 4;
                break;
        }

        set_dot_layout();
        set_icon();
    }

    void set_dot_layout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) group_dot_layout.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int top = 0;
        if (size.x > size.y) {
            top = size.y * 58 / 667;
            top = top + (size.x - 9) / 2 * 77 / 123;
        } else {
            top = size.y * 148 / 667;
            top = top + (size.x - 9) / 2 * 77 / 123;
        }

        int _dots_max = dots_max;
        // A single page shows no dots.
        if (dots_max == 1) {
            _dots_max = 0;
        }

        // The same (size.x - 9) / 2 * 77 / 123 term is added again, plus 6px.
        top = top + (size.x - 9) / 2 * 77 / 123 + 3 + 3;
        int margin = size.x / 10 + size.y / 16;

        // With more than 4 dots, the row uses the full screen width with no side margin.
        if ((_dots_max > 4)) {
            margin = 0;
        }

        int width = size.x - margin * 2;
        int height = size.x / 10;

        lp.width = width;
        lp.height = height;
        lp.leftMargin = margin;
        lp.topMargin = top;

        group_dot_layout.setLayoutParams(lp);


        // With more than 16 dots, only the group is resized. The dots keep their previous size and
        // visibility.
        if (_dots_max > 16) {
            return;
        }

        int w = size.x / 40;
        // The dots are spread over the middle half of the row, starting at width / 4. With width
        // 300, w 9 and 3 dots, the gap is (150 - 27) / 4 = 30, so the first dot sits at 105.
        int flag = (width / 2 - w * _dots_max) / (_dots_max + 1);
        int d_width = width / 4;
        int left = d_width + flag;
        int h = size.y / 16;

        // Centers each dot vertically within size.y / 16.
        int t_margin = (h - w) / 2;

        for (int i = 0; i < 16; i++) {
            if (i < _dots_max) {
                RelativeLayout.LayoutParams dlp = (RelativeLayout.LayoutParams) dots[i].getLayoutParams();
                dlp.width = w;
                dlp.height = w;
                dlp.leftMargin = left;
                dlp.topMargin = t_margin;

                dots[i].setLayoutParams(dlp);
                left = left + w + flag;

                dots[i].setVisibility(View.VISIBLE);
            } else {
                dots[i].setVisibility(View.INVISIBLE);
            }

            // The dot for the current page is disabled to mark it. All other dots are enabled.
            if (i == dots_index) {
                dots[dots_index].setEnabled(false);
            } else {
                dots[i].setEnabled(true);
            }
        }
    }

    @Override
    public void x2lib_PlaybackGetStartEndTimeCallFunction(long param, int date_count,
                                                          int year_start, int month_start, int day_start,
                                                          int hour_start, int minute_start, int second_start,
                                                          int year_end, int month_end, int day_end,
                                                          int hour_end, int minute_end, int second_end) {
        // The param packs the favorite index and the channel as (favorite index + 1) * 100 +
        // channel, so the last two digits give the channel. For example, 203 means channel 3.
        int channel = (int)(param % (long)100);
        H264BackupData data = new H264BackupData();

        data.start.year = year_start;
        data.start.month = month_start;
        data.start.day = day_start;
        data.start.hour = hour_start;
        data.start.min = minute_start;
        data.start.sec = second_start;

        data.end.year = year_end;
        data.end.month = month_end;
        data.end.day = day_end;
        data.end.hour = hour_end;
        data.end.min = minute_end;
        data.end.sec = second_end;

        // Years below 2000 are read as two-digit years, so 15 becomes 2015.
        if (data.start.year < 2000)
            data.start.year += 2000;
        if (data.end.year < 2000)
            data.end.year += 2000;
        // Only the year is compared here. An end in the same year but earlier in the month or day
        // is kept as it is.
        if (data.end.year < data.start.year) {
            data.end.year = data.start.year;
            data.end.month = data.start.month;
            data.end.day = data.start.day;
            data.end.hour = data.start.hour;
            data.end.min = data.start.min;
            data.end.sec = data.start.sec;
        }

        // Channels 16 and above are dropped before anything is stored, because the per-channel
        // flags hold 16 entries.
        if (channel < 16) {
            backup_load_info_flag[channel] = true;
            backup_load_flag = true;
        } else {
            return;
        }

        if (StaticServer.playback_lib() != null) {
            p2p_progress = 85;

            // The key uses the same packing as param. With favorite index 0 and channel 3, the key
            // is 103.
            StaticServer.playback_lib().set_backup_data((system_favorite_index + 1) * 100 + channel, data);
        }
        backup_load_info_flag[channel] = true;
        backup_load_flag = true;

        // Only the channel on screen refreshes backup_data and the date slider. Other channels are
        // just stored.
        if (channel == channel_index) {

            data = StaticServer.playback_lib().get_backup_data((system_favorite_index + 1) * 100 + channel_index);

            if (data != null) {
                if (backup_data == null)
                    backup_data = new H264BackupData();

                backup_data.set_date(data.start, data.end);

                // A value of -1 means the channel has no favorite entry. Column 5 must hold a
                // numeric string, or parseInt throws.
                int index = favorite_content_sequence_table[channel_index];
                if (index != -1) {
                    int type = Integer.parseInt((String) favorite_content_list.get(index).get(5));

                    if (type != 3) {
                        ShowDateSliderTimer(channel_index);
                    } else {
                        ShowDateSliderTimer(channel_index);
                    }
                }
            }
        }
    }
}
