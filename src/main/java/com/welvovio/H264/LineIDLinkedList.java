/*
 * Wraps a java.util.LinkedList of LineID with index-based access that ignores indexes at or past
 * the end instead of throwing.
 */
package com.welvovio.H264;

import java.util.LinkedList;

public class LineIDLinkedList{
	LinkedList<LineID>	data_list = new LinkedList();
	
	public void add_first(LineID data) {
		data_list.addFirst(data);
	}
	
	public void add_last(LineID data) {
		data_list.addLast(data);
	}
	
	/**
	 * Returns null when index >= size. A negative index still reaches LinkedList.get, which throws
	 * IndexOutOfBoundsException.
	 */
	public LineID get(int index) {
		if (index < data_list.size())
			return (LineID) data_list.get(index);
		else
			return null;
	}	

	/**
	 * Does nothing when index >= size, and it behaves the same as remove_index.
	 */
	public void del(int index) {
		if (index < data_list.size())
			data_list.remove(index);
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

	public void remove_index(int index) {
		if (index < data_list.size())
			data_list.remove(index);
	}
}
