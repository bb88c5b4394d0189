package com.welvovio.H264;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;
import java.util.ArrayList;

public class PlaybackActivity extends Activity implements X2LibInterface, P2PNVRInterface, StreamServerInterface, H264CalendarInterface {
	int channel_index;
	int dots_index;
	int dots_max;
	int favorite_id;
	int view_number;
    
	ArrayList<ArrayList<Object>> cam_device_list;

	ArrayList<ArrayList<Object>> favorite_list;
    ArrayList<ArrayList<Object>> src_favorite_list;

	ArrayList<ArrayList<Object>> favorite_content_list;

	int system_favorite_index;
	int channel_max;
	int[] favorite_content_sequence_table;
	int[] favorite_content_channel_table;
    int prev_channel_index;
	boolean live_to_playback_mode;

    void set_devices_content() {
		// Returns without touching favorite_content_list when the selected index is out of range
		// for either list.
		if (this.system_favorite_index < 0 || this.favorite_list == null || this.system_favorite_index >= this.favorite_list.size() || this.system_favorite_index >= this.cam_device_list.size()) {
			return;
		}

		// Slot 0 of a favorite row is its id, and slot 2 holds cursor column 2.
		this.favorite_id = (Integer)this.favorite_list.get(this.system_favorite_index).get(0);
		int favorite_type = (Integer)this.favorite_list.get(this.system_favorite_index).get(2);
        
        boolean bCalChannelIndex = true;
        
		if (this.favorite_content_list != null) {
			for (int i = 0; i < this.favorite_content_list.size(); i++) {
				(this.favorite_content_list.get(i)).clear();
			}
			this.favorite_content_list.clear();
		}
		// The list is rebuilt on every call. Old rows are cleared first, so holders of the old
		// inner lists see them empty.
		this.favorite_content_list = new ArrayList<ArrayList<Object>>();

		DBApi database = new DBApi(this);
		database.open();
		if (favorite_type == 1) {
			Cursor cursor_cam_device = database.GetOneCamList(this.favorite_id);

			cursor_cam_device.moveToFirst();
			int i = 1;
			while (!cursor_cam_device.isAfterLast()) {
				ArrayList<Object> tempArrayList = new ArrayList<Object>();

				String device_type = cursor_cam_device.getString(5);
				// Legacy type names are rewritten to numeric codes both in the database and in
				// this row, so later loads read the number directly.
				if (device_type.equals("P2PNVR")) {
					database.UpdateCamListData(cursor_cam_device.getInt(0), "DeviceType", "3");
					device_type = "3";
				}
				else if (device_type.equals("P2PIPCAM")) {
					database.UpdateCamListData(cursor_cam_device.getInt(0), "DeviceType", "4");
					device_type = "4";
				}

				String device_protocol = cursor_cam_device.getString(8);                                // compatible with old data
				// The type must end up numeric, because the table build below parses slot 5 with
				// Integer.parseInt and would throw on a leftover name.
				try{
                    Integer.parseInt(device_type);
                }catch(NumberFormatException e){
                    device_type = Integer.toString(new H264Tool().check_device_type(device_protocol));
                }

				// Rows with column 18 equal to 0 are skipped unless the type is "0" or "4".
				// Skipped rows take no sequence number, so sequence numbers stay 1..n with no
				// gaps.
				if (cursor_cam_device.getInt(18) == 0 && (!device_type.equals("0") && !device_type.equals("4")))
					; // filter no sd card rec device but add analog local, p2pipcam
				else {
					int cam_list_id = cursor_cam_device.getInt(0);

					tempArrayList.add(cam_list_id);
					tempArrayList.add(cursor_cam_device.getString(1));
					tempArrayList.add(cursor_cam_device.getString(2));
					tempArrayList.add(cursor_cam_device.getString(3));
					tempArrayList.add(cursor_cam_device.getString(4));
					tempArrayList.add(device_type);
					tempArrayList.add(cursor_cam_device.getString(6));
					tempArrayList.add(cursor_cam_device.getString(7));
					tempArrayList.add(cursor_cam_device.getString(8));
					tempArrayList.add(cursor_cam_device.getString(9));
					tempArrayList.add(cursor_cam_device.getString(10));
					tempArrayList.add(cursor_cam_device.getString(11));
					tempArrayList.add(cursor_cam_device.getInt(12));
					tempArrayList.add(cursor_cam_device.getInt(13));
					tempArrayList.add(cursor_cam_device.getInt(14));
					tempArrayList.add(cursor_cam_device.getInt(15));
					tempArrayList.add(cursor_cam_device.getInt(16));
					tempArrayList.add(cursor_cam_device.getInt(17));
					tempArrayList.add(cursor_cam_device.getInt(18));
					tempArrayList.add(cursor_cam_device.getInt(19));
					tempArrayList.add(cursor_cam_device.getString(20));
					tempArrayList.add(cursor_cam_device.getString(21));
					tempArrayList.add(cursor_cam_device.getString(22));
					tempArrayList.add(cursor_cam_device.getInt(23));
					tempArrayList.add(cursor_cam_device.getInt(24));
					tempArrayList.add(cursor_cam_device.getInt(25));
					tempArrayList.add(cursor_cam_device.getInt(26));
					tempArrayList.add(cursor_cam_device.getInt(27));
					tempArrayList.add(cursor_cam_device.getInt(28));
					tempArrayList.add(cursor_cam_device.getInt(29));
					tempArrayList.add(cursor_cam_device.getInt(30));
					tempArrayList.add(cursor_cam_device.getInt(31));
					tempArrayList.add(cursor_cam_device.getInt(32));
					tempArrayList.add(cursor_cam_device.getInt(33));
					tempArrayList.add(cursor_cam_device.getInt(34));
					tempArrayList.add(cursor_cam_device.getString(35));
					tempArrayList.add(cursor_cam_device.getString(36));
					tempArrayList.add(cursor_cam_device.getString(37));
					tempArrayList.add(cursor_cam_device.getInt(38));
					tempArrayList.add(cursor_cam_device.getInt(39));
					tempArrayList.add(cursor_cam_device.getInt(40));
					int cam_index = 1;
					tempArrayList.add(cam_index);
					tempArrayList.add(1);	// is checked
					tempArrayList.add(cam_list_id);		// server id, default is cam_list id
					tempArrayList.add(i);		// content sequence no
					i++;
					this.favorite_content_list.add(tempArrayList);
					// Only the first row meeting the condition below sets channel_index; later
					// rows leave it alone.
					if (bCalChannelIndex) {
                        
						int main_device = cursor_cam_device.getInt(23);
						// This reads the raw column 5, not the normalized device_type, so a row
						// still stored as "P2PNVR" does not match "3" on this pass.
						if (!cursor_cam_device.getString(5).equals("3") && main_device == 1) {
                            this.prev_channel_index = this.channel_index;
							this.channel_index = this.favorite_content_list.size() - 1;
							if (this.channel_max == 1) {
								this.view_number = 1;
							} else	{
								this.view_number = 4;
							}
							// Example: channel_max 9 gives view_number 4 and dots_max (9+3)/4 = 3,
							// and channel_index 5 gives dots_index 1. With channel_max 1,
							// view_number and dots_max are both 1.
							this.dots_index = this.channel_index / view_number;
							this.dots_max = (this.channel_max + (this.view_number - 1)) / this.view_number;

							bCalChannelIndex = false;
						}
					}
				}
				
				cursor_cam_device.moveToNext();
			}
			cursor_cam_device.close();
		} else {
			if (database.GetCamChildListLength(this.favorite_id) != 0) {
				Cursor cursor_cam_child = database.GetCamChildList(this.favorite_id);

				cursor_cam_child.moveToFirst();
				int i = 1;
				while (!cursor_cam_child.isAfterLast()) {
					ArrayList<Object> tempArrayList = new ArrayList<Object>();

					String device_type = cursor_cam_child.getString(5);
					if (device_type.equals("P2PNVR")) {
						database.UpdateCamListData(cursor_cam_child.getInt(0), "DeviceType", "3");
						device_type = "3";
					}
					else if (device_type.equals("P2PIPCAM")) {
						database.UpdateCamListData(cursor_cam_child.getInt(0), "DeviceType", "4");
						device_type = "4";
					}

					String device_protocol = cursor_cam_child.getString(8);     // compatible with old data
                    try{
                        Integer.parseInt(device_type);
                    }catch(NumberFormatException e){
                        device_type = Integer.toString(new H264Tool().check_device_type(device_protocol));
                    }

					if (cursor_cam_child.getInt(18) == 0 && (!device_type.equals("0") && !device_type.equals("4")))
						; // filter no sd card rec device
					else {
						int cam_list_id = cursor_cam_child.getInt(0);

						tempArrayList.add(cam_list_id);
						tempArrayList.add(cursor_cam_child.getString(1));
						tempArrayList.add(cursor_cam_child.getString(2));
						tempArrayList.add(cursor_cam_child.getString(3));
						tempArrayList.add(cursor_cam_child.getString(4));
						tempArrayList.add(device_type);
						tempArrayList.add(cursor_cam_child.getString(6));
						tempArrayList.add(cursor_cam_child.getString(7));
						tempArrayList.add(cursor_cam_child.getString(8));
						tempArrayList.add(cursor_cam_child.getString(9));
						tempArrayList.add(cursor_cam_child.getString(10));
						tempArrayList.add(cursor_cam_child.getString(11));
						tempArrayList.add(cursor_cam_child.getInt(12));
						tempArrayList.add(cursor_cam_child.getInt(13));
						tempArrayList.add(cursor_cam_child.getInt(14));
						tempArrayList.add(cursor_cam_child.getInt(15));
						tempArrayList.add(cursor_cam_child.getInt(16));
						tempArrayList.add(cursor_cam_child.getInt(17));
						tempArrayList.add(cursor_cam_child.getInt(18));
						tempArrayList.add(cursor_cam_child.getInt(19));
						tempArrayList.add(cursor_cam_child.getString(20));
						tempArrayList.add(cursor_cam_child.getString(21));
						tempArrayList.add(cursor_cam_child.getString(22));
						tempArrayList.add(cursor_cam_child.getInt(23));
						tempArrayList.add(cursor_cam_child.getInt(24));
						tempArrayList.add(cursor_cam_child.getInt(25));
						tempArrayList.add(cursor_cam_child.getInt(26));
						tempArrayList.add(cursor_cam_child.getInt(27));
						tempArrayList.add(cursor_cam_child.getInt(28));
						tempArrayList.add(cursor_cam_child.getInt(29));
						tempArrayList.add(cursor_cam_child.getInt(30));
						tempArrayList.add(cursor_cam_child.getInt(31));
						tempArrayList.add(cursor_cam_child.getInt(32));
						tempArrayList.add(cursor_cam_child.getInt(33));
						tempArrayList.add(cursor_cam_child.getInt(34));
						tempArrayList.add(cursor_cam_child.getString(35));
						tempArrayList.add(cursor_cam_child.getString(36));
						tempArrayList.add(cursor_cam_child.getString(37));
						tempArrayList.add(cursor_cam_child.getInt(38));
						tempArrayList.add(cursor_cam_child.getInt(39));
						tempArrayList.add(cursor_cam_child.getInt(40));
						int cam_index = 1;
						tempArrayList.add(cam_index);
						tempArrayList.add(1);	// is checked
						tempArrayList.add(cam_list_id);		// server id, default is cam_list id
						tempArrayList.add(i);		// content sequence no

						i++;
						this.favorite_content_list.add(tempArrayList);
						if (bCalChannelIndex) {
							int main_device = cursor_cam_child.getInt(23);
							if (!cursor_cam_child.getString(5).equals("3") && main_device == 1) {
                                this.prev_channel_index = this.channel_index;
								this.channel_index = this.favorite_content_list.size() - 1;
								if (this.channel_max == 1) {
									this.view_number = 1;
								} else	{
									this.view_number = 4;
								}
								this.dots_index = this.channel_index / this.view_number;
								this.dots_max = (this.channel_max + (this.view_number - 1)) / this.view_number;

								bCalChannelIndex = false;
							}
						}
					}
					
					cursor_cam_child.moveToNext();
				}
				cursor_cam_child.close();
			}
		}
		database.close();
		
		// Both tables need at least 36 slots; -1 marks an empty slot.
		for (int i = 0; i < 36; i++) {
			this.favorite_content_sequence_table[i] = -1;
			this.favorite_content_channel_table[i] = -1;
		}

		for (int i = 0; i < this.favorite_content_list.size(); i++) {
			// Rows use a fixed 45-slot layout. Slots 0 to 40 mirror cursor columns 0 to 40, with
			// slot 5 holding the normalized type. Slot 41 is the cam index, 42 the checked flag,
			// 43 the server id and 44 the 1-based sequence number. Slot 13 is read as the channel
			// number.
			int sequence_no = (Integer)this.favorite_content_list.get(i).get(44);
			int channel_no = (Integer)this.favorite_content_list.get(i).get(13);

			// Sequence n fills slot n-1, and values above 36 are dropped. Only types 1 and 3 are
			// indexed by channel, and a later row with the same channel overwrites an earlier one.
			if (sequence_no > 0) {
				sequence_no = sequence_no - 1;
				if (sequence_no < 36) {
					this.favorite_content_sequence_table[sequence_no] = i;

					int device_type = Integer.parseInt((String)this.favorite_content_list.get(i).get(5));
					if ((device_type == 1 || device_type == 3) && channel_no < 36) {
						this.favorite_content_channel_table[channel_no] = i;
					}
				}
			}
		}

		for (int i = 0; i < 16; i++) {
			int sequence_no = this.favorite_content_sequence_table[i];
		}
	}

	/**
	 * Unlike set_favorite, this appends type 4 favorites to the existing lists without clearing
	 * them and never changes system_favorite_index. Both lists must already exist.
	 */
	void set_ahdpro_favorite() {
		DBApi database = new DBApi(this);
		database.open();
		if (database.GetFavoriteListLength() != 0) {
			Cursor cursor_favorite = database.GetFavoriteList();

			boolean is_current_find = false;
			cursor_favorite.moveToFirst();
			while (!cursor_favorite.isAfterLast()) {
				ArrayList<Object> tempArrayList = new ArrayList<Object>();

				int favorite_id = cursor_favorite.getInt(0);

				int favorite_type = cursor_favorite.getInt(3);
				if (favorite_type != 4) {
					cursor_favorite.moveToNext();
					continue;
				}

				tempArrayList.add(favorite_id);
				tempArrayList.add(cursor_favorite.getString(1));
				tempArrayList.add(cursor_favorite.getInt(2));
				tempArrayList.add(cursor_favorite.getInt(3));
				tempArrayList.add(cursor_favorite.getInt(4));

				boolean can_add_favorite = false;
				if (database.GetFavoriteContentLength(favorite_id) != 0) {
					Cursor cursor_favorite_content = database.GetFavoriteContent(favorite_id);

					cursor_favorite_content.moveToFirst();
					while (!cursor_favorite_content.isAfterLast()) {
						int device_type = Integer.parseInt(cursor_favorite_content.getString(cursor_favorite_content.getColumnIndex("DeviceType")));
						int is_sd_card_rec = Integer.parseInt(cursor_favorite_content.getString(cursor_favorite_content.getColumnIndex("IsSDCardRec")));
						String rec_start_time = cursor_favorite_content.getString(cursor_favorite_content.getColumnIndex("RecStartTime"));

						// One qualifying content row is enough for the favorite to be kept.
						if (device_type != 0 || is_sd_card_rec == 1 || rec_start_time.length() > 0) {
							can_add_favorite = true;
						}
						cursor_favorite_content.moveToNext();
					}
					cursor_favorite_content.close();
				}

				// In live-to-playback mode every favorite is kept regardless of its content.
				if (live_to_playback_mode) {
					can_add_favorite = true;
				}

				if (can_add_favorite) {
					int favorite_index = favorite_list.size();

					if (this.favorite_id != -1) {
						if (this.favorite_id == favorite_index) {
							//need to reset favorite id from db
							this.favorite_id = -1;
							save_system_info();
							is_current_find = true;
						}
					}
					favorite_list.add(tempArrayList);
                    
				}
                
                src_favorite_list.add(tempArrayList);
                
                if (this.system_favorite_index == src_favorite_list.size()-1) {
					favorite_list.size();
				}
                
                if (can_add_favorite && this.system_favorite_index == src_favorite_list.size()-1) {
                    is_current_find = true;
                }
				cursor_favorite.moveToNext();
			}
			
			if (is_current_find == false) {
				Log.d("[PlaybackActivity]", "########### system_favorite_index " + this.system_favorite_index);
			}
			cursor_favorite.close();
		}
		database.close();

		
		if (this.system_favorite_index >= 0 && this.favorite_list != null && this.system_favorite_index < this.favorite_list.size()) {
			this.channel_max = (Integer)favorite_list.get(this.system_favorite_index).get(2);
		}
		
		for (int i = 0; i < this.favorite_list.size(); i++) {
			for (int j = 0; j < this.favorite_list.get(i).size(); j++) {
				Log.d("[PlaybackActivity]", "###########favorite_list " + i + " " + j + " " + this.favorite_list.get(i).get(j));
			}
		}
	}

	
	void set_favorite() {
		if (this.favorite_list != null) {
			// The inner lists are shared with src_favorite_list, so clearing them here also
			// empties the matching src entries and any inner list handed out earlier.
			for (int i = 0; i < this.favorite_list.size(); i++) {
				(this.favorite_list.get(i)).clear();
			}
			this.favorite_list.clear();
		}
		favorite_list = new ArrayList<ArrayList<Object>>();
        
		if (this.src_favorite_list != null) {
			for (int i = 0; i < this.src_favorite_list.size(); i++) {
				(this.src_favorite_list.get(i)).clear();
			}
			this.src_favorite_list.clear();
		}
		src_favorite_list = new ArrayList<ArrayList<Object>>();

		DBApi database = new DBApi(this);
		database.open();
		if (database.GetFavoriteListLength() != 0) {
			Cursor cursor_favorite = database.GetFavoriteList();

			int last_favorite_index = 0;
			boolean is_current_find = false;
			cursor_favorite.moveToFirst();
			while (!cursor_favorite.isAfterLast()) {
				ArrayList<Object> tempArrayList = new ArrayList<Object>();

				int favorite_id = cursor_favorite.getInt(0);

				int favorite_type = cursor_favorite.getInt(3);
				// Type 3 favorites are left out of both lists, so they never take a position.
				if (favorite_type == 3) {
					cursor_favorite.moveToNext();
					continue;
				}

				tempArrayList.add(favorite_id);
				tempArrayList.add(cursor_favorite.getString(1));
				tempArrayList.add(cursor_favorite.getInt(2));
				tempArrayList.add(cursor_favorite.getInt(3));
				tempArrayList.add(cursor_favorite.getInt(4));

				boolean can_add_favorite = false;
				if (database.GetFavoriteContentLength(favorite_id) != 0) {
					Cursor cursor_favorite_content = database.GetFavoriteContent(favorite_id);

					cursor_favorite_content.moveToFirst();
					// values keep the last parsed row when a row fails to parse
					int device_type = 0;
					int is_sd_card_rec = 0;
					while (!cursor_favorite_content.isAfterLast()) {
						try {
							device_type = Integer.parseInt(cursor_favorite_content.getString(cursor_favorite_content.getColumnIndex("DeviceType")));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						try {
							is_sd_card_rec = Integer.parseInt(cursor_favorite_content.getString(cursor_favorite_content.getColumnIndex("IsSDCardRec")));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						String rec_start_time = cursor_favorite_content.getString(cursor_favorite_content.getColumnIndex("RecStartTime"));
						if (device_type != 0 || is_sd_card_rec == 1 || rec_start_time.length() > 0) {
							can_add_favorite = true;
						}
						cursor_favorite_content.moveToNext();
					}
					cursor_favorite_content.close();
				}

				if (live_to_playback_mode) {
					can_add_favorite = true;
				}
				if (can_add_favorite) {
					// A pending favorite_id takes priority and selects this entry. It is then
					// reset to -1 and persisted, so later calls select by position only.
					if (this.favorite_id == favorite_id) {
						this.system_favorite_index = this.favorite_list.size();
						this.favorite_id = -1;
						save_system_info();
						is_current_find = true;
					}
					favorite_list.add(tempArrayList);
				}
                
                // Every favorite not skipped by type lands here, while favorite_list keeps only
                // the qualifying ones. Until it is translated below, system_favorite_index is a
                // position in this list.
                src_favorite_list.add(tempArrayList);
                
                // Remembers the favorite_list position reached when the saved position is passed,
                // so a selection that did not qualify falls back to the nearest earlier kept
                // favorite. If B is selected in the example above, the fallback is 0 (A).
                if (this.system_favorite_index == src_favorite_list.size()-1) {
                    last_favorite_index = this.favorite_list.size() - 1;
                }
                
                // Translates system_favorite_index from a src_favorite_list position to a
                // favorite_list position. Example: A kept, B not kept, C kept; index 2 (C) becomes
                // 1.
                if (can_add_favorite && this.system_favorite_index == src_favorite_list.size()-1) {
					is_current_find = true;
					this.system_favorite_index = this.favorite_list.size() - 1;
				}
				cursor_favorite.moveToNext();
			}
			
			if (is_current_find == false) {
				// With no match, this is 0 if the saved position was never passed, or -1 if the
				// first favorite was selected but not kept. When that index is out of range, the
				// check below leaves channel_max unchanged.
				this.system_favorite_index = last_favorite_index;
				Log.d("[PlaybackActivity]", "########### system_favorite_index " + this.system_favorite_index);
			}
			cursor_favorite.close();
		}
        database.close();

		// channel_max keeps its previous value when the selected index is out of range.
		if (this.system_favorite_index >= 0 && this.favorite_list != null && this.system_favorite_index < this.favorite_list.size()) {
            this.channel_max = (Integer)favorite_list.get(this.system_favorite_index).get(2);
		}

		for (int i = 0; i < this.favorite_list.size(); i++) {
			for (int j = 0; j < this.favorite_list.get(i).size(); j++) {
				Log.d("[PlaybackActivity]", "###########favorite_list " + i + " " + j + " " + this.favorite_list.get(i).get(j));
			}
		}
	}

}
