/*
 * Process-wide static holders for category lists and for contact and stream settings; other code
 * fills and reads them, and nothing here loads or guards them.
 */
package org.fenrorex.sat7arabic;

import java.util.ArrayList;

public class AppData 
{
	public static ArrayList<String> mCategoriesEnglish = new ArrayList<String>();
	public static ArrayList<String> mCategoriesOther = new ArrayList<String>();
	public static ArrayList<String> mCategoriesKey = new ArrayList<String>();

	public static String mWebsite;
	public static String mPhone;
	public static String mEmail;
	public static String mSms;
	public static String mStreamUrl;
	public static String mStreamUrlAudio;
}
