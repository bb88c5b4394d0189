/*
 * Wraps a java.util.LinkedList of H264Data with adds at either end, index-checked get and delete,
 * and a pass that clears the flag on every entry. get returns null past the end, and the deletes
 * do nothing there.
 */
package com.welvovio.H264;

import java.util.LinkedList;

public class H264LinkedList {
	LinkedList<H264Data> data_list = new LinkedList<H264Data>();

    public void add_first(H264Data data) {
    	data_list.addFirst(data);
    }

    public void add_last(H264Data data) {
    	data_list.addLast(data);
    }

    public void move(int src_index, int dst_index) {
    }

    /**
     * Only the upper bound is checked: an index past the end returns null, while a negative one
     * reaches LinkedList and throws IndexOutOfBoundsException.
     */
    public H264Data get(int index) {
    	if (index < data_list.size()) {
    		return data_list.get(index);
    	}
    	return null;
    }

    public void del(int index) {
    	if (index < data_list.size()) {
    		data_list.remove(index);
    	}
    }

    public void del_first() {
    	if (data_list.size() > 0) {
	    	data_list.removeFirst();
    	}
    }

    public void del_last() {
    	if (data_list.size() > 0) {
	    	data_list.removeLast();
    	}
    }

    public void del_all() {
    	if (data_list.size() > 0) {
    		data_list.clear();
    	}
    }

    public int length() {
    	return data_list.size();
    }

    public void display() {
    }

    /**
     * Sets flag to false on every entry in list order and leaves the list itself unchanged.
     */
    public void reset_flag() {
    	int list_length = data_list.size();
    	int index;
    	H264Data tmp_data;
		for (index = 0; index < list_length; index++) {
			tmp_data = data_list.get(index);
			tmp_data.set_flag(false);
		}
    }
}
