/*
 * Normalizes a dialed number to E.164, using the network country as the default region; numbers
 * starting with # or * are returned unchanged.
 */
package com.lanteren.xs.android.core.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class PhoneNumberUtils {
    public static String normalizeNumber(Context context, String number) {

        if (!number.startsWith("#") && !number.startsWith("*")) {
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // The region is only used for numbers written without a leading + and country code.
            String countryCode = tm.getNetworkCountryIso().toUpperCase();
            PhoneNumberUtil phoneUtil = null;
            try {
                // Keep reused PhoneNumberUtil instance
                phoneUtil = PhoneNumberUtil.getInstance();

                com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, countryCode);
                return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            } catch (NumberParseException e) {
                // A number that cannot be parsed yields null, so callers must handle a null
                // result.
                return null;
            }
        } else {
            return number;
        }
    }
}
