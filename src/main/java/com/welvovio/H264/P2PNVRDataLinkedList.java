/*
 * Wraps a java.util.LinkedList of P2PNVRCommandData with no bounds checks of its own. A bad index
 * throws IndexOutOfBoundsException, and del_first or del_last on an empty list throws
 * NoSuchElementException.
 */
package com.welvovio.H264;

import java.util.LinkedList;

public class P2PNVRDataLinkedList{
	LinkedList<P2PNVRCommandData>	data_list = new LinkedList();
	
	public void add_first(P2PNVRCommandData data) {
		data_list.addFirst(data);
	}
	
	public void add_last(P2PNVRCommandData data) {
		data_list.addLast(data);
	}
	
	public P2PNVRCommandData get(int index) {
		return (P2PNVRCommandData) data_list.get(index);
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

	public void display() {
	}
	
	public void move(int from_idx, int end_idx){
		
	}
	
	/**
	 * Calls reset_flag on each entry in turn, leaving the list's size and order unchanged.
	 */
	public void reset_flag(){
		int	count = data_list.size();
		for(int i=0; i<count;i++){
			P2PNVRCommandData	command_data = data_list.get(i);
			command_data.reset_flag();
		}
	}
}
