/*
 * Converts a day-month-year string to year-month-day, returning an empty string when parsing
 * fails; main prints one sample conversion.
 */
package com.elrilin.mgc_gas_app.absher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Test {
    public static void main(String[] args) throws ParseException {
        System.out.println("gggggggggggggggggggggg");
        String shwdate=  convertDateFormar("01-10-2019");
        System.out.println(shwdate);
    }



    public static String convertDateFormar(String src)  {
        String strDate;

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            Date myDate = sdf.parse(src);
            // The same formatter is reused for output by swapping its pattern after parsing.
            sdf.applyPattern("yyyy-MM-dd");
            strDate = sdf.format(myDate);
        }catch(ParseException ex)
        {
            // Unparseable input yields "" and the stack trace is printed.
            strDate="";
            ex.printStackTrace();

        }
        return strDate;

    }



}
