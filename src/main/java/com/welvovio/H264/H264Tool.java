/*
 * Small decoding helpers: byte2int reads an unsigned little-endian integer from a byte range,
 * byteToInt parses a fixed-width run of ASCII decimal digits, and check_device_type maps a device
 * type string to a numeric code.
 */
package com.welvovio.H264;

public class H264Tool {
	int byte2int(byte [] bytes, int offset, int size){
		int Ret = 0;
		int int_data;
		for(int a=0;a<size;a++){
			int_data = 0;
			// Byte a is shifted by 8*a bits, so bytes 0x34,0x12 with size 2 give 0x1234 = 4660; a
			// size above 4 shifts bits out of the int.
			if((int_data = (int)((bytes[offset + a] ) & 0xff)) != 0){   //if the value is not zero
				Ret = Ret + (int_data << (a * 8));
			}
		}
		return Ret;
	}	
	int byteToInt(byte [] bytes, int offset, int size){
		int Ret = 0;
		byte port_byte_data = 0;
		for(int a = 0;a < size;a++){
			// Each digit is weighted by its place from the right end of the field, so "080" with
			// size 3 gives 80; any non-digit byte adds nothing but still takes up a place.
			port_byte_data = (byte)(bytes[offset + a] - 48);
			if((bytes[offset + a] >= 48) && (bytes[offset + a] <= 57) && (port_byte_data != 0)){
				int times = 1;
				int weight = size - a - 1;
				for(int b = 0;b < weight;b++){
					times = times * 10;
				}
				Ret = Ret + (times * port_byte_data);
			}
		}
		return Ret;
	}
	//*****************************************************************************
	public int check_device_type(String type){
		// Returns 1 for "NVR", 2 for "NAV" or "CMX", 3 for "P2PNVR" and 4 for "P2PIPCAM"; null,
		// empty, "IP CAM" or any other string gives 0.
		int Ret = 0;
		if((type != null) && (type.length() > 0)){
			if((type == null) || (type.length() == 0) || (type.equals("IP CAM"))){
				Ret = 0;				
			}
			else if(type.equals("NVR")){
				Ret = 1;
			}
			else if(type.equals("NAV") || (type.equals("CMX"))){
				Ret = 2;
			}
			else if(type.equals("P2PNVR")){
				Ret = 3;
			}
			else if(type.equals("P2PIPCAM")){
				Ret = 4;
			}
		}
		return Ret;
	}	
}
