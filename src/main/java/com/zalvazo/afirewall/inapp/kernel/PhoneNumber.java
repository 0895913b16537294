/*
 * Normalises a caller number into a core number plus a country code, so that one number written in
 * several formats can be matched against stored entries. The constructor runs a fixed pipeline:
 * keep only '+' and digits, drop listed prefixes when the own country code is 86, and split off an
 * international prefix. For domestic numbers only, it then strips the own country code, a leading
 * 9 on 11-digit numbers under code 54, and leading zeros. getPossibleNumber rebuilds from the
 * result the spellings the number might be stored under, and the static helpers apply parts of the
 * same steps to single strings.
 */
package com.zalvazo.afirewall.inapp.kernel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;

public class PhoneNumber {

    private String mOriginalNumber = "";
    /**
     * Working copy that each preprocessing step rewrites in turn; at the end it holds the number
     * without its country code and, for domestic numbers, without leading zeros.
     */
    private String mNumber = "";
    private String mMyCc = "";
    /**
     * Set only when a '+' or '00' prefix carries a country code different from mMyCc; it switches
     * getPossibleNumber to its three-spelling form.
     */
    private boolean mIsInternationCallNumber = false;
    private String mCountryCodeOfNumber = "";
    private Context mContext;

    /**
     * Blank numbers, as Utils.isBlankNumber judges them, keep mNumber equal to the raw input and
     * skip all processing. Example, with own code 44 and isCountryCode accepting "44" but not "4":
     * "+44 (0)20 7946" is filtered to "+440207946". The domestic prefix "+44" is then split off,
     * leaving "0207946", and AreaCodeProcess trims that to "207946".
     */
    public PhoneNumber(String number) {
        mOriginalNumber = number;
        mMyCc = CountryCode.getMyCountryAreaCode();
        mNumber = mOriginalNumber;

        if (Utils.isBlankNumber(mOriginalNumber)) {
            return;
        }

        mNumber = CommonPreprocess(number);
        mNumber = NationBasedPreprocess(mNumber);

        // International numbers keep every digit after their country code, so only domestic
        // numbers lose the own code, the carrier digit and leading zeros.
        if (!InternationalCallPreprocess()) {
            // only process the following step when it's not international call
            NationCodeProcess();
            CarrierCodeProcess();
            AreaCodeProcess();
        } else {
            Log.i("aFirewall",
                    "PhoneNumber: International number must match exactly.");
        }
    }

    /**
     * Drops every leading '0'; a number made only of zeros is left unchanged because the loop
     * never finds a non-zero digit.
     */
    private void AreaCodeProcess() {
        int i;
        if (mNumber != null) {
            for (i = 0; i < mNumber.length(); i++) {
                if (mNumber.charAt(i) != '0') {
                    if (i != 0) {
                        mNumber = mNumber.substring(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Removes one leading copy of the own country code, so "44207946" becomes "207946" when mMyCc
     * is "44".
     */
    private void NationCodeProcess() {
        if (mNumber != null) {

            if (mNumber.startsWith(mMyCc)) {
                mNumber = mNumber.substring(mMyCc.length());
            }
        }
    }

    /**
     * For own code 54, an 11-digit number starting with 9 loses that 9, so "91123456789" becomes
     * "1123456789".
     */
    private void CarrierCodeProcess() {
        if ("54".equals(mMyCc)) {
            if (mNumber != null &&
                    mNumber.startsWith("9")
                    && mNumber.length() == 11) { // Argentina
                mNumber = mNumber.substring(1);
            }
        }
    }

    /**
     * Splits a leading '+' or '00' off mNumber, together with the country code getCountryCode
     * finds next, records that code and returns whether it differs from mMyCc. An unrecognised
     * code comes back as "", so only the prefix is removed and, with a non-empty mMyCc, the number
     * still counts as international. Example with own code 44: "0033612" loses "00" and "33" (if
     * "33" is accepted and "3" is not), leaving "612" and returning true.
     */
    private boolean InternationalCallPreprocess() {
        int i;

        if (TextUtils.isEmpty(mNumber))
            return false;

        // remove '+'
        if (mNumber.length() >= 1 && '+' == mNumber.charAt(0)) {
                mCountryCodeOfNumber = getCountryCode(
                        mNumber.substring(1), mContext);
                if (!mCountryCodeOfNumber.equals(mMyCc)) {
                    mIsInternationCallNumber = true;
                }

                mNumber = mNumber.substring(mCountryCodeOfNumber.length() + 1);
        }

        // remove '00'
        if (mNumber.length() >= 2 && "00".equals(mNumber.substring(0, 2))) {
            // remove prefix 0
            for (i = 2; i < mNumber.length() && mNumber.charAt(i) == '0'; i++)
                ;
                // Here i indexes the first non-zero digit after "00", so "000044207" reads its
                // code from "44207" and cuts the code length plus i characters.
                mCountryCodeOfNumber = getCountryCode(
                        mNumber.substring(i), mContext);
                if (!mCountryCodeOfNumber.equals(mMyCc)) {
                    mIsInternationCallNumber = true;
                }

                mNumber = mNumber.substring(mCountryCodeOfNumber.length() + i);
        }

        return mIsInternationCallNumber;
    }

    /**
     * When the own code is 86, removes any of the five listed five-digit prefixes from the start;
     * other countries and shorter strings pass through unchanged.
     */
    private static String NationBasedPreprocess(String callNumber) {
        if ("86".equals(CountryCode.getMyCountryAreaCode())) { // China
            if (callNumber != null) {
                if (callNumber.length() >= 5) {
                    if ("12520".equals(callNumber.substring(0, 5))
                            || "17909".equals(callNumber.substring(0, 5))
                            || "17911".equals(callNumber.substring(0, 5))
                            || "12593".equals(callNumber.substring(0, 5))
                            || "12951".equals(callNumber.substring(0, 5))) {
                        return callNumber.substring(5);
                    }
                }
            }
        }

        return callNumber;
    }

    /**
     * Keeps only '+' and the digits 0-9, in order, so "(020) 79-46" becomes "0207946"; null or
     * empty input gives "".
     */
    private static String CommonPreprocess(String callNumber) {
        String resultString = "";
        char c;

        if (callNumber == null || "".equals(callNumber)) {
            return resultString;
        }

        for (int i = 0; i < callNumber.length(); i++) {
            c = callNumber.charAt(i);
            if (c == '+' || (c >= '0' && c <= '9')) {
                resultString = resultString + c;
            }
        }

        return resultString;
    }

    /**
     * Applies only the character filter and the country-86 prefix removal, not the country-code or
     * zero trimming. A non-blank input that filters down to nothing is returned as given.
     */
    public static String Preprocess(String number) {

        if (Utils.isBlankNumber(number)) {
            return number;
        }

        String callNumber = CommonPreprocess(number);
        callNumber = NationBasedPreprocess(callNumber);

        if (!TextUtils.isEmpty(callNumber)) {
            number = callNumber;
        }

        return number;
    }

    /**
     * Returns the shortest prefix of 1 to 4 digits that CountryCode.isCountryCode accepts, or ""
     * when none is accepted. With "4420", "4" is tried first, and "44" is returned only if "4" is
     * rejected.
     */
    public static String getCountryCode(String number,
            Context context) {
        String result = "";
        if (number == null || "".equals(number)) {
            return result;
        }

        for (int i = 0; i < 4; i++) {
            if (number.length() >= i + 1) {
                result = number.substring(0, i + 1);
                if (CountryCode.isCountryCode(result,
                        context))
                    return result;
            } else {
                break;
            }
        }

        return "";
    }

    /**
     * Builds every spelling a stored entry may use, and every branch fills an array. Blank numbers
     * give a marker string plus the raw input. International numbers give the raw input plus '+'
     * and '00' forms with their own code. Domestic ones give eight forms; for example, with own
     * code 44 and mNumber "207946" they are the raw input, "0207946", "44207946", "207946",
     * "+44207946", "0044207946", "+440207946" and "00440207946".
     */
    public String[] getPossibleNumber() {
        String[] possibleNumbers = null;

        if (Utils.isBlankNumber(mOriginalNumber)) {
            possibleNumbers = new String[2];
            possibleNumbers[0] = "Unknown and private";
            possibleNumbers[1] = mOriginalNumber;

        } else if (mIsInternationCallNumber) {
            possibleNumbers = new String[3];
            possibleNumbers[0] = mOriginalNumber ;
            possibleNumbers[1] = "+" + mCountryCodeOfNumber + mNumber;
            possibleNumbers[2] = "00" + mCountryCodeOfNumber + mNumber;
        } else {
            possibleNumbers = new String[8];
            possibleNumbers[0] = mOriginalNumber;
            possibleNumbers[1] = "0" + mNumber;
            possibleNumbers[2] = mMyCc + mNumber;
            possibleNumbers[3] = mNumber;
            possibleNumbers[4] = "+" + mMyCc + mNumber;
            possibleNumbers[5] = "00" + mMyCc + mNumber;

            possibleNumbers[6] = "+" + mMyCc + "0" + mNumber;
            possibleNumbers[7] = "00" + mMyCc + "0" + mNumber;
        }

        return possibleNumbers;

    }

    /**
     * Unlike the constructor, this strips a '+' or '00' country code only when it is the own code,
     * then removes every leading zero and every repeated leading copy of the own code. With own
     * code 44, accepted while "4" is not, "004420794" becomes "20794" and "0445" becomes "5".
     */
    public static String trimOwnCountryCodeAndPrefixZero(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }

        if (number.length() >= 1 && '+' == number.charAt(0)) {
            String countryCodeOfNumber = getCountryCode(number.substring(1), AFirewallApp.mContext);
            if (countryCodeOfNumber.equals(CountryCode.getMyCountryAreaCode())) {
                number = number.substring(countryCodeOfNumber.length() + 1);
            }
        }
        if (number.length() >= 2 && "00".equals(number.substring(0, 2))) {
            int i;
            for (i = 2; i < number.length() && number.charAt(i) == '0'; i++)
                ;
            String countryCodeOfNumber = getCountryCode(
                    number.substring(i), AFirewallApp.mContext);
            if (countryCodeOfNumber.equals(CountryCode.getMyCountryAreaCode())) {
                number = number.substring(countryCodeOfNumber.length() + i);
            }
        }
        while (number.startsWith("0")) {
            number = number.substring(1);
        }
        String myCc = CountryCode.getMyCountryAreaCode();
        if (!TextUtils.isEmpty(myCc)) {
            while (number.startsWith(myCc)) {
                number = number.substring(myCc.length());
            }
        }
        return number;
    }

    /**
     * Removes every leading '0'. Empty or null input gives null, and an all-zero string gives ""
     * because the loop runs until the string is empty.
     */
    public static String trimStartedZero(String number) {

        if (TextUtils.isEmpty(number)) {
            return null;
        }

        while (number.length() > 0) {
            if (number.startsWith("0")) {
                number = number.substring(1);
            } else {
                break;
            }
        }
        return number;
    }
}
