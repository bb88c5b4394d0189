/*
 * Wraps a java.util.LinkedList of P2PNVRLineID with no bounds checks of its own, so a bad index
 * throws IndexOutOfBoundsException and removing from an empty list throws NoSuchElementException.
 */
package com.welvovio.H264;

import java.util.LinkedList;

public class P2PNVRLineIDLinkedList{
	LinkedList<P2PNVRLineID>	data_list = new LinkedList();
	
	public void add_first(P2PNVRLineID data) {
		data_list.addFirst(data);
	}
	
	public void add_last(P2PNVRLineID data) {
		data_list.addLast(data);
	}
	
	public P2PNVRLineID get(int index) {
		return (P2PNVRLineID) data_list.get(index);
	}	

	public void del(int index) {
		data_list.remove(index);
	}
	
	public void del_first() {
		data_list.removeFirst();
	}
	
	public void del_last() {
		data_list.removeLast();
	}	

	public void del_all() {
		data_list.clear();
	}
	
	public int length() {
		return data_list.size();
	}

	public void remove_index(int index) {
		data_list.remove(index);
	}
}
