package com.welvovio.H264;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;

public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface {
	//favorite
	boolean alarm_playback_mode;
	ArrayList<ArrayList<Object>> favorite_list;
	ArrayList<ArrayList<Object>> favorite_content_list;
	int system_favorite_index;
	int[] favorite_content_channel_table;
	int[] favorite_content_sequence_table;

	ArrayList<NVRDeviceInfo> nvr_device_list;
	int[] nvr_father_table;
	int[] nvr_idx_table;

	long prev_playback_time[];
	int[] begin_decode_flag;

	int channel_index;
	String stream_rec_time;
	String stream_rec_date;
	boolean[] h264_connect_flag;
	int fullhd_flag;

	//p2p
	P2PServer p2p_server;
	P2PNVRInterface p2p_interface;
	int p2p_video_mode;
	int P2P_channel;
	String P2P_CamID;
	int P2P2_Flag;
	int[] p2p_channel_list;
	int[] p2p_decode_id_list;

	//ui
	ImageView ui_imageView[];
	SeekBar date_seekbar;
	TextView PlaybackTime_textview;

	String search_date;

	//wait icon
	boolean wait_icon_flag[];

	//vloss
	boolean vloss_flag[];

	//seekbar
	int[] rec_year_table;
	int[] rec_mon_table;
	int[] rec_day_table;
	int seekbar_total;

	H264Date playback_time;
	int picker_year;
	int picker_month;
	int picker_day;
	int picker_hourOfDay;
	int picker_minute;

	/**
	 * Moves playback to another day when one is picked. Month arrives zero-based (the picker's),
	 * so month + 1 is what is stored and compared. Picking the current date does nothing.
	 */
	void chooseDate(int year, int month, int day) {
		picker_year = year;
		picker_month = month;
		picker_day = day;
		if ((year != playback_time.year)
				|| (month + 1 != playback_time.month)
				|| (day != playback_time.day)) {
			playback_time.year = year;
			playback_time.month = month + 1;
			playback_time.day = day;
			// A two-digit year such as 24 becomes 2024.
			if (playback_time.year < 2000)
				playback_time.year += 2000;
			// Streams restart only if the date has a recording entry on the seekbar; otherwise
			// playback_time still holds the new date but nothing is stopped or restarted.
			for (int cnt = 0; cnt < seekbar_total; cnt++) {
				if ((rec_year_table != null)
						&& (rec_year_table[cnt] == playback_time.year)
						&& (rec_mon_table[cnt] == playback_time.month)
						&& (rec_day_table[cnt] == playback_time.day)) {
					// The first matching entry wins; the return below skips any later duplicate of
					// the same date.
					date_seekbar.setProgress(cnt);
					if (favorite_content_list.size() > 0) {
						// Every stream is stopped in this first pass before any is restarted in
						// the second pass.
						for (int i = 0; i < 16; i++) {
							if (cnt < 36) {
								int content_total_index = favorite_content_sequence_table[cnt];
								if (content_total_index != -1) {
									// device type code is stored as text in column 5
									int device_type = Integer.parseInt((String) favorite_content_list.get(
											content_total_index).get(5));
									String favorite_CamID = (String) favorite_content_list.get(
											content_total_index).get(2);
									int favorite_nvr_id = (Integer) favorite_content_list.get(
											content_total_index).get(39);
									int favorite_channel = ((Integer) favorite_content_list.get(content_total_index).get(13)).intValue();

									switch (device_type) {
									case 1:
										if (nvr_father_table[i] != -1) {
											// Playback ids are (favorite + 1) * 100 + view, e.g.
											// favorite 0, view 3 gives 103, so ids stay distinct
											// while there are fewer than 100 views.
											StaticServer.playback_lib().playback_stop(
													(system_favorite_index + 1) * 100 + i);
										}
										break;
									case 3:
										if (nvr_father_table[i] != -1) {
											p2p_server.P2P_playback_stop(p2p_interface,
													favorite_CamID, 1, favorite_nvr_id);
										}
										break;
									}
									// Single cameras are stopped only when they sit in the same
									// group of four as channel_index. For example, channel_index 5
									// covers views 4..7. NVR and P2P devices (types 1 and 3) are
									// stopped whatever page they are on.
									if ((cnt / 4) == (channel_index / 4)) {
										switch (device_type) {
										case 0:
										case 2:
										case 5:
										case 7:
										case 9:
											StaticServer.playback_lib().playback_stop(
													(system_favorite_index + 1) * 100 + i);
											break;
										}
									}
								}
							}
						}
						for (int i = 0; i < 16; i++) {
							if (cnt < 36) {
								int content_total_index = favorite_content_sequence_table[cnt];
								if (content_total_index != -1) {
									int device_type = Integer.parseInt((String) favorite_content_list.get(
											content_total_index).get(5));
									String favorite_CamID = (String) favorite_content_list.get(
											content_total_index).get(2);
									int favorite_nvr_id = (Integer) favorite_content_list.get(
											content_total_index).get(39);
									int favorite_channel = ((Integer) favorite_content_list.get(content_total_index).get(13)).intValue();
									int flag = fullhd_flag;

									switch (device_type) {
									case 0:
									case 2:
									case 5:
									case 7:
									case 9:
										StaticServer.playback_lib().get_filelist(
												(system_favorite_index + 1) * 100 + i);
										StaticServer.playback_lib().playback_start_time(
												i + (system_favorite_index + 1) * 100,
												playback_time.year, playback_time.month,
												playback_time.day, playback_time.hour,
												playback_time.min, playback_time.sec);
										break;
									case 3:
										if (nvr_father_table[i] != -1) {
											int[] channel_list;
											channel_list = new int[32];
											// All 32 NVR slots start at 0, so a slot left at 0 is
											// not requested.
											for (int ii = 0; ii < 32; ii++) {
												channel_list[ii] = 0;
											}
											int[] decode_id_list;
											decode_id_list = new int[32];
											for (int ii = 0; ii < 32; ii++) {
												decode_id_list[ii] = 0;
											}
											if (nvr_idx_table[i] != -1) {
												if ((nvr_device_list != null)
														&& (nvr_idx_table[i] < nvr_device_list.size())) {
													NVRDeviceInfo nvr_device_info = (NVRDeviceInfo) nvr_device_list.get(nvr_idx_table[i]);
													for (int ii = 0; ii < 32; ii++) {
														if (nvr_device_info.channel_list[ii] != 0) {
															boolean camera_checked = true;
															// In alarm playback every channel the NVR reports is
															// requested. Otherwise only channels whose favorite
															// position falls in the current group of four are
															// requested.
															if (alarm_playback_mode == false) {
																camera_checked = false;
																if (favorite_content_channel_table[ii] != -1) {
																	if ((favorite_content_channel_table[ii] / 4) == (channel_index / 4)) {
																		camera_checked = true;
																	}
																}
															}

															if (camera_checked) {
																channel_list[ii] = nvr_device_info.channel_list[ii];
																decode_id_list[ii] = nvr_device_info.decode_id_list[ii];
															}
														}
													}
												}
											}
											String rec_date = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
											// hour % 24 keeps the time string within 00..23, e.g.
											// hour 25 is sent as 01.
											String rec_time = String.format("%02d:%02d:%02d", playback_time.hour % 24, playback_time.min, playback_time.sec);
											// With p2p_video_mode 0 the stream is requested with
											// flag 0 rather than fullhd_flag; type 1 devices
											// always get fullhd_flag.
											if (p2p_video_mode == 0)
												flag = 0;

											P2P_channel = favorite_channel;
											// The request's channel and decode tables are copied
											// into fields, so they keep the values of the last P2P
											// device started in this loop.
											for (int ii = 0; ii < 32; ii++) {
												p2p_channel_list[ii] = channel_list[ii];
												p2p_decode_id_list[ii] = decode_id_list[ii];
											}

											P2P_CamID = favorite_CamID;
											P2P2_Flag = favorite_nvr_id;
											p2p_server.P2P_get_nvr_filelist_short_format(p2p_interface,
													favorite_CamID, rec_date, favorite_nvr_id);
											P2P_channel = favorite_channel;

											p2p_server.P2P_playback_h264_mulit_ch(
													p2p_interface, favorite_CamID,
													favorite_channel, rec_date,
													rec_time, flag,
													channel_list,
													system_favorite_index,
													decode_id_list,
													favorite_nvr_id);
										}
										break;
									// Type 1 sends only the channel list; no decode ids are passed
									// to playback_start_time_mulit_ch.
									case 1:
										if (nvr_father_table[i] != -1) {
											StaticServer.playback_lib().get_filelist(
													(system_favorite_index + 1) * 100 + i);

											//send the search list to nvr
											int[] channel_list;
											channel_list = new int[32];
											for (int ii = 0; ii < 32; ii++) {
												channel_list[ii] = 0;
											}

											if (nvr_idx_table[i] != -1) {
												if ((nvr_device_list != null)
														&& (nvr_idx_table[i] < nvr_device_list.size())) {
													NVRDeviceInfo nvr_device_info = (NVRDeviceInfo) nvr_device_list.get(nvr_idx_table[i]);
													for (int ii = 0; ii < 32; ii++) {
														if (nvr_device_info.channel_list[ii] != 0) {
															boolean camera_checked = true;
															if (alarm_playback_mode == false) {
																camera_checked = false;
																if (favorite_content_channel_table[ii] != -1) {
																	if ((favorite_content_channel_table[ii] / 4) == (channel_index / 4)) {
																		camera_checked = true;
																	}
																}
															}

															if (camera_checked) {
																channel_list[ii] = nvr_device_info.channel_list[ii];
															}
														}
													}
												}
											}

											StaticServer.playback_lib().playback_start_time_mulit_ch(
													i + (system_favorite_index + 1) * 100,
													playback_time.year, playback_time.month,
													playback_time.day, playback_time.hour,
													playback_time.min, playback_time.sec,
													flag,
													channel_list);
										}
										break;
									}
								}
							}
						}
					}
					return;
				}
			}

		}
	}

	/**
	 * Confirms the picked date and time: stops the current streams, clears the per-view state,
	 * then restarts every favorite slot at the picked minute.
	 */
	void ok_touchup() {

		// An empty search_date makes this a no-op.
		if (search_date.length() > 0) {
			if (system_favorite_index >= 0) {
				// The stop pass runs only when system_favorite_index is within favorite_list. The
				// restart pass below checks only that favorite_content_list is non-empty.
				if ((favorite_list != null)
						&& (system_favorite_index < favorite_list.size())) {
					for (int i = 0; i < 16; i++) {

						// Here the view index i picks the favorite entry directly, unlike
						// chooseDate, which indexes by seekbar position.
						int content_total_index = favorite_content_sequence_table[i];
						if (content_total_index != -1) {
							int device_type = Integer.parseInt((String) favorite_content_list.get(content_total_index).get(5));
							String favorite_CamID = (String) favorite_content_list.get(content_total_index).get(2);
							int favorite_nvr_id = (Integer) favorite_content_list.get(content_total_index).get(39);
							int favorite_channel = ((Integer) favorite_content_list.get(content_total_index).get(13)).intValue();

							switch (device_type) {
							case 1:
								if (nvr_father_table[i] != -1) {
									StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
								}
								break;
							case 3:
								if (nvr_father_table[i] != -1) {
									p2p_server.P2P_playback_stop(PlaybackActivity.this,
											favorite_CamID, 1, favorite_nvr_id);
								}
								break;
							}

							if ((i / 4) == (channel_index / 4)) {
								switch (device_type) {
								case 0:
								case 2:
								case 5:
								case 7:
								case 9:
									StaticServer.playback_lib().playback_stop((system_favorite_index + 1) * 100 + i);
									break;
								}
							}

						}
					}
				}
			}

			clean_display_imageView();
			PlaybackTime_textview.setText("");
			// Resets all 16 views so that stale frames, wait icons, video-loss marks and decode
			// timing from the old position do not carry into the new one.
			for (int cnt = 0; cnt < 16; cnt++) {
				if (ui_imageView[cnt].getVisibility() != View.VISIBLE) {
					ui_imageView[cnt].setVisibility(View.VISIBLE);
				}
				if (wait_icon_flag[cnt] == true) {
					disable_wait_icon(cnt);
				}
				vloss_flag[cnt] = false;
				h264_connect_flag[cnt] = false;
				prev_playback_time[cnt] = 0;
				begin_decode_flag[cnt] = 0;
			}

			// picker_month is zero-based, so 1 is added here as in chooseDate.
			stream_rec_date = String.format("%4d/%02d/%02d", picker_year, picker_month + 1, picker_day);
			// The hour is space-padded, not zero-padded: 9:05 becomes " 9:05:00". Seconds are
			// always 00.
			stream_rec_time = String.format("%2d:%02d:00", picker_hourOfDay, picker_minute);
			playback_time.year = picker_year;
			playback_time.month = picker_month + 1;
			playback_time.day = picker_day;
			playback_time.hour = picker_hourOfDay;
			playback_time.min = picker_minute;
			// Playback always starts on a whole minute.
			playback_time.sec = 0;
			if (playback_time.year < 2000)
				playback_time.year += 2000;
			// Entries are parsed from the same columns as the stop pass: 5 is the device type, 2
			// the CamID, 39 the NVR id and 13 the channel.
			if (favorite_content_list.size() > 0) {
				for (int i = 0; i < 16; i++) {
					int content_total_index = favorite_content_sequence_table[i];
					if (content_total_index != -1) {
						int device_type = Integer.parseInt((String) favorite_content_list.get(content_total_index).get(5));
						String favorite_CamID = (String) favorite_content_list.get(content_total_index).get(2);
						int favorite_nvr_id = (Integer) favorite_content_list.get(content_total_index).get(39);
						int favorite_channel = ((Integer) favorite_content_list.get(content_total_index).get(13)).intValue();
						int flag = fullhd_flag;

						switch (device_type) {
						case 0:
						case 2:
						case 5:
						case 7:
						case 9:
							StaticServer.playback_lib().get_filelist((system_favorite_index + 1) * 100 + i);
							StaticServer.playback_lib().playback_start_time(i + (system_favorite_index + 1) * 100,
									playback_time.year, playback_time.month,
									playback_time.day, playback_time.hour,
									playback_time.min, playback_time.sec);
							break;
						case 3:
							if (nvr_father_table[i] != -1) {
								int[] channel_list;
								channel_list = new int[32];
								for (int ii = 0; ii < 32; ii++) {
									channel_list[ii] = 0;
								}
								int[] decode_id_list;
								decode_id_list = new int[32];
								for (int ii = 0; ii < 32; ii++) {
									decode_id_list[ii] = 0;
								}
								if (nvr_idx_table[i] != -1) {
									if ((nvr_device_list != null)
											&& (nvr_idx_table[i] < nvr_device_list.size())) {
										NVRDeviceInfo nvr_device_info = (NVRDeviceInfo) nvr_device_list.get(nvr_idx_table[i]);
										for (int ii = 0; ii < 32; ii++) {
											if (nvr_device_info.channel_list[ii] != 0) {
												boolean camera_checked = true;
												if (alarm_playback_mode == false) {
													camera_checked = false;
													if (favorite_content_channel_table[ii] != -1) {
														if ((favorite_content_channel_table[ii] / 4) == (channel_index / 4)) {
															camera_checked = true;
														}
													}
												}

												if (camera_checked) {
													channel_list[ii] = nvr_device_info.channel_list[ii];
													decode_id_list[ii] = nvr_device_info.decode_id_list[ii];
												}
											}
										}
									}
								}
								String rec_date = String.format("%4d/%02d/%02d", playback_time.year, playback_time.month, playback_time.day);
								String rec_time = String.format("%02d:%02d:%02d", playback_time.hour % 24, playback_time.min, playback_time.sec);
								if (p2p_video_mode == 0)
									flag = 0;

								P2P_channel = favorite_channel;
								for (int ii = 0; ii < 32; ii++) {
									p2p_channel_list[ii] = channel_list[ii];
									p2p_decode_id_list[ii] = decode_id_list[ii];
								}

								P2P_CamID = favorite_CamID;
								P2P2_Flag = favorite_nvr_id;
								p2p_server.P2P_get_nvr_filelist_short_format(this,
										favorite_CamID, rec_date, favorite_nvr_id);

								P2P_channel = favorite_channel;
								p2p_server.P2P_playback_h264_mulit_ch(
										this, favorite_CamID,
										favorite_channel, rec_date,
										rec_time, flag,
										channel_list,
										system_favorite_index,
										decode_id_list,
										favorite_nvr_id);
							}
							break;
						case 1:
							if (nvr_father_table[i] != -1) {
								StaticServer.playback_lib().get_filelist((system_favorite_index + 1) * 100 + i);

								//send the search list to nvr
								int[] channel_list;
								channel_list = new int[32];
								for (int ii = 0; ii < 32; ii++) {
									channel_list[ii] = 0;
								}

								if (nvr_idx_table[i] != -1) {
									if ((nvr_device_list != null)
											&& (nvr_idx_table[i] < nvr_device_list.size())) {
										NVRDeviceInfo nvr_device_info = (NVRDeviceInfo) nvr_device_list.get(nvr_idx_table[i]);
										for (int ii = 0; ii < 32; ii++) {
											if (nvr_device_info.channel_list[ii] != 0) {
												boolean camera_checked = true;
												if (alarm_playback_mode == false) {
													camera_checked = false;
													if (favorite_content_channel_table[ii] != -1) {
														if ((favorite_content_channel_table[ii] / 4) == (channel_index / 4)) {
															camera_checked = true;
														}
													}
												}

												if (camera_checked) {
													channel_list[ii] = nvr_device_info.channel_list[ii];
												}
											}
										}
									}
								}

								StaticServer.playback_lib().playback_start_time_mulit_ch(
										i + (system_favorite_index + 1) * 100,
										playback_time.year, playback_time.month,
										playback_time.day, playback_time.hour,
										playback_time.min, playback_time.sec,
										flag,
										channel_list);
							}
							break;
						}
					}
				}
			}
			// The icon, file list and hour view are refreshed only after all restart requests have
			// been sent.
			set_play_icon(playback_time.hour, playback_time.min);

			load_default_filelist(channel_index);
			show_hour_scrollview(channel_index, 1);
		}
	}
}
