package com.zennolor.psn.android.hdvcm;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's managed dialogs as Android runs them: showDialog(id, args) builds a dialog once with
 * onCreateDialog(id, args), prepares it with onPrepareDialog(id, dialog, args) and shows it; removeDialog dismisses
 * and forgets it. Robolectric's own ShadowActivity builds with onCreateDialog(id) only, which the app's screens
 * don't override, so none of their dialogs would show.
 */
@Implements(Activity.class)
public class ManagedDialogsShadow extends ShadowActivity {

    @RealObject
    private Activity mActivity;
    private final Map<Integer, Dialog> mDialogs = new HashMap<>();

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = mDialogs.get(id);
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(Activity.class, mActivity, "onCreateDialog",
                    from(int.class, id), from(Bundle.class, args));
            if (dialog == null) {
                return false;
            }
            mDialogs.put(id, dialog);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, mActivity, "onPrepareDialog",
                from(int.class, id), from(Dialog.class, dialog), from(Bundle.class, args));
        dialog.show();
        return true;
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        if (!mDialogs.containsKey(id)) {
            throw new IllegalArgumentException("no dialog with id " + id + " was ever shown via Activity#showDialog");
        }
        mDialogs.get(id).dismiss();
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = mDialogs.remove(id);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
