/*
 * Holds a device type, father id, flag, and source section and row.
 */
package com.welvovio.H264;

class CheckBoxData {
    String device_type;
    int father_id;
    boolean flag;
    int    src_section;
    int    src_row;
}
