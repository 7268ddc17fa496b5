/*
 * Lists the channel variants the app can be built for. Each constant maps to a locale code, a
 * YouTube channel id, an EPG file name, an EPG language tag, and an entry taken from resource
 * string arrays by a fixed index.
 */
package org.fenrorex.sat7arabic;

import android.content.res.Resources;

public enum Channel
{
	SAT7_ARABIC,
	SAT7_KIDS,
	SAT7_TURK,
	SAT7_PARS,
	SAT7_TEST;
	
	private static final String LOCALE_CODE_FARSI = "fa";
	private static final String LOCALE_CODE_ARABIC = "ar";
	private static final String LOCALE_CODE_TURKISH = "tr";
	
	public String getLocalCode()
	{
		// ARABIC, KIDS and TEST all fall through to Arabic.
		switch (this)
		{
			case SAT7_TURK:
				return LOCALE_CODE_TURKISH;
			case SAT7_PARS:
				return LOCALE_CODE_FARSI;
			default:
				return LOCALE_CODE_ARABIC;
		}
	}
	
	/**
	 * Every constant has a case, so the final return is reached only if a constant is added
	 * without one.
	 */
	public String getYoutubeChannelId()
	{
		switch (this)
		{
			case SAT7_TURK:
				return "UC_j0_bVI1bL2UFvGiKRyEsw";
			case SAT7_PARS:
				return "UCVIbJHX_wx4cnIm1_90x_mw";
			case SAT7_ARABIC:
				return "UCX0C3SWbX9Fz-tmH9JI58MQ";
			case SAT7_KIDS:
				return "UCamhL0P40DSU7AIsjD7fg8A";
			case SAT7_TEST:
				return "UCX0C3SWbX9Fz-tmH9JI58MQ";
		}
		
		return "UCX0C3SWbX9Fz-tmH9JI58MQ";
	}
	
	public String getAppInfoFileUrl(Resources res)
	{
		// The array needs at least five entries in the order TURK, PARS, ARABIC, KIDS, TEST. A
		// shorter array throws ArrayIndexOutOfBoundsException for the later constants.
		String[] appInfoUrl = res.getStringArray(R.array.appinfo_url);
		switch (this)
		{
			case SAT7_TURK:
				return appInfoUrl[0];
			case SAT7_PARS:
				return appInfoUrl[1];
			case SAT7_ARABIC:
				return appInfoUrl[2];
			case SAT7_KIDS:
				return appInfoUrl[3];
			case SAT7_TEST:
				return appInfoUrl[4];
		}
		
		return appInfoUrl[4];
	}
	
	public String getEpgFilename()
	{
		switch (this)
		{
			case SAT7_TURK:
				return "SAT7T2.xml";
			case SAT7_PARS:
				return "SAT7P.xml";
			case SAT7_ARABIC:
				return "SAT7A.xml";
			case SAT7_KIDS:
				return "SAT7K.xml";
			case SAT7_TEST:
				// The test channel reads the Arabic file.
				return "SAT7A.xml";
		}
		
		return "SAT7A.xml";
	}
	
	public String getEpgOtherLangaugeTag()
	{
		switch (this)
		{
			case SAT7_TURK:
				return "Turkish";
			case SAT7_PARS:
				return "Persian";
			case SAT7_ARABIC:
				return "Arabic";
			case SAT7_KIDS:
				return "Arabic";
			case SAT7_TEST:
				return "Arabic";
		}
		
		return "Arabic";
	}
	
	public String getFlurryKey(Resources res)
	{
		// Uses the same five-entry index order as appinfo_url.
		String[] keys = res.getStringArray(R.array.flury_key);
		
		switch (this)
		{
			case SAT7_TURK:
				return keys[0];
			case SAT7_PARS:
				return keys[1];
			case SAT7_ARABIC:
				return keys[2];
			case SAT7_KIDS:
				return keys[3];
			case SAT7_TEST:
				return keys[4];
		}
		
		return keys[4];
	}
}
