package com.zalvazo.afirewall.inapp.utils;

import java.util.Locale;

/**
 * The assets sub-folder of the HTML pages for the app's language, which
 * AFirewallSettingsUtils.updateLanguage sets as the default locale.
 */
public class LocalizationForHtml {

	/** "zh-rtw/" for traditional Chinese, "zh-rcn/" for simplified Chinese, else "". */
	public static String getLocalize() {
		Locale locale = Locale.getDefault();
		if ("zh".equals(locale.getLanguage())) {
			String country = locale.getCountry();
			return "TW".equals(country) || "HK".equals(country) ? "zh-rtw/" : "zh-rcn/";
		}
		return "";
	}
}
