/*
 * Pairs an audio rate with an audio type, both starting at zero.
 */
package com.welvovio.H264;

class H264AudioData
{
    int audio_rate = 0;
    int audio_type = 0;
}
