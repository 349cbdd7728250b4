package android.support.v4.view.a;

import android.os.Build;
import android.view.accessibility.AccessibilityRecord;

public final class f {
    private AccessibilityRecord a;

    @Override
    @Deprecated
    public final int hashCode() {
        // Hash follows the wrapped record, so wrappers of the same record hash alike; a null
        // record hashes to 0.
        return this.a == null ? 0 : this.a.hashCode();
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
            // Equal when both records are null or the wrapped records are equal; the exact class
            // must also match.
            f other = (f) obj;
            if (this.a == null) {
                if (other.a != null) {
                    equal = false;
                }
            } else if (!this.a.equals(other.a)) {
                equal = false;
            }
        }
        return equal;
    }

    public static void a(AccessibilityRecord accessibilityRecord, int i) {
        // Max scroll setters exist only from API 15; on older levels the call does nothing.
        if (Build.VERSION.SDK_INT >= 15) {
            accessibilityRecord.setMaxScrollX(i);
        }
    }

    public static void b(AccessibilityRecord accessibilityRecord, int i) {
        if (Build.VERSION.SDK_INT >= 15) {
            accessibilityRecord.setMaxScrollY(i);
        }
    }
}
