/*
 * Shows a modal alert built from a title, a message and button labels stored in its arguments, and
 * reports positive, negative and dismiss events, each tagged with the alert type string, to one
 * listener. newInstance packs the texts and the cancelable flag into the argument Bundle, and
 * onCreateDialog reads them back to build an AlertDialog. The listener and the extra Bundle live
 * in plain fields that are set after newInstance and before showing. Button callbacks hand the
 * extra Bundle back. showSafely first dismisses any fragment already under the same tag, then
 * shows this one.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class CustomAlertFragment extends DialogFragment {

    private static final String TAG = "CustomAlertFragment";

    // Callbacks for button clicks and dismissal
    public interface AlertDialogListener {
        void onPositiveButtonClicked(String alertType, Bundle extraData);
        void onNegativeButtonClicked(String alertType, Bundle extraData);
        /**
         * Also called after either button callback, since a click dismisses the dialog and that
         * reaches onDismiss. It is the only callback when the dialog is cancelled by back press or
         * an outside touch.
         */
        void onDialogDismissed(String alertType);
    }

    // Keys for Bundle Arguments
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE_BUTTON = "positive_button";
    private static final String ARG_NEGATIVE_BUTTON = "negative_button";
    private static final String ARG_ALERT_TYPE = "alert_type";
    private static final String ARG_CANCELABLE = "cancelable";

    /**
     * Both fields are null until their setters run. A null listener drops every event, and a null
     * extraData reaches the button callbacks as null.
     */
    private AlertDialogListener listener;
    private Bundle extraData;

    /**
     * The negative label may be null; it is stored anyway and skipped later. Example:
     * newInstance("Trip", "Accept?", "Yes", null, "offer", false) gives a dialog with only a Yes
     * button that back press and outside touch cannot cancel.
     */
    public static CustomAlertFragment newInstance(
            @NonNull String title,
            @NonNull String message,
            @NonNull String positiveButtonText,
            @Nullable String negativeButtonText,
            @NonNull String alertType,
            boolean cancelable
    ) {
        CustomAlertFragment fragment = new CustomAlertFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE_BUTTON, positiveButtonText);
        args.putString(ARG_NEGATIVE_BUTTON, negativeButtonText);
        args.putString(ARG_ALERT_TYPE, alertType);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    public void setExtraData(@NonNull Bundle extraData) {
        this.extraData = extraData;
    }

    public void setAlertDialogListener(@NonNull AlertDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments exist only when the fragment came from newInstance or was given setArguments;
        // without them no dialog is built.
        if (args == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }

        // Bundle.getString with a default also returns the default when the stored value is null,
        // so a null title becomes Alert and a null positive label becomes OK.
        String title = args.getString(ARG_TITLE, "Alert");
        String message = args.getString(ARG_MESSAGE, "");
        String positiveButtonText = args.getString(ARG_POSITIVE_BUTTON, "OK");
        String negativeButtonText = args.getString(ARG_NEGATIVE_BUTTON);
        final String alertType = args.getString(ARG_ALERT_TYPE, "default");
        boolean cancelable = args.getBoolean(ARG_CANCELABLE, true);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPositiveButtonClicked(alertType, extraData);
                        }
                        dialog.dismiss();
                    }
                });

        // A null or empty negative label leaves the dialog with a single button.
        if (negativeButtonText != null && !negativeButtonText.isEmpty()) {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeButtonClicked(alertType, extraData);
                    }
                    dialog.dismiss();
                }
            });
        }

        setCancelable(cancelable); // This effectively handles the cancelable flag for the dialog

        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs for button-driven dismissals and cancels alike. The alert type is read again from
        // the arguments and falls back to default when they are missing.
        super.onDismiss(dialog);
        final String alertType = getArguments() != null ? getArguments().getString(ARG_ALERT_TYPE, "default") : "default";
        if (listener != null) {
            listener.onDialogDismissed(alertType);
        }
    }

    /**
     * Safely shows the dialog by first removing any existing dialog with the same tag.
     */
    public void showSafely(@NonNull FragmentManager fragmentManager, @NonNull String tag) {
        try {
            if (fragmentManager != null && !fragmentManager.isDestroyed()) { // Check if FM is valid
                Fragment previousFragment = fragmentManager.findFragmentByTag(tag);
                // Only the fragment under this tag is replaced; dialogs under other tags stay
                // open.
                if (previousFragment != null) {
                    ((DialogFragment) previousFragment).dismissAllowingStateLoss();
                }
                show(fragmentManager, tag);
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException, such as one from showing after the state was saved, is
            // logged and the dialog is not shown.
            Log.e(TAG, "Cannot show dialog: " + e.getMessage());
        }
    }
}
