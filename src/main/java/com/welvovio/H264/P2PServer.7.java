package com.welvovio.H264;

import java.io.UnsupportedEncodingException;

// Parses device replies into system features, backup data, PTZ info, camera settings,
// channel features and channel sources. find, str_find, byteToInt, byteToLong and
// get_feature are declared elsewhere in this class.
public class P2PServer {
	/**
	 * ReadCameraSetting and ReadFeature store at most this many channels. Their arrays have 32
	 * slots, so this must not exceed 32.
	 */
	int p2p_max_channel;

	H264SysFeature ReadServer(byte[] server_buf) {
		int size = server_buf.length;
		H264SysFeature feature = null;
		int ChannelData_begin;
		int ChannelData_sizes;
		int last;
		int i;
		String tag_begin;

		// An empty buffer returns null. Otherwise a feature is returned even when no tag is found,
		// with its fields left at their initial values. A null buffer throws at the length read
		// above.
		if (size > 0) {
			try {
				feature = new H264SysFeature();

				// feature bit mask
				tag_begin = "SysFeature=";
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					i = find(server_buf, ChannelData_begin, size - ChannelData_begin, "\n".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						// Unlike the tags below, no carriage return is trimmed here. The stored
						// text and the bytes given to byteToLong include any '\r' before the
						// newline.
						long mask = byteToLong(server_buf, ChannelData_begin, ChannelData_sizes);
						feature.SysFeature = new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
						// one bit per feature, lowest bit first
						for (int bit = 0; bit < 27; bit++) {
							if ((mask & 1L) == 1L) {
								switch (bit) {
								case 0:
									feature.SYS_ALARM_IN = true;
									break;
								case 1:
									feature.SYS_ALARM_OUT = true;
									break;
								case 2:
									feature.SYS_IR_REV = true;
									break;
								case 3:
									feature.SYS_IR_REV_EXT = true;
									break;
								case 4:
									feature.SYS_TV_OUT = true;
									break;
								case 5:
									feature.SYS_EXT_PTZ = true;
									break;
								case 6:
									feature.SYS_SD_CARD = true;
									break;
								case 7:
									feature.SYS_AUTO_FOCUS = true;
									break;
								case 8:
									feature.SYS_AUD_IN = true;
									break;
								case 9:
									feature.SYS_AUD_MIC_IN = true;
									break;
								case 10:
									feature.SYS_AUD_LINE_IN = true;
									break;
								case 11:
									feature.SYS_AUD_OUT = true;
									break;
								case 12:
									feature.SYS_ALARM_MOTION = true;
									break;
								case 13:
									feature.SYS_ALARM_FACE = true;
									break;
								case 14:
									feature.SYS_ALARM_AUDIO = true;
									break;
								case 15:
									feature.SYS_ALARM_TAMPER = true;
									break;
								case 16:
									feature.SYS_ALARM_NET = true;
									break;
								case 17:
									feature.SYS_ROI_RPTZ = true;
									break;
								case 18:
									feature.SYS_PRI_MASK = true;
									break;
								case 19:
									feature.SYS_SENSOR_2710 = true;
									break;
								case 20:
									feature.SYS_VARIFOCAL = true;
									break;
								case 21:
									feature.SYS_FISHEYE = true;
									break;
								case 22:
									feature.SYS_IRLED = true;
									break;
								case 23:
									feature.SYS_ALARM_WIRE = true;
									break;
								case 24:
									feature.SYS_COLOR_LINE = true;
									break;
								case 25:
									feature.SYS_PEOPLECOUNT = true;
									break;
								case 26:
									feature.SYS_TRACKING = true;
									break;
								default:
									break;
								}
							}
							mask >>= 1;
						}
					}
				}

				// device name ends at a space, or earlier at a line end
				tag_begin = "evice name=";
				// The tag lacks its first letter, so it matches any character before "evice
				// name=".
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					i = find(server_buf, ChannelData_begin, size - ChannelData_begin, " ".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						// Because the value stops at the first space, a name containing spaces
						// keeps only its first word.
						feature.device_name = new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
						i = find(server_buf, ChannelData_begin, ChannelData_sizes, "\n".getBytes(), 1);
						if (i != -1) {
							feature.device_name = new String(server_buf, ChannelData_begin, i, "UTF-8");
						}
					}
				}

				String [] sMacPrefixes = { "00:0F:FC", "00-0f-fc", "00:0f:fc", "00-0F-FC" };
				tag_begin = "MAC address=";
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					int rest = size - ChannelData_begin;
					i = find(server_buf, ChannelData_begin, rest, "\n".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						// drop a trailing carriage return
						last = ChannelData_begin + i - 1;
						// The offset from find is relative to ChannelData_begin. For an empty
						// value (i == 0), last is the '=' of the tag, so the size never drops
						// below zero.
						if (last >= 0 && server_buf[last] == 13) {
							ChannelData_sizes--;
						}
						feature.MAC_address = new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8").replace("-", "")
								.replace(":", "");
						// a known vendor prefix anywhere after the tag clears the error flag
						for (int n = 0; n < 4; n++) {
							// This method never sets mac_error_flag, only clears it. The prefix
							// match looks at the raw text, before separators are removed, hence
							// the four spellings.
							if (find(server_buf, ChannelData_begin, rest, sMacPrefixes[n].getBytes(), sMacPrefixes[n].length()) != -1) {
								feature.mac_error_flag = false;
								break;
							}
						}
					}
				}

				tag_begin = "Device type=";
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					i = find(server_buf, ChannelData_begin, size - ChannelData_begin, "\n".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						last = ChannelData_begin + i - 1;
						if (last >= 0 && server_buf[last] == 13) {
							ChannelData_sizes--;
						}
						feature.CamDeviceType = new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
					}
				}

				tag_begin = "Version=";
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					i = find(server_buf, ChannelData_begin, size - ChannelData_begin, "\n".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						last = ChannelData_begin + i - 1;
						if (last >= 0 && server_buf[last] == 13) {
							ChannelData_sizes--;
						}
						feature.Version = new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
					}
				}

				tag_begin = "Max channel=";
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					i = find(server_buf, ChannelData_begin, size - ChannelData_begin, "\n".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						last = ChannelData_begin + i - 1;
						if (last >= 0 && server_buf[last] == 13) {
							ChannelData_sizes--;
						}
						// A non-numeric value throws NumberFormatException. The catch below does
						// not handle it, so it leaves ReadServer.
						feature.MaxChannel = Integer.parseInt(new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8"));
					}
				}

				tag_begin = "Model=";
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					i = find(server_buf, ChannelData_begin, size - ChannelData_begin, "\n".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						last = ChannelData_begin + i - 1;
						if (last >= 0 && server_buf[last] == 13) {
							ChannelData_sizes--;
						}
						feature.Model = new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
					}
				}

				// Both flags depend only on the text appearing anywhere in the reply, not on any
				// tag.
				if (find(server_buf, 0, size, "pns=2.0".getBytes(), 7) != -1) {
					feature.pns_2_flag = true;
				}
				if (find(server_buf, 0, size, "p2p=2.0".getBytes(), 7) != -1) {
					feature.p2p_2_flag = true;
				}

				tag_begin = "SVN_Version=";
				i = find(server_buf, 0, size, tag_begin.getBytes(), tag_begin.length());
				if (i != -1) {
					ChannelData_begin = i + tag_begin.length();
					i = find(server_buf, ChannelData_begin, size - ChannelData_begin, "\n".getBytes(), 1);
					if (i != -1) {
						ChannelData_sizes = i;
						last = ChannelData_begin + i - 1;
						if (last >= 0 && server_buf[last] == 13) {
							ChannelData_sizes--;
						}
						feature.SVN_Version = new String(server_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
					}
				}
			} catch (UnsupportedEncodingException e) {
				// Every Java platform supports UTF-8, so this is not reached in practice.
				e.printStackTrace();
			}
		}
		return feature;
	}

	H264CamSetting[] ReadCameraSetting(byte[] camerasetting_buf) {
		// Slots stay null for cameras not parsed. Because of this size, ch must stay below 32.
		H264CamSetting [] settings = new H264CamSetting[32];
		
		int size = camerasetting_buf.length;
		int index = 0, i;
		int ChannelData_begin = 0;
	    int ChannelData_sizes = 0; 
	    String tag_begin; 
	    String tag_end;
	    
		if(size>0) {
			String [] sCameraSetting_tags = { 
					"<cam", ">" };
			
		    String [] sChildCameraSetting_tags = { 
		    		"<ip_address>", "</ip_address>",
		    		"<http_port>", "</http_port>",
		    		"<user_name>", "</user_name>",
		    		"<pass_word>", "</pass_word>"
		    };
		    
		    String [] sChildMaxChan_ChannelEnabled_tags = { 
		    		"<maxchan>", "</maxchan>",							
		    };
		    
			tag_begin = sChildMaxChan_ChannelEnabled_tags[0];
			tag_end = sChildMaxChan_ChannelEnabled_tags[1];
			// maxchan
			
			ChannelData_begin = 0;
			i = find(camerasetting_buf, ChannelData_begin, size, tag_begin.getBytes(), tag_begin.length());
			// find tag begin
			if (i != -1) {
			     ChannelData_begin = i;
			     // begin of data
			     ChannelData_begin += tag_begin.length();
				 i = find(camerasetting_buf, ChannelData_begin, size - ChannelData_begin, tag_end.getBytes(), tag_end.length());
				 if (i != -1) {
					 ChannelData_sizes = i;
					 index = ChannelData_begin + ChannelData_sizes + tag_end.length();
				     int channels = byteToInt(camerasetting_buf, ChannelData_begin, ChannelData_sizes);  // max camera
				     
				     for(int ch=0;ch<channels && ch<p2p_max_channel;ch++) {
				    	 // The slot is filled before its "<cam" tag is searched, so a missing
				    	 // block still yields an object with null fields.
				    	 settings[ch] = new H264CamSetting();
				    	 tag_begin = sCameraSetting_tags[0];
						 tag_end = sCameraSetting_tags[1];
						 // The text between "<cam" and ">" is the camera number; for example,
						 // "<cam3>" gives "3".
						 i = find(camerasetting_buf, index, size - index, tag_begin.getBytes(), tag_begin.length());
						 // find tag begin
						 if (i != -1) {
						     ChannelData_begin = i + index;
						     ChannelData_begin += tag_begin.length();
						     // begin of data
							 i = find(camerasetting_buf, ChannelData_begin, size - ChannelData_begin, tag_end.getBytes(), tag_end.length());
							 if (i != -1) {
								 ChannelData_sizes = i;
								 // end of data
								 index = ChannelData_begin + ChannelData_sizes + tag_end.length();
								 // camera number, parsed but not stored
								 byteToInt(camerasetting_buf, ChannelData_begin, ChannelData_sizes);
						    	 // The four children are read in this fixed order. Each is
						    	 // searched after the previous one's end, with no limit at the
						    	 // next "<cam", so a child missing from one block is taken from a
						    	 // later one.
						    	 for(int nn=0;nn<8;nn+=2) {
					    			tag_begin = sChildCameraSetting_tags[nn];
						    		tag_end = sChildCameraSetting_tags[nn+1];
						    		i = find(camerasetting_buf, index, size - index, tag_begin.getBytes(), tag_begin.length());
									 // find tag begin
									 if (i != -1) {
									     ChannelData_begin = i + index;
									     // begin of data
									     ChannelData_begin += tag_begin.length();
										 i = find(camerasetting_buf, ChannelData_begin, size - ChannelData_begin, tag_end.getBytes(), tag_end.length());
										 if (i != -1) {
											 ChannelData_sizes = i;
										     index = ChannelData_begin + ChannelData_sizes + tag_end.length();
										     byteToInt(camerasetting_buf, ChannelData_begin, ChannelData_sizes);
					
									    	try {
												if(nn == 0) {
													settings[ch].ip_address = new String(camerasetting_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
												}
												else if(nn == 2) {
													settings[ch].http_port = new String(camerasetting_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
												}
												else if(nn == 4) {
													settings[ch].user_name = new String(camerasetting_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
												}
												else if(nn == 6 ) {
												    settings[ch].pass_word = new String(camerasetting_buf, ChannelData_begin, ChannelData_sizes, "UTF-8");
												}
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
										 }
									 }
					    		 }
							 }    				    			  
			    		}
					 }
				 }
			 }
		}
		return settings;
	}
	
	H264SysFeature[] ReadFeature(byte[] feature_xml) {
		int child_count = 32;
		H264SysFeature [] feature = new H264SysFeature[child_count];
		
		int size = feature_xml.length;
		int index = 0, i;
		int ChannelData_begin = 0;
	    int ChannelData_sizes = 0; 
	    String tag_begin; 
	    String tag_end;

	    if(size>0) {
			String [] sChannels_tags = { 
					"<Channel", ">" };
			
		    String [] sChild_tags = { 
		    		"<Feature>", "</Feature>",
		    };
		    
		    String [] sChildMaxChan_ChannelEnabled_tags = { 
		    		"<MaxChannel>", "</MaxChannel>",							
		    };
		    
			tag_begin = sChildMaxChan_ChannelEnabled_tags[0];
			tag_end = sChildMaxChan_ChannelEnabled_tags[1];
			// maxchan
			
			ChannelData_begin = 0;
			i = find(feature_xml, ChannelData_begin, size, tag_begin.getBytes(), tag_begin.length());
			// find tag begin
			if (i != -1) {
			     ChannelData_begin = i;
			     // begin of data
			     ChannelData_begin += tag_begin.length();
				 i = find(feature_xml, ChannelData_begin, size - ChannelData_begin, tag_end.getBytes(), tag_end.length());
				 if (i != -1) {
					 ChannelData_sizes = i;
					 index = ChannelData_begin + ChannelData_sizes + tag_end.length();
				     int channels = byteToInt(feature_xml, ChannelData_begin, ChannelData_sizes);  // max channel
				     
				     // Channels at or past p2p_max_channel are still parsed but not stored. Slots
				     // that are not filled stay null.
				     for(int ch=0;ch<channels;ch++) {
				    	 tag_begin = sChannels_tags[0];
						 tag_end = sChannels_tags[1];
						 i = find(feature_xml, index, size - index, tag_begin.getBytes(), tag_begin.length());
						 // find tag begin
						 if (i != -1) {
						     ChannelData_begin = i + index;
						     ChannelData_begin += tag_begin.length();
						     // begin of data
							 i = find(feature_xml, ChannelData_begin, size - ChannelData_begin, tag_end.getBytes(), tag_end.length());
							 if (i != -1) {
								 ChannelData_sizes = i;
								 // end of data
								 index = ChannelData_begin + ChannelData_sizes + tag_end.length();
			    				 	
								 // channel number, parsed but not stored
			    				 byteToInt(feature_xml, ChannelData_begin, ChannelData_sizes);
			    				 tag_begin = sChild_tags[0];
						    	 tag_end = sChild_tags[1];
						    	 i = find(feature_xml, index, size - index, tag_begin.getBytes(), tag_begin.length());
								 // find tag begin
								 if (i != -1) {
								     ChannelData_begin = i + index;
								     // begin of data
								     ChannelData_begin += tag_begin.length();
									 i = find(feature_xml, ChannelData_begin, size - ChannelData_begin, tag_end.getBytes(), tag_end.length());
									 if (i != -1) {
										 ChannelData_sizes = i;
										 index = ChannelData_begin + ChannelData_sizes + tag_end.length();
										 
										 int data = byteToInt(feature_xml, ChannelData_begin, ChannelData_sizes);  // feature bit mask
										 if (ch < p2p_max_channel) {
											 // Slots follow loop order, not the number inside the
											 // "<Channel" tag.
											 feature[ch] = get_feature(data);
											 try {
												feature[ch].SysFeature = new String(feature_xml, ChannelData_begin, ChannelData_sizes, "UTF-8");
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
										 }
									 }
								 }			    				 		
			    		}
					 }
				 }
			 }
	    }
	    }
	    return feature;
	}
	
	String[] ReadNVRCameraGeneral(byte[] recorder_xml) {
		int child_count = 32;
		int index = 0, i;
		int ChannelData_begin = 0;
		int ChannelData_sizes = 0;
		String tag_begin;
		String tag_end;

		// In a non-empty reply, channels with no source stay "". An empty reply marks all 32 as
		// "off".
		String[] sNVRCameraGeneral = new String[32];
		for(int x=0;x<32;x++) {
			sNVRCameraGeneral[x] = "";
		}
		
		int size = recorder_xml.length;
		if(size > 0)
		{
			String[] sCh_tags = {
					"<Channel", ">"
			};
			String[] sChildNVRCameraGeneral_tags = {
					"<Source>", "</Source>"
			};
			
			int ChannelID = 0;
			String tmp_str = "";
			
			index = 0;
			// At most 32 channel blocks are read, whatever the reply holds.
			for (int ch = 0; ch < child_count; ch++) {
				tag_begin = sCh_tags[0];
				tag_end = sCh_tags[1];
				i = find(recorder_xml, index, size - index, tag_begin.getBytes(), tag_begin.length());
				// find tag begin
				if (i != -1) {
					ChannelData_begin = i + index;
					// begin of data
					ChannelData_begin += tag_begin.length();
					i = find(recorder_xml, ChannelData_begin, size-ChannelData_begin, tag_end.getBytes(), tag_end.length());
					if (i != -1) {
						ChannelData_sizes = i;
						// end of data
						index = ChannelData_begin + ChannelData_sizes + tag_end.length();
						
						ChannelID = byteToInt(recorder_xml, ChannelData_begin, ChannelData_sizes);
						// The closing tag carries the same number as the opening one. For example,
						// "<Channel3>" gives ChannelID 3 and searches for "</Channel3>". find's
						// offset is relative to its start, hence the addition below.
						String tagEndChannel = String.format("</Channel%d>", ChannelID);
						int ChannelEnd = find(recorder_xml, ChannelData_begin, size-ChannelData_begin, tagEndChannel.getBytes(), tagEndChannel.length());
						if(ChannelEnd != -1) {
							ChannelEnd += ChannelData_begin;
						}
						
						tag_begin = sChildNVRCameraGeneral_tags[0];
						tag_end = sChildNVRCameraGeneral_tags[1];
						i = find(recorder_xml, index, size - index, tag_begin.getBytes(), tag_begin.length());
						if (i != -1) {
							int ChildChannelData_begin = i+index;
							// the source tag must lie inside this channel
							if(ChildChannelData_begin < ChannelEnd) {
								ChildChannelData_begin += tag_begin.length();
								i = find(recorder_xml, ChildChannelData_begin, size-ChildChannelData_begin, tag_end.getBytes(), tag_end.length());
								if (i != -1) {
									int ChildChannelData_sizes = i;
									// next channel for finding begin of data
									index = ChildChannelData_begin + ChildChannelData_sizes + tag_end.length();
									
									if (ch < 32) {
										try {
											tmp_str = new String(recorder_xml, ChildChannelData_begin, ChildChannelData_sizes, "UTF-8");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										
										// Only the exact text "Off" is lowercased; other values
										// are kept as sent.
										if(tmp_str.equals("Off")) {
											tmp_str = "off";
										}
									}
									else {
										tmp_str = "off";
									}
									
									// Results are indexed by the number inside the tag, not by
									// loop order. IDs outside 0 to 31 are dropped.
									if(ChannelID < 0 || ChannelID >= 32)
										;
									else sNVRCameraGeneral[ChannelID] = tmp_str;
								}
							}
						}
					}
				}
			}
		}
		else {
			for(int x=0;x<32;x++) {
				sNVRCameraGeneral[x] = "off";
			}
		}
		return sNVRCameraGeneral;
	}
	
	int ReadNVRPtzInfo(byte[] ptz_buf) {
		int ptz_info = 0;
		int size = 0;
		int ChannelData_begin = 0;
		int i;
		if (ptz_buf != null) {
			size = ptz_buf.length;
			String PTZPanelTypeData;

			PTZPanelTypeData = "<PTZPanelType>";
			// Returns 0 when the buffer is null or the tag is absent.
			i = str_find(ptz_buf, ChannelData_begin, size - ChannelData_begin, PTZPanelTypeData.getBytes(), PTZPanelTypeData.length());
			if (i != -1) {
				ChannelData_begin = i;
				ChannelData_begin += PTZPanelTypeData.length();
				// Only the single byte right after the tag is read.
				ptz_info = byteToInt(ptz_buf, ChannelData_begin, 1);
			}
		}
		return ptz_info;
	}
	
	H264BackupData ReadBackup(byte[] backup_buf) {
		H264BackupData backup_data = null;
		
		int size = backup_buf.length;
		int index = 0, i;
		int ChannelData_begin = 0;
		int ChannelData_end = 0;
	    int ChannelData_sizes = 0; 
	    String tag_begin; 
	    String tag_end;
	    
		try {
			// backup_data is created before any parsing, so an empty buffer returns a default
			// object. A null buffer throws at the length read above.
			backup_data = new H264BackupData();
		    
		    String [] sTimeTags = { 
		    		"<EndTime>", "<StartTime>",							
		    };
		    
		    String [] sYMDHMSTags = { 
		    		"<year>", "</year>",
		    		"<month>", "</month>",
		    		"<day>", "</day>",
		    		"<hour>", "</hour>",
		    		"<min>", "</min>",
		    		"<sec>", "</sec>"
		    };
		    
		    String [] sChildMaxChan_ChannelEnabled_tags = { 
		    		"<MaxChannel>", "</MaxChannel>",
		    		"<ChannelEnabled>", "</ChannelEnabled>"
		    };
			
			if(size>0) {
				// EndTime (x = 0) is read before StartTime (x = 1). Each time tag is searched from
				// the start of the buffer.
				for(int x=0;x<2;x++) {
					tag_begin = sTimeTags[x];
					int len = tag_begin.length(); 
					index = find(backup_buf, 0, size, tag_begin.getBytes(), len);
					// find tag begin
					if (index != -1) {
						index += len;
						// The six fields are read in order, from year to sec. Each is searched
						// after the previous end tag, with no limit at the end of the time block.
						for(int y=0;y<12;y+=2) {
							tag_begin = sYMDHMSTags[y];
							len = tag_begin.length();
							i = find(backup_buf, index, size - index, tag_begin.getBytes(), len);
							// find tag begin
							if (i != -1) {
								tag_end = sYMDHMSTags[y+1];
								int len1 = tag_end.length();
								
								// begin of data
								ChannelData_begin = i + index;
								ChannelData_begin += len;
								i = find(backup_buf, ChannelData_begin, size - ChannelData_begin, tag_end.getBytes(), len1);
								// find tag end
								if (i != -1) {
								    ChannelData_sizes = i;
								    i += len1;
								    // next tag is searched after this end tag
								    index = ChannelData_begin + i;
								    
								    int n = byteToInt(backup_buf, ChannelData_begin, ChannelData_sizes);
								    if(0 == x) {
								    	switch(y) {
								    	case 0:
								    		backup_data.end.year = n;
								    		break;
								    	case 2:
								    		backup_data.end.month = n;
								    		break;
								    	case 4:
								    		backup_data.end.day = n;
								    		break;
								    	case 6:
								    		backup_data.end.hour = n;
								    		break;
								    	case 8:
								    		backup_data.end.min = n;
								    		break;
								    	case 10:
								    		backup_data.end.sec = n;
								    		break;
								    	}
								    }
								    else if(1 == x) {
								    	switch(y) {
								    	case 0:
								    		backup_data.start.year = n;
								    		break;
								    	case 2:
								    		backup_data.start.month = n;
								    		break;
								    	case 4:
								    		backup_data.start.day = n;
								    		break;
								    	case 6:
								    		backup_data.start.hour = n;
								    		break;
								    	case 8:
								    		backup_data.start.min = n;
								    		break;
								    	case 10:
								    		backup_data.start.sec = n;
								    		break;
								    	}
								    }
								}
							}
						}
					}
				}

				String tag_begin1 = null;
				String tag_end1 = null;
				
				tag_begin1 = sChildMaxChan_ChannelEnabled_tags[0];
				tag_end1 = sChildMaxChan_ChannelEnabled_tags[1];
				int len1 = tag_begin1.length();
				// The MaxChannel search starts where the time loop stopped, after the last field
				// read, so MaxChannel must follow the time blocks in the reply.
				ChannelData_begin = index;
				ChannelData_end = size-ChannelData_begin;
				i = find(backup_buf, ChannelData_begin, ChannelData_end, tag_begin1.getBytes(), len1);
				if (i != -1) {
					int len2 = tag_end1.length();
					ChannelData_begin += (i+len1);
					ChannelData_end = ChannelData_begin;
					ChannelData_end = size-ChannelData_end;
					i = find(backup_buf, ChannelData_begin, ChannelData_end, tag_end1.getBytes(), len2);
					if(i != -1) {
					    ChannelData_sizes = i;
					    // end of data
					    i += len2;
					    index = ChannelData_begin + i;
					    // next channel for finding begin of data
					    int size1 = byteToInt(backup_buf, ChannelData_begin, ChannelData_sizes);
					    backup_data.MaxChannel = size1;
					}
				}
				
				tag_begin1 = sChildMaxChan_ChannelEnabled_tags[2];
				tag_end1 = sChildMaxChan_ChannelEnabled_tags[3];
				len1 = tag_begin1.length();
				// ChannelEnabled is searched after the end of MaxChannel when that was found.
				// Otherwise it is searched from the same point as MaxChannel.
				ChannelData_begin = index;
				ChannelData_end = size-ChannelData_begin;
				i = find(backup_buf, ChannelData_begin, ChannelData_end, tag_begin1.getBytes(), len1);
				if (i != -1) {
					int len2 = tag_end1.length();
					ChannelData_begin += (i+len1);
					ChannelData_end = ChannelData_begin;
					ChannelData_end = size-ChannelData_end;
					i = find(backup_buf, ChannelData_begin, ChannelData_end, tag_end1.getBytes(), len2);
					if(i != -1) {
					    ChannelData_sizes = i;
					    // end of data
					    byte [] buf = new byte[ChannelData_sizes];
					    System.arraycopy(backup_buf, ChannelData_begin, buf, 0, ChannelData_sizes);
					    // The value is kept as raw text, not parsed into a number.
					    backup_data.ChannelEnabled = new String(buf, "UTF-8");
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return backup_data;
	}
}
