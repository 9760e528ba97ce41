/*
 * Serializable volume setting for one audio segment: path, level, start and end times, and fade-in
 * and fade-out lengths. It also checks whether the segment is long enough to fade, and both checks
 * need the global FxConfig.smoothTransitions switch on.
 */
package com.jalvomex.editor.slideshow.entity;

import hl.productor.fxlib.FxConfig;

import java.io.Serializable;

public class VolumeEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public static final int DEFAULT_START_GRADUAL_CHANGE_TIME = 2000;
	public static final int DEFAULT_END_GRADUAL_CHANGE_TIME = 2000;

	public String path = null;
	
	public int volume = 50;
	public int startTime = 0;
    public int endTime = 2 * 1000;
    
    public int startGradualChangeTime = DEFAULT_START_GRADUAL_CHANGE_TIME;
    public int endGradualChangeTime = DEFAULT_END_GRADUAL_CHANGE_TIME;

    public boolean hasLongFade(){
        // Needs a span of at least 2 * 2000 = 4000, measured against the default constant rather
        // than this entity's own fade lengths. Example: 0 to 3000 gives false here but true from
        // hasFade, whose threshold is 2000.
        return FxConfig.smoothTransitions && (endTime - startTime >= DEFAULT_START_GRADUAL_CHANGE_TIME*2);
    }
    public boolean hasFade(){
        return FxConfig.smoothTransitions && (endTime - startTime >= DEFAULT_START_GRADUAL_CHANGE_TIME);
    }

	/**
	 * Prints volume, times and fade lengths; path is not included.
	 */
	public String toString() {
        String ret = "FxVolumeEntity Object Info:" + "\n";
        ret += "volume:" + volume + "\n";
        ret += "startTime:" + startTime + "\n";
        ret += "endTime:" + endTime + "\n";
        ret += "startGradualChangeTime:" + startGradualChangeTime + "\n";
        ret += "endGradualChangeTime:" + endGradualChangeTime + "\n";
        
        return ret;
    }
}
