/*
 * Queries network cameras and recorders over HTTP with Basic authentication and parses their
 * plain-text and tag-style replies by raw byte search. The results become feature flags, channel
 * lists, names, recording ranges, stream settings and alarm settings. Most Read* methods open
 * their own connection and gather the body into a fixed buffer. They then walk the tags forward
 * with a moving offset, so the order of tags in a reply matters. The socket_while_flag, set by
 * start() and cleared by stop(), ends the buffered read loops and the get_alarmmotion polling
 * loop. Other methods build command URLs and raw socket requests, store push alarms parsed from
 * JSON into a database, decode AI object descriptions and draw their boxes onto bitmaps.
 */
package com.welvovio.H264;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamTool
{
	private static final String TAG = "[StreamTool]";
	/**
	 * Scratch state for find. The match flag, both loop counters and the result live in instance
	 * fields rather than locals, so two threads calling find on one instance at the same time
	 * would overwrite each other's progress.
	 */
	boolean find_flag;
	int find_i;
	int find_j;
	/**
	 * Result slot of find. It is reset to -1 at the start of every call and holds the match
	 * position relative to the search offset.
	 */
	int find_value;
	/**
	 * Connect and read timeouts in milliseconds, 10 s each. They are applied to every
	 * HttpURLConnection opened in this class; requests made through H264Net take their own
	 * settings.
	 */
	int setConnectTimeout = 10000;
	int setReadTimeout = 10000;
	int cmx_socket_timeout = 1000*60;
	/**
	 * Cleared by stop() and set again by start(). Each buffered read loop that tests it drops the
	 * chunk it just read and stops once the flag is false, and get_alarmmotion leaves its polling
	 * loop after the current request.
	 */
	boolean socket_while_flag = true;

	/**
	 * Bounds that decode_jpeg_file divides the source size by when it picks inSampleSize for the
	 * second decode pass.
	 */
	int IMAGE_MAX_WIDTH = 640;
	int IMAGE_MAX_HEIGHT = 480;

	/**
	 * A null, empty, "0" or "NULL" address returns null before any network work; ip.length() < 1
	 * is the empty-string check. Otherwise the /server page is requested, and whatever ReadServer
	 * parses is returned, including null on a failed request.
	 */
	public H264SysFeature get_sys_feature(String ip, String port, String user, String passwd, String cmx_name)
	{
		if ((ip == null) || (ip.length() < 0x1) || (ip.equals("0")) || (ip.equals("NULL")))
		{
			return null;
		}
		return ReadServer("http://" + ip + ":" + port + "/server", user, passwd);
	}

	/**
	 * Reads the reply 4096 bytes at a time and searches each chunk on its own for key=value text,
	 * filling one H264SysFeature. A key that straddles two reads is not matched, and a key seen
	 * again in a later chunk overwrites the earlier value. Returns null for a null URL, a failed
	 * connection or a status other than 200. An exception after the 200 check is logged and the
	 * partly filled object is still returned. The connection is disconnected in finally once it
	 * has been opened.
	 */
	H264SysFeature ReadServer(String url, String user, String passwd)
	{
		H264SysFeature sf = null;
		if (url != null)
		{
			HttpURLConnection con = null;
			try
			{
				URL serverURL = new URL(url);
				con = (HttpURLConnection)serverURL.openConnection();
				con.setConnectTimeout(this.setConnectTimeout);
				con.setReadTimeout(this.setReadTimeout);

				con.setDoInput(true);
				con.setUseCaches(false);
				con.setRequestMethod("GET");
				// Authorization is sent only for a non-empty user name. A null user throws
				// NullPointerException here, which the generic catch logs, and null is returned.
				if (user.length() > 0)
				{
					String prop = user + ":" + passwd;
					// Flag value 2 is Base64.NO_WRAP, so the encoded "user:passwd" carries no
					// trailing line break that would corrupt the header.
					String property = "Basic " + new String(Base64.encode(prop.getBytes(), 2));
					con.setRequestProperty("Authorization", property);
				}
				int response = con.getResponseCode();
				if (response == 200)
				{
					sf = new H264SysFeature();
					InputStream input = con.getInputStream();

					int READ_BUFFERSIZE = 4096;
					byte[] buffer = new byte[READ_BUFFERSIZE];
					boolean _break = false;
					while (!_break)
					{
						// Every read refills the buffer from index 0, so each search below is
						// limited to the readLength bytes of this chunk only.
						int readLength = input.read(buffer, 0, READ_BUFFERSIZE);
						if (readLength > 0)
						{
							byte[] _SysFeature = "SysFeature=".getBytes();
							int idx1 = find(buffer, 0, readLength, _SysFeature, _SysFeature.length);
							if (idx1 != -1)
							{
								// ivalue is the absolute index just past "SysFeature=". The
								// newline search that follows returns a position relative to
								// ivalue, which equals the value's length.
								int ivalue = idx1 + _SysFeature.length;
								byte[] _end = "\n".getBytes();
								int idx2 = find(buffer, ivalue, readLength - ivalue, _end, _end.length);
								if (idx2 != -1)
								{
									// For "SysFeature=135\n" the newline is three bytes after
									// ivalue, so len is 3, and both the numeric decode and the
									// stored SysFeature text cover exactly "135".
									int len = idx2;
									// Decimal text becomes a bit mask through byteToLong. For
									// example, 135 is 128 + 4 + 2 + 1, so bits 0, 1, 2 and 7 are
									// set, which turns on SYS_ALARM_IN, SYS_ALARM_OUT, SYS_IR_REV
									// and SYS_AUTO_FOCUS below.
									long feature = byteToLong(buffer, ivalue, len);
									sf.SysFeature = new String(buffer, ivalue, len, "UTF-8");
									long mask = 1L;
									// Only bits 0 to 26 are examined. feature is shifted right
									// after every test, so the fixed mask of 1 always looks at bit
									// i. This is the same bit-to-flag table as get_feature.
									for (int i = 0; i < 27; i++)
									{
										if ((feature & mask) == mask)
										{
											switch (i)
											{
											case 0x0:
												sf.SYS_ALARM_IN = true;
												break;
											case 0x1:
												sf.SYS_ALARM_OUT = true;
												break;
											case 0x2:
												sf.SYS_IR_REV = true;
												break;
											case 0x3:
												sf.SYS_IR_REV_EXT = true;
												break;
											case 0x4:
												sf.SYS_TV_OUT = true;
												break;
											case 0x5:
												sf.SYS_EXT_PTZ = true;
												break;
											case 0x6:
												sf.SYS_SD_CARD = true;
												break;
											case 0x7:
												sf.SYS_AUTO_FOCUS = true;
												break;
											case 0x8:
												sf.SYS_AUD_IN = true;
												break;
											case 0x9:
												sf.SYS_AUD_MIC_IN = true;
												break;
											case 0xa:
												sf.SYS_AUD_LINE_IN = true;
												break;
											case 0xb:
												sf.SYS_AUD_OUT = true;
												break;
											case 0xc:
												sf.SYS_ALARM_MOTION = true;
												break;
											case 0xd:
												sf.SYS_ALARM_FACE = true;
												break;
											case 0xe:
												sf.SYS_ALARM_AUDIO = true;
												break;
											case 0xf:
												sf.SYS_ALARM_TAMPER = true;
												break;
											case 0x10:
												sf.SYS_ALARM_NET = true;
												break;
											case 0x11:
												sf.SYS_ROI_RPTZ = true;
												break;
											case 0x12:
												sf.SYS_PRI_MASK = true;
												break;
											case 0x13:
												sf.SYS_SENSOR_2710 = true;
												break;
											case 0x14:
												sf.SYS_VARIFOCAL = true;
												break;
											case 0x15:
												sf.SYS_FISHEYE = true;
												break;
											case 0x16:
												sf.SYS_IRLED = true;
												break;
											case 0x17:
												sf.SYS_ALARM_WIRE = true;
												break;
											case 0x18:
												sf.SYS_COLOR_LINE = true;
												break;
											case 0x19:
												sf.SYS_PEOPLECOUNT = true;
												break;
											case 0x1a:
												sf.SYS_TRACKING = true;
												break;
											default:
											}
										}
										feature >>= 1L;
									}
								}
							}
							// The key text omits its first letter, so "Device name=" and "device
							// name=" both match. find returns the first occurrence in the chunk.
							byte[] ch_name = "evice name=".getBytes();
							idx1 = find(buffer, 0, readLength, ch_name, ch_name.length);
							if (idx1 != -1)
							{
								int name_start = idx1 + ch_name.length;
								// The name runs up to the first space after the key. idx2 is
								// relative to name_start and is therefore the name length. If a
								// newline occurs before that space, the inner search, limited to
								// idx2 bytes, shortens the name to end at the newline.
								byte[] _enter = " ".getBytes();
								int idx2 = find(buffer, name_start, readLength - name_start, _enter, _enter.length);
								if (idx2 != -1)
								{
									sf.device_name = new String(buffer, name_start, idx2, "UTF-8");
									_enter = "\n".getBytes();
									int idx3 = find(buffer, name_start, idx2, _enter, _enter.length);
									if (idx3 != -1)
									{
										sf.device_name = new String(buffer, name_start, idx3, "UTF-8");
									}
								}
							}
							// MAC prefixes to look for in both separator styles and both letter
							// cases. Finding any of them clears mac_error_flag. The search covers
							// everything from the MAC value to the end of the chunk, not only the
							// MAC line.
							String[] _china = new String[4];
							_china[0] = "00:0F:FC";
							_china[1] = "00-0f-fc";
							_china[2] = "00:0f:fc";
							_china[3] = "00-0F-FC";

							byte[] mac = "MAC address=".getBytes();
							idx1 = find(buffer, 0, readLength, mac, mac.length);
							if (idx1 != -1)
							{
								idx1 += mac.length;
								byte[] _enter = "\n".getBytes();
								int idx2 = find(buffer, idx1, readLength - idx1, _enter, _enter.length);
								if (idx2 != -1)
								{
									// If the byte just before the newline is a carriage return
									// (13), idx2 drops by one so a CRLF line yields the bare
									// value. idx2 then serves directly as the value length. The
									// same trim is repeated for each line-valued key below.
									int len = idx2 + idx1 - 1;
									if ((len >= 0) && (buffer[(idx2 + idx1 - 1)] == 13))
									{
										idx2--;
									}
									// Separators are stripped, so "00-11-22-33-44-55" and
									// "00:11:22:33:44:55" both become "001122334455".
									String str = new String(buffer, idx1, idx2, "UTF-8").replace("-", "");
									sf.MAC_address = str.replace(":", "");
									for (int i = 0; i < _china.length; i++)
									{
										int idx3 = find(buffer, idx1, readLength - idx1, _china[i].getBytes(), _china[i].length());
										if (idx3 != -1)
										{
											sf.mac_error_flag = false;
											break;
										}
									}
								}
							}
							byte[] type = "Device type=".getBytes();
							idx1 = find(buffer, 0, readLength, type, type.length);
							if (idx1 != -1)
							{
								idx1 += type.length;
								byte[] _enter = "\n".getBytes();
								int idx2 = find(buffer, idx1, readLength - idx1, _enter, _enter.length);
								if (idx2 != -1)
								{
									int len = idx2 + idx1 - 1;
									if ((len >= 0) && (buffer[(idx2 + idx1 - 1)] == 13))
									{
										idx2--;
									}
									sf.CamDeviceType = new String(buffer, idx1, idx2, "UTF-8");
								}
							}
							// The key is matched without its first letter, so any key ending in
							// "ersion=" qualifies. "SVN_Version=" also contains this text, and
							// find reports whichever of them occurs first in the chunk.
							byte[] version = "ersion=".getBytes();
							idx1 = find(buffer, 0, readLength, version, version.length);
							if (idx1 != -1)
							{
								idx1 += version.length;
								byte[] _enter = "\n".getBytes();
								int idx2 = find(buffer, idx1, readLength - idx1, _enter, _enter.length);
								if (idx2 != -1)
								{
									int len = idx2 + idx1 - 1;
									if ((len >= 0) && (buffer[(idx2 + idx1 - 1)] == 13))
									{
										idx2--;
									}
									sf.Version = new String(buffer, idx1, idx2, "UTF-8");
								}
							}
							byte[] timebias = "timebias=".getBytes();
							idx1 = find(buffer, 0, readLength, timebias, timebias.length);
							if (idx1 != -1)
							{
								idx1 += timebias.length;
								byte[] _enter = "\n".getBytes();
								int idx2 = find(buffer, idx1, readLength - idx1, _enter, _enter.length);
								if (idx2 != -1)
								{
									int len = idx2 + idx1 - 1;
									if ((len >= 0) && (buffer[(idx2 + idx1 - 1)] == 13))
									{
										idx2--;
									}
									// A value that is not a float makes parseFloat throw
									// NumberFormatException. The outer catch ends reading, so the
									// remaining keys and later chunks are skipped, but the partly
									// filled object is still returned.
									sf.timebias = Float.parseFloat(new String(buffer, idx1, idx2, "UTF-8"));
								}
							}
							byte[] ch = "Max channel=".getBytes();
							idx1 = find(buffer, 0, readLength, ch, ch.length);
							if (idx1 != -1)
							{
								idx1 += ch.length;
								byte[] _enter = "\n".getBytes();
								int idx2 = find(buffer, idx1, readLength - idx1, _enter, _enter.length);
								if (idx2 != -1)
								{
									int len = idx2 + idx1 - 1;
									if ((len >= 0) && (buffer[(idx2 + idx1 - 1)] == 13))
									{
										idx2--;
									}
									// Same failure path as timebias: a non-integer channel count
									// ends parsing through the generic catch.
									sf.MaxChannel = Integer.parseInt(new String(buffer, idx1, idx2, "UTF-8"));
								}
							}
							byte[] model = "Model=".getBytes();
							idx1 = find(buffer, 0, readLength, model, model.length);
							if (idx1 != -1)
							{
								idx1 += model.length;
								byte[] _enter = "\n".getBytes();
								int idx2 = find(buffer, idx1, readLength - idx1, _enter, _enter.length);
								if (idx2 != -1)
								{
									int len = idx2 + idx1 - 1;
									if ((len >= 0) && (buffer[(idx2 + idx1 - 1)] == 13))
									{
										idx2--;
									}
									sf.Model = new String(buffer, idx1, idx2, "UTF-8");
								}
							}
							// Presence-only markers. The exact text "pns=2.0", "p2p=2.0" or
							// "LPKG=1" anywhere in the chunk sets the matching flag; any other
							// value leaves the flag at its default.
							byte[] _pns = "pns=2.0".getBytes();
							idx1 = find(buffer, 0, readLength, _pns, _pns.length);
							if (idx1 != -1)
							{
								sf.pns_2_flag = true;
							}
							_pns = "p2p=2.0".getBytes();
							idx1 = find(buffer, 0, readLength, _pns, _pns.length);
							if (idx1 != -1)
							{
								sf.p2p_2_flag = true;
							}
							byte[] _lpkg = "LPKG=1".getBytes();
							idx1 = find(buffer, 0, readLength, _lpkg, _lpkg.length);
							if (idx1 != -1)
							{
								sf.ai_flag = true;
							}
							byte[] svn = "SVN_Version=".getBytes();
							idx1 = find(buffer, 0, readLength, svn, svn.length);
							if (idx1 != -1)
							{
								idx1 += svn.length;
								byte[] _enter = "\n".getBytes();
								int idx2 = find(buffer, idx1, readLength - idx1, _enter, _enter.length);
								if (idx2 != -1)
								{
									int len = idx2 + idx1 - 1;
									if ((len >= 0) && (buffer[(idx2 + idx1 - 1)] == 13))
									{
										idx2--;
									}
									sf.SVN_Version = new String(buffer, idx1, idx2, "UTF-8");
								}
							}
						}
						else
						{
							// read returns -1 at end of stream, which ends the loop. Nothing here
							// tests socket_while_flag, so stop() does not shorten this read.
							_break = true;
						}
					}
				}
			}
			catch (IOException e)
			{
				Log.e("[StreamTool]", " IOException " + e);
			}
			catch (Exception e)
			{
				Log.e("[StreamTool]", " Exception " + e);
			}
			finally
			{
				if (con != null)
				{
					con.disconnect();
				}
			}
		}
		return sf;
	}

	/**
	 * Applies the ReadServer key parsing to a reply already held in memory, so the whole array is
	 * one chunk and no network work happens. An empty array returns null and a null array throws.
	 * Only SysFeature, device name, MAC address, device type and Version are read; timebias,
	 * channel count, model, the presence flags and the SVN version keep their defaults.
	 */
	H264SysFeature P2PReadServer(byte[] buffer)
	{
		int readLength = buffer.length;
		H264SysFeature sf = null;
		if (readLength > 0)
		{
			try
			{
				sf = new H264SysFeature();

				byte[] _SysFeature = "SysFeature=".getBytes();
				int idx1 = find(buffer, 0, readLength, _SysFeature, _SysFeature.length);
				if (idx1 != -1)
				{
					int ivalue = idx1 + _SysFeature.length;
					byte[] _end = "\n".getBytes();
					int idx2 = find(buffer, ivalue, readLength - ivalue, _end, _end.length);
					if (idx2 != -1)
					{
						int len = idx2;
						long feature = byteToLong(buffer, ivalue, len);
						sf.SysFeature = new String(buffer, ivalue, len, "UTF-8");
						long mask = 1L;
						for (int i = 0; i < 27; i++)
						{
							if ((feature & mask) == mask)
							{
								switch (i)
								{
								case 0x0:
									sf.SYS_ALARM_IN = true;
									break;
								case 0x1:
									sf.SYS_ALARM_OUT = true;
									break;
								case 0x2:
									sf.SYS_IR_REV = true;
									break;
								case 0x3:
									sf.SYS_IR_REV_EXT = true;
									break;
								case 0x4:
									sf.SYS_TV_OUT = true;
									break;
								case 0x5:
									sf.SYS_EXT_PTZ = true;
									break;
								case 0x6:
									sf.SYS_SD_CARD = true;
									break;
								case 0x7:
									sf.SYS_AUTO_FOCUS = true;
									break;
								case 0x8:
									sf.SYS_AUD_IN = true;
									break;
								case 0x9:
									sf.SYS_AUD_MIC_IN = true;
									break;
								case 0xa:
									sf.SYS_AUD_LINE_IN = true;
									break;
								case 0xb:
									sf.SYS_AUD_OUT = true;
									break;
								case 0xc:
									sf.SYS_ALARM_MOTION = true;
									break;
								case 0xd:
									sf.SYS_ALARM_FACE = true;
									break;
								case 0xe:
									sf.SYS_ALARM_AUDIO = true;
									break;
								case 0xf:
									sf.SYS_ALARM_TAMPER = true;
									break;
								case 0x10:
									sf.SYS_ALARM_NET = true;
									break;
								case 0x11:
									sf.SYS_ROI_RPTZ = true;
									break;
								case 0x12:
									sf.SYS_PRI_MASK = true;
									break;
								case 0x13:
									sf.SYS_SENSOR_2710 = true;
									break;
								case 0x14:
									sf.SYS_VARIFOCAL = true;
									break;
								case 0x15:
									sf.SYS_FISHEYE = true;
									break;
								case 0x16:
									sf.SYS_IRLED = true;
									break;
								case 0x17:
									sf.SYS_ALARM_WIRE = true;
									break;
								case 0x18:
									sf.SYS_COLOR_LINE = true;
									break;
								case 0x19:
									sf.SYS_PEOPLECOUNT = true;
									break;
								case 0x1a:
									sf.SYS_TRACKING = true;
									break;
								default:
								}
							}
							feature >>= 1L;
						}
					}
				}
				byte[] ch_name = "evice name=".getBytes();
				idx1 = find(buffer, 0, readLength, ch_name, ch_name.length);
				if (idx1 != -1)
				{
					int name_start = idx1 + ch_name.length;
					byte[] _enter = " ".getBytes();
					int idx2 = find(buffer, name_start, readLength - name_start, _enter, _enter.length);
					if (idx2 != -1)
					{
						sf.device_name = new String(buffer, name_start, idx2, "UTF-8");
						_enter = "\n".getBytes();
						int idx3 = find(buffer, name_start, idx2, _enter, _enter.length);
						if (idx3 != -1)
						{
							sf.device_name = new String(buffer, name_start, idx3, "UTF-8");
						}
					}
				}
				String[] _china = new String[4];
				_china[0] = "00:0F:FC";
				_china[1] = "00-0f-fc";
				_china[2] = "00:0f:fc";
				_china[3] = "00-0F-FC";

				byte[] mac = "MAC address=".getBytes();
				idx1 = find(buffer, 0, readLength, mac, mac.length);
				if (idx1 != -1)
				{
					idx1 += mac.length;
					byte[] _enter = "\n".getBytes();
					int idx2 = find(buffer, idx1, readLength - idx1, _enter, _enter.length);
					if (idx2 != -1)
					{
						int len = idx2 + idx1 - 1;
						if ((len >= 0) && (buffer[(idx2 + idx1 - 1)] == 13))
						{
							idx2--;
						}
						String str = new String(buffer, idx1, idx2, "UTF-8").replace("-", "");
						sf.MAC_address = str.replace(":", "");
						for (int i = 0; i < _china.length; i++)
						{
							int idx3 = find(buffer, idx1, readLength - idx1, _china[i].getBytes(), _china[i].length());
							if (idx3 != -1)
							{
								sf.mac_error_flag = false;
								break;
							}
						}
					}
				}
				byte[] type = "Device type=".getBytes();
				idx1 = find(buffer, 0, readLength, type, type.length);
				if (idx1 != -1)
				{
					idx1 += type.length;
					byte[] _enter = "\n".getBytes();
					int idx2 = find(buffer, idx1, readLength - idx1, _enter, _enter.length);
					if (idx2 != -1)
					{
						int len = idx2 + idx1 - 1;
						if ((len >= 0) && (buffer[(idx2 + idx1 - 1)] == 13))
						{
							idx2--;
						}
						sf.CamDeviceType = new String(buffer, idx1, idx2, "UTF-8");
					}
				}
				// Unlike ReadServer, the full "Version=" key is used here, capital V included.
				byte[] version = "Version=".getBytes();
				idx1 = find(buffer, 0, readLength, version, version.length);
				if (idx1 != -1)
				{
					idx1 += version.length;
					byte[] _enter = "\n".getBytes();
					int idx2 = find(buffer, idx1, readLength - idx1, _enter, _enter.length);
					if (idx2 != -1)
					{
						int len = idx2 + idx1 - 1;
						if ((len >= 0) && (buffer[(idx2 + idx1 - 1)] == 13))
						{
							idx2--;
						}
						sf.Version = new String(buffer, idx1, idx2, "UTF-8");
					}
				}
				// Both this return and the one after the catch hand back the object built so far,
				// so a decode failure still yields the fields parsed before it.
				return sf;
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return sf;
	}

	// Returns the position of data relative to offset, or -1
	int find(byte[] buffer, int offset, int length, byte[] data, int data_length)
	{
		// Linear scan. For each start position in [0, length) whose byte equals data[0], the rest
		// of the pattern is compared, and the first full match wins. The check find_i +
		// data_length <= length keeps the comparison inside the window: searching "ab" in a 5-byte
		// window accepts starts 0 to 3 only. An empty pattern or a length of zero gives -1. The
		// caller must keep offset + length within the buffer.
		find_value = -1;
		if (data_length > 0)
		{
			for (find_i = 0; find_i < length; find_i++)
			{
				if ((buffer[(offset + find_i)] == data[0]) && (find_i + data_length <= length))
				{
					find_flag = false;
					for (find_j = 1; find_j < data_length; find_j++)
					{
						if (buffer[(offset + find_i + find_j)] != data[find_j])
						{
							find_flag = true;
							break;
						}
					}
					if (!find_flag)
					{
						find_value = find_i;
						break;
					}
				}
			}
		}
		return find_value;
	}

	// Non-digit bytes are skipped but still count as decimal positions
	long byteToLong(byte[] buffer, int offset, int length)
	{
		// Each non-zero digit is multiplied by 10 raised to its distance from the end of the
		// window. So "0135" gives 100 + 30 + 5 = 135, and "1a5" gives 100 + 5 = 105, because the
		// letter keeps its decimal place. Zero digits are skipped since they add nothing.
		long value = 0L;
		byte my_ten = 10;
		for (int i = 0; i < length; i++)
		{
			int digit = buffer[(offset + i)];
			if ((digit >= 48) && (digit <= 57))
			{
				byte b = (byte)(digit - 48);
				if (b != (byte)0)
				{
					int int_my_ten = 1;
					// j counts down from the digit's distance to the last byte of the window, so
					// the last byte gets 10^0 and the first gets 10^(length-1). The power is built
					// and multiplied as an int before the cast to long.
					for (int j = length - 1 - i; j != 0; j--)
					{
						int_my_ten *= my_ten;
					}
					value += (long)(b * int_my_ten);
				}
			}
		}
		return value;
	}

	/**
	 * Same positional rule as byteToLong, returning an int. "12" gives 12, "1 2" gives 102 because
	 * the space still takes a place, and an empty window gives 0. Callers that pass length 1 read
	 * exactly one character, so "1" after a tag gives 1 and a non-digit gives 0.
	 */
	int byteToInt(byte[] buffer, int offset, int length)
	{
		int value = 0;
		byte my_ten = 10;
		for (int i = 0; i < length; i++)
		{
			int digit = buffer[(offset + i)];
			if ((digit >= 48) && (digit <= 57))
			{
				byte b = (byte)(digit - 48);
				if (b != (byte)0)
				{
					int int_my_ten = 1;
					for (int j = length - 1 - i; j != 0; j--)
					{
						int_my_ten *= my_ten;
					}
					value += b * int_my_ten;
				}
			}
		}
		return value;
	}

	/**
	 * The address is not validated here. An empty or null ip simply produces a URL that fails to
	 * connect, and the failure is logged by ReadNAVActiveChannel.
	 */
	public ArrayList<Integer> get_nav_active_channel(String ip, String port, String user, String passwd)
	{
		return ReadNAVActiveChannel("http://" + ip + ":" + port + "/getactivechannel", user, passwd);
	}

	/**
	 * Gathers the whole reply into one 12288-byte buffer, then reads comma-terminated numbers
	 * after "activechannel=". Returns null when the connection fails or the status is not 200, and
	 * an empty list when the tag is absent.
	 */
	ArrayList<Integer> ReadNAVActiveChannel(String url, String user, String passwd)
	{
		ArrayList<Integer> nav_active_channel_list = null;
		if (url != null)
		{
			try
			{
				URL serverURL = new URL(url);
				HttpURLConnection con = (HttpURLConnection)serverURL.openConnection();
				con.setConnectTimeout(this.setConnectTimeout);
				con.setReadTimeout(this.setReadTimeout);

				con.setDoInput(true);
				con.setUseCaches(false);
				con.setRequestMethod("GET");
				// A null user or password is joined as the text "null" by string concatenation, so
				// a header is always sent here, unlike ReadServer.
				String property = "Basic";
				String prop = user + ":" + passwd;
				property = property + " " + new String(Base64.encode(prop.getBytes(), 2));
				con.setRequestProperty("Authorization", property);

				int response = con.getResponseCode();
				if (response == 200)
				{
					nav_active_channel_list = new ArrayList<>();
					InputStream input = con.getInputStream();
					int totalReadLength = 0;

					int READ_BUFFERSIZE = 12288;
					byte[] buffer = new byte[READ_BUFFERSIZE];
					boolean _break = false;

					String START_string = "activechannel=";
					String END_string = ",";
					while (!_break)
					{
						// Reads append at totalReadLength. The loop stops once 12288 bytes are
						// held, at end of stream, or on the first read after stop() cleared
						// socket_while_flag; that read's bytes are not counted.
						int readLength = input.read(buffer, totalReadLength, READ_BUFFERSIZE - totalReadLength);
						Log.d("[StreamTool]", "====================== ReadNAVActiveChannel 1 readLength " + readLength);
						if ((readLength > 0) && (socket_while_flag))
						{
							totalReadLength += readLength;
							if (totalReadLength >= READ_BUFFERSIZE)
							{
								break;
							}
							if (readLength <= 0)
							{
								_break = true;
							}
						}
						else
						{
							_break = true;
						}
					}
					Log.d("[StreamTool]", "====================== ReadNAVActiveChannel readLength " + totalReadLength);
					if (totalReadLength > 0)
					{
						int length = totalReadLength;

						int idx1 = find(buffer, 0, length, START_string.getBytes(), START_string.length());
						if (idx1 != -1)
						{
							Log.d("[StreamTool]", "======================  idx1 " + idx1);

							// channel numbers follow the tag, each terminated by a comma
							int offset = idx1 + START_string.length();
							while (true)
							{
								// The comma is searched up to the end of the received bytes. idx2
								// becomes absolute, so idx2 - offset is the length of one number.
								int idx2 = find(buffer, offset, length - offset, END_string.getBytes(), END_string.length());
								if (idx2 == -1)
								{
									break;
								}
								idx2 += offset;
								Log.d("[StreamTool]", "======================  idx2 " + idx2);

								// byteToInt keeps the place of non-digits, so a value such as
								// "3\n" would parse as 30. With "activechannel=1,3,7," the loop
								// yields 1, 3 and 7 and then stops because no comma follows.
								int value = byteToInt(buffer, offset, idx2 - offset);
								nav_active_channel_list.add(Integer.valueOf(value));

								offset = idx2 + END_string.length();
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				Log.e("[StreamTool]", " IOException " + e);
			}
			catch (Exception e)
			{
				Log.e("[StreamTool]", " Exception " + e);
			}
		}
		return nav_active_channel_list;
	}

	public String[] get_nvr_camera_status(String ip, String port, String user, String passwd)
	{
		return ReadNVRCameraStatus("http://" + ip + ":" + port + "/status?CMD=getcamerastatus", user, passwd);
	}

	/**
	 * Returns a 32-slot array indexed by channel number minus one. <MaxCameraNumber> is read
	 * first, then for each camera block the text of <SourceType> found inside that block. After
	 * parsing, slots from max_channel to 31 are set to "off". Slots below max_channel whose block
	 * had no matching source stay "". Returns null when no 200 response was received.
	 */
	String[] ReadNVRCameraStatus(String url, String user, String passwd)
	{
		String nvr_cam_status_list[] = null;
		int max_channel = 0;

		if (url != null)
		{
			try
			{
				URL serverURL = new URL(url);
				HttpURLConnection con = (HttpURLConnection)serverURL.openConnection();
				con.setConnectTimeout(this.setConnectTimeout);
				con.setReadTimeout(this.setReadTimeout);

				con.setDoInput(true);
				con.setUseCaches(false);
				con.setRequestMethod("GET");
				String property = "Basic";
				String prop = user + ":" + passwd;
				property = property + " " + new String(Base64.encode(prop.getBytes(), 2));
				con.setRequestProperty("Authorization", property);

				int response = con.getResponseCode();
				if (response == 200)
				{
					nvr_cam_status_list = new String[32];
					InputStream input = con.getInputStream();
					int totalReadLength = 0;

					int READ_BUFFERSIZE = 12288;
					byte[] buffer = new byte[READ_BUFFERSIZE];
					boolean _break = false;

					String START_string = "<Camera";
					String END_string = ">";
					String[] cam_end_format = new String[2];
					cam_end_format[0] = START_string;
					cam_end_format[1] = END_string;

					START_string = "<SourceType>";
					END_string = "</SourceType>";
					String[] source_end_format = new String[2];
					source_end_format[0] = START_string;
					source_end_format[1] = END_string;

					START_string = "<MaxCameraNumber>";
					END_string = "</MaxCameraNumber>";
					String[] maxcamera_end_format = new String[2];
					maxcamera_end_format[0] = START_string;
					maxcamera_end_format[1] = END_string;
					while (!_break)
					{
						int readLength = input.read(buffer, totalReadLength, READ_BUFFERSIZE - totalReadLength);
						Log.d("[StreamTool]", "====================== ReadNVRCameraStatus 1 readLength " + readLength);
						if ((readLength > 0) && (socket_while_flag))
						{
							totalReadLength += readLength;
							if (totalReadLength >= READ_BUFFERSIZE)
							{
								break;
							}
							if (readLength <= 0)
							{
								_break = true;
							}
						}
						else
						{
							_break = true;
						}
					}
					if (totalReadLength > 0)
					{
						int idx1 = 0;
						int idx2 = 0;
						int offset = 0;
						int length = totalReadLength;

						// The camera count must come before the camera blocks. offset is moved
						// past its close tag, so block searches begin there; if the tag is
						// missing, max_channel stays 0 and no block is parsed.
						String start_target = maxcamera_end_format[0];
						String end_target = maxcamera_end_format[1];

						idx1 = find(buffer, 0, length, start_target.getBytes(), start_target.length());
						if (idx1 != -1)
						{
							idx1 += start_target.length();
							idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
							if (idx2 != -1)
							{
								idx2 += idx1;
								offset = idx2 + end_target.length();
								max_channel = byteToInt(buffer, idx1, idx2 - idx1);
							}
						}
						// Slots below max_channel start as "" so an unmatched channel reads as
						// empty rather than null.
						for (int i = 0; i < max_channel; i++)
						{
							nvr_cam_status_list[i] = "";
						}
						for (int search_idx = 0; search_idx < max_channel; search_idx++)
						{
							start_target = cam_end_format[0];
							end_target = cam_end_format[1];

							// The text between "<Camera" and the next ">" is the channel number,
							// so "<Camera03>" gives 3 and leading zeros do no harm.
							idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
							if (idx1 != -1)
							{
								idx1 += offset + start_target.length();
								idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
								if (idx2 != -1)
								{
									idx2 += idx1;
									int channel = byteToInt(buffer, idx1, idx2 - idx1);

									// The close tag uses two-digit padding, so channel 3 looks for
									// "</Camera03>". cmp_offset becomes its absolute position, or
									// stays -1 when it is absent; with -1 no SourceType can pass
									// the cmp_idx1 < cmp_offset test below.
									String close_tag = String.format("</Camera%02d>", Integer.valueOf(channel));
									int cmp_offset = find(buffer, idx1, length - idx1, close_tag.getBytes(), close_tag.length());
									if (cmp_offset != -1)
									{
										cmp_offset = cmp_offset + idx1;
									}
									offset = idx2 + end_target.length();

									start_target = source_end_format[0];
									end_target = source_end_format[1];

									int cmp_idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
									if (cmp_idx1 != -1)
									{
										cmp_idx1 = cmp_idx1 + offset;
										// only take the source type inside this camera's block
										if (cmp_idx1 < cmp_offset)
										{
											cmp_idx1 += start_target.length();
											int cmp_idx2 = find(buffer, cmp_idx1, length - cmp_idx1, end_target.getBytes(), end_target.length());
											if (cmp_idx2 != -1)
											{
												cmp_idx2 = cmp_idx2 + cmp_idx1;

												String list_status = "";
												if (search_idx < 32)
												{
													list_status = new String(buffer, cmp_idx1, cmp_idx2 - cmp_idx1, "UTF-8");
												}
												else
												{
													list_status = "off";
												}
												// Only channels 1 to max_channel are stored. A block
												// with channel 0 or above the count is parsed and
												// its value dropped.
												if ((channel - 1 >= 0) && (channel - 1 < max_channel))
												{
													nvr_cam_status_list[(channel - 1)] = list_status;
												}
												// The next block search resumes after </SourceType>.
												// If no source was accepted, offset stays just after
												// the opening camera tag.
												offset = cmp_idx2 + end_target.length();
											}
										}
									}
								}
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				Log.e("[StreamTool]", " IOException " + e);
			}
			catch (Exception e)
			{
				Log.e("[StreamTool]", " Exception " + e);
			}
		}

		if (nvr_cam_status_list != null)
		{
			for (int i = 0; i < nvr_cam_status_list.length; i++)
			{
				Log.d("[StreamTool]", "############# nvr_cam_status_list[" + i + "] " + nvr_cam_status_list[i]);
			}
			// Slots at and above the camera count are forced to "off". Slots beyond an index
			// reached by the parsing keep the values it wrote.
			for (int i = max_channel; i < 32; i++)
			{
				nvr_cam_status_list[i] = "off";
			}
		}
		return nvr_cam_status_list;
	}

	public String[] get_nvr_camera_general(String ip, String port, String user, String passwd)
	{
		return ReadNVRCameraGeneral("http://" + ip + ":" + port + "/camerasetup?submenu=general", user, passwd);
	}

	/**
	 * Like ReadNVRCameraStatus, but indexes slots by the raw channel number in "<ChannelN>" (slot
	 * N, 0 to 31). It takes the <Source> text and lowers "Off" to "off", and it always tries 32
	 * blocks. Because max_channel is set to 32 whenever bytes arrived, the trailing "off" fill
	 * only runs for an empty body, which then yields 32 "off" entries. Returns null without a 200
	 * response.
	 */
	String[] ReadNVRCameraGeneral(String url, String user, String passwd)
	{
		String nvr_general_source_list[] = null;
		int max_channel = 0;

		if (url != null)
		{
			try
			{
				URL serverURL = new URL(url);
				HttpURLConnection con = (HttpURLConnection)serverURL.openConnection();
				con.setConnectTimeout(this.setConnectTimeout);
				con.setReadTimeout(this.setReadTimeout);

				con.setDoInput(true);
				con.setUseCaches(false);
				con.setRequestMethod("GET");
				String property = "Basic";
				String prop = user + ":" + passwd;
				property = property + " " + new String(Base64.encode(prop.getBytes(), 2));
				con.setRequestProperty("Authorization", property);

				int response = con.getResponseCode();
				if (response == 200)
				{
					nvr_general_source_list = new String[32];
					InputStream input = con.getInputStream();
					int totalReadLength = 0;

					int READ_BUFFERSIZE = 12288;
					byte[] buffer = new byte[READ_BUFFERSIZE];
					boolean _break = false;

					String START_string = "<Channel";
					String END_string = ">";
					String[] end_format = new String[2];
					end_format[0] = START_string;
					end_format[1] = END_string;

					START_string = "<Source>";
					END_string = "</Source>";
					String[] source_end_format = new String[2];
					source_end_format[0] = START_string;
					source_end_format[1] = END_string;
					while (!_break)
					{
						int readLength = input.read(buffer, totalReadLength, READ_BUFFERSIZE - totalReadLength);
						Log.d("[StreamTool]", "====================== ReadNVRCameraStatus 1 readLength " + readLength);
						if ((readLength > 0) && (socket_while_flag))
						{
							totalReadLength += readLength;
							if (totalReadLength >= READ_BUFFERSIZE)
							{
								break;
							}
							if (readLength <= 0)
							{
								_break = true;
							}
						}
						else
						{
							_break = true;
						}
					}
					if (totalReadLength > 0)
					{
						// With a non-empty body every slot starts as "", so an absent channel
						// reads as empty, not "off".
						for (int i = 0; i < 32; i++)
						{
							nvr_general_source_list[i] = "";
						}
						max_channel = 32;
						int ch_no = 0;

						int idx1 = 0;
						int idx2 = 0;
						int offset = 0;
						int length = totalReadLength;

						String start_target;
						String end_target;
						for (int search_idx = 0; search_idx < 32; search_idx++)
						{
							start_target = end_format[0];
							end_target = end_format[1];

							idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
							if (idx1 != -1)
							{
								idx1 += offset + start_target.length();
								idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
								if (idx2 != -1)
								{
									idx2 = idx2 + idx1;
									offset = idx2 + end_target.length();

									ch_no = byteToInt(buffer, idx1, idx2 - idx1);

									// Unlike the camera status parser, this close tag is not
									// zero-padded: channel 5 looks for "</Channel5>".
									String close_tag = String.format("</Channel%d>", Integer.valueOf(ch_no));
									int cmp_offset = find(buffer, idx1, length - idx1, close_tag.getBytes(), close_tag.length());
									if (cmp_offset != -1)
									{
										cmp_offset = cmp_offset + idx1;
									}

									start_target = source_end_format[0];
									end_target = source_end_format[1];

									int cmp_idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
									if (cmp_idx1 != -1)
									{
										cmp_idx1 = cmp_idx1 + offset;
										if (cmp_idx1 < cmp_offset)
										{
											cmp_idx1 += start_target.length();
											int cmp_idx2 = find(buffer, cmp_idx1, length - cmp_idx1, end_target.getBytes(), end_target.length());
											if (cmp_idx2 != -1)
											{
												cmp_idx2 = cmp_idx2 + cmp_idx1;

												offset = cmp_idx2 + end_target.length();

												String list_status = "off";
												if (search_idx < 32)
												{
													list_status = new String(buffer, cmp_idx1, cmp_idx2 - cmp_idx1, "UTF-8");
													// Only the exact text "Off" is lowered, so callers
													// can compare against "off" for that case.
													if (list_status.equals("Off"))
													{
														list_status = "off";
													}
												}
												// Slot index is the channel number itself, so
												// channels 0 to 31 fit, while numbers outside that
												// range are parsed and dropped.
												if ((ch_no >= 0) && (ch_no < 32))
												{
													nvr_general_source_list[ch_no] = list_status;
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
			catch (IOException e)
			{
				Log.e("[StreamTool]", " IOException " + e);
			}
			catch (Exception e)
			{
				Log.e("[StreamTool]", " Exception " + e);
			}
		}

		if (nvr_general_source_list != null)
		{
			for (int i = max_channel; i < 32; i++)
			{
				nvr_general_source_list[i] = "off";
			}
		}
		return nvr_general_source_list;
	}

	/**
	 * Each active channel is appended as "&N", so channels [1, 4] give "/cmd=getchannelname&1&4".
	 * A null list sends the bare command.
	 */
	public ArrayList<String> get_nav_channel_name(String ip, String port, String user, String passwd, ArrayList<Integer> nav_active_channel_list)
	{
		String url = "http://" + ip + ":" + port + "/cmd=getchannelname";
		if (nav_active_channel_list != null)
		{
			for (int i = 0; i < nav_active_channel_list.size(); i++)
			{
				url = String.format("%s&%d", url, Integer.valueOf(nav_active_channel_list.get(i).intValue()));
			}
		}
		return ReadNAVChannelName(url, user, passwd);
	}

	/**
	 * Reads the reply, takes the count from "count=N", then reads that many "chutf8...=name" lines
	 * in order. The names are returned in reply order, not keyed by channel. Returns null without
	 * a 200 response, and an empty list when no count is found.
	 */
	ArrayList<String> ReadNAVChannelName(String url, String user, String passwd)
	{
		ArrayList<String> user_channel_name_list = null;

		if (url != null)
		{
			try
			{
				URL serverURL = new URL(url);
				HttpURLConnection con = (HttpURLConnection)serverURL.openConnection();
				con.setConnectTimeout(this.setConnectTimeout);
				con.setReadTimeout(this.setReadTimeout);

				con.setDoInput(true);
				con.setUseCaches(false);
				con.setRequestMethod("GET");
				String property = "Basic";
				String prop = user + ":" + passwd;
				property = property + " " + new String(Base64.encode(prop.getBytes(), 2));
				con.setRequestProperty("Authorization", property);

				int response = con.getResponseCode();
				if (response == 200)
				{
					user_channel_name_list = new ArrayList<>();
					InputStream input = con.getInputStream();
					int totalReadLength = 0;

					int READ_BUFFERSIZE = 12288;
					byte[] buffer = new byte[READ_BUFFERSIZE];
					boolean _break = false;

					String START_string = "chutf8";
					String MIDDLE_string = "=";
					String END_string = "\n";
					String[] str_format = new String[3];
					str_format[0] = START_string;
					str_format[1] = MIDDLE_string;
					str_format[2] = END_string;

					START_string = "count=";
					END_string = "\n";
					String[] count_format = new String[2];
					count_format[0] = START_string;
					count_format[1] = END_string;
					while (!_break)
					{
						int readLength = input.read(buffer, totalReadLength, READ_BUFFERSIZE - totalReadLength);
						Log.d("[StreamTool]", "====================== ReadNAVChannelName readLength " + readLength);
						if ((readLength > 0) && (socket_while_flag))
						{
							totalReadLength += readLength;
							if (totalReadLength >= READ_BUFFERSIZE)
							{
								break;
							}
							if (readLength <= 0)
							{
								_break = true;
							}
							else
							{
								// Reading also stops early once the first readLength bytes of the
								// buffer contain this header line.
								byte[] check_string = "Content-Type: application/octet-stream".getBytes();
								int check_offset = find(buffer, 0, readLength, check_string, check_string.length);
								if (check_offset != -1)
								{
									break;
								}
							}
						}
						else
						{
							_break = true;
						}
					}
					if (totalReadLength > 0)
					{
						int data_count = 0;

						int idx1 = 0;
						int idx2 = 0;
						String start_target = count_format[0];
						String end_target = count_format[1];

						int offset = 0;
						int length = totalReadLength;
						idx1 = find(buffer, 0, length, start_target.getBytes(), start_target.length());
						if (idx1 != -1)
						{
							idx1 += start_target.length();
							idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
							if (idx2 != -1)
							{
								idx2 += idx1;
								offset = idx2 + end_target.length();

								data_count = byteToInt(buffer, idx1, idx2 - idx1);
							}
						}
						// Each pass needs a "chutf8" tag, an "=" and a newline. A pass that misses
						// any of them adds nothing, so the list can be shorter than data_count.
						for (int search_idx = 0; search_idx < data_count; search_idx++)
						{
							start_target = str_format[0];
							String middle_target = str_format[1];
							end_target = str_format[2];

							idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
							if (idx1 != -1)
							{
								idx1 += offset + start_target.length();
								idx2 = find(buffer, idx1, length - idx1, middle_target.getBytes(), middle_target.length());
								if (idx2 != -1)
								{
									idx2 += idx1;
									offset = idx2 + middle_target.length();
									byteToInt(buffer, idx1, idx2 - idx1);

									int name_end = find(buffer, offset, length - offset, end_target.getBytes(), end_target.length());
									if (name_end != -1)
									{
										name_end += offset;

										// The name runs from just after "=" up to the newline, so
										// a CRLF line keeps its carriage return.
										String channel_name = new String(buffer, offset, name_end - offset, "UTF-8");
										user_channel_name_list.add(channel_name);
										offset = name_end + end_target.length();
									}
								}
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				Log.e("[StreamTool]", " IOException " + e);
			}
			catch (Exception e)
			{
				Log.e("[StreamTool]", " Exception " + e);
			}
		}
		return user_channel_name_list;
	}

	/**
	 * Thin wrapper: builds the /camerasetting URL and delegates all work to ReadNVRCameraSetting.
	 */
	public ArrayList<H264NvrSettingData> nvr_get_camerasetting(String ip, String port, String user, String passwd)
	{
		String url = "http://" + ip + ":" + port + "/camerasetting";
		return ReadNVRCameraSetting(url, user, passwd);
	}

	/**
	 * Thin wrapper for the getname command; the per-channel name array comes from ReadName.
	 */
	public String[] get_name(String ip, String port, String user, String passwd)
	{
		String url = "http://" + ip + ":" + port + "/camerasetting?cmd=getname";
		return ReadName(url, user, passwd);
	}

	/**
	 * Returns one H264NvrSettingData per channel up to <maxchan>. Fields are filled from
	 * consecutive tags: channel number, chname, ip_address, http_port, user_name and pass_word.
	 * Each tag is searched from the offset left by the previous tag, so a missing tag makes the
	 * next search start earlier and it may reach into a following camera's block. An entry is
	 * still added when its "<cam" tag is missing, with default fields.
	 */
	ArrayList<H264NvrSettingData> ReadNVRCameraSetting(String url, String user, String passwd)
	{
		ArrayList<H264NvrSettingData> user_nvr_setting_list = null;

		if (url != null)
		{
			try
			{
				URL serverURL = new URL(url);
				HttpURLConnection con = (HttpURLConnection)serverURL.openConnection();
				con.setConnectTimeout(this.setConnectTimeout);
				con.setReadTimeout(this.setReadTimeout);

				con.setDoInput(true);
				con.setUseCaches(false);
				con.setRequestMethod("GET");
				String property = "Basic";
				String prop = user + ":" + passwd;
				property = property + " " + new String(Base64.encode(prop.getBytes(), 2));
				con.setRequestProperty("Authorization", property);

				int response = con.getResponseCode();
				if (response == 200)
				{
					user_nvr_setting_list = new ArrayList<>();
					InputStream input = con.getInputStream();
					int totalReadLength = 0;

					int READ_BUFFERSIZE = 12288;
					byte[] buffer = new byte[READ_BUFFERSIZE];
					boolean _break = false;

					String START_string = "<cam";
					String END_string = ">";
					String[] cam_format = new String[2];
					cam_format[0] = START_string;
					cam_format[1] = END_string;

					START_string = "<chname>";
					END_string = "</chname>";
					String[] chname_format = new String[2];
					chname_format[0] = START_string;
					chname_format[1] = END_string;

					START_string = "<ip_address>";
					END_string = "</ip_address>";
					String[] ip_address_format = new String[2];
					ip_address_format[0] = START_string;
					ip_address_format[1] = END_string;

					START_string = "<http_port>";
					END_string = "</http_port>";
					String[] http_port_format = new String[2];
					http_port_format[0] = START_string;
					http_port_format[1] = END_string;

					START_string = "<user_name>";
					END_string = "</user_name>";
					String[] user_name_format = new String[2];
					user_name_format[0] = START_string;
					user_name_format[1] = END_string;

					START_string = "<pass_word>";
					END_string = "</pass_word>";
					String[] password_format = new String[2];
					password_format[0] = START_string;
					password_format[1] = END_string;

					START_string = "<maxchan>";
					END_string = "</maxchan>";
					String[] maxchan_format = new String[2];
					maxchan_format[0] = START_string;
					maxchan_format[1] = END_string;
					while (!_break)
					{
						int readLength = input.read(buffer, totalReadLength, READ_BUFFERSIZE - totalReadLength);
						Log.d("[StreamTool]", "====================== ReadNVRCameraSetting 1 readLength " + readLength);
						if ((readLength > 0) && (socket_while_flag))
						{
							totalReadLength += readLength;
							if (totalReadLength >= READ_BUFFERSIZE)
							{
								break;
							}
							if (readLength <= 0)
							{
								_break = true;
							}
						}
						else
						{
							_break = true;
						}
					}
					if (totalReadLength > 0)
					{
						// ch_count stays 0 when <maxchan> is missing, so the result is an empty
						// list rather than null.
						int ch_count = 0;

						int idx1 = 0;
						int idx2 = 0;
						int offset = 0;
						int length = totalReadLength;

						String start_target = maxchan_format[0];
						String end_target = maxchan_format[1];

						idx1 = find(buffer, 0, length, start_target.getBytes(), start_target.length());
						if (idx1 != -1)
						{
							idx1 += start_target.length();
							idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
							if (idx2 != -1)
							{
								idx2 = idx2 + idx1;
								offset = idx2 + end_target.length();

								ch_count = byteToInt(buffer, idx1, idx2 - idx1);
							}
						}
						String chname = "";
						for (int i = 0; i < ch_count; i++)
						{
							H264NvrSettingData nvr_setting = new H264NvrSettingData();

							start_target = cam_format[0];
							end_target = cam_format[1];

							// The text between "<cam" and ">" is the channel number, so "<cam2>"
							// gives channel 2.
							idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
							if (idx1 != -1)
							{
								idx1 += offset + start_target.length();
								idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
								if (idx2 != -1)
								{
									idx2 = idx2 + idx1;
									offset = idx2 + end_target.length();

									nvr_setting.channel = byteToInt(buffer, idx1, idx2 - idx1);

									start_target = chname_format[0];
									end_target = chname_format[1];

									idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
									if (idx1 != -1)
									{
										idx1 += offset + start_target.length();
										idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
										if (idx2 != -1)
										{
											idx2 = idx2 + idx1;
											offset = idx2 + end_target.length();
											int name_length = idx2 - idx1;
											if (i < 32)
											{
												try
												{
													// a name wrapped as <![CDATA[...]]> loses the 9-byte prefix and 3-byte suffix
													String str2 = "![CDATA[";
													// For "<![CDATA[Lobby]]>" name_length is 17 and find
													// reports the marker at relative position 1. The
													// copy takes 17 - 12 = 5 bytes starting at idx1 + 9,
													// giving "Lobby". Names of 12 bytes or fewer are
													// copied as they stand.
													if ((name_length > 12) && (find(buffer, idx1, name_length, str2.getBytes(), str2.length()) == 1))
													{
														chname = new String(buffer, idx1 + 9, name_length - 12, "UTF-8");
													}
													else
													{
														chname = new String(buffer, idx1, name_length, "UTF-8");
													}
												}
												catch (UnsupportedEncodingException e)
												{
													e.printStackTrace();
												}
											}
											else
											{
												chname = "";
											}
											nvr_setting.chname = chname;
										}
									}

									// Each remaining field is read only if its open and close tags
									// both follow offset. Otherwise the field keeps its default
									// and offset does not move.
									start_target = ip_address_format[0];
									end_target = ip_address_format[1];

									idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
									if (idx1 != -1)
									{
										idx1 += offset + start_target.length();
										idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
										if (idx2 != -1)
										{
											idx2 = idx2 + idx1;
											offset = idx2 + end_target.length();
											String ipaddress = "";
											if (i < 32)
											{
												ipaddress = new String(buffer, idx1, idx2 - idx1, "UTF-8");
											}
											nvr_setting.ip_address = ipaddress;
										}
									}

									start_target = http_port_format[0];
									end_target = http_port_format[1];

									idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
									if (idx1 != -1)
									{
										idx1 += offset + start_target.length();
										idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
										if (idx2 != -1)
										{
											idx2 = idx2 + idx1;
											offset = idx2 + end_target.length();
											String httpPort = "";
											if (i < 32)
											{
												httpPort = new String(buffer, idx1, idx2 - idx1, "UTF-8");
											}
											nvr_setting.http_port = httpPort;
										}
									}

									start_target = user_name_format[0];
									end_target = user_name_format[1];

									idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
									if (idx1 != -1)
									{
										idx1 += offset + start_target.length();
										idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
										if (idx2 != -1)
										{
											idx2 = idx2 + idx1;
											offset = idx2 + end_target.length();
											String user_name = "";
											if (i < 32)
											{
												user_name = new String(buffer, idx1, idx2 - idx1, "UTF-8");
											}
											nvr_setting.user_name = user_name;
										}
									}

									start_target = password_format[0];
									end_target = password_format[1];

									idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
									if (idx1 != -1)
									{
										idx1 += offset + start_target.length();
										idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
										if (idx2 != -1)
										{
											idx2 = idx2 + idx1;
											offset = idx2 + end_target.length();
											String password = "";
											if (i < 32)
											{
												password = new String(buffer, idx1, idx2 - idx1, "UTF-8");
											}
											nvr_setting.pass_word = password;
										}
									}
								}
							}
							// The entry is added whether or not its tags were found, so the list
							// length always equals the parsed channel count.
							user_nvr_setting_list.add(nvr_setting);
						}
					}
				}
			}
			catch (IOException e)
			{
				Log.e("[StreamTool]", " IOException " + e);
			}
			catch (Exception e)
			{
				Log.e("[StreamTool]", " Exception " + e);
			}
		}
		return user_nvr_setting_list;
	}

	/**
	 * Same tag walk as ReadNVRCameraSetting, but keeps only names. Each name is placed at index
	 * channel minus one in a 32-slot array, so "<cam3>" fills slot 2. Slots at or beyond the
	 * channel count stay null. Returns null without a 200 response.
	 */
	String[] ReadName(String url, String user, String passwd)
	{
		String nvr_name_list[] = null;

		if (url != null)
		{
			try
			{
				URL serverURL = new URL(url);
				HttpURLConnection con = (HttpURLConnection)serverURL.openConnection();
				con.setConnectTimeout(this.setConnectTimeout);
				con.setReadTimeout(this.setReadTimeout);

				con.setDoInput(true);
				con.setUseCaches(false);
				con.setRequestMethod("GET");
				String property = "Basic";
				String prop = user + ":" + passwd;
				property = property + " " + new String(Base64.encode(prop.getBytes(), 2));
				con.setRequestProperty("Authorization", property);

				int response = con.getResponseCode();
				if (response == 200)
				{
					nvr_name_list = new String[32];
					InputStream input = con.getInputStream();
					int totalReadLength = 0;

					int READ_BUFFERSIZE = 12288;
					byte[] buffer = new byte[READ_BUFFERSIZE];
					boolean _break = false;

					String START_string = "<cam";
					String END_string = ">";
					String[] cam_format = new String[2];
					cam_format[0] = START_string;
					cam_format[1] = END_string;

					START_string = "<chname>";
					END_string = "</chname>";
					String[] chname_format = new String[2];
					chname_format[0] = START_string;
					chname_format[1] = END_string;

					START_string = "<maxchan>";
					END_string = "</maxchan>";
					String[] maxchan_format = new String[2];
					maxchan_format[0] = START_string;
					maxchan_format[1] = END_string;
					while (!_break)
					{
						int readLength = input.read(buffer, totalReadLength, READ_BUFFERSIZE - totalReadLength);
						Log.d("[StreamTool]", "====================== ReadName 1 readLength " + readLength);
						if ((readLength > 0) && (socket_while_flag))
						{
							totalReadLength += readLength;
							if (totalReadLength >= READ_BUFFERSIZE)
							{
								break;
							}
							if (readLength <= 0)
							{
								_break = true;
							}
						}
						else
						{
							_break = true;
						}
					}
					if (totalReadLength > 0)
					{
						int ch_count = 0;

						int idx1 = 0;
						int idx2 = 0;
						int offset = 0;
						int length = totalReadLength;

						String start_target = maxchan_format[0];
						String end_target = maxchan_format[1];

						idx1 = find(buffer, 0, length, start_target.getBytes(), start_target.length());
						if (idx1 != -1)
						{
							idx1 += start_target.length();
							idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
							if (idx2 != -1)
							{
								idx2 = idx2 + idx1;
								offset = idx2 + end_target.length();

								ch_count = byteToInt(buffer, idx1, idx2 - idx1);
							}
						}
						// Slots below ch_count start as "" so an unnamed channel reads as empty
						// rather than null.
						for (int i = 0; i < ch_count; i++)
						{
							nvr_name_list[i] = "";
						}
						String chname = "";
						for (int i = 0; i < ch_count; i++)
						{
							start_target = cam_format[0];
							end_target = cam_format[1];

							idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
							if (idx1 != -1)
							{
								idx1 += offset + start_target.length();
								idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
								if (idx2 != -1)
								{
									idx2 = idx2 + idx1;
									offset = idx2 + end_target.length();

									int ch_no = byteToInt(buffer, idx1, idx2 - idx1);

									start_target = chname_format[0];
									end_target = chname_format[1];

									idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
									if (idx1 != -1)
									{
										idx1 += offset + start_target.length();
										idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
										if (idx2 != -1)
										{
											idx2 = idx2 + idx1;
											offset = idx2 + end_target.length();
											int name_length = idx2 - idx1;
											if (i < 32)
											{
												try
												{
													// a name wrapped as <![CDATA[...]]> loses the 9-byte prefix and 3-byte suffix
													String str2 = "![CDATA[";
													if ((name_length > 12) && (find(buffer, idx1, name_length, str2.getBytes(), str2.length()) == 1))
													{
														chname = new String(buffer, idx1 + 9, name_length - 12, "UTF-8");
													}
													else
													{
														chname = new String(buffer, idx1, name_length, "UTF-8");
													}
												}
												catch (UnsupportedEncodingException e)
												{
													e.printStackTrace();
												}
											}
											else
											{
												chname = "";
											}
											// Channels outside 1 to ch_count are parsed but not
											// stored.
											if ((ch_no - 1 >= 0) && (ch_no - 1 < ch_count))
											{
												nvr_name_list[(ch_no - 1)] = chname;
											}
										}
									}
								}
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				Log.e("[StreamTool]", " IOException " + e);
			}
			catch (Exception e)
			{
				Log.e("[StreamTool]", " Exception " + e);
			}
		}
		return nvr_name_list;
	}

	public H264SysFeature[] get_feature(String ip, String port, String user, String passwd)
	{
		return ReadFeature("http://" + ip + ":" + port + "/camerasetting?cmd=getfeature", user, passwd);
	}

	/**
	 * Reads <MaxChannel>, then for each "<Channel...>" block decodes the decimal <Feature> value
	 * through get_feature and keeps the raw text in SysFeature. Entries are stored by block order
	 * i, not by the number inside the channel tag. Elements never reached stay null, and the array
	 * is null without a 200 response.
	 */
	H264SysFeature[] ReadFeature(String url, String user, String passwd)
	{
		H264SysFeature common_feature[] = null;

		if (url != null)
		{
			try
			{
				URL serverURL = new URL(url);
				HttpURLConnection con = (HttpURLConnection)serverURL.openConnection();
				con.setConnectTimeout(this.setConnectTimeout);
				con.setReadTimeout(this.setReadTimeout);

				con.setDoInput(true);
				con.setUseCaches(false);
				con.setRequestMethod("GET");
				String property = "Basic";
				String prop = user + ":" + passwd;
				property = property + " " + new String(Base64.encode(prop.getBytes(), 2));
				con.setRequestProperty("Authorization", property);

				int response = con.getResponseCode();
				if (response == 200)
				{
					common_feature = new H264SysFeature[32];
					InputStream input = con.getInputStream();
					int totalReadLength = 0;

					int READ_BUFFERSIZE = 12288;
					byte[] buffer = new byte[READ_BUFFERSIZE];
					boolean _break = false;

					String START_string = "<Channel";
					String END_string = ">";
					String[] ch_format = new String[2];
					ch_format[0] = START_string;
					ch_format[1] = END_string;

					START_string = "<Feature>";
					END_string = "</Feature>";
					String[] feature_format = new String[2];
					feature_format[0] = START_string;
					feature_format[1] = END_string;

					START_string = "<MaxChannel>";
					END_string = "</MaxChannel>";
					String[] maxchan_format = new String[2];
					maxchan_format[0] = START_string;
					maxchan_format[1] = END_string;
					while (!_break)
					{
						int readLength = input.read(buffer, totalReadLength, READ_BUFFERSIZE - totalReadLength);
						if ((readLength > 0) && (socket_while_flag))
						{
							totalReadLength += readLength;
							if (totalReadLength >= READ_BUFFERSIZE)
							{
								break;
							}
							if (readLength <= 0)
							{
								_break = true;
							}
						}
						else
						{
							_break = true;
						}
					}
					if (totalReadLength > 0)
					{
						int ch_count = 0;

						int idx1 = 0;
						int idx2 = 0;
						int offset = 0;
						int length = totalReadLength;

						String start_target = maxchan_format[0];
						String end_target = maxchan_format[1];

						idx1 = find(buffer, 0, length, start_target.getBytes(), start_target.length());
						if (idx1 != -1)
						{
							idx1 += start_target.length();
							idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
							if (idx2 != -1)
							{
								idx2 = idx2 + idx1;
								offset = idx2 + end_target.length();

								ch_count = byteToInt(buffer, idx1, idx2 - idx1);
							}
						}
						for (int i = 0; i < ch_count; i++)
						{
							start_target = ch_format[0];
							end_target = ch_format[1];

							idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
							if (idx1 != -1)
							{
								idx1 += offset + start_target.length();
								idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
								if (idx2 != -1)
								{
									idx2 = idx2 + idx1;
									offset = idx2 + end_target.length();

									// The channel number is computed but not kept; position in the
									// array comes from i.
									byteToInt(buffer, idx1, idx2 - idx1);

									start_target = feature_format[0];
									end_target = feature_format[1];

									idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
									if (idx1 != -1)
									{
										idx1 += offset + start_target.length();
										idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
										if (idx2 != -1)
										{
											idx2 = idx2 + idx1;
											offset = idx2 + end_target.length();

											// Same decimal-to-bitmask decoding as the SysFeature
											// line in ReadServer, e.g. "4096" sets bit 12
											// (SYS_ALARM_MOTION).
											long feature = byteToLong(buffer, idx1, idx2 - idx1);

											if (i < 32)
											{
												common_feature[i] = get_feature(feature);
												try
												{
													common_feature[i].SysFeature = new String(buffer, idx1, idx2 - idx1, "UTF-8");
												}
												catch (UnsupportedEncodingException e)
												{
													e.printStackTrace();
												}
											}
											else
											{
												common_feature[i] = new H264SysFeature();
											}
										}
									}
								}
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				Log.e("[StreamTool]", " IOException " + e);
			}
			catch (Exception e)
			{
				Log.e("[StreamTool]", " Exception " + e);
			}
		}
		return common_feature;
	}

	/**
	 * Maps bits 0 to 26 of the mask to the 27 flags. For example, 0x3000 has bits 12 and 13 set,
	 * which turns on SYS_ALARM_MOTION and SYS_ALARM_FACE. Bits 27 and above are ignored. The mask
	 * is shifted right each pass so testing against 1 always reads bit i.
	 */
	H264SysFeature get_feature(long feature)
	{
		H264SysFeature sf = new H264SysFeature();
		long mask = 1L;

		for (int i = 0; i < 27; i++)
		{
			if ((feature & mask) == mask)
			{
				switch (i)
				{
				case 0:
					sf.SYS_ALARM_IN = true;
					break;
				case 1:
					sf.SYS_ALARM_OUT = true;
					break;
				case 2:
					sf.SYS_IR_REV = true;
					break;
				case 3:
					sf.SYS_IR_REV_EXT = true;
					break;
				case 4:
					sf.SYS_TV_OUT = true;
					break;
				case 5:
					sf.SYS_EXT_PTZ = true;
					break;
				case 6:
					sf.SYS_SD_CARD = true;
					break;
				case 7:
					sf.SYS_AUTO_FOCUS = true;
					break;
				case 8:
					sf.SYS_AUD_IN = true;
					break;
				case 9:
					sf.SYS_AUD_MIC_IN = true;
					break;
				case 10:
					sf.SYS_AUD_LINE_IN = true;
					break;
				case 11:
					sf.SYS_AUD_OUT = true;
					break;
				case 12:
					sf.SYS_ALARM_MOTION = true;
					break;
				case 13:
					sf.SYS_ALARM_FACE = true;
					break;
				case 14:
					sf.SYS_ALARM_AUDIO = true;
					break;
				case 15:
					sf.SYS_ALARM_TAMPER = true;
					break;
				case 16:
					sf.SYS_ALARM_NET = true;
					break;
				case 17:
					sf.SYS_ROI_RPTZ = true;
					break;
				case 18:
					sf.SYS_PRI_MASK = true;
					break;
				case 19:
					sf.SYS_SENSOR_2710 = true;
					break;
				case 20:
					sf.SYS_VARIFOCAL = true;
					break;
				case 21:
					sf.SYS_FISHEYE = true;
					break;
				case 22:
					sf.SYS_IRLED = true;
					break;
				case 23:
					sf.SYS_ALARM_WIRE = true;
					break;
				case 24:
					sf.SYS_COLOR_LINE = true;
					break;
				case 25:
					sf.SYS_PEOPLECOUNT = true;
					break;
				case 26:
					sf.SYS_TRACKING = true;
				}
			}
			feature >>= 1L;
		}
		return sf;
	}

	/**
	 * Inverse of get_feature. mask moves left once per pass so flag i lands on bit i, and
	 * get_feature(set_feature(sf)) restores the same 27 flags. For instance, SYS_ALARM_IN plus
	 * SYS_SD_CARD gives 1 + 64 = 65.
	 */
	long set_feature(H264SysFeature sf)
	{
		long feature = 0L;
		long mask = 1L;

		for (int i = 0; i < 27; i++)
		{
			switch (i)
			{
			case 0:
				if (sf.SYS_ALARM_IN)
				{
					feature |= mask; }
				break;
			case 1:
				if (sf.SYS_ALARM_OUT)
					feature |= mask;
				break;
			case 2:
				if (sf.SYS_IR_REV)
					feature |= mask;
				break;
			case 3:
				if (sf.SYS_IR_REV_EXT)
					feature |= mask;
				break;
			case 4:
				if (sf.SYS_TV_OUT)
					feature |= mask;
				break;
			case 5:
				if (sf.SYS_EXT_PTZ)
					feature |= mask;
				break;
			case 6:
				if (sf.SYS_SD_CARD)
					feature |= mask;
				break;
			case 7:
				if (sf.SYS_AUTO_FOCUS)
					feature |= mask;
				break;
			case 8:
				if (sf.SYS_AUD_IN)
					feature |= mask;
				break;
			case 9:
				if (sf.SYS_AUD_MIC_IN)
					feature |= mask;
				break;
			case 10:
				if (sf.SYS_AUD_LINE_IN)
					feature |= mask;
				break;
			case 11:
				if (sf.SYS_AUD_OUT)
					feature |= mask;
				break;
			case 12:
				if (sf.SYS_ALARM_MOTION)
					feature |= mask;
				break;
			case 13:
				if (sf.SYS_ALARM_FACE)
					feature |= mask;
				break;
			case 14:
				if (sf.SYS_ALARM_AUDIO)
					feature |= mask;
				break;
			case 15:
				if (sf.SYS_ALARM_TAMPER)
					feature |= mask;
				break;
			case 16:
				if (sf.SYS_ALARM_NET)
					feature |= mask;
				break;
			case 17:
				if (sf.SYS_ROI_RPTZ)
					feature |= mask;
				break;
			case 18:
				if (sf.SYS_PRI_MASK)
					feature |= mask;
				break;
			case 19:
				if (sf.SYS_SENSOR_2710)
					feature |= mask;
				break;
			case 20:
				if (sf.SYS_VARIFOCAL)
					feature |= mask;
				break;
			case 21:
				if (sf.SYS_FISHEYE)
					feature |= mask;
				break;
			case 22:
				if (sf.SYS_IRLED)
					feature |= mask;
				break;
			case 23:
				if (sf.SYS_ALARM_WIRE)
					feature |= mask;
				break;
			case 24:
				if (sf.SYS_COLOR_LINE)
					feature |= mask;
				break;
			case 25:
				if (sf.SYS_PEOPLECOUNT)
					feature |= mask;
				break;
			case 26:
				if (sf.SYS_TRACKING) {
					feature |= mask;
				}

			}

			mask <<= 1;
		}
		return feature;
	}

	/**
	 * Builds the /backup URL and returns ReadBackup's result, which is null on a failed request.
	 */
	public H264BackupData get_backup_data(String ip, String port, String user, String passwd, String chinese_name)
	{
		String url = "http://" + ip + ":" + port + "/backup";
		return ReadBackup(url, user, passwd);
	}

	/**
	 * Parses a reply of up to 4096 bytes. It reads the end and start date blocks, <MaxChannel>,
	 * the <ChannelEnabled> text, and up to <RecDayMAX> "<RecDayN>" entries. Each entry's <Day>
	 * text of the form "y/m/d h:m:s" becomes an H264Date in rec_day_list, indexed by disk number.
	 * Returns null without a 200 response; an exception keeps what was filled so far.
	 */
	H264BackupData ReadBackup(String url, String user, String passwd)
	{
		H264BackupData back_data = null;

		if (url != null)
		{
			try
			{
				URL serverURL = new URL(url);
				HttpURLConnection con = (HttpURLConnection)serverURL.openConnection();
				con.setConnectTimeout(this.setConnectTimeout);
				con.setReadTimeout(this.setReadTimeout);

				con.setDoInput(true);
				con.setUseCaches(false);
				con.setRequestMethod("GET");
				String property = "Basic";
				String prop = user + ":" + passwd;
				property = property + " " + new String(Base64.encode(prop.getBytes(), 2));
				con.setRequestProperty("Authorization", property);

				int response = con.getResponseCode();
				if (response == 200)
				{
					back_data = new H264BackupData();
					InputStream input = con.getInputStream();
					int totalReadLength = 0;

					int READ_BUFFERSIZE = 4096;
					byte[] buffer = new byte[READ_BUFFERSIZE];
					boolean _break = false;

					// Index 0 is the end block and index 1 the start block, matching the switch on
					// t below. Each block's fields are searched from just past its opening tag.
					String[] start_end_format = new String[2];
					start_end_format[0] = "<EndTime>";
					start_end_format[1] = "<StartTime>";

					String START_string = "<year>";
					String END_string = "</year>";
					String[] year_format = new String[2];
					year_format[0] = START_string;
					year_format[1] = END_string;

					START_string = "<month>";
					END_string = "</month>";
					String[] month_format = new String[2];
					month_format[0] = START_string;
					month_format[1] = END_string;

					START_string = "<day>";
					END_string = "</day>";
					String[] day_format = new String[2];
					day_format[0] = START_string;
					day_format[1] = END_string;

					START_string = "<hour>";
					END_string = "</hour>";
					String[] hour_format = new String[2];
					hour_format[0] = START_string;
					hour_format[1] = END_string;

					START_string = "<min>";
					END_string = "</min>";
					String[] min_format = new String[2];
					min_format[0] = START_string;
					min_format[1] = END_string;

					START_string = "<sec>";
					END_string = "</sec>";
					String[] sec_format = new String[2];
					sec_format[0] = START_string;
					sec_format[1] = END_string;

					// Row order is year, month, day, hour, min, sec; the inner loop index i picks
					// the H264Date field in the same order.
					String[][] date_formats = { year_format, month_format, day_format, hour_format, min_format, sec_format };

					START_string = "<MaxChannel>";
					END_string = "</MaxChannel>";
					String[] maxchan_format = new String[2];
					maxchan_format[0] = START_string;
					maxchan_format[1] = END_string;

					START_string = "<ChannelEnabled>";
					END_string = "</ChannelEnabled>";
					String[] ch_enable_format = new String[2];
					ch_enable_format[0] = START_string;
					ch_enable_format[1] = END_string;

					START_string = "<RecDayMAX>";
					END_string = "</RecDayMAX>";
					String[] maxrecday_format = new String[2];
					maxrecday_format[0] = START_string;
					maxrecday_format[1] = END_string;

					START_string = "<RecDay";
					END_string = ">";
					String[] recday_format = new String[2];
					recday_format[0] = START_string;
					recday_format[1] = END_string;

					START_string = "<Day>";
					END_string = "</Day>";
					String[] day_string_format = new String[2];
					day_string_format[0] = START_string;
					day_string_format[1] = END_string;
					while (!_break)
					{
						int readLength = input.read(buffer, totalReadLength, READ_BUFFERSIZE - totalReadLength);
						if ((readLength > 0) && (socket_while_flag))
						{
							totalReadLength += readLength;
							if (totalReadLength >= READ_BUFFERSIZE)
							{
								break;
							}
							if (readLength <= 0)
							{
								_break = true;
							}
						}
						else
						{
							_break = true;
						}
					}
					if (totalReadLength > 0)
					{
						int idx1 = 0;
						int idx2 = 0;
						int offset = 0;
						int length = totalReadLength;

						String start_target = "";
						String end_target = "";

						for (int t = 0; t < 2; t++)
						{
							start_target = start_end_format[t];
							offset = find(buffer, 0, length, start_target.getBytes(), start_target.length());
							if (offset == -1) {
								continue;
							}
							offset += start_target.length();
							// The six fields are read in order, each search starting after the
							// previous field's close tag, so a block must list them year first.
							for (int i = 0; i < 6; i++)
							{
								start_target = date_formats[i][0];
								end_target = date_formats[i][1];

								idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
								if (idx1 != -1)
								{
									idx1 += offset + start_target.length();
									idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
									if (idx2 != -1)
									{
										idx2 += idx1;
										offset = idx2 + end_target.length();

										int data = byteToInt(buffer, idx1, idx2 - idx1);
										switch (t)
										{
										case 1:
											switch (i)
											{
											case 0:
												back_data.start.year = data;
												break;
											case 1:
												back_data.start.month = data;
												break;
											case 2:
												back_data.start.day = data;
												break;
											case 3:
												back_data.start.hour = data;
												break;
											case 4:
												back_data.start.min = data;
												break;
											case 5:
												back_data.start.sec = data;
											}

											break;
										case 0:
											switch (i)
											{
											case 0:
												back_data.end.year = data;
												break;
											case 1:
												back_data.end.month = data;
												break;
											case 2:
												back_data.end.day = data;
												break;
											case 3:
												back_data.end.hour = data;
												break;
											case 4:
												back_data.end.min = data;
												break;
											case 5:
												back_data.end.sec = data;
											}
										}
									}
								}
							}
						}
						// MaxChannel and ChannelEnabled are searched from the offset left after
						// the date fields, so they must follow the date blocks in the reply.
						start_target = maxchan_format[0];
						end_target = maxchan_format[1];

						idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
						if (idx1 != -1)
						{
							idx1 += offset + start_target.length();
							idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
							if (idx2 != -1)
							{
								idx2 = idx2 + idx1;
								offset = idx2 + end_target.length();

								back_data.MaxChannel = byteToInt(buffer, idx1, idx2 - idx1);
							}
						}
						start_target = ch_enable_format[0];
						end_target = ch_enable_format[1];

						idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
						if (idx1 != -1)
						{
							idx1 += offset + start_target.length();
							idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
							if (idx2 != -1)
							{
								// idx2 is relative to idx1 and is therefore already the length of
								// the enabled text, which is copied as a UTF-8 string.
								byte[] ChannelEnabled = new byte[idx2];

								System.arraycopy(buffer, idx1, ChannelEnabled, 0, idx2);
								back_data.ChannelEnabled = new String(ChannelEnabled, "UTF-8");
							}
						}
						start_target = maxrecday_format[0];
						end_target = maxrecday_format[1];

						// RecDayMAX is searched from the start of the buffer, independent of where
						// the earlier sections ended.
						idx1 = find(buffer, 0, length - 0, start_target.getBytes(), start_target.length());
						if (idx1 != -1)
						{
							idx1 += start_target.length();
							idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
							if (idx2 != -1)
							{
								idx2 = idx2 + idx1;
								offset = idx2 + end_target.length();

								back_data.MaxRecDay = byteToInt(buffer, idx1, idx2 - idx1);
								if (back_data.MaxRecDay > 0)
								{
									// Every disk slot starts as "". A disk with no <Day> entry
									// splits into a single empty part, so its H264Date stays all
									// zeros and the list still has MaxRecDay entries.
									String[] rec_day_string = new String[back_data.MaxRecDay];
									for (int j = 0; j < back_data.MaxRecDay; j++)
									{
										rec_day_string[j] = "";
									}
									for (int i = 0; i < back_data.MaxRecDay; i++)
									{
										start_target = recday_format[0];
										end_target = recday_format[1];

										idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
										if (idx1 != -1)
										{
											idx1 += offset + start_target.length();
											idx2 = find(buffer, idx1, length - idx1, end_target.getBytes(), end_target.length());
											if (idx2 != -1)
											{
												idx2 = idx2 + idx1;
												offset = idx2 + end_target.length();

												int disk = byteToInt(buffer, idx1, idx2 - idx1);

												// The close tag is not padded, e.g. disk 2 gives
												// "</RecDay2>". The <Day> tag must start before it
												// to count for this disk.
												String close_tag = String.format("</RecDay%d>", Integer.valueOf(disk));
												int cmp_offset = find(buffer, idx1, length - idx1, close_tag.getBytes(), close_tag.length());
												if (cmp_offset != -1)
												{
													cmp_offset = cmp_offset + idx1;
												}

												start_target = day_string_format[0];
												end_target = day_string_format[1];

												int cmp_idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
												if (cmp_idx1 != -1)
												{
													cmp_idx1 = cmp_idx1 + offset;
													if (cmp_idx1 < cmp_offset)
													{
														cmp_idx1 += start_target.length();
														int cmp_idx2 = find(buffer, cmp_idx1, length - cmp_idx1, end_target.getBytes(), end_target.length());
														if (cmp_idx2 != -1)
														{
															cmp_idx2 = cmp_idx2 + cmp_idx1;

															offset = cmp_idx2 + end_target.length();
															// Only disk numbers 0 to MaxRecDay-1 are stored.
															// offset still moves past the <Day> value, so the
															// next entry is searched after it.
															if ((disk >= 0) && (disk < back_data.MaxRecDay))
															{
																byte[] rec_buffer = new byte[cmp_idx2 - cmp_idx1];

																System.arraycopy(buffer, cmp_idx1, rec_buffer, 0, cmp_idx2 - cmp_idx1);
																rec_day_string[disk] = new String(rec_buffer, "UTF-8");
															}
														}
													}
												}
											}
										}
									}
									back_data.rec_day_list = new LinkedList<>();
									for (int i = 0; i < back_data.MaxRecDay; i++)
									{
										int year = 0;
										int month = 0;
										int day = 0;
										int hour = 0;
										int min = 0;
										int sec = 0;

										// The text splits on the space into a date part and a time
										// part, which are split on "/" and ":". The three date
										// numbers and three time numbers go to the fields in that
										// order.
										String[] date_split = rec_day_string[i].split(" ");
										if (date_split.length >= 2)
										{
											String[] rec_date = date_split[0].split("/");

											String[] rec_time = date_split[1].split(":");
											if (rec_date.length >= 2)
											{
												year = byteToInt(rec_date[0].getBytes(), 0, rec_date[0].length());
												month = byteToInt(rec_date[1].getBytes(), 0, rec_date[1].length());
												day = byteToInt(rec_date[2].getBytes(), 0, rec_date[2].length());
											}
											if (rec_time.length >= 2)
											{
												hour = byteToInt(rec_time[0].getBytes(), 0, rec_time[0].length());
												min = byteToInt(rec_time[1].getBytes(), 0, rec_time[1].length());
												sec = byteToInt(rec_time[2].getBytes(), 0, rec_time[2].length());
											}
											// A two-digit year field gets 2000 added. This happens
											// only when the text contained a space, so an empty
											// entry keeps year 0.
											if (year < 2000)
											{
												year += 2000;
											}
										}
										H264Date my_date = new H264Date();
										my_date.year = year;
										my_date.month = month;
										my_date.day = day;
										my_date.hour = hour;
										my_date.min = min;
										my_date.sec = sec;

										back_data.rec_day_list.add(my_date);
									}
								}
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				Log.e("[StreamTool]", " IOException " + e);
			}
			catch (Exception e)
			{
				Log.e("[StreamTool]", " Exception " + e);
			}
		}
		return back_data;
	}

	/**
	 * Fetches /alarmsetting with H264Net and locates the "<channelN>" tag, where N is the
	 * zero-based channel plus one. It then reads seven settings, each as the single character
	 * after its opening tag, so "<motion_enable>1<" gives 1. Returns null for a rejected address,
	 * no data, or no channel tag.
	 */
	public H264NvrAlarmData get_nvr_alarmsetting(String ip, String port, String user, String passwd, int channel)
	{
		H264NvrAlarmData alarm_data = null;
		if ((ip != null) && (ip.length() >= 0x1) && (!ip.equals("0")) && (!ip.equals("NULL")))
		{
			String url = "http://" + ip + ":" + port + "/alarmsetting";
			H264Net net = new H264Net();
			byte[] data = net.get(url, user, passwd);
			if (data != null)
			{
				// Each field search starts at the channel tag but runs to the end of the data, so
				// a field missing from this channel's block is taken from a later channel.
				String target = "<channel" + (channel + 1) + ">";
				int idx = str_find(data, 0, data.length, target.getBytes(), target.length());
				if (idx != -1)
				{
					alarm_data = new H264NvrAlarmData();
					target = "<motion_enable>";
					int end_pos = str_find(data, idx, data.length, target.getBytes(), target.length());
					if (end_pos != -1)
					{
						end_pos += target.length();
						// byteToInt with length 1 reads one character. A multi-digit value such as
						// "10" yields only 1, and a non-digit yields 0.
						alarm_data.motion_enable = byteToInt(data, end_pos, 1);
					}
					target = "<motion_trace>";
					end_pos = str_find(data, idx, data.length, target.getBytes(), target.length());
					if (end_pos != -1)
					{
						end_pos += target.length();
						alarm_data.motion_trace = byteToInt(data, end_pos, 1);
					}
					target = "<sensor_type>";
					end_pos = str_find(data, idx, data.length, target.getBytes(), target.length());
					if (end_pos != -1)
					{
						end_pos += target.length();
						alarm_data.sensor_type = byteToInt(data, end_pos, 1);
					}
					target = "<alarm_time>";
					end_pos = str_find(data, idx, data.length, target.getBytes(), target.length());
					if (end_pos != -1)
					{
						end_pos += target.length();
						alarm_data.alarm_time = byteToInt(data, end_pos, 1);
					}
					target = "<buzzer_time>";
					end_pos = str_find(data, idx, data.length, target.getBytes(), target.length());
					if (end_pos != -1)
					{
						end_pos += target.length();
						alarm_data.buzzer_time = byteToInt(data, end_pos, 1);
					}
					target = "<motion_area>";
					end_pos = str_find(data, idx, data.length, target.getBytes(), target.length());
					if (end_pos != -1)
					{
						end_pos += target.length();
						alarm_data.motion_area = byteToInt(data, end_pos, 1);
					}
					target = "<motion_sensitivity>";
					end_pos = str_find(data, idx, data.length, target.getBytes(), target.length());
					if (end_pos != -1)
					{
						end_pos += target.length();
						alarm_data.motion_sensitivity = byteToInt(data, end_pos, 1);
					}
				}
			}
		}
		return alarm_data;
	}

	// Returns the absolute position of data in buffer, or -1
	int str_find(byte[] buffer, int offset, int length, byte[] data, int data_length)
	{
		// Unlike find, i runs over absolute positions from offset up to length - data_length, so
		// length is the end of the searched range, not its size; callers pass data.length to
		// search the rest of the array. The result is absolute and the variables are locals, so
		// calls do not disturb find's shared fields.
		int find_value = -1;
		boolean find_flag = false;

		if (data_length > 0)
		{
			for (int i = offset; i <= length - data_length; i++)
			{
				if (buffer[i] == data[0])
				{
					find_flag = false;
					for (int j = 1; j < data_length; j++)
					{
						if (buffer[(i + j)] != data[j])
						{
							find_flag = true;
							break;
						}
					}
					if (!find_flag)
					{
						find_value = i;
						break;
					}
				}
			}
		}
		return find_value;
	}

	/**
	 * Formats the H264Date as "yyyy/MM/dd HH:mm:ss" and parses it back in the default time zone,
	 * returning epoch milliseconds; get_time_data is the reverse direction. SimpleDateFormat is
	 * lenient by default, so an out-of-range field such as month 13 rolls into the next year
	 * instead of failing.
	 */
	long get_utc_time(H264Date my_time)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String dateString = String.format("%04d/%02d/%02d %02d:%02d:%02d", new Object[] { Integer.valueOf(my_time.year), Integer.valueOf(my_time.month), Integer.valueOf(my_time.day), Integer.valueOf(my_time.hour), Integer.valueOf(my_time.min), Integer.valueOf(my_time.sec) });

		// Starts as the current time, so a ParseException returns the moment of the call rather
		// than throwing.
		Date time = new Date();
		try
		{
			time = sdf.parse(dateString);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return time.getTime();
	}

	/**
	 * Requests the first and last recording times for one channel. It reads the 19 characters
	 * after "start=" and after "end=" as text shaped like "yyyy/MM/dd HH:mm:ss" and converts each
	 * field through H264Tool's byteToInt. Both keys must be present for either time to be set.
	 * Returns null for a rejected address or no data, otherwise an H264BackupData whose unset
	 * fields keep their defaults.
	 */
	public H264BackupData get_cmx_rec_data(String ip, String port, String user, String passwd, String channel)
	{
		H264BackupData back_data = null;
		if ((ip != null) && (ip.length() >= 0x1) && (!ip.equals("0")) && (!ip.equals("NULL")))
		{
			H264Net net = new H264Net();
			H264Tool my_tool = new H264Tool();
			String url = "http://" + ip + ":" + port + "/playback?ch=" + channel + "&getrec=start&getrec=end";
			byte[] data = net.get(url, user, passwd, 10000);
			if (data != null)
			{
				back_data = new H264BackupData();
				String date_data = "";
				try
				{
					date_data = new String(data, "UTF-8");
				}
				catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				}
				String target = "start=";
				String end_target = "end=";
				int idx = date_data.indexOf(target);
				if (idx != -1)
				{
					int end_idx = date_data.indexOf(end_target);
					if (end_idx != -1)
					{
						idx += target.length();
						// substring requires at least 19 characters after the key; a shorter reply
						// throws StringIndexOutOfBoundsException, which this method does not
						// catch.
						String date_string = date_data.substring(idx, idx + 19);
						String[] start_time = date_string.split(" ");
						if (start_time.length >= 2)
						{
							String[] date_split = start_time[0].split("/");
							String[] time_split = start_time[1].split(":");
							if ((date_split.length >= 2) && (time_split.length >= 2))
							{
								back_data.start.year = my_tool.byteToInt(date_split[0].getBytes(), 0, date_split[0].length());
								back_data.start.month = my_tool.byteToInt(date_split[1].getBytes(), 0, date_split[1].length());
								back_data.start.day = my_tool.byteToInt(date_split[2].getBytes(), 0, date_split[2].length());

								back_data.start.hour = my_tool.byteToInt(time_split[0].getBytes(), 0, time_split[0].length());
								back_data.start.min = my_tool.byteToInt(time_split[1].getBytes(), 0, time_split[1].length());
								back_data.start.sec = my_tool.byteToInt(time_split[2].getBytes(), 0, time_split[2].length());
							}
						}
						end_idx += end_target.length();
						date_string = date_data.substring(end_idx, end_idx + 19);
						String[] end_time = date_string.split(" ");
						if (end_time.length >= 2)
						{
							String[] date_split = end_time[0].split("/");
							String[] time_split = end_time[1].split(":");
							if ((date_split.length >= 2) && (time_split.length >= 2))
							{
								back_data.end.year = my_tool.byteToInt(date_split[0].getBytes(), 0, date_split[0].length());
								back_data.end.month = my_tool.byteToInt(date_split[1].getBytes(), 0, date_split[1].length());
								back_data.end.day = my_tool.byteToInt(date_split[2].getBytes(), 0, date_split[2].length());

								back_data.end.hour = my_tool.byteToInt(time_split[0].getBytes(), 0, time_split[0].length());
								back_data.end.min = my_tool.byteToInt(time_split[1].getBytes(), 0, time_split[1].length());
								back_data.end.sec = my_tool.byteToInt(time_split[2].getBytes(), 0, time_split[2].length());
							}
						}
					}
				}
			}
		}
		return back_data;
	}

	/**
	 * Two separate requests, getrec=start and then getrec=end. Each whole reply is split on spaces
	 * into a date part and a time part, split further on "/" and ":". If the second request
	 * returns null, the end fields keep their defaults while the start fields are still returned.
	 */
	public H264BackupData get_sd_list(String ip, String port, String user, String passwd, String channel)
	{
		H264BackupData back_data = null;
		if ((ip != null) && (ip.length() >= 0x1) && (!ip.equals("0")) && (!ip.equals("NULL")))
		{
			H264Net net = new H264Net();
			H264Tool my_tool = new H264Tool();

			String url = "http://" + ip + ":" + port + "/sdlist?getrec=start";
			byte[] data = net.get(url, user, passwd);
			if (data != null)
			{
				back_data = new H264BackupData();

				String date_data = "";
				try
				{
					date_data = new String(data, "UTF-8");
				}
				catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				}

				// The body is split on every space, so only the first two space-separated pieces
				// matter; trailing text after the time is ignored.
				String[] start_time = date_data.split(" ");
				if (start_time.length >= 2)
				{
					String[] date_split = start_time[0].split("/");
					String[] time_split = start_time[1].split(":");
					if ((date_split.length >= 2) && (time_split.length >= 2))
					{
						back_data.start.year = my_tool.byteToInt(date_split[0].getBytes(), 0, date_split[0].length());
						back_data.start.month = my_tool.byteToInt(date_split[1].getBytes(), 0, date_split[1].length());
						back_data.start.day = my_tool.byteToInt(date_split[2].getBytes(), 0, date_split[2].length());

						back_data.start.hour = my_tool.byteToInt(time_split[0].getBytes(), 0, time_split[0].length());
						back_data.start.min = my_tool.byteToInt(time_split[1].getBytes(), 0, time_split[1].length());
						back_data.start.sec = my_tool.byteToInt(time_split[2].getBytes(), 0, time_split[2].length());
					}
				}
				url = "http://" + ip + ":" + port + "/sdlist?getrec=end";
				data = net.get(url, user, passwd);
				if (data != null)
				{
					try
					{
						date_data = new String(data, "UTF-8");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					String[] end_time = date_data.split(" ");
					if (end_time.length >= 2)
					{
						String[] date_split = end_time[0].split("/");
						String[] time_split = end_time[1].split(":");
						if ((date_split.length >= 2) && (time_split.length >= 2))
						{
							back_data.end.year = my_tool.byteToInt(date_split[0].getBytes(), 0, date_split[0].length());
							back_data.end.month = my_tool.byteToInt(date_split[1].getBytes(), 0, date_split[1].length());
							back_data.end.day = my_tool.byteToInt(date_split[2].getBytes(), 0, date_split[2].length());

							back_data.end.hour = my_tool.byteToInt(time_split[0].getBytes(), 0, time_split[0].length());
							back_data.end.min = my_tool.byteToInt(time_split[1].getBytes(), 0, time_split[1].length());
							back_data.end.sec = my_tool.byteToInt(time_split[2].getBytes(), 0, time_split[2].length());
						}
					}
				}
			}
		}
		return back_data;
	}

	public ArrayList<H264SencodeInfo> get_sencode_info(String ip, String port, String user, String passwd)
	{
		return ReadSencodeInfo("http://" + ip + ":" + port + "/get_sencode_info", user, passwd);
	}

	/**
	 * Walks each "<stream>...</stream>" block of the reply and produces one H264SencodeInfo per
	 * block with disable, width, height, H.264 flag and MJPEG flag. Returns null without a 200
	 * response, and an empty list when no block is found.
	 */
	ArrayList<H264SencodeInfo> ReadSencodeInfo(String url, String user, String passwd)
	{
		ArrayList<H264SencodeInfo> sencode_info_list = null;
		if (url != null)
		{
			try
			{
				URL serverURL = new URL(url);
				HttpURLConnection con = (HttpURLConnection)serverURL.openConnection();
				con.setConnectTimeout(this.setConnectTimeout);
				con.setReadTimeout(this.setReadTimeout);

				con.setDoInput(true);
				con.setUseCaches(false);
				con.setRequestMethod("GET");
				String property = "Basic";
				String prop = user + ":" + passwd;
				property = property + " " + new String(Base64.encode(prop.getBytes(), 2));
				con.setRequestProperty("Authorization", property);

				int response = con.getResponseCode();
				if (response == 200)
				{
					sencode_info_list = new ArrayList<>();
					InputStream input = con.getInputStream();
					int totalReadLength = 0;

					int READ_BUFFERSIZE = 12288;
					byte[] buffer = new byte[READ_BUFFERSIZE];
					boolean _break = false;

					String START_string = "<stream>";
					String END_string = "</stream>";
					String[] stream_format = new String[2];
					stream_format[0] = START_string;
					stream_format[1] = END_string;

					START_string = "<disable>";
					END_string = "</disable>";
					String[] disable_format = new String[2];
					disable_format[0] = START_string;
					disable_format[1] = END_string;

					START_string = "<width>";
					END_string = "</width>";
					String[] width_format = new String[2];
					width_format[0] = START_string;
					width_format[1] = END_string;

					START_string = "<height>";
					END_string = "</height>";
					String[] height_format = new String[2];
					height_format[0] = START_string;
					height_format[1] = END_string;

					START_string = "<h264_bcontrol>";
					END_string = "</h264_bcontrol>";
					String[] h264_flag_format = new String[2];
					h264_flag_format[0] = START_string;
					h264_flag_format[1] = END_string;

					START_string = "<encode_mjpeg>";
					END_string = "</encode_mjpeg>";
					String[] mjpeg_flag_format = new String[2];
					mjpeg_flag_format[0] = START_string;
					mjpeg_flag_format[1] = END_string;
					while (!_break)
					{
						int readLength = input.read(buffer, totalReadLength, READ_BUFFERSIZE - totalReadLength);
						Log.d("[StreamTool]", "====================== ReadNVRCameraStatus 1 readLength " + readLength);
						if ((readLength > 0) && (socket_while_flag))
						{
							totalReadLength += readLength;
							if (totalReadLength >= READ_BUFFERSIZE)
							{
								break;
							}
							if (readLength <= 0)
							{
								_break = true;
							}
						}
						else
						{
							_break = true;
						}
					}
					if (totalReadLength > 0)
					{
						// values carry over to the next stream when a tag is missing
						int disable = 0;
						int width = 0;
						int height = 0;
						int h264_flag = 0;
						int mjpeg_flag = 0;

						int idx1 = 0;
						int idx2 = 0;
						int offset = 0;
						int length = totalReadLength;
						// The loop ends when no further "<stream>" or no matching "</stream>"
						// follows the current offset.
						while (true)
						{
							String start_target = stream_format[0];
							String end_target = stream_format[1];

							idx1 = find(buffer, offset, length - offset, start_target.getBytes(), start_target.length());
							if (idx1 == -1)
							{
								break;
							}
							int sencode_idx1 = idx1 + offset;
							int body_start = sencode_idx1 + start_target.length();
							idx2 = find(buffer, body_start, length - body_start, end_target.getBytes(), end_target.length());
							if (idx2 == -1)
							{
								break;
							}
							int sencode_idx2 = idx2 + body_start;
							// search_length is the distance from the block's opening tag to its
							// close tag. It limits each value's close-tag search, while the
							// opening-tag searches below run to the end of the reply.
							int search_length = sencode_idx2 - sencode_idx1;

							start_target = disable_format[0];
							end_target = disable_format[1];

							idx1 = find(buffer, body_start, length - body_start, start_target.getBytes(), start_target.length());
							if (idx1 != -1)
							{
								idx1 += body_start + start_target.length();
								// idx2 is relative to idx1 and is passed straight to byteToInt as
								// the value length, so "<width>1280</width>" reads four bytes and
								// yields 1280.
								idx2 = find(buffer, idx1, search_length, end_target.getBytes(), end_target.length());
								if (idx2 != -1)
								{
									disable = byteToInt(buffer, idx1, idx2);
								}
							}
							start_target = width_format[0];
							end_target = width_format[1];

							idx1 = find(buffer, body_start, length - body_start, start_target.getBytes(), start_target.length());
							if (idx1 != -1)
							{
								idx1 += body_start + start_target.length();
								idx2 = find(buffer, idx1, search_length, end_target.getBytes(), end_target.length());
								if (idx2 != -1)
								{
									width = byteToInt(buffer, idx1, idx2);
								}
							}
							start_target = height_format[0];
							end_target = height_format[1];

							idx1 = find(buffer, body_start, length - body_start, start_target.getBytes(), start_target.length());
							if (idx1 != -1)
							{
								idx1 += body_start + start_target.length();
								idx2 = find(buffer, idx1, search_length, end_target.getBytes(), end_target.length());
								if (idx2 != -1)
								{
									height = byteToInt(buffer, idx1, idx2);
								}
							}
							start_target = h264_flag_format[0];
							end_target = h264_flag_format[1];

							idx1 = find(buffer, body_start, length - body_start, start_target.getBytes(), start_target.length());
							if (idx1 != -1)
							{
								idx1 += body_start + start_target.length();
								idx2 = find(buffer, idx1, search_length, end_target.getBytes(), end_target.length());
								if (idx2 != -1)
								{
									h264_flag = byteToInt(buffer, idx1, idx2);
								}
							}
							start_target = mjpeg_flag_format[0];
							end_target = mjpeg_flag_format[1];

							idx1 = find(buffer, body_start, length - body_start, start_target.getBytes(), start_target.length());
							if (idx1 != -1)
							{
								idx1 += body_start + start_target.length();
								idx2 = find(buffer, idx1, search_length, end_target.getBytes(), end_target.length());
								if (idx2 != -1)
								{
									mjpeg_flag = byteToInt(buffer, idx1, idx2);
								}
							}
							H264SencodeInfo my_sencode_info = new H264SencodeInfo();
							my_sencode_info.Disable = disable;
							my_sencode_info.Width = width;
							my_sencode_info.Height = height;
							my_sencode_info.H264Flag = h264_flag;
							my_sencode_info.MjpegFlag = mjpeg_flag;

							sencode_info_list.add(my_sencode_info);
							// Resuming at body_start, just past this block's opening tag, is
							// enough for the next search to find the following "<stream>", so each
							// block is visited once.
							offset = body_start;
						}
					}
				}
			}
			catch (IOException e)
			{
				Log.e("[StreamTool]", " IOException " + e);
			}
			catch (Exception e)
			{
				Log.e("[StreamTool]", " Exception " + e);
			}
		}
		return sencode_info_list;
	}

	/**
	 * Returns -1 for a rejected address, no data, or no "mdEv=" key. Otherwise it returns the
	 * single character after the key read as a digit, so "mdEv=1" gives 1 and a non-digit gives 0.
	 */
	public int get_ipcam_alarmsetting(String ip, String port, String user, String passwd, int channel)
	{
		int mdEv = -1;
		if ((ip != null) && (ip.length() >= 0x1) && (!ip.equals("0")) && (!ip.equals("NULL")))
		{
			String url = "http://" + ip + ":" + port + "/motion?cmd=get";
			H264Net net = new H264Net();
			byte[] data = net.get(url, user, passwd);
			if (data != null)
			{
				String target = "mdEv=";
				int idx = str_find(data, 0, data.length, target.getBytes(), target.length());
				if (idx != -1)
				{
					idx += target.length();
					mdEv = byteToInt(data, idx, 1);
				}
			}
		}
		return mdEv;
	}

	/**
	 * Returns 0 as soon as the request has been issued, whatever the reply, and -1 for a rejected
	 * address. The URL carries the literal stream value 0 followed by startx and starty.
	 */
	public int X2_ptz_click_to_center(String ip, int port, int channel, String user, String passwd, int ptzcenter_stream, int startx, int starty)
	{
		if ((ip != null) && (ip.length() >= 0x1) && (!ip.equals("0")) && (!ip.equals("NULL")))
		{
			String url = "http://" + ip + ":" + port + "/ptzcenter?stream=" + 0 + "&startx=" + startx + "&starty=" + starty;
			H264Net net = new H264Net();
			net.get(url, user, passwd);
			return 0;
		}
		return -1;
	}

	/**
	 * Wall-clock epoch milliseconds, the same scale that get_utc_time returns and get_time_data
	 * accepts.
	 */
	public long get_time()
	{
		return System.currentTimeMillis();
	}

	/**
	 * After this, each loop that tests socket_while_flag stops at its next check. get_alarmmotion
	 * returns after its current request, and the buffered Read* methods return empty results until
	 * start() is called.
	 */
	void stop()
	{
		this.socket_while_flag = false;
	}

	/**
	 * Must be called before reusing the instance after stop(); otherwise every buffered read drops
	 * its first chunk and parses nothing.
	 */
	void start()
	{
		this.socket_while_flag = true;
	}

	/**
	 * Starts from 8000 Hz. A single digit after "audio_sample_rate=" maps 0 and 8 to 8000, 1 to
	 * 44100, 2 to 16000 and 3 to 32000, and any other code keeps 8000. audio_type is the single
	 * digit after "audio_type=" and keeps its default when that key is absent.
	 */
	public H264AudioData check_ipcam_audio_rate(String ip, String port, String user, String passwd, String chinese_name)
	{
		H264AudioData my_audio_data = new H264AudioData();
		my_audio_data.audio_rate = 8000;
		String url = "http://" + ip + ":" + port + "/getaudio";
		H264Net net = new H264Net();
		byte[] data = net.get(url, user, passwd);
		if (data != null)
		{
			String target = "audio_sample_rate=";
			int idx = str_find(data, 0, data.length, target.getBytes(), target.length());
			if (idx != -1)
			{
				idx += target.length();
				int rate = byteToInt(data, idx, 1);
				switch (rate)
				{
				case 0:
					my_audio_data.audio_rate = 8000;
					break;
				case 1:
					my_audio_data.audio_rate = 44100;
					break;
				case 2:
					my_audio_data.audio_rate = 16000;
					break;
				case 3:
					my_audio_data.audio_rate = 32000;
					break;
				case 8:
					my_audio_data.audio_rate = 8000;
					break;
				}
			}
			target = "audio_type=";
			idx = str_find(data, 0, data.length, target.getBytes(), target.length());
			if (idx != -1)
			{
				idx += target.length();
				my_audio_data.audio_type = byteToInt(data, idx, 1);
			}
		}
		return my_audio_data;
	}

	/**
	 * command is appended directly after the port, so it must begin with "/"; send_command_withrv
	 * inserts the slash itself. The reply is not returned.
	 */
	public void send_command(String ip, String port, String user, String passwd, String command)
	{
		String url = "http://" + ip + ":" + port + command;
		H264Net net = new H264Net();
		net.get(url, user, passwd);
	}

	// Base64-style encoding; the input length must be a multiple of 3
	String encryptString(String input)
	{
		// Each 3 input bytes become 4 characters of the table. For "abc" (97, 98, 99) the 6-bit
		// groups are 24, 22, 9 and 35, giving "YWJj".
		byte[] str = input.getBytes();
		String output = "";

		String CONSTANT_ENCRYPT_MEDIA_BASIC_BASE64STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
		int i = 0;
		do
		{
			// The do-while reads three bytes before checking the length, so an empty input or one
			// whose length is not a multiple of 3 throws ArrayIndexOutOfBoundsException. Callers
			// pad with spaces first.
			byte chr1 = str[(i++)];
			byte chr2 = str[(i++)];
			byte chr3 = str[(i++)];

			byte enc1 = (byte)(chr1 >> 2);
			byte enc2 = (byte)((chr1 & 0x3) << 4 | chr2 >> 4);
			byte enc3 = (byte)((chr2 & 0xF) << 2 | chr3 >> 6);
			byte enc4 = (byte)(chr3 & 0x3F);

			if (Double.isNaN(chr2))
			{
				enc3 = 64;
				enc4 = 64;
			}
			else if (Double.isNaN(chr3))
			{
				enc4 = 64;
			}
			output = output + CONSTANT_ENCRYPT_MEDIA_BASIC_BASE64STRING.charAt(enc1) + CONSTANT_ENCRYPT_MEDIA_BASIC_BASE64STRING.charAt(enc2) + CONSTANT_ENCRYPT_MEDIA_BASIC_BASE64STRING.charAt(enc3) + CONSTANT_ENCRYPT_MEDIA_BASIC_BASE64STRING.charAt(enc4);
		}
		while (i < str.length);

		return output;
	}

	/**
	 * Builds the relative path
	 * "camerasetup?submenu=general&cmd=cgiforward&detail=(cgiforward;ch:..nsbp;method:..nsbp;auth:..nsbp;uri:<encoded>nsbp;)"
	 * with no leading slash; callers add it. The caller's uri is encoded with encryptString after
	 * padding.
	 */
	public String NvrSendCgiForwardRequest(String channelId, String method, String auth, String uri)
	{
		String 	page = "camerasetup?";
		String 	submenu = "submenu=general&";
		String 	cmd = "cmd=cgiforward&";

		String 	detail = "detail=(";

		String   	CGIFORWARD_DETAIL = "cgiforward";
		String   	CGIFORWARD_DETAIL_CHANNELID = "ch";
		String	 	CGIFORWARD_DETAIL_METHOD = "method";
		String	 	CGIFORWARD_DETAIL_AUTHENTICATONTYPE = "auth";
		String		CGIFORWARD_DETAIL_URI = "uri";

		detail += CGIFORWARD_DETAIL + ";";
		detail += CGIFORWARD_DETAIL_CHANNELID + ":" + channelId + "nsbp;";
		detail += CGIFORWARD_DETAIL_METHOD + ":" + method + "nsbp;";
		detail += CGIFORWARD_DETAIL_AUTHENTICATONTYPE + ":" + auth + "nsbp;";
		detail += CGIFORWARD_DETAIL_URI + ":";

		// Always appends 3 - mod spaces, so the length becomes a multiple of 3 as encryptString
		// requires. A length already divisible by 3 still gets three spaces: a 6-character uri
		// becomes 9, and a 7-character one also becomes 9.
		int mod = uri.length() % 3;
		for (int i = 0; i < 3 - mod; i++)
		{
			uri += " ";
		}
		String uri_encrypt = encryptString(uri);

		detail += uri_encrypt + "nsbp;";
		detail += ")";

		return page + submenu + cmd + detail;
	}

	/**
	 * Same layout as the four-argument version, with "port=<http_port>&" inserted between the cmd
	 * part and the detail part.
	 */
	public String NvrSendCgiForwardRequest(String channelId, String method, String auth, String uri, String http_port)
	{
		String 	page = "camerasetup?";
		String 	submenu = "submenu=general&";
		String 	cmd = "cmd=cgiforward&";

		String 	detail = "detail=(";

		String   	CGIFORWARD_DETAIL = "cgiforward";
		String   	CGIFORWARD_DETAIL_CHANNELID = "ch";
		String	 	CGIFORWARD_DETAIL_METHOD = "method";
		String	 	CGIFORWARD_DETAIL_AUTHENTICATONTYPE = "auth";
		String		CGIFORWARD_DETAIL_URI = "uri";

		detail += CGIFORWARD_DETAIL + ";";
		detail += CGIFORWARD_DETAIL_CHANNELID + ":" + channelId + "nsbp;";
		detail += CGIFORWARD_DETAIL_METHOD + ":" + method + "nsbp;";
		detail += CGIFORWARD_DETAIL_AUTHENTICATONTYPE + ":" + auth + "nsbp;";
		detail += CGIFORWARD_DETAIL_URI + ":";

		int mod = uri.length() % 3;
		for (int i = 0; i < 3 - mod; i++)
		{
			uri += " ";
		}
		String uri_encrypt = encryptString(uri);

		detail += uri_encrypt + "nsbp;";
		detail += ")";

		String port = "port=" + http_port + "&";
		return page + submenu + cmd + port + detail;
	}

	/**
	 * Sends the forward request with method "get" and auth "basic" and returns the whole body
	 * decoded chunk by chunk as UTF-8. Failures and non-200 replies give an empty string rather
	 * than null. get_nvr_cgi_forward_receive_data can extract the <Receive> section afterwards.
	 */
	public String nvr_send_cgi_forward_request(String ip, String port, String user, String passwd, String channelId, String uri, String http_port)
	{
		String url = "http://" + ip + ":" + port + "/" + NvrSendCgiForwardRequest(channelId, "get", "basic", uri, http_port);
		String dataInformation = "";
		if (url != null)
		{
			try
			{
				URL serverURL = new URL(url);
				HttpURLConnection con = (HttpURLConnection)serverURL.openConnection();
				con.setConnectTimeout(this.setConnectTimeout);
				con.setReadTimeout(this.setReadTimeout);

				con.setDoInput(true);
				con.setUseCaches(false);
				con.setRequestMethod("GET");
				String property = "Basic";
				String prop = user + ":" + passwd;
				property = property + " " + new String(Base64.encode(prop.getBytes(), 2));
				con.setRequestProperty("Authorization", property);

				// Only a 200 reply is read; any other status leaves dataInformation empty.
				int response = con.getResponseCode();
				if (response == 200)
				{
					InputStream input = con.getInputStream();
					boolean _break = false;

					int READ_BUFFERSIZE = 4096;
					byte[] buffer = new byte[READ_BUFFERSIZE];
					while (!_break)
					{
						int readLength = input.read(buffer, 0, READ_BUFFERSIZE);
						if (readLength > 0)
						{
							String str = new String(buffer, 0, readLength, "UTF-8");
							dataInformation = dataInformation + str;
							Log.d("[StreamTool]", "====================== readLength " + readLength + "<" + str + ">");
						}
						else
						{
							_break = true;
						}
					}
				}
			}
			catch (IOException e)
			{
				Log.e("[StreamTool]", " IOException " + e);
			}
			catch (Exception e)
			{
				Log.e("[StreamTool]", " Exception " + e);
			}
		}
		return dataInformation;
	}

	/**
	 * Same as the overload above, using the request form without a port parameter.
	 */
	public String nvr_send_cgi_forward_request(String ip, String port, String user, String passwd, String channelId, String uri)
	{
		String url = "http://" + ip + ":" + port + "/" + NvrSendCgiForwardRequest(channelId, "get", "basic", uri);
		String dataInformation = "";
		if (url != null)
		{
			try
			{
				URL serverURL = new URL(url);
				HttpURLConnection con = (HttpURLConnection)serverURL.openConnection();
				con.setConnectTimeout(this.setConnectTimeout);
				con.setReadTimeout(this.setReadTimeout);

				con.setDoInput(true);
				con.setUseCaches(false);
				con.setRequestMethod("GET");
				String property = "Basic";
				String prop = user + ":" + passwd;
				property = property + " " + new String(Base64.encode(prop.getBytes(), 2));
				con.setRequestProperty("Authorization", property);

				int response = con.getResponseCode();
				if (response == 200)
				{
					InputStream input = con.getInputStream();
					boolean _break = false;

					int READ_BUFFERSIZE = 4096;
					byte[] buffer = new byte[READ_BUFFERSIZE];
					while (!_break)
					{
						int readLength = input.read(buffer, 0, READ_BUFFERSIZE);
						if (readLength > 0)
						{
							String str = new String(buffer, 0, readLength, "UTF-8");
							dataInformation = dataInformation + str;
							Log.d("[StreamTool]", "====================== readLength " + readLength + "<" + str + ">");
						}
						else
						{
							_break = true;
						}
					}
				}
			}
			catch (IOException e)
			{
				Log.e("[StreamTool]", " IOException " + e);
			}
			catch (Exception e)
			{
				Log.e("[StreamTool]", " Exception " + e);
			}
		}
		return dataInformation;
	}

	/**
	 * Sends six colon-separated values in the order enable, trace, sensor type, alarm time, buzzer
	 * time, area, as "cam<channel>=...". The channel goes into the key unchanged, unlike
	 * get_nvr_alarmsetting, which adds one before searching.
	 */
	public void set_dvr_alarmsetting(String ip, String port, String user, String passwd, int channel, H264NvrAlarmData alarm_data)
	{
		String url = String.format("http://%s:%s/alarmsetting?cmd=set&cam%d=%d:%d:%d:%d:%d:%d", new Object[] { ip, port, Integer.valueOf(channel), Integer.valueOf(alarm_data.motion_enable), Integer.valueOf(alarm_data.motion_trace), Integer.valueOf(alarm_data.sensor_type), Integer.valueOf(alarm_data.alarm_time), Integer.valueOf(alarm_data.buzzer_time), Integer.valueOf(alarm_data.motion_area) });

		H264Net net = new H264Net();
		net.get(url, user, passwd);
	}

	/**
	 * Same as set_dvr_alarmsetting with motion_sensitivity appended as a seventh value.
	 */
	public void set_nvr_alarmsetting(String ip, String port, String user, String passwd, int channel, H264NvrAlarmData alarm_data)
	{
		String url = String.format("http://%s:%s/alarmsetting?cmd=set&cam%d=%d:%d:%d:%d:%d:%d:%d", new Object[] { ip, port, Integer.valueOf(channel), Integer.valueOf(alarm_data.motion_enable), Integer.valueOf(alarm_data.motion_trace), Integer.valueOf(alarm_data.sensor_type), Integer.valueOf(alarm_data.alarm_time), Integer.valueOf(alarm_data.buzzer_time), Integer.valueOf(alarm_data.motion_area), Integer.valueOf(alarm_data.motion_sensitivity) });

		H264Net net = new H264Net();
		net.get(url, user, passwd);
	}

	/**
	 * Sends the motion enable value as mdEv, the same key get_ipcam_alarmsetting reads back.
	 */
	public void set_ipcam_alarmsetting(String ip, String port, String user, String passwd, int channel, int motion_enable)
	{
		String url = "http://" + ip + ":" + port + "/motion?cmd=set&mdEv=" + motion_enable;
		H264Net net = new H264Net();
		net.get(url, user, passwd);
	}

	/**
	 * Splits epoch milliseconds into calendar fields, one SimpleDateFormat pattern per field, in
	 * the default time zone. It is the reverse of get_utc_time, so get_time_data(get_utc_time(d))
	 * gives back a valid d.
	 */
	H264Date get_time_data(long _time)
	{
		H264Date my_time = new H264Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		my_time.year = Integer.parseInt(sdf.format(Long.valueOf(_time)));

		sdf = new SimpleDateFormat("MM");
		my_time.month = Integer.parseInt(sdf.format(Long.valueOf(_time)));

		sdf = new SimpleDateFormat("dd");
		my_time.day = Integer.parseInt(sdf.format(Long.valueOf(_time)));

		sdf = new SimpleDateFormat("HH");
		my_time.hour = Integer.parseInt(sdf.format(Long.valueOf(_time)));

		sdf = new SimpleDateFormat("mm");
		my_time.min = Integer.parseInt(sdf.format(Long.valueOf(_time)));

		sdf = new SimpleDateFormat("ss");
		my_time.sec = Integer.parseInt(sdf.format(Long.valueOf(_time)));

		return my_time;
	}

	/**
	 * Builds a raw request text: a "DVRPOST /dvr/cmd HTTP/1.0" line, Content-Length, Basic
	 * authorization, a multipart content type, part headers, then the XML command chosen by
	 * command_id. ID 0 and unknown IDs give an empty body. IDs 12 to 14 embed the push token and
	 * the encoded alias.
	 */
	String get_dhd_cmd(int command_id, String auth, String mytoken, String alias_decode)
	{
		String str = "";
		// auth is expected to be Base64 text already. Both callers pass "user:passwd" encoded with
		// NO_WRAP.
		String header = "Authorization: Basic " + auth + "\r\n";
		String body = "";
		switch (command_id)
		{
		case 0:
			break;
		case 1:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><DVR Platform=\"Hi3520\"><SendRemote Magic=\"wxNCCYSCD0mORdsk/+Z1sA==\" speed=\"8192\" EventType=\"0\"/></DVR>----DVRBoundary";
			break;
		case 3:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><DVR Platform=\"Hi3520\"><SendRemote Magic=\"wxNCCYSCD0mORdsk/+Z1sA==\" speed=\"128\" EventType=\"0\"/></DVR>----DVRBoundary";
			break;
		case 2:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><DVR Platform=\"Hi3520\"><SendRemote Magic=\"wxNCCYSCD0mORdsk/+Z1sA==\" speed=\"1024\" EventType=\"0\"/></DVR>----DVRBoundary";
			break;
		case 4:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><DVR Platform=\"Hi3520\"><SendRemote Magic=\"wxNCCYSCD0mORdsk/+Z1sA==\" pause=\"True\" EventType=\"0\"/></DVR>----DVRBoundary";
			break;
		case 5:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><DVR Platform=\"Hi3520\"><SendRemote Magic=\"wxNCCYSCD0mORdsk/+Z1sA==\" pause=\"False\" EventType=\"0\"/></DVR>----DVRBoundary";
			break;
		case 6:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><DVR Platform=\"Hi3520\"><SendRemote Magic=\"wxNCCYSCD0mORdsk/+Z1sA==\" step=\"True\" EventType=\"0\"/></DVR>----DVRBoundary";
			break;
		case 7:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><DVR Platform=\"Hi3520\"><SendRemote Magic=\"wxNCCYSCD0mORdsk/+Z1sA==\" step=\"False\" EventType=\"0\"/></DVR>----DVRBoundary";
			break;
		case 8:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><DVR Platform=\"Hi3520\"><SendRemote Magic=\"wxNCCYSCD0mORdsk/+Z1sA==\" seek=\"1586853736\" EventType=\"0\"/></DVR>----DVRBoundary";
			break;
		case 9:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><DVR Platform=\"Hi3520\"><GetRecordList Type=\"Min\" Begin=\"1586486204 \" End=\"1586858400\"/></DVR>----DVRBoundary";
			break;
		case 10:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><DVR Platform=\"Hi3520\"><GetRecordList Type=\"Hour\" Begin=\"1585670400 \" End=\"1588262400\"/></DVR>----DVRBoundary";
			break;
		case 11:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><DVR Platform=\"Hi3520\"><GetConfiguration File=\"brief.xml\"/></DVR>----DVRBoundary";
			break;
		case 12:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><DVR Platform=\"Hi3520\"><PushNotification Command=\"AddDevice\" Name=\"Android\" Token=\"" + mytoken + "\" Alias=\"" + alias_decode + "\"/></DVR>----DVRBoundary";
			break;
		case 13:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><DVR Platform=\"Hi3520\"><PushNotification Command=\"QueryDevice\" Name=\"Android\" Token=\"" + mytoken + "\" Alias=\"" + alias_decode + "\"/></DVR>----DVRBoundary";
			break;
		case 14:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><DVR Platform=\"Hi3520\"><PushNotification Command=\"RemoveDevice\" Name=\"Android\" Token=\"" + mytoken + "\" Alias=\"" + alias_decode + "\"/></DVR>----DVRBoundary";
			break;
		case 15:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><DVR Platform=\"Hi3520\"><GetEventList/></DVR>----DVRBoundary";
			break;
		case 17:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><DVR Platform=\"Hi3520\"><PTZ_IPC CH=\"1\" CMD=\"STOP\" X=\"0\" Y=\"0\" Speed=\"10\" ID=\"-1\" Protocol=\"auto\"/></DVR>----DVRBoundary";
			break;
		case 16:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><DVR Platform=\"Hi3520\"><PTZ_IPC CH=\"1\" CMD=\"ZOOMIN\" Speed=\"50\" ID=\"0\" Protocol=\"\"/></DVR>----DVRBoundary";
			break;
		case 18:
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><DVR Platform=\"Hi3520\"><PTZ_IPC CH=\"1\" CMD=\"ZOOMOUT\" Speed=\"50\" ID=\"0\" Protocol=\"\"/></DVR>----DVRBoundary";
		}

		// The declared length is the body length plus a fixed 81 (96 - 15), so a 200-character
		// body gives "Content-Length: 281".
		int content_length = 96 + body.length() - 15;
		String length = "Content-Length: " + content_length + "\r\n";
		// The XML body comes straight after the part headers and ends with the boundary text
		// written inside each body string.
		str = "DVRPOST /dvr/cmd HTTP/1.0\r\n" + length + header + "Content-Type:multipart/form-data;boundary=----DVRBoundary" + "\r\n\r\n" + "----DVRBoundary\r\n" + "Content-Disposition:form-data;name=\"datafile\";filename=\"command.xml\"\r\n" + "Content-Type: text/xml\r\n\r\n" + body;
		return str;
	}

	/**
	 * Uses command 12 (PushNotification AddDevice). get_dhd_alarm and del_dhd_alarm differ only in
	 * using 13 (QueryDevice) and 14 (RemoveDevice).
	 */
	public void add_dhd_alarm(String ip, int ivalue, String user, String passwd, String mytoken, String str, int iReturn)
	{
		check_dhd_alarm(ip, ivalue, user, passwd, mytoken, str, iReturn, 12);
	}

	public void get_dhd_alarm(String ip, int ivalue, String user, String passwd, String mytoken, String str, int iReturn)
	{
		check_dhd_alarm(ip, ivalue, user, passwd, mytoken, str, iReturn, 13);
	}

	public void del_dhd_alarm(String ip, int ivalue, String user, String passwd, String mytoken, String str, int iReturn)
	{
		check_dhd_alarm(ip, ivalue, user, passwd, mytoken, str, iReturn, 14);
	}

	/**
	 * Uses command 11 (GetConfiguration) and returns the UUID text found in the reply, or "" when
	 * none is found.
	 */
	public String get_dhd_uuid(String ip, int ivalue, String user, String passwd, String mytoken, String str, int iReturn)
	{
		return get_dhd_uuid(ip, ivalue, user, passwd, mytoken, str, iReturn, 11);
	}

	/**
	 * Sends the command over H264SocketData and scans each read for the text between "<Platform
	 * UUID=\"" and the next quote, returning the first match. A match split across two reads is
	 * not found. Failures are logged and give "".
	 */
	String get_dhd_uuid(String ip, int ivalue, String user, String passwd, String mytoken, String str, int iReturn, int command)
	{
		String read_str = "";
		String insert_str = user + ":" + passwd;
		String auth = new String(Base64.encode(insert_str.getBytes(), 2));
		// alias as UTF-16LE-style bytes with a two-byte terminator
		byte[] input = str.getBytes();
		// The buffer has two bytes per character plus a two-byte zero terminator. For "ab" it
		// holds 97, 0, 98, 0, 0, 0, and Base64 of those six bytes becomes the alias.
		byte[] str_by = new byte[(str.length() + 1) * 2];
		int get_pos = 0;
		for (int i = 0; i < str.length(); i++)
		{
			str_by[get_pos] = input[i];
			get_pos++;
			str_by[get_pos] = 0;
			get_pos++;
		}
		str_by[get_pos] = 0;
		get_pos++;
		str_by[get_pos] = 0;

		String alias_decode = new String(Base64.encode(str_by, 2));
		String command_str = get_dhd_cmd(command, auth, mytoken, alias_decode);
		H264SocketData my_socket = null;
		InputStream input_stream = null;
		try
		{
			my_socket = new H264SocketData();
			my_socket.connect(ip, Integer.toString(ivalue), command_str);
			input_stream = my_socket.get_inputStream();
			if (input_stream != null)
			{
				int read_buffersize = 8193;
				byte[] get_by = new byte[read_buffersize];
				boolean _break = false;
				while (!_break)
				{
					int read_result = input_stream.read(get_by, 0, read_buffersize);
					if (read_result > 0)
					{
						int index = 0;
						int get_begin = 0;

						String begin_str = "<Platform UUID=\"";
						int find_length = begin_str.length();
						// Each read is searched from the buffer start up to read_result, so only
						// bytes from the current read are considered.
						index = find(get_by, get_begin, read_result - get_begin, begin_str.getBytes(), find_length);
						if (index != -1)
						{
							get_begin += index + find_length;

							String end_str = "\"";

							find_length = end_str.length();
							int get_end = find(get_by, get_begin, read_result - get_begin, end_str.getBytes(), find_length);
							if (get_end != -1)
							{
								get_end += get_begin;
								int get_length = get_end - get_begin;
								read_str = new String(get_by, get_begin, get_length, "UTF-8");
								break;
							}
						}
					}
					else
					{
						_break = true;
					}
				}
			}
		}
		catch (IOException e)
		{
			Log.e("[StreamTool]", " IOException " + e);
		}
		catch (Exception e)
		{
			Log.e("[StreamTool]", " Exception " + e);
		}
		finally
		{
			// The socket is disconnected only when an input stream was obtained. The break after a
			// match skips the rest of the reply but still reaches this block.
			if (input_stream != null)
			{
				try
				{
					my_socket.disconnect();
				}
				catch (Exception e)
				{
					Log.e("[StreamTool]", " Exception " + e);
				}
			}
		}
		return read_str;
	}

	/**
	 * Encodes the alias as in get_dhd_uuid, sends the command and logs each read until the stream
	 * ends, then disconnects. The reply is not interpreted. Each log line decodes the whole
	 * 8193-byte buffer, including bytes left from earlier reads.
	 */
	void check_dhd_alarm(String ip, int ivalue, String user, String passwd, String mytoken, String str, int iReturn, int command)
	{
		String insert_str = user + ":" + passwd;
		String auth = new String(Base64.encode(insert_str.getBytes(), 2));
		byte[] input = str.getBytes();
		byte[] str_by = new byte[(str.length() + 1) * 2];
		int get_pos = 0;
		for (int i = 0; i < str.length(); i++)
		{
			str_by[get_pos] = input[i];
			get_pos++;
			str_by[get_pos] = 0;
			get_pos++;
		}
		str_by[get_pos] = 0;
		get_pos++;
		str_by[get_pos] = 0;

		String alias_decode = new String(Base64.encode(str_by, 2));
		String command_str = get_dhd_cmd(command, auth, mytoken, alias_decode);
		try
		{
			H264SocketData my_socket = new H264SocketData();
			my_socket.connect(ip, Integer.toString(ivalue), command_str);
			InputStream input_stream = my_socket.get_inputStream();
			if (input_stream != null)
			{
				int read_buffersize = 8193;
				byte[] get_by = new byte[read_buffersize];
				while (input_stream.read(get_by, 0, read_buffersize) > 0)
				{
					String read_str = new String(get_by, "UTF-8");
					Log.d("[StreamTool]", "====================== read_str" + read_str);
				}
				my_socket.disconnect();
			}
		}
		catch (IOException e)
		{
			Log.e("[StreamTool]", " IOException " + e);
		}
		catch (Exception e)
		{
			Log.e("[StreamTool]", " Exception " + e);
		}
	}

	/**
	 * Parses a JSON array. Each element holds data.msg, an array of alarm messages. A
	 * JSONException stops the whole parse, but messages already stored stay stored. Returns true
	 * once any message ends with a non-empty description. New, non-duplicate messages are written
	 * with add_alarm and flagged through save_alarm_info(context, 1).
	 */
	public boolean Add_PNS2_Alarm(Context context, String str_json)
	{
		boolean get_pns = false;
		try
		{
			JSONArray json_array = new JSONArray(str_json);
			for (int i = 0; i < json_array.length(); i++)
			{
				JSONObject json_data = json_array.getJSONObject(i);

				JSONObject json_data2 = json_data.getJSONObject("data");
				JSONArray json2 = json_data2.getJSONArray("msg");
				for (int j = 0; j < json2.length(); j++)
				{
					JSONObject msg_data = json2.getJSONObject(j);

					// every listed field must be present, even the ones not used here
					int data_channel = msg_data.optInt("ch");
					msg_data.getString("cp");
					msg_data.getString("cu");
					int engine_type = msg_data.optInt("de");
					String alarm_time = msg_data.getString("dt");
					String mac_address = msg_data.getString("mc");
					String alarm_name = msg_data.getString("tm");
					int alarm_type = msg_data.getInt("tp");
					msg_data.getString("vu");
					String alarm_desc = msg_data.getString("ds");
					String alarm_image = msg_data.getString("im");
					msg_data.getString("es");
					msg_data.getString("en");
					try
					{
						// ds is URL-decoded first. That decoded text survives only for types 8 and
						// 9999; every other type replaces it below.
						alarm_desc = URLDecoder.decode(alarm_desc, "UTF-8");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					// Types 1 to 7 get fixed names, 8 and 9999 keep the decoded ds, and any other
					// type becomes "Alarm/Motion". So only types 8 and 9999 with an empty ds are
					// skipped by the non-empty check below.
					switch (alarm_type)
					{
					case 1:
						alarm_desc = "Tampering";
						break;
					case 2:
						alarm_desc = "Audio";
						break;
					case 3:
						alarm_desc = "Face";
						break;
					case 4:
						alarm_desc = "Digital Input";
						break;
					case 5:
						alarm_desc = "Color and Fence";
						break;
					case 6:
						alarm_desc = "Virtual Fence";
						break;
					case 7:
						alarm_desc = "Smart Event";
						break;
					case 8:
						break;
					case 9999:
						break;
					default:
						alarm_desc = "Alarm/Motion";
					}
					// Dashes become slashes so the time compared by check_db has the same form
					// that add_alarm stores.
					alarm_time = alarm_time.replaceAll("-", "/");

					// a long "im" value is AI data rather than an image name
					String ai_json = "";
					// getString does not return null for a present key, so in practice this only
					// separates short image names from long values.
					if (alarm_image != null)
					{
						if (alarm_image.length() > 20)
						{
							ai_json = alarm_image;
							alarm_image = "";
						}
					}
					else
					{
						alarm_image = "";
					}
					if (!alarm_desc.equals(""))
					{
						// Duplicates are detected on MAC, time, tm value, channel and description,
						// and only when both the time and tm value are non-empty. The cloud
						// channel is fixed at 80, and the uuid and version are empty on this path.
						if ((alarm_time.length() > 0) && (alarm_name.length() > 0) && (!check_db(context, mac_address, alarm_time, alarm_name, data_channel, alarm_desc)))
						{
							add_alarm(context, alarm_desc, alarm_time, alarm_name, "", 80, "", engine_type, data_channel, mac_address, alarm_image, ai_json);
							save_alarm_info(context, 1);
						}
						get_pns = true;
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return get_pns;
	}

	/**
	 * Stores one alarm row through DBApi, opening and closing the database on each call.
	 */
	public void add_alarm(Context context, String alarm_describe, String camera_time, String alarm_time, String cloud_uuid, int cloud_channel, String app_version, int engine_type, int channel, String mac, String alarm_event_time, String ai_json)
	{
		String temp_alarm_time = camera_time;
		String[] get_split = camera_time.split("-");
		// Only the first three dash-separated parts are rejoined with slashes, so "A-B-C-D" is
		// stored as "A/B/C" and a time without dashes is stored unchanged.
		if (get_split.length >= 3)
		{
			temp_alarm_time = get_split[0] + "/" + get_split[1] + "/" + get_split[2];
		}
		DBApi db = new DBApi(context);
		db.open();
		// The value order here is the column order AddAlarmList receives; the tenth value is a
		// fixed 0. Adding or moving an entry shifts every later column.
		ArrayList<Object> val = new ArrayList<>();
		val.add(alarm_describe);
		val.add(temp_alarm_time);
		val.add(alarm_time);
		val.add(cloud_uuid);
		val.add(Integer.valueOf(cloud_channel));
		val.add(app_version);
		val.add(Integer.valueOf(engine_type));
		val.add(Integer.valueOf(channel));
		val.add(mac);
		val.add(Integer.valueOf(0));
		val.add(alarm_event_time);

		val.add(ai_json);

		db.AddAlarmList(val);

		db.close();
	}

	/**
	 * Returns true when getOneAlarm yields at least one row for the given key values. The cursor
	 * and database are closed before returning.
	 */
	public boolean check_db(Context context, String mac_address, String alarm_time, String event_time, int channel, String alarm_desc)
	{
		DBApi db = new DBApi(context);
		boolean find_flag = false;
		db.open();
		Cursor cur = db.getOneAlarm(mac_address, alarm_time, event_time, channel, alarm_desc);
		// moveToFirst on an empty cursor leaves it after the last row, so isAfterLast
		// distinguishes no match from a match.
		cur.moveToFirst();
		if (!cur.isAfterLast())
		{
			find_flag = true;
		}
		cur.close();
		db.close();
		return find_flag;
	}

	/**
	 * Parses an object whose "data" array holds alarm entries. tp, dt, tm, cu, cp, vu, im, es, en
	 * and mc are required, and a missing one stops the parse with already-stored entries kept. se
	 * and ds are optional. Returns true once any entry ends with a non-empty description.
	 */
	public boolean AddAlarmJson(Context context, String str_json)
	{
		boolean get_json = false;
		try
		{
			JSONObject json = new JSONObject(str_json);
			JSONArray json_data = json.getJSONArray("data");
			for (int i = 0; i < json_data.length(); i++)
			{
				JSONObject data = json_data.getJSONObject(i);

				int alarm_type = data.getInt("tp");
				String alarm_time = data.getString("dt");

				String alarm_name = data.getString("tm");
				String cloud_uuid = data.getString("cu");
				int cloud_channel = data.getInt("cp");
				String app_version = data.getString("vu");
				String alarm_event_time = data.getString("im");
				data.getString("es");
				data.getString("en");
				// getString does not return null for a present key, so this fallback keeps an
				// empty string only as a guard.
				if (alarm_event_time == null) {
					alarm_event_time = "";
				}
				try
				{
					data.getString("se");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				String description = null;
				try
				{
					description = data.getString("ds");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (description != null)
				{
					try
					{
						description = URLDecoder.decode(description, "UTF-8");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
				// Engine type and channel are both 0 when de is 0 or absent. Otherwise the engine
				// type is de and the channel is ch, or 0 when ch is 0 or absent.
				int engine_type;
				int channel;
				if (data.optInt("de") == 0)
				{
					engine_type = 0;
					channel = 0;
				}
				else
				{
					engine_type = data.optInt("de");
					channel = 0;
					if (data.optInt("ch") != 0)
					{
						channel = data.optInt("ch");
					}
				}
				String mac = data.getString("mc");
				// Same type mapping as Add_PNS2_Alarm. With a missing ds, types 8 and 9999 leave
				// description null and the entry is skipped.
				switch (alarm_type)
				{
				case 1:
					description = "Tampering";
					break;
				case 2:
					description = "Audio";
					break;
				case 3:
					description = "Face";
					break;
				case 4:
					description = "Digital Input";
					break;
				case 5:
					description = "Color and Fence";
					break;
				case 6:
					description = "Virtual Fence";
					break;
				case 7:
					description = "Smart Event";
					break;
				case 8:
					break;
				case 9999:
					break;
				default:
					description = "Alarm/Motion";
				}
				if ((description != null) && (!description.equals("")))
				{
					if (alarm_time.length() > 0 && alarm_name.length() > 0)
					{
						// The slash form is used only for the duplicate check; add_alarm receives
						// the original dashed time and converts it itself.
						if (!check_db(context, mac, alarm_time.replaceAll("-", "/"), alarm_name, channel, description))
						{
							add_alarm(context, description, alarm_time, alarm_name, cloud_uuid, cloud_channel, app_version, engine_type, channel, mac, alarm_event_time, "");

							save_alarm_info(context, 1);
						}
					}
					get_json = true;
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return get_json;
	}

	/**
	 * Blocks the calling thread, alternating a GetAlarmMotion request with a one-second sleep
	 * until stop() clears socket_while_flag. Results reach the caller only through the callback,
	 * and this method returns null. A rejected address returns at once without polling.
	 */
	public H264Motion get_alarmmotion(AlarmMotionInterface callback, String ip, int port, String user, String passwd, int channel, String ai_uuid, int ai_channel)
	{
		Log.d("[StreamTool]", "########## get_alarmmotion 1");
		if ((ip != null) && (ip.length() >= 0x1) && (!ip.equals("0")) && (!ip.equals("NULL")))
		{
			Log.d("[StreamTool]", "########## get_alarmmotion 2");

			// The flag is checked again before the request and before the sleep, so stop() takes
			// effect without waiting a further second.
			while (this.socket_while_flag)
			{
				if (this.socket_while_flag)
				{
					GetAlarmMotion(callback, ip, port, user, passwd, channel, ai_uuid, ai_channel);
				}

				if (this.socket_while_flag)
				{
					try
					{
						Thread.sleep(1000L);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reads the /getalarmmotion reply in 4096-byte chunks. For each chunk it fills the same
	 * H264Motion with CamTime and MotionDetect and passes it to the callback, so the callback may
	 * run several times per request, with fields carried over from earlier chunks. Returns the
	 * object, or null without a 200 response.
	 */
	H264Motion GetAlarmMotion(AlarmMotionInterface callback, String ip, int port, String user, String passwd, int channel, String ai_uuid, int ai_channel)
	{
		H264Motion my_motion = null;
		if (ip != null)
		{
			HttpURLConnection con = null;
			try
			{
				String url = "http://" + ip + ":" + port + "/" + "getalarmmotion";

				URL serverURL = new URL(url);
				con = (HttpURLConnection)serverURL.openConnection();
				con.setConnectTimeout(setConnectTimeout);
				con.setReadTimeout(setReadTimeout);

				con.setDoInput(true);
				con.setUseCaches(false);
				con.setRequestMethod("GET");
				// Authorization is added only for a non-empty user, as in ReadServer.
				if (user.length() > 0)
				{
					String prop = user + ":" + passwd;
					String property = "Basic" + " " + new String(Base64.encode(prop.getBytes(), 2));
					con.setRequestProperty("Authorization", property);
				}
				int response = con.getResponseCode();
				if (response == 200)
				{
					my_motion = new H264Motion();
					InputStream input = con.getInputStream();
					boolean _break = false;

					int READ_BUFFERSIZE = 4096;
					byte[] buffer = new byte[READ_BUFFERSIZE];
					while (!_break)
					{
						int readLength = input.read(buffer, 0, READ_BUFFERSIZE);
						if (readLength > 0)
						{
							String CamTime = "CamTime:";
							int idx1 = find(buffer, 0, readLength, CamTime.getBytes(), CamTime.length());
							if (idx1 != -1)
							{
								int CamTime_start = idx1 + CamTime.length();
								int CamTime_end = find(buffer, CamTime_start, readLength - CamTime_start, "\n".getBytes(), 1);
								if (CamTime_end != -1)
								{
									int len = CamTime_start + CamTime_end - 1;
									if ((len >= 0) && (buffer[(CamTime_start + CamTime_end - 1)] == 13))
									{
										CamTime_end--;
									}
									// The length expression CamTime_start + CamTime_end - idx1 -
									// CamTime.length() reduces to CamTime_end, the value length
									// after any carriage return is trimmed.
									my_motion.CamTime = new String(buffer, CamTime_start, CamTime_start + CamTime_end - idx1 - CamTime.length(), "UTF-8");
								}
							}
							String[] format_type = new String[7];
							format_type[0] = "MotionDetect=";
							format_type[1] = "AlarmInputDetect=";
							format_type[2] = "AlarmInput2Detect=";
							format_type[3] = "AudioDetect=";
							format_type[4] = "TemperDetect=";
							format_type[5] = "FaceDetectNumber=";
							format_type[6] = "AlarmOutputStatus=";

							// only MotionDetect is parsed
							int SubLength = 1;
							for (int i = 0; i < SubLength; i++)
							{
								String motion_begin = format_type[i];
								idx1 = find(buffer, 0, readLength, motion_begin.getBytes(), motion_begin.length());
								if (idx1 != -1)
								{
									int motion_start = idx1 + motion_begin.length();
									int motion_end = find(buffer, motion_start, readLength - motion_start, "\n".getBytes(), 1);
									if (motion_end != -1)
									{
										int len = motion_start + motion_end - 1;
										if ((len >= 0) && (buffer[(motion_start + motion_end - 1)] == 13))
										{
											motion_end--;
										}
										// As with CamTime, the length reduces to motion_end.
										// parseInt on a non-numeric value throws, which the
										// generic catch logs, ending the request.
										String motion = new String(buffer, motion_start, motion_start + motion_end - idx1 - motion_begin.length(), "UTF-8");
										switch (i)
										{
										case 0:
											my_motion.MotionDetect = Integer.parseInt(motion);
											break;
										case 1:
											my_motion.AlarmInputDetect = Integer.parseInt(motion);
											break;
										case 2:
											my_motion.AlarmInput2Detect = Integer.parseInt(motion);
											break;
										case 3:
											my_motion.AudioDetect = Integer.parseInt(motion);
											break;
										case 4:
											my_motion.TemperDetect = Integer.parseInt(motion);
											break;
										case 5:
											my_motion.FaceDetectNumber = Integer.parseInt(motion);
											break;
										case 6:
											my_motion.AlarmOutputStatus = Integer.parseInt(motion);
										}
									}
								}
							}

							// The final 0 is passed on every call from this method.
							callback.get_alarmmotion_callback(my_motion, ip, port, user, passwd, channel, ai_uuid, ai_channel, 0);
						}
						else
						{
							_break = true;
						}
					}
				}
			}
			catch (IOException e)
			{
				Log.e("[StreamTool]", " IOException " + e);
			}
			catch (Exception e)
			{
				Log.e("[StreamTool]", " Exception " + e);
			}
			finally
			{
				if (con != null)
				{
					con.disconnect();
				}
			}
		}
		return my_motion;
	}

	/**
	 * Stores type under a fixed key in a private preferences file (mode 0). commit writes
	 * synchronously before returning. Both alarm parsers call it with 1 after inserting a row.
	 */
	public void save_alarm_info(Context context, int type)
	{
		SharedPreferences settings = context.getSharedPreferences("LILIN_H264_INITINFO", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("h264_info_insert_alarm_event_flag", type);
		editor.commit();
	}

	/**
	 * The slash between port and command is added here, and the raw reply bytes are returned, or
	 * null when H264Net returns null.
	 */
	public byte[] send_command_withrv(String ip, String port, String user, String password, String command)
	{
		String url = "http://" + ip + ":" + port + "/" + command;
		H264Net net = new H264Net();
		byte[] data = net.get(url, user, password, 15000);
		if (data != null)
		{
			new String(data);
		}
		return data;
	}

	/**
	 * Asks the host to forward a GET to another device. The device address, port and credentials
	 * are plain query parameters, and the cgi text is encoded with encryptString, so data must
	 * have a length that is a multiple of 3.
	 */
	public byte[] get_cgi_response(String ip, String port, String user, String password, String cgi_ip, String device_ip, String device_http_port, String device_user, String device_password, String data)
	{
		H264Net net = new H264Net();
		String url = "get_cgi_response?CMD=set&ipaddr=" + device_ip + "&httpport=" + device_http_port + "&user=" + device_user + "&password=" + device_password + "&method=get&cgi=" + encryptString(data);

		byte[] result = net.get("http://" + ip + ":" + port + "/" + url, user, password, 30000);
		if (result != null)
		{
			Log.d("[StreamTool]", "\n###data len:" + result.length);
			Log.d("[StreamTool]", "\n###data:" + new String(result));
		}
		return result;
	}

	/**
	 * The image string is Base64 of a JSON object with user, pass, an optional uuid and desc. desc
	 * is in turn Base64 of JSON with an AiEngine array, and each element becomes an AIObjectData
	 * with only its present keys set. A JSONException, including a missing user, pass or desc,
	 * stops decoding and returns what was collected.
	 */
	public AIObjectList decode_im(String image)
	{
		AIObjectList my_object_list = new AIObjectList();
		try
		{
			// Base64.decode throws IllegalArgumentException on malformed input, and this method
			// does not catch that.
			byte[] get_image = Base64.decode(image.getBytes(), 0);
			String str_get_image = new String(get_image, StandardCharsets.UTF_8);
			JSONObject object = new JSONObject(str_get_image);
			String user = object.getString("user");
			String pass = object.getString("pass");
			my_object_list.user = user;
			my_object_list.pass = pass;
			try
			{
				if (object.has("uuid"))
				{
					String uuid = object.getString("uuid");
					if ((uuid != null) && (uuid.length() > 0)) {
						my_object_list.uuid = uuid;
					}
				}
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			String desc = object.getString("desc");
			// desc goes through the same Base64-then-UTF-8 step as the outer image string before
			// it is parsed as JSON.
			byte[] get_desc = Base64.decode(desc.getBytes(), 0);
			String str_get_desc = new String(get_desc, StandardCharsets.UTF_8);

			JSONObject json_data = new JSONObject(str_get_desc);
			json_data.getString("AiEngine");
			JSONArray json_array_data = json_data.getJSONArray("AiEngine");
			for (int j = 0; j < json_array_data.length(); j++)
			{
				JSONObject json2 = json_array_data.getJSONObject(j);

				AIObjectData my_data = new AIObjectData();

				if (json2.has("id"))
				{
					my_data.ai_id = json2.getInt("id");
				}
				if (json2.has("channel_id"))
				{
					my_data.channel_id = json2.getInt("channel_id");
				}
				if (json2.has("camera_name"))
				{
					my_data.camera_name = json2.getString("camera_name");
				}
				if (json2.has("res_height"))
				{
					my_data.res_height = json2.getInt("res_height");
				}
				if (json2.has("res_width"))
				{
					my_data.res_width = json2.getInt("res_width");
				}
				if (json2.has("confidence"))
				{
					my_data.confidence = json2.getInt("confidence");
				}
				if (json2.has("engine_type"))
				{
					my_data.engine_type = json2.getInt("engine_type");
				}
				if (json2.has("label_name"))
				{
					my_data.label_name = json2.getString("label_name");
				}
				// labels of the form "L._Some_name" become "Some name"
				if ((my_data.label_name != null) && (my_data.label_name.length() > 2) && (my_data.label_name.getBytes()[0] == 'L') && (my_data.label_name.getBytes()[1] == '.') && (my_data.label_name.getBytes()[2] == '_'))
				{
					my_data.label_name = my_data.label_name.substring(3);
					my_data.label_name = my_data.label_name.replace("_", " ");
				}
				if (json2.has("class_id"))
				{
					my_data.class_id = json2.getInt("class_id");
				}
				if (json2.has("obj_type"))
				{
					my_data.obj_type = json2.getInt("obj_type");
				}
				if (json2.has("obj_tracking_id"))
				{
					my_data.obj_tracking_id = json2.getInt("obj_tracking_id");
				}

				if (json2.has("obj_dwell_time"))
				{
					my_data.obj_dwell_time = json2.getInt("obj_dwell_time");
				}
				if (json2.has("color_id"))
				{
					my_data.color_id = json2.getInt("color_id");
				}
				if (json2.has("color"))
				{
					my_data.color = json2.getString("color");
				}
				if (json2.has("linked_plate"))
				{
					my_data.linked_plate = json2.getString("linked_plate");
				}
				if (json2.has("x"))
				{
					my_data.x = json2.getInt("x");
				}
				if (json2.has("y"))
				{
					my_data.y = json2.getInt("y");
				}
				if (json2.has("w"))
				{
					my_data.w = json2.getInt("w");
				}
				if (json2.has("h"))
				{
					my_data.h = json2.getInt("h");
				}
				if (json2.has("parent_idx"))
				{
					my_data.parent_idx = json2.getInt("parent_idx");
				}
				if (json2.has("detection_zone_id"))
				{
					my_data.detection_zone_id = json2.getInt("detection_zone_id");
				}
				if (json2.has("behavior_id"))
				{
					my_data.behavior_id = json2.getInt("behavior_id");
				}
				if (json2.has("behavior_name"))
				{
					my_data.behavior_name = json2.getString("behavior_name");
				}
				if (json2.has("behavior_desc"))
				{
					my_data.behavior_desc = json2.getString("behavior_desc");
				}
				if (json2.has("properties"))
				{
					// When properties is present, plate, country, area, area_id and logo must all
					// exist, or the exception ends decoding for this and all later objects.
					JSONObject json_properties = json2.getJSONObject("properties");
					if (json_properties != null)
					{
						my_data.plate = json_properties.getString("plate");
						my_data.country = json_properties.getString("country");
						my_data.area = json_properties.getString("area");
						my_data.area_id = json_properties.getInt("area_id");
						my_data.logo = json_properties.getString("logo");
					}
				}
				my_object_list.desc_list.add(my_data);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return my_object_list;
	}

	/**
	 * A non-empty plate takes priority. After that, class ids map to fixed labels, behavior ids 1
	 * and 8 give "ZONE VIOLATION", and anything else gives "AI Others". For example, class 2 with
	 * behavior 1 gives "AI Car", because the class test comes first.
	 */
	public String getAIEventShowStr(AIObjectData object_data)
	{
		String event_name = "";
		int class_id = object_data.class_id;
		int behavior_id = object_data.behavior_id;
		if ((object_data.plate != null) && (!object_data.plate.isEmpty()))
		{
			event_name = "AI ANPR";
		}
		else if (class_id == 0)
		{
			event_name = "AI Person";
		}
		else if (class_id == 2)
		{
			event_name = "AI Car";
		}
		else if (class_id == 85)
		{
			event_name = "AI Van";
		}
		else if (class_id == 89)
		{
			event_name = "AI Truck";
		}
		else if (class_id == 90)
		{
			event_name = "AI Pickup";
		}
		else if (class_id == 3)
		{
			event_name = "AI Motorbike";
		}
		else if (class_id == 5)
		{
			event_name = "AI Bus";
		}
		else if (class_id == 83)
		{
			event_name = "AI Fire engine";
		}
		else if (class_id == 103)
		{
			event_name = "AI Police car";
		}
		else if (class_id == 104)
		{
			event_name = "AI Ambulance";
		}
		else if ((behavior_id == 1) || (behavior_id == 8))
		{
			event_name = "ZONE VIOLATION";
		}
		else
		{
			event_name = "AI Others";
		}
		return event_name;
	}

	/**
	 * Copies src into a new ARGB_8888 bitmap and draws each object's label and four outline edges
	 * in one color. Coordinates are scaled from the object's res_width x res_height to the bitmap
	 * size: x = 100 with res_width 1920 on a 640-wide bitmap starts at 33.3. Returns null for a
	 * null src; a zero res_width or res_height gives non-finite float coordinates.
	 */
	Bitmap draw_ai_image(Bitmap src, AIObjectList ai_object_list)
	{
		Bitmap get_bmp = null;

		if (src != null)
		{
			Paint mPaint = new Paint();
			// One Paint is used for the copied image, the text and the lines, so they share color
			// and the 2-pixel stroke.
			int color_value = Color.rgb(77, 222, 255);

			mPaint.setColor(color_value);
			mPaint.setStrokeWidth(2.0F);

			get_bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(get_bmp);
			canvas.drawBitmap(src, 0.0F, 0.0F, mPaint);
			if ((ai_object_list != null) && (ai_object_list.desc_list != null)) {
				for (int i = 0; i < ai_object_list.desc_list.size(); i++)
				{
					AIObjectData cur_data = (AIObjectData)ai_object_list.desc_list.get(i);

					int image_width = src.getWidth();
					int image_height = src.getHeight();

					float screen_width = 0;
					float screen_height = 0;

					// scale the box from the analysis resolution to the bitmap
					float start_x = (float)cur_data.x * image_width / cur_data.res_width + screen_width;
					float start_y = (float)cur_data.y * image_height / cur_data.res_height + screen_height;
					float width = (float)cur_data.w * image_width / cur_data.res_width;
					float height = (float)cur_data.h * image_height / cur_data.res_height;
					// The label baseline sits 3 pixels above the top edge of the box.
					canvas.drawText(cur_data.label_name, start_x, start_y - 3.0F, mPaint);

					float end_x = start_x + width;
					float end_y = start_y + height;

					// The four lines trace top, right, bottom and left, from (start_x, start_y) to
					// (end_x, end_y).
					canvas.drawLine(start_x, start_y, end_x, start_y, mPaint);
					canvas.drawLine(end_x, start_y, end_x, end_y, mPaint);
					canvas.drawLine(end_x, end_y, start_x, end_y, mPaint);
					canvas.drawLine(start_x, end_y, start_x, start_y, mPaint);
				}
			}
		}
		return get_bmp;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100. A null path does nothing, and an IOException is
	 * only logged.
	 */
	void save_jpeg(Bitmap bmp, String bmp_file)
	{
		if (bmp_file != null)
		{
			File file = new File(bmp_file);
			try
			{
				Log.d("[StreamTool]", "################save jpeg " + file);
				FileOutputStream out = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			}
			catch (IOException e)
			{
				Log.d("[StreamTool]", "################IOException " + e);
			}
		}
	}

	/**
	 * Environment.getDataDirectory() is "/data" on Android, so the result has the form
	 * "/data/data/<uuid>/ai". No directory is created here.
	 */
	String get_ai_jpeg_path(String tmp_uuid)
	{
		File file = Environment.getDataDirectory();
		String select_main_storage_path = "/data" + file.getAbsolutePath() + "/" + tmp_uuid + "/ai";

		return select_main_storage_path;
	}

	/**
	 * Decodes in two passes: first the bounds only, then the pixels with an inSampleSize derived
	 * from them. Returns null on any failure.
	 */
	Bitmap decode_jpeg_file(String path)
	{
		File file = new File(path);
		Bitmap get_bitmap = null;

		try
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With inJustDecodeBounds set, the first decode fills outWidth and outHeight without
			// allocating pixels.
			o.inJustDecodeBounds = true;

			o.inPurgeable = true;
			o.inInputShareable = true;

			FileInputStream is = new FileInputStream(file);
			BitmapFactory.decodeStream(is, null, o);
			is.close();

			// The divisions are integer divisions, so each scale is the whole quotient plus one.
			// For 1920x1080, scaleH = 2 + 1 = 3 and scaleW = 3 + 1 = 4, so scale is 4; a 640x480
			// image gets 2.
			int scaleH = (int)Math.ceil(o.outHeight / this.IMAGE_MAX_HEIGHT) + 1;
			int scaleW = (int)Math.ceil(o.outWidth / this.IMAGE_MAX_WIDTH) + 1;
			int scale = 1;
			if ((scaleH > 1) || (scaleW > 1))
			{
				scale = scaleH > scaleW ? scaleH : scaleW;
			}
			// A fresh Options object clears the bounds-only flag so the second decode produces
			// pixels. The file is reopened because the first stream was consumed.
			o = new BitmapFactory.Options();
			o.inSampleSize = scale;
			is = new FileInputStream(file);
			get_bitmap = BitmapFactory.decodeStream(is, null, o);
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return get_bitmap;
	}

	/**
	 * Recursive delete: the children of a directory are removed first, because File.delete only
	 * removes empty directories.
	 */
	public void deleteFile(File file)
	{
		if (file.exists())
		{
			if (file.isFile())
			{
				file.delete();
			}
			else if (file.isDirectory())
			{
				// listFiles returns null for an unreadable directory; the loop assumes it returned
				// an array.
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++)
				{
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * Returns the trimmed text between the first "<Receive>" and the last "</Receive>". If either
	 * tag is missing, or the close tag comes first, the response is returned unchanged.
	 */
	public String get_nvr_cgi_forward_receive_data(String response)
	{
		String result = "";

		int index1 = response.indexOf("<Receive>");
		int end_index = response.lastIndexOf("</Receive>");
		// end_index must lie after index1, so a close tag that precedes the open tag falls back to
		// returning the whole response.
		if ((index1 != -1) && (end_index != -1) && (end_index > index1))
		{
			result = response.substring(index1 + "<Receive>".length(), end_index);
			result = result.trim();
		}
		else
		{
			result = response;
		}
		return result;
	}
}
