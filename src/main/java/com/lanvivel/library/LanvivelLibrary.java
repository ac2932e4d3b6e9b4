/*
 * Gathers the library's helpers, together with a version string, as public fields of a single
 * object.
 */
package com.lanvivel.library;

/**
 * Creates one instance of each helper, eagerly, with every LanvivelLibrary.
 */
public class LanvivelLibrary {

    // 버전
    public String version = "1.0.0";

    // 유틸리티
    public LanvivelUtil util = new LanvivelUtil();
    public LanvivelTime time = new LanvivelTime();
    public LanvivelPhone phone = new LanvivelPhone();
	public LanvivelSms sms = new LanvivelSms();
	public LanvivelMms mms = new LanvivelMms();
	public LanvivelAccessibility accessibility = new LanvivelAccessibility();
	/**
	 * Built without a context, so its first accessor opens the default file, "DefaultFileDB".
	 */
	public LanvivelFileDB filedb = new LanvivelFileDB();
	public LanvivelScreen screen = new LanvivelScreen();
	public LanvivelString string = new LanvivelString();
	public LanvivelPhoneLookup phonelookup = new LanvivelPhoneLookup();
	public LanvivelFile file = new LanvivelFile();
	public LanvivelStyle style = new LanvivelStyle();
}
