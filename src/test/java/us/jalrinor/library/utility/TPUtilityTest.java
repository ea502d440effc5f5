/*
 * Robolectric tests pin TPUtility's date parsing and formatting and its minutes:seconds
 * conversions, including the null and zero results for unreadable input.
 */
package us.jalrinor.library.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPUtilityTest {

    @Test
    public void readDateKeepsTheTimeOfEveryServerAndDatabaseFormat() {
        // The ISO form with milliseconds is the reference. The space-separated and no-millisecond
        // forms must give the same instant.
        Date expected = TPUtility.readDate("2020-03-04T05:06:07.000Z");
        assertEquals(expected, TPUtility.readDate("2020-03-04 05:06:07"));
        assertEquals(expected, TPUtility.readDate("2020-03-04T05:06:07Z"));
        assertEquals("2020-03-04T05:06:07.000Z", TPUtility.convertDateToString(expected));
        assertEquals(TPUtility.readDate("2020/03/04"), TPUtility.readDate("2020-03-04"));
        assertNull(TPUtility.readDate("not a date"));
        assertNull(TPUtility.readDate("  "));
    }

    @Test
    public void minutesAndSecondsConvertBothWays() {
        assertEquals(150, TPUtility.convertTimeFormatToSeconds("2:30"));
        // Text without a colon gives 0 instead of being read as plain seconds.
        assertEquals(0, TPUtility.convertTimeFormatToSeconds("230"));
        assertEquals("02:05", TPUtility.convertSecondsToTimeFormat(125));
        // Negative seconds are floored to 00:00.
        assertEquals("00:00", TPUtility.convertSecondsToTimeFormat(-3));
    }
}
