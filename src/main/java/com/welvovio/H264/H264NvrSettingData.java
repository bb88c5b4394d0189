/*
 * Plain holder for one channel's number, name, address, HTTP port and login.
 */
package com.welvovio.H264;

class H264NvrSettingData {
    public int channel=0;
    public String chname="";
    public String ip_address="";
    public String http_port="";
    public String user_name="";
    public String pass_word="";
    public H264NvrSettingData(){}
}
