package com.zennolor.psn.android.hdvcm;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: an activity's managed dialogs as Android keeps them. Robolectric's own
 * showDialog builds the dialog with onCreateDialog(id) only, so an activity that builds its dialogs
 * in onCreateDialog(id, args) gets none, and its dismissDialog(id) throws; here these run Android's
 * own code.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

    @Implementation
    protected void showDialog(int id) {
        // The @Direct reflector reaches Activity's own showDialog, which builds the dialog through
        // onCreateDialog(id, args). Calling realActivity.showDialog here instead would come
        // straight back into this shadow.
        reflector(ManagedDialogs.class, realActivity).showDialog(id);
    }

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ManagedDialogs.class, realActivity).showDialog(id, args);
    }

    @Implementation
    protected void dismissDialog(int id) {
        reflector(ManagedDialogs.class, realActivity).dismissDialog(id);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(ManagedDialogs.class, realActivity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface ManagedDialogs {
        @Direct
        void showDialog(int id);

        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
