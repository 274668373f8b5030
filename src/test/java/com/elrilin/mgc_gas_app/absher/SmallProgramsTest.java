/*
 * Runs the absher package's small programs and checks their results. Test.convertDateFormar turns
 * "01-10-2019" into "2019-10-01" and gives an empty string for text it cannot read, and
 * TestRecObj.print(10) returns 55. It then captures standard output while both main methods run
 * and checks the printed total and date.
 */
package com.elrilin.mgc_gas_app.absher;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/** Job 24: the small main programs of the absher package run and give their results. */
public class SmallProgramsTest {

    @Test
    public void mainProgramsRunAndGiveTheirResults() throws Exception {
        assertEquals("2019-10-01", com.elrilin.mgc_gas_app.absher.Test.convertDateFormar("01-10-2019"));
        assertEquals("", com.elrilin.mgc_gas_app.absher.Test.convertDateFormar("not a date"));
        assertEquals(55, new TestRecObj().print(10));

        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The captured stream writes UTF-8, so it must be decoded as UTF-8 below; the finally
        // block puts the saved stream back even if a main method throws.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            TestRecursion.main(new String[0]);
            com.elrilin.mgc_gas_app.absher.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString("UTF-8");
        assertEquals(true, printed.contains("Tot: 55"));
        assertEquals(true, printed.contains("2019-10-01"));
    }
}
