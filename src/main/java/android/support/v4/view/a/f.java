/*
 * Wraps an AccessibilityRecord, comparing and hashing wrappers by the wrapped record. It also
 * offers static setters that apply maximum scroll offsets to a record only on API 15 or later.
 */
package android.support.v4.view.a;

import android.os.Build;
import android.view.accessibility.AccessibilityRecord;

public final class f {
    private AccessibilityRecord record;

    @Override
    @Deprecated
    public final int hashCode() {
        // A null record hashes to 0, which matches equals, where two wrappers holding null records
        // are equal.
        return this.record == null ? 0 : this.record.hashCode();
    }

    @Override
    @Deprecated
    public final boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            equal = true;
        } else if (obj == null) {
            equal = false;
        } else if (getClass() != obj.getClass()) {
            equal = false;
        } else {
            f other = (f) obj;
            // Two null records count as equal; otherwise the wrapped record's own equals decides.
            if (this.record == null) {
                if (other.record != null) {
                    equal = false;
                }
            } else if (!this.record.equals(other.record)) {
                equal = false;
            }
        }
        return equal;
    }

    public static void setMaxScrollX(AccessibilityRecord accessibilityRecord, int maxScrollX) {
        // Below API 15 the call is skipped silently, so the record keeps its earlier value.
        if (Build.VERSION.SDK_INT >= 15) {
            accessibilityRecord.setMaxScrollX(maxScrollX);
        }
    }

    public static void setMaxScrollY(AccessibilityRecord accessibilityRecord, int maxScrollY) {
        if (Build.VERSION.SDK_INT >= 15) {
            accessibilityRecord.setMaxScrollY(maxScrollY);
        }
    }
}
