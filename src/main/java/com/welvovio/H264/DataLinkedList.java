/*
 * Keeps an ordered list of PlaybackCommandData that callers can add to at either end, read or
 * remove by index, trim at either end, or clear. Reads and removals at an index past the end do
 * nothing instead of throwing.
 */
package com.welvovio.H264;

import java.util.LinkedList;

public class DataLinkedList
{
	LinkedList<PlaybackCommandData> data_list = new LinkedList<PlaybackCommandData>();
	
	public void add_first(PlaybackCommandData data) {
		data_list.addFirst(data);
	}
	
	public void add_last(PlaybackCommandData data) {
		data_list.addLast(data);
	}
	
	/**
	 * Returns null when loc is at or beyond the current size, so callers must check the result
	 * before use.
	 */
	public PlaybackCommandData get(int loc) {
		if (loc < data_list.size())
			return (PlaybackCommandData)data_list.get(loc);
		return null;
	}
	
	public void del(int loc) {
		if (loc < data_list.size())
			data_list.remove(loc);
	}
	
	public void del_first() {
		if (data_list.size() > 0)
			data_list.removeFirst();
	}
	
	public void del_last() {
		if (data_list.size() > 0)
			data_list.removeLast();
	}
	
	public void del_all() {
		if (data_list.size() > 0)
			data_list.clear();
	}
	
	public int length() {
		return data_list.size();
	}
	
	public void display() {
		
	}
}
