/*
 * Static license file name and license id for face features.
 */
package com.nordenor.sign.data;

public class UnitidFaceConfig {
	
    /**
     * Both fields are public, static and not final, so any code can reassign them at run time.
     */
    public static String licenseFileName = "idl-license.face-android";
	public static String licenseID = "YOUR_LICENSE_ID";
}
