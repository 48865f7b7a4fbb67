// Stand-in for androidx.preference.ListPreference (androidx.preference is served only as an aar).
package androidx.preference;

import android.content.Context;

public class ListPreference extends Preference {

    private CharSequence[] entries;
    private int selected = -1;

    public ListPreference(Context context) {
        super(context);
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public void setValueIndex(int index) {
        // Keeps the index even without entry values, unlike androidx, which then selects nothing.
        selected = index;
    }

    /** The entry of the selected value, or null when none is selected. */
    public CharSequence getEntry() {
        return selected >= 0 && entries != null ? entries[selected] : null;
    }
}
