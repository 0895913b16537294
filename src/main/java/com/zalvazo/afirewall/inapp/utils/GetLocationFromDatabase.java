package com.zalvazo.afirewall.inapp.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.io.IOException;
import java.util.Locale;

/**
 * The place of a phone number (city or country), from libphonenumber's offline geocoder data.
 */
public class GetLocationFromDatabase {

	public static final LocationFile sLocationFile = new LocationFile();

	/** The place of the number in the current language, "" when unknown. */
	public static String getLocation(String number, Context context) {
		try {
			return sLocationFile.getLocation(number, context);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * The public key of the billing service. The store's key is not put together here; the
	 * billing stand-in (iab.util.IabHelper) checks no signature.
	 */
	public static String getLove() {
		return "";
	}

	/**
	 * The geocoder's data files: a number without country code is read as one of the SIM's
	 * country, else of the locale's.
	 */
	public static class LocationFile {
		public String getLocation(String number, Context context) throws IOException {
			if (TextUtils.isEmpty(number)) {
				return "";
			}
			String region = null;
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				region = tm.getSimCountryIso();
			}
			if (TextUtils.isEmpty(region)) {
				region = Locale.getDefault().getCountry();
			}
			try {
				Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance()
						.parse(number, region.toUpperCase(Locale.US));
				return PhoneNumberOfflineGeocoder.getInstance()
						.getDescriptionForNumber(phoneNumber, Locale.getDefault());
			} catch (NumberParseException e) {
				return "";
			}
		}
	}
}
