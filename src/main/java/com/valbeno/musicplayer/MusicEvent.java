/*
 * Plain holder pairing an event type string with a long value, both public and set once by the
 * constructor.
 */
package com.valbeno.musicplayer;

public class MusicEvent { 
	
	public String mType;
	public long mCurrent;
	public MusicEvent(String type, long current) {
		mType = type;
		mCurrent = current;
	}
}
