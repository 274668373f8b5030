/*
 * Formats one reading of the device clock as yyyy-MM-dd HH:mm:ss text in 24-hour time.
 */
package com.elrilin.mgc_gas_app;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

    public static String GetDeviceDateTime() {
        Calendar c = Calendar.getInstance();

        // Locale.US keeps ASCII digits whatever the device language is.
        String timeNow = new SimpleDateFormat("HH:mm:ss", Locale.US).format(c.getTime());
        String dateNow = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());

        return dateNow + " " + timeNow;
    }
}
