// Stand-in for the embedded messaging app's phone helper (com.android.messaging.util.PhoneUtils), which
// no registry serves: numbers are made canonical (E.164) by the SIM's country through libphonenumber,
// and the default SMS app is asked of the system.
package com.android.messaging.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.messaging.Factory;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public class PhoneUtils {
    private static PhoneUtils sDefault;
    private final Context mContext;

    private PhoneUtils(final Context context) {
        mContext = context;
    }

    public static PhoneUtils getDefault() {
        if (sDefault == null || sDefault.mContext != Factory.get().getApplicationContext()) {
            sDefault = new PhoneUtils(Factory.get().getApplicationContext());
        }
        return sDefault;
    }

    private String getSimCountry() {
        final TelephonyManager tm =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    /** The number in E.164 form for the SIM's country; one that is no valid number is kept as given. */
    public String getCanonicalBySimLocale(final String phoneText) {
        if (TextUtils.isEmpty(phoneText)) {
            return phoneText;
        }
        final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            final Phonenumber.PhoneNumber number = util.parse(phoneText, getSimCountry());
            return util.isValidNumber(number)
                    ? util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164) : phoneText;
        } catch (final NumberParseException e) {
            return phoneText;
        }
    }

    public boolean isDefaultSmsApp() {
        return mContext.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(mContext));
    }

    /** The label of the current default SMS app, or null when there is none. */
    public String getDefaultSmsAppLabel() {
        final String packageName = Telephony.Sms.getDefaultSmsPackage(mContext);
        if (packageName == null) {
            return null;
        }
        final PackageManager pm = mContext.getPackageManager();
        try {
            final ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
