/*
 * Named quality levels and resolutions for video recording, with no values attached.
 */
package com.nordenor.sign.video;

/** 录像的清晰度与分辨率 */
public class PredefinedCaptureConfigurations {

    public enum CaptureQuality {
        HIGH, MEDIUM, LOW
    }

    public enum CaptureResolution {
        RES_1080P, RES_720P, RES_480P
    }
}
