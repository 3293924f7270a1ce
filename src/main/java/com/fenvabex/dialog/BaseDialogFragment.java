package com.fenvabex.dialog;

import android.app.DialogFragment;

/**
 * Base of the SDK's dialog fragments (framework DialogFragment, shown with the activity's
 * getFragmentManager()).
 */
public class BaseDialogFragment extends DialogFragment {
}
