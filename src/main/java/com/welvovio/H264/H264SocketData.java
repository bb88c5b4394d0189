/*
 * Manages one TCP connection that sends a text request right after connecting and exposes its
 * streams for reading replies and writing playback commands. connect() keeps the open connection
 * when url, port and request match the last call, and otherwise closes it and opens a new one.
 * disconnect() closes everything and clears those keys so the next connect() reconnects.
 * timer_disconnect() starts a thread that discards incoming data and closes the connection after a
 * wait, unless a connect() or disconnect() first clears status 2. status and timer_end_flag are
 * volatile because that thread reads them.
 */
package com.welvovio.H264;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

public class H264SocketData {
	private final String TAG = "[H264SocketData]";
	int read_size = 8 * 1024;
	int timeout = 8000;
	public Socket socket = null;
	public InputStream inputStream = null;
	public OutputStream outputStream = null;
	public String url = "";
	public String port = "";
	public String request = "";
	int mode = 0;
	volatile int status = 0;
	volatile boolean timer_end_flag = true;
	long disconnect_wait_time;
	//status:
	//0 nothing
	//1 connecting
	//2 disconnect timer
	
	public H264SocketData(){
	}
	//***********************************************************************
	void set_timeout(int value){
		timeout = value;
	}
	/**
	 * Clearing the keys makes the next connect() see a mismatch, close any open socket and open a
	 * new one.
	 */
	void reconnect()
	{
		url = "";
		port = "";
		request = "";
	}
	void connect(String url, String port, String req) throws UnknownHostException,IOException{
		
		// Setting status 1 and the end flag stops a running DisconnectThread loop and keeps it
		// from closing this connection, since it only disconnects while status is still 2.
		this.status = 1;
		timer_end_flag = true;
		if(this.url.equals(url) && this.port.equals(port) && this.request.equals(req));
		else{
			if(this.socket != null){
				disconnect();
			}
			this.url = url;
			this.port = port;
			this.request = req;
			
			int port_num = 0;
			// A null, empty or non-numeric port leaves port_num at 0.
			if((port != null) && (port.length() > 0)){
				try {
					port_num = Integer.parseInt(this.port);
				} catch (NumberFormatException e) {
				}
				
			}
			try {
			socket = SocketFactory.getDefault().createSocket();
			InetSocketAddress socketAddress = new InetSocketAddress(this.url, port_num);
			// The same timeout, 8000 ms unless changed, bounds both the connect and each later
			// read.
			socket.connect(socketAddress, timeout);
			socket.setSoTimeout(timeout);

			outputStream = socket.getOutputStream();
			// The request string goes out in the platform default charset as soon as the
			// connection opens.
			outputStream.write(request.getBytes());
			inputStream = socket.getInputStream();
			} catch (IOException e) {
				// On failure the partly built socket and streams are closed and the keys cleared
				// before the exception is rethrown.
				disconnect();
				throw e;
			}
			if(inputStream == null)
				disconnect();
		}
	}

	void disconnect()throws IOException{
		timer_end_flag = true;
		this.status = 0;
    	if(this.inputStream != null){
	    	this.inputStream.close();
	    	this.inputStream = null;
    	}
    	if(this.outputStream != null){
	    	this.outputStream.close();
	    	this.outputStream = null;
    	}
    	if(this.socket != null){
    		this.socket.close();
	    	this.socket = null;
    	}
    	this.url = "";
    	this.port = "";
    	this.request = "";
	}

	void timer_disconnect(long wait_time){
		if(this.socket != null){
			if(this.inputStream != null){
				// A timed disconnect starts only when both a socket and an input stream exist.
				this.status = 2;
				timer_end_flag = false;
				disconnect_wait_time = wait_time;
				DisconnectThread disconnect_thread = new DisconnectThread();
				disconnect_thread.start();
			}
		}
	}
	class DisconnectThread extends Thread{
		public void run(){
			long tmp_time = System.currentTimeMillis();
			try {
				// drain incoming data until the timer ends or the wait time has passed
				while(!timer_end_flag){
					// A local copy is used because disconnect() on another thread may set the
					// field to null between the check and the skip.
					InputStream in = inputStream;
					if(in != null)
						in.skip(read_size);
					Thread.sleep(10);
					if((System.currentTimeMillis() - tmp_time) > disconnect_wait_time){
						break;
					}
				}
				// A connect() in the meantime sets status to 1, so the connection it reuses or
				// opens is not closed here.
				if(status == 2)
					disconnect();
			} catch (IOException e1) {
		    	e1.printStackTrace();
		    	url = "";
		    	port = "";
		    	request = "";
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				url = "";
				port = "";
				request = "";
			}	 			
	 	}
	}
	
	InputStream get_inputStream(){
		return this.inputStream;
	}
	OutputStream get_outputStream(){
		return this.outputStream;
	}
	int write(H264NvrPlaybackControl cmd){
		int Ret = 0;
		if(this.outputStream != null){
			try {
				// An NVR command is always the first 20 bytes of its buffer; -1 is returned on a
				// write error, 0 otherwise, including when no stream is open.
				outputStream.write(cmd.buffer, 0, 20);
			} catch (IOException e) {
				e.printStackTrace();
				Ret = -1;
			}
		}
		return Ret;
	}
	int write(H264CmxPlaybackControl cmd){
		if(this.outputStream != null){
			try {
				// The text command is sent in the platform default charset; 0 is also returned
				// when no stream is open.
				outputStream.write(cmd.cmd.getBytes());			
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 0;
	}
	void set_socket_read_timeout(int time){
		try {
			socket.setSoTimeout(time);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
}
