package com.zalvazo.afirewall.inapp.kernel;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Formats numbers for the home country, which CountryCode finds from the MCC of the network or
 * the SIM.
 */
public class MccTable {

    /**
     * The E.164 form of a number, e.g. "020 7946 0018" at home in the UK gives "+442079460018".
     * A number that can't be parsed for the home country comes back as given; null gives "".
     */
    public static String formatNumberToE164(String number) {
        if (number == null) {
            return "";
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String region = "ZZ";
        String callingCode = CountryCode.getMyCountryAreaCode();
        if (callingCode.length() > 0) {
            region = util.getRegionCodeForCountryCode(Integer.parseInt(callingCode));
        }
        try {
            return util.format(util.parse(number, region), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return number;
        }
    }
}
