/*
 * Checks on Robolectric that max scroll values passed to f's static setters come back from the
 * record's own getters, and that f instances compare equal to each other, hash to 0, and are
 * unequal to null and to a record.
 */
package android.support.v4.view.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.accessibility.AccessibilityRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class fTest {
    @Test
    public void setsTheMaxScrollOfTheRecordAndComparesByRecord() {
        AccessibilityRecord record = AccessibilityRecord.obtain();
        f.setMaxScrollX(record, 120);
        f.setMaxScrollY(record, 45);
        assertEquals(120, record.getMaxScrollX());
        assertEquals(45, record.getMaxScrollY());

        assertEquals(new f(), new f());
        assertEquals(0, new f().hashCode());
        assertNotEquals(new f(), null);
        assertNotEquals(new f(), record);
    }
}
