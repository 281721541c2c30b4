/*
 * Shows an alert dialog with one or two buttons and reports clicks through a listener. newInstance
 * puts the texts, alert type and cancel flag into fragment arguments, and onCreateDialog reads
 * them back to build the dialog. The listener and extra data are plain fields set after creation;
 * both are passed to the listener with the alert type, so one listener can tell several alerts
 * apart. showSafely and dismissDialog wrap showing and dismissing.
 */
package com.renvedor.hailo.driver.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class SimpleAlertFragment extends DialogFragment {
    private static final String LOGTAG = SimpleAlertFragment.class.getSimpleName();
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE_BUTTON = "positive_button";
    private static final String ARG_NEGATIVE_BUTTON = "negative_button";
    private static final String ARG_ALERT_TYPE = "alert_type";
    private static final String ARG_CANCELABLE = "cancelable";

    /**
     * Arguments go in a Bundle because the framework restores it when it recreates the fragment,
     * unlike the listener and extra data fields. A null negative text means the dialog gets no
     * negative button.
     */
    public static SimpleAlertFragment newInstance(String title, String message,
                                                  @Nullable String positiveButton,
                                                  @Nullable String negativeButton,
                                                  String alertType,
                                                  boolean cancelable) {
        SimpleAlertFragment fragment = new SimpleAlertFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE_BUTTON, positiveButton);
        args.putString(ARG_NEGATIVE_BUTTON, negativeButton);
        args.putString(ARG_ALERT_TYPE, alertType);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives the alert type given to newInstance and the bundle from setExtraData, which may be
     * null.
     */
    public interface AlertDialogListener {
        void onPositiveButtonClicked(String alertType, @Nullable Bundle extraData);
        void onNegativeButtonClicked(String alertType, @Nullable Bundle extraData);
    }

    /**
     * Not saved with the fragment; after recreation it stays null until set again, and clicks then
     * only dismiss the dialog.
     */
    private AlertDialogListener listener;
    private Bundle extraData;

    public void setAlertDialogListener(AlertDialogListener listener) {
        this.listener = listener;
    }

    public void setExtraData(Bundle extraData) {
        this.extraData = extraData;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Arguments are null only when the fragment was created without newInstance, and that case
        // is rejected at once.
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }

        String title = args.getString(ARG_TITLE);
        String message = args.getString(ARG_MESSAGE);
        String positiveButton = args.getString(ARG_POSITIVE_BUTTON);
        String negativeButton = args.getString(ARG_NEGATIVE_BUTTON);
        final String alertType = args.getString(ARG_ALERT_TYPE);
        // newInstance always stores the flag, so the default of true applies only to argument
        // bundles built elsewhere.
        boolean cancelable = args.getBoolean(ARG_CANCELABLE, true);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPositiveButtonClicked(alertType, extraData);
                        }
                        dialog.dismiss();
                    }
                });
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeButtonClicked(alertType, extraData);
                    }
                    dialog.dismiss();
                }
            });
        }

        // A DialogFragment applies its own flag to the dialog, so the flag is set on the fragment.
        setCancelable(cancelable);
        return builder.create();
    }

    /**
     * Does nothing without a live manager. An earlier dialog under the same tag is dismissed
     * first, so a repeat call replaces it instead of stacking another; the fragment under that tag
     * must be a DialogFragment, or the cast fails.
     */
    public void showSafely(FragmentManager fragmentManager, String tag) {
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }
        DialogFragment existingDialog = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        if (existingDialog != null) {
            existingDialog.dismissAllowingStateLoss();
        }
        show(fragmentManager, tag);
    }

    /**
     * Any exception from dismiss is logged instead of thrown.
     */
    public void dismissDialog() {
        try {
            dismiss();
        } catch(Exception ex) {
            Log.e(LOGTAG, "Can not Dismiss Dialog ", ex);
        }
    }

}
