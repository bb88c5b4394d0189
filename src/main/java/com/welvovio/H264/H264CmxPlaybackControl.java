/*
 * Builds playback-control request text into cmd: each setter writes "GET /", then a setplaystatus
 * query, then the stored header suffix. set_header has to be called first, or string concatenation
 * appends the text "null".
 */
package com.welvovio.H264;

class H264CmxPlaybackControl {
	String cmd;
	String get_header = "GET /";
	String header;

	public H264CmxPlaybackControl() {
	}

	public void set_header(String header) {
		this.header = header;
	}

	/**
	 * The speed is clamped to 1..16, so 0 becomes 1 and 20 becomes 16.
	 */
	public void set_ff(int playspeed) {
		if (playspeed > 16) {
			playspeed = 16;
		}

		if (playspeed < 1) {
			playspeed = 1;
		}

		cmd = get_header + String.format("cmd=setplaystatus&playspeed=%d&nowait=1", playspeed) + header;
	}

	/**
	 * The speed is clamped the same way and then negated, so 5 is sent as playspeed=-5.
	 */
	public void set_fr(int playspeed) {
		if (playspeed > 16) {
			playspeed = 16;
		}

		if (playspeed < 1) {
			playspeed = 1;
		}

		playspeed = -1 * playspeed;

		cmd = get_header + String.format("cmd=setplaystatus&playspeed=%d&nowait=1", playspeed) + header;
	}

	public void set_pause() {
		cmd = get_header + "cmd=setplaystatus&playstatus=pause&nowait=1" + header;
	}

	public void set_resume() {
		cmd = get_header + "cmd=setplaystatus&playstatus=playing&nowait=1" + header;
	}
}
