package com.welvovio.H264;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Playback screen that drives the date slider, the hour strip, the play-icon slider and the
 * playback control buttons for one selected channel.
 */
public class PlaybackActivity extends Activity implements
        X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface {
    LinearLayout title_bar_layout;
    LinearLayout title_line_layout;
    Button search_button;
    Button video_fr_button;
    Button video_ff_button;
    Button video_pause_button;
    Button speaker_button;
    Button video_rec_button;
    Button capture_button;
    int display_mode;
    H264Date playback_time;
    H264Date playback;
    int[] rec_year_table;
    int[] rec_mon_table;
    int[] rec_day_table;
    int[] rec_mon_count;
    UIHandler ui_handler;
    int[] favorite_content_sequence_table;
    String datePicker_start_date;
    String datePicker_end_date;
    P2PServer p2p_server;
    RelativeLayout video_info_layout;
    SeekBar date_seekbar;
    SeekBar play_icon_seekbar;
    HorizontalScrollView hour_scrollview;

    /**
     * Queues updates 3 and 5 for which_win, then places the play icon at the current playback hour
     * and minute right away.
     */
    void ShowHourPlaySliderTimer(int which_win) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = which_win;
        // Any pending message of the same kind is removed first, so at most one of each what code
        // waits in the queue.
        ui_handler.removeMessages(3);
        ui_handler.sendMessage(msg);
        Message msg1 = Message.obtain();
        msg1.what = 5;
        msg1.arg1 = which_win;
        ui_handler.removeMessages(5);
        ui_handler.sendMessage(msg1);

        set_play_icon(playback_time.hour, playback_time.min);
    }

    /**
     * Posts what codes 4, 3 and 5 in that order, each replacing any pending copy.
     */
    void ShowAllSliderTimer(int which_win) {
        Message msg0 = Message.obtain();
        msg0.what = 4;
        msg0.arg1 = which_win;
        ui_handler.removeMessages(4);
        ui_handler.sendMessage(msg0);
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = which_win;
        ui_handler.removeMessages(3);
        ui_handler.sendMessage(msg);
        Message msg1 = Message.obtain();
        msg1.what = 5;
        msg1.arg1 = which_win;
        ui_handler.removeMessages(5);
        ui_handler.sendMessage(msg1);
    }

    void ShowDateSliderTimer(int which_win) {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.arg1 = which_win;
        ui_handler.removeMessages(4);
        ui_handler.sendMessage(msg);
    }

    void Show_DefaultHourPlaySlider(int which_win) {
        Message msg = Message.obtain();
        msg.what = 8;
        msg.arg1 = which_win;
        ui_handler.removeMessages(8);
        ui_handler.sendMessage(msg);
    }

    int seekbar_total;
    int seekbar_progress;
    H264BackupData backup_data;

    void show_date_slider(int which_win) {
        if (swipe_info_flag) {
            swipe_info_label.setVisibility(View.INVISIBLE);
        }
        if (backup_data == null) {
            return;
        }
        // time_format 0 gives year/month/day, 2 gives day/month/year, and any other value gives
        // month/day/year. The same pattern is used for the start and end strings.
        if (time_format == 0) {
            datePicker_start_date = String.format("%4d/%02d/%2d %2d:%02d"
                    , backup_data.start.year
                    , backup_data.start.month
                    , backup_data.start.day
                    , backup_data.start.hour
                    , backup_data.start.min
            );
            datePicker_end_date = String.format("%4d/%02d/%2d %2d:%02d"
                    , backup_data.end.year
                    , backup_data.end.month
                    , backup_data.end.day
                    , backup_data.end.hour
                    , backup_data.end.min
            );
        } else if (time_format == 2) {
            datePicker_start_date = String.format("%2d/%02d/%4d %2d:%02d"
                    , backup_data.start.day
                    , backup_data.start.month
                    , backup_data.start.year
                    , backup_data.start.hour
                    , backup_data.start.min
            );
            datePicker_end_date = String.format("%2d/%02d/%4d %2d:%02d"
                    , backup_data.end.day
                    , backup_data.end.month
                    , backup_data.end.year
                    , backup_data.end.hour
                    , backup_data.end.min
            );
        } else {
            datePicker_start_date = String.format("%2d/%02d/%4d %2d:%02d"
                    , backup_data.start.month
                    , backup_data.start.day
                    , backup_data.start.year
                    , backup_data.start.hour
                    , backup_data.start.min
            );
            datePicker_end_date = String.format("%2d/%02d/%4d %2d:%02d"
                    , backup_data.end.month
                    , backup_data.end.day
                    , backup_data.end.year
                    , backup_data.end.hour
                    , backup_data.end.min
            );
        }
        // Number of calendar months the backup range touches, counting both ends. For example,
        // start month 11 and end month 2 of the next year give (12 + 2) - 11 + 1 = 4. An end
        // before the start gives 0 or less, which skips all table building below.
        int mon_counter = (backup_data.end.year * 12 + backup_data.end.month)
                - (backup_data.start.year * 12 + backup_data.start.month) + 1;
        seekbar_total = 0;
        if (mon_counter >= 1) {
            rec_mon_count = new int[mon_counter];
            int yy = backup_data.start.year;
            int mm = backup_data.start.month;
            for (int j = 0; j < mon_counter; j++) {
                rec_mon_count[j] = get_days(yy, mm);
                mm++;
                if (mm > 12) {
                    mm = 1;
                    yy++;
                }
            }
            if (mon_counter == 1) {
                // With a single month, positions run from start.day to end.day. If the playback
                // date is in another month, the thumb goes to the last day.
                seekbar_total = backup_data.end.day - backup_data.start.day + 1;
                if (playback_time.year == backup_data.start.year &&
                        playback_time.month == backup_data.start.month) {
                    seekbar_progress = playback_time.day - backup_data.start.day;
                } else {
                    seekbar_progress = backup_data.end.day - backup_data.start.day;
                }
            } else {
                // With several months, the slider has one position per day. The first month counts
                // from start.day to its month end, middle months count in full, and the last month
                // counts up to end.day. For example, starting on the 28th of a 30-day month and
                // ending on the 3rd of the next month gives 3 + 3 = 6 positions.
                int month_counter = 0;
                int y = backup_data.start.year;
                int m;
                for (; y <= backup_data.end.year; y++) {
                    if (y == backup_data.start.year) {
                        m = backup_data.start.month;
                    } else {
                        m = 1;
                    }
                    int m1;
                    if (y == backup_data.end.year) {
                        m1 = backup_data.end.month;
                    } else {
                        m1 = 12;
                    }
                    for (; m <= m1; m++) {
                        if (month_counter == 0) {
                            if (playback_time.year == y &&
                                    playback_time.month == m) {
                                // The first month's offset is measured from start.day. Later
                                // months add the days already counted and make playback_time.day
                                // 1-based. If the playback date falls in no month of the range,
                                // seekbar_progress keeps the value it held before this call.
                                seekbar_progress = playback_time.day - backup_data.start.day;
                            }
                            seekbar_total = rec_mon_count[0] - backup_data.start.day + 1;
                        } else if (month_counter == mon_counter - 1) {
                            if (playback_time.year == y &&
                                    playback_time.month == m) {
                                seekbar_progress = seekbar_total + playback_time.day - 1;
                            }
                            seekbar_total += backup_data.end.day;
                        } else {
                            if (playback_time.year == y &&
                                    playback_time.month == m) {
                                seekbar_progress = seekbar_total + playback_time.day - 1;
                            }
                            if (month_counter < mon_counter) {
                                seekbar_total += rec_mon_count[month_counter];
                            }
                        }
                        month_counter++;
                    }
                }
            }
            // Positions are 0-based day indices, so 6 days give a max of 5.
            date_seekbar.setMax(seekbar_total - 1);
            date_seekbar.setProgress(seekbar_progress);
            if (seekbar_total > 0) {
                rec_year_table = new int[seekbar_total];
                rec_mon_table = new int[seekbar_total];
                rec_day_table = new int[seekbar_total];
                int cnt = 0;
                int mon_idx = 0;
                yy = backup_data.start.year;
                mm = backup_data.start.month;
                int dd = backup_data.start.day;
                // Each rec_*_table[i] holds the year, month and day for slider position i. The
                // walk follows rec_mon_count in the same month order used to size it, so mon_idx
                // stays in step with yy/mm when the day wraps.
                int dby = seekbar_total - 1;
                for (int i = 0; i <= dby; i++) {
                    rec_year_table[cnt] = yy;
                    rec_mon_table[cnt] = mm;
                    rec_day_table[cnt] = dd;
                    dd++;
                    if (dd > rec_mon_count[mon_idx]) {
                        mon_idx++;
                        dd = 1;
                        mm++;
                        if (mm > 12) {
                            mm = 1;
                            yy++;
                        }
                    }
                    cnt++;
                }
            }
        }
        if (rec_year_table != null) {

        }
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        Drawable d = new draw_rec_date(date_seekbar.getThumbOffset());
        date_seekbar.setProgressDrawable(d);
        // A range that starts and ends on the same day gives the slider only one position, so the
        // slider is hidden and the disabled flag keeps seekbar_hidden from animating it.
        if (backup_data != null && (backup_data.start.year == backup_data.end.year &&
                backup_data.start.month == backup_data.end.month &&
                backup_data.start.day == backup_data.end.day)) {
            date_seekbar.setVisibility(View.INVISIBLE);
            date_slider_eanble_flag = false;
        } else {
            date_seekbar.setVisibility(View.VISIBLE);
            date_slider_eanble_flag = true;
        }
        // The hour strip is shown again only in portrait or square layouts, and only if a file
        // list has already enabled it.
        if (outSize.x <= outSize.y && hour_scrollview_eanble_flag) {
            hour_scrollview.setVisibility(View.VISIBLE);
        }
    }

    boolean hour_scrollview_eanble_flag;

    void show_hour_scrollview(int channel, int type) {
        byte[] filelist = null;
        if (type == 0) {
            // -1 marks a channel with no favourite entry; filelist then stays null and nothing is
            // drawn.
            int idx = favorite_content_sequence_table[channel];
            if (idx != -1) {
                // Element 5 of a favourite entry holds the content type as a String, and element 2
                // holds the uid. Type 3 entries get their file list from the P2P server by uid
                // instead of from the playback library.
                int content_type = Integer.parseInt((String) favorite_content_list.get(idx).get(5));
                String uid = (String) favorite_content_list.get(idx).get(2);
                if (content_type != 3) {
                    // The playback library keys channels as (system_favorite_index + 1) * 100 +
                    // channel, so favourite 0, channel 5 is key 105. Keys stay distinct only while
                    // channel is below 100.
                    filelist = StaticServer.playback_lib().get_filelist_data((system_favorite_index + 1) * 100 + channel);
                } else {
                    filelist = p2p_server.get_filelist_data(uid);
                }
            }
        } else {
            filelist = default_filelist[channel];
        }
        if (filelist != null) {
            // The flag is set before draw_filelist and read again afterwards. The view becomes
            // visible only if the flag is still set once drawing is done.
            hour_scrollview_eanble_flag = true;
            draw_filelist(filelist, 1);
            if (hour_scrollview_eanble_flag) {
                hour_scrollview.setVisibility(View.VISIBLE);
            }
        }
    }

    boolean date_slider_eanble_flag;
    boolean speaker_eanble_flag;
    boolean video_ff_eanble_flag;
    boolean capture_enable_flag;
    boolean video_rec_enable_flag;
    boolean video_pause_eanble_flag;

    TextView search_textview;
    TextView video_speed_textview;
    boolean PlaybackTime_flag;
    int system_favorite_index;
    TextView PlaybackTime_textview;
    int time_format;

    void show_play_icon_slider(int channel) {
        int hour_pos = 0;
        if (hour_scrollview != null) {
            // The slider value plus half the hour strip's scroll offset gives minutes since
            // midnight. For example, progress 30 with scrollX 1200 gives 630, which is 10:30.
            hour_pos = hour_scrollview.getScrollX() / 2;
        }
        playback.hour = (play_icon_seekbar.getProgress() + hour_pos) / 60;
        playback.min = (play_icon_seekbar.getProgress() + hour_pos) % 60;
        playback.year = playback_time.year;
        playback.month = playback_time.month;
        playback.day = playback_time.day;
        // Two-digit years are moved into the 2000s before use.
        if (playback.year < 2000) playback.year += 2000;
        int year = playback.year;
        int month = playback.month;
        int day = playback.day;
        play_icon_slider_eanble_flag = true;
        speaker_eanble_flag = StaticServer.playback_lib().get_speaker_eanble_flag((system_favorite_index + 1) * 100 + channel);
        video_ff_eanble_flag = StaticServer.playback_lib().get_video_ff_eanble_flag((system_favorite_index + 1) * 100 + channel);
        int idx = favorite_content_sequence_table[channel];
        if (idx != -1) {
            int content_type = Integer.parseInt((String) favorite_content_list.get(idx).get(5));
            // Type 3 overrides the speaker and fast-forward flags read from the library just
            // above. Type 0 hides the playback time. With no favourite entry, PlaybackTime_flag
            // keeps its previous value.
            switch (content_type) {
                case 0:
                    PlaybackTime_flag = false;
                    break;
                case 3:
                    speaker_eanble_flag = true;
                    video_ff_eanble_flag = true;
                    PlaybackTime_flag = true;
                    break;
                default:
                    PlaybackTime_flag = true;
                    break;
            }
        }
        capture_enable_flag = true;
        video_rec_enable_flag = true;
        video_pause_eanble_flag = true;
        if (play_icon_slider_eanble_flag) {
            play_icon_seekbar.setVisibility(View.VISIBLE);
        }
        if (capture_enable_flag && capture_release_flag) {
            // Capture, record and speaker buttons appear only in display_mode 1 or when there is a
            // single channel. seekbar_hidden repeats the same test so that it only moves buttons
            // that were shown.
            if (display_mode == 1 || channel_max == 1) {
                capture_button.setVisibility(View.VISIBLE);
            }
        }
        if (video_rec_enable_flag && video_rec_release_flag) {
            if (display_mode == 1 || channel_max == 1) {
                video_rec_button.setVisibility(View.VISIBLE);
            }
        }
        if (speaker_eanble_flag) {
            if (display_mode == 1 || channel_max == 1) {
                speaker_button.setVisibility(View.VISIBLE);
            }
        }
        // The fast-forward flag also reveals the pause button.
        if (video_ff_eanble_flag) {
            video_ff_button.setVisibility(View.VISIBLE);
            video_fr_button.setVisibility(View.VISIBLE);
            video_pause_button.setVisibility(View.VISIBLE);
        }
        if (PlaybackTime_flag) {
            PlaybackTime_textview.setVisibility(View.VISIBLE);
        } else {
            PlaybackTime_textview.setVisibility(View.INVISIBLE);
        }
    }

    boolean capture_release_flag;
    boolean video_rec_release_flag;
    boolean show_p2p_msg_flag;
    TextView p2p_progress_label;

    boolean video_lock_flag;

    /**
     * Only sets video_lock_flag; video_unlock clears it.
     */
    void video_lock() {
        video_lock_flag = true;
    }

    void video_unlock() {
        video_lock_flag = false;
    }

    TextView swipe_info_label;
    boolean swipe_info_flag;
    boolean play_icon_slider_eanble_flag;

    /**
     * Only the first message is shown. Later calls are ignored while show_p2p_msg_flag stays set.
     */
    void show_p2p_dialog(String msg) {
        if (!show_p2p_msg_flag) {
            show_p2p_msg_flag = true;
            p2p_progress_label.setText(msg);
            p2p_progress_label.setVisibility(View.VISIBLE);
        }
    }

    ArrayList<ArrayList<Object>> favorite_content_list;
    int ScreenHeight;

    /**
     * Hides or restores the playback controls. Bottom controls slide by a full screen height and
     * the title area by half, each over 500 ms. Every flag check mirrors the show methods, so a
     * view that was never shown is not animated or made visible.
     */
    void seekbar_hidden(boolean hidden_flag) {
        int p = ScreenHeight / 2;
        if (hidden_flag) {
            Animation translateAnimation1 = new TranslateAnimation(0, 0, 0, ScreenHeight);
            Animation translateAnimation2 = new TranslateAnimation(0, 0, 0, -p);
            translateAnimation1.setDuration(500);
            translateAnimation2.setDuration(500);
            // One Animation object is shared by several views so they move together.
            title_bar_layout.startAnimation(translateAnimation2);
            title_line_layout.startAnimation(translateAnimation2);
            search_button.startAnimation(translateAnimation2);
            search_textview.startAnimation(translateAnimation2);
            if (play_icon_slider_eanble_flag) {
                play_icon_seekbar.startAnimation(translateAnimation1);
            }

            if (date_slider_eanble_flag) {
                date_seekbar.startAnimation(translateAnimation1);
            }
            if (hour_scrollview_eanble_flag) {
                hour_scrollview.startAnimation(translateAnimation1);
            }
            if (capture_enable_flag && capture_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    capture_button.startAnimation(translateAnimation1);
                }
            }
            if (video_rec_enable_flag && video_rec_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    video_rec_button.startAnimation(translateAnimation1);
                }
            }
            if (speaker_eanble_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    speaker_button.startAnimation(translateAnimation1);
                }
            }
            if (video_ff_eanble_flag) {
                video_ff_button.startAnimation(translateAnimation1);
                video_fr_button.startAnimation(translateAnimation1);
            }
            if (video_pause_eanble_flag) {
                video_pause_button.startAnimation(translateAnimation1);
            }
            video_info_layout.startAnimation(translateAnimation1);
            // Visibility changes right after the animations start; the slide plays on views that
            // are already marked invisible.
            title_bar_layout.setVisibility(View.INVISIBLE);
            title_line_layout.setVisibility(View.INVISIBLE);
            search_button.setVisibility(View.INVISIBLE);
            search_textview.setVisibility(View.INVISIBLE);
            if (play_icon_slider_eanble_flag) {
                play_icon_seekbar.setVisibility(View.INVISIBLE);
            }
            if (date_slider_eanble_flag) {
                date_seekbar.setVisibility(View.INVISIBLE);
            }
            if (hour_scrollview_eanble_flag) {
                hour_scrollview.setVisibility(View.INVISIBLE);
            }
            if (capture_enable_flag && capture_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    capture_button.setVisibility(View.INVISIBLE);
                }
            }
            if (video_rec_enable_flag && video_rec_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    video_rec_button.setVisibility(View.INVISIBLE);
                }
            }
            if (speaker_eanble_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    speaker_button.setVisibility(View.INVISIBLE);
                }
            }
            if (video_ff_eanble_flag) {
                video_ff_button.setVisibility(View.INVISIBLE);
                video_fr_button.setVisibility(View.INVISIBLE);
            }
            if (video_pause_eanble_flag) {
                video_pause_button.setVisibility(View.INVISIBLE);
            }
            // The playback time and speed labels are always hidden here, but on restore the time
            // label returns only when PlaybackTime_flag is set.
            PlaybackTime_textview.setVisibility(View.INVISIBLE);
            video_speed_textview.setVisibility(View.INVISIBLE);
        } else {
            Animation translateAnimation1 = new TranslateAnimation(0, 0, ScreenHeight, 0);
            Animation translateAnimation2 = new TranslateAnimation(0, 0, -p, 0);
            translateAnimation1.setDuration(500);
            translateAnimation2.setDuration(500);
            title_bar_layout.startAnimation(translateAnimation2);
            title_line_layout.startAnimation(translateAnimation2);
            search_button.startAnimation(translateAnimation2);
            search_textview.startAnimation(translateAnimation2);
            if (play_icon_slider_eanble_flag) {
                play_icon_seekbar.startAnimation(translateAnimation1);
            }

            if (date_slider_eanble_flag) {
                date_seekbar.startAnimation(translateAnimation1);
            }
            if (hour_scrollview_eanble_flag) {
                hour_scrollview.startAnimation(translateAnimation1);
            }
            if (capture_enable_flag && capture_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    capture_button.startAnimation(translateAnimation1);
                }
            }
            if (video_rec_enable_flag && video_rec_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    video_rec_button.startAnimation(translateAnimation1);
                }
            }
            if (speaker_eanble_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    speaker_button.startAnimation(translateAnimation1);
                }
            }
            if (video_ff_eanble_flag) {
                video_ff_button.startAnimation(translateAnimation1);
                video_fr_button.startAnimation(translateAnimation1);
            }
            if (video_pause_eanble_flag) {
                video_pause_button.startAnimation(translateAnimation1);
            }
            video_info_layout.startAnimation(translateAnimation1);
            title_bar_layout.setVisibility(View.VISIBLE);
            title_line_layout.setVisibility(View.VISIBLE);
            search_button.setVisibility(View.VISIBLE);
            search_textview.setVisibility(View.VISIBLE);
            if (play_icon_slider_eanble_flag) {
                play_icon_seekbar.setVisibility(View.VISIBLE);
            }
            if (date_slider_eanble_flag) {
                date_seekbar.setVisibility(View.VISIBLE);
            }
            if (hour_scrollview_eanble_flag) {
                hour_scrollview.setVisibility(View.VISIBLE);
            }
            if (capture_enable_flag && capture_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    capture_button.setVisibility(View.VISIBLE);
                }
            }
            if (video_rec_enable_flag && video_rec_release_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    video_rec_button.setVisibility(View.VISIBLE);
                }
            }
            if (speaker_eanble_flag) {
                if (display_mode == 1 || channel_max == 1) {
                    speaker_button.setVisibility(View.VISIBLE);
                }
            }
            if (video_ff_eanble_flag) {
                video_ff_button.setVisibility(View.VISIBLE);
                video_fr_button.setVisibility(View.VISIBLE);
                video_pause_button.setVisibility(View.VISIBLE);
            }
            if (PlaybackTime_flag) {
                PlaybackTime_textview.setVisibility(View.VISIBLE);
            }
            video_speed_textview.setVisibility(View.VISIBLE);

        }
    }

    int channel_max;
    byte[][] default_filelist;

    private Runnable CloseP2pMsg;

    /**
     * Forwards to close_p2p_msg.
     */
    void CloseP2pMsg() {
        close_p2p_msg();
    }
}
