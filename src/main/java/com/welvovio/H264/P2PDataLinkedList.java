/*
 * Wraps a java.util.LinkedList of P2PCommandData. get and del ignore indexes at or past the end,
 * and del_first, del_last and del_all ignore an empty list.
 */
package com.welvovio.H264;

import java.util.LinkedList;

public class P2PDataLinkedList{
	LinkedList<P2PCommandData>	data_list = new LinkedList();
	
	public void add_first(P2PCommandData data) {
		data_list.addFirst(data);
	}
	
	public void add_last(P2PCommandData data) {
		data_list.addLast(data);
	}
	
	/**
	 * Returns null when index >= size. A negative index still reaches LinkedList.get, which
	 * throws.
	 */
	public P2PCommandData get(int index) {
		if (index < data_list.size())
			return (P2PCommandData) data_list.get(index);
		else
			return null;
	}	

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

	public void display() {
	}
}
