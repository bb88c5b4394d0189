/*
 * Holds I/O box point state: virtual-input, digital-input and digital-output counts plus values
 * and types for up to 16 points. reset zeroes everything.
 */
package com.welvovio.H264;

public class IOBoxIOST {
	static final int IOBOX_MAX_IO_COUNT = 16;
	
	int nVICount;
	int nVIVal[]=new int[IOBOX_MAX_IO_COUNT];
	int nDICount;
	int nDIDOVal[]=new int[IOBOX_MAX_IO_COUNT];
	int nDOCount;
	int nDIDOType[]=new int[IOBOX_MAX_IO_COUNT];
	
	public IOBoxIOST() {
		reset();
	}

	void reset() {
		nVICount = 0;
		nDICount = 0;
		nDOCount = 0;
		for (int i = 0; i < IOBOX_MAX_IO_COUNT; ++i) {
			nVIVal[i] = 0;
			nDIDOVal[i] = 0;
			nDIDOType[i] = 0;
		}
	}
}
