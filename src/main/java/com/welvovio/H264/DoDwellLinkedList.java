/*
 * Keeps an ordered list of DoDwellData that callers can add to at either end, read or remove by
 * index, trim at either end, or clear. Reads and removals at an index past the end do nothing
 * instead of throwing.
 */
package com.welvovio.H264;

import java.util.LinkedList;

public class DoDwellLinkedList
{
	LinkedList<DoDwellData> data_list = new LinkedList<DoDwellData>();
		
	public void add_first(DoDwellData data) {
		data_list.addFirst(data);
	}
	
	public void add_last(DoDwellData data) {
		data_list.addLast(data);
	}
	
	/**
	 * Returns null when loc is at or beyond the current size, so callers must check the result
	 * before use.
	 */
	public DoDwellData get(int loc) {
		if (loc < data_list.size())
			return (DoDwellData)data_list.get(loc);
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
	
	public void move(int old, int now) {
		
	}
	public void display() {
		;
	}
	
}
