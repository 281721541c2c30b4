/*
 * Shows queued alert requests one at a time, in the order they were queued. queueDialog appends a
 * request and tries to show it. showNextDialog takes the head only while no dialog is up and
 * builds a CustomAlertFragment from it. It also wraps the global listener, so a dismissal clears
 * the busy flag and pulls the next request. Button and dismiss events pass unchanged to the global
 * listener.
 */
package com.renvedor.hailo.driver.common;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import java.util.LinkedList;
import java.util.Queue;

public class DialogQueueManager {
    private static final String TAG = "DialogQueueManager";
    private Queue<DialogRequest> dialogQueue;
    /**
     * True from the moment a request is polled until its dialog reports dismissal; while it is
     * true, new requests only wait in the queue.
     */
    private boolean isShowingDialog;
    private FragmentManager fragmentManager;
    private CustomAlertFragment.AlertDialogListener globalListener;

    public DialogQueueManager(FragmentManager fragmentManager, CustomAlertFragment.AlertDialogListener globalListener) {
        this.fragmentManager = fragmentManager;
        this.globalListener = globalListener;
        this.dialogQueue = new LinkedList<>();
        this.isShowingDialog = false;
    }

    public static class DialogRequest {
        public String title;
        public String message;
        public String positiveButton;
        public String negativeButton;
        public String alertType;
        public boolean cancelable;
        public Bundle extraData;

        public DialogRequest(String title, String message, String positiveButton,
                             String negativeButton, String alertType, boolean cancelable) {
            this.title = title;
            this.message = message;
            this.positiveButton = positiveButton;
            this.negativeButton = negativeButton;
            this.alertType = alertType;
            this.cancelable = cancelable;
        }

        public void setExtraData(Bundle extraData) {
            this.extraData = extraData;
        }
    }

    /**
     * Example: queuing A, B and C with nothing on screen shows A at once and leaves B and C
     * waiting, so getQueueSize returns 2. Dismissing A then shows B.
     */
    public void queueDialog(DialogRequest request) {
        dialogQueue.offer(request);
        showNextDialog();
    }

    private void showNextDialog() {
        if (isShowingDialog || dialogQueue.isEmpty()) {
            return;
        }

        // poll removes the request before it is shown, so the queue never holds the dialog
        // currently on screen.
        DialogRequest request = dialogQueue.poll();
        if (request != null) {
            isShowingDialog = true;

            CustomAlertFragment dialog = CustomAlertFragment.newInstance(
                    request.title,
                    request.message,
                    request.positiveButton,
                    request.negativeButton,
                    request.alertType,
                    request.cancelable
            );

            // CustomAlertFragment.setExtraData takes a non-null Bundle, so a missing extraData is
            // skipped and the button callbacks then receive null.
            if (request.extraData != null) {
                dialog.setExtraData(request.extraData);
            }

            // A button press is followed by onDialogDismissed, so both reach the global listener;
            // only onDialogDismissed clears the flag and tries the next request, once per dialog.
            dialog.setAlertDialogListener(new CustomAlertFragment.AlertDialogListener() {
                @Override
                public void onPositiveButtonClicked(String alertType, Bundle extraData) {
                    if (globalListener != null) {
                        globalListener.onPositiveButtonClicked(alertType, extraData);
                    }
                }

                @Override
                public void onNegativeButtonClicked(String alertType, Bundle extraData) {
                    if (globalListener != null) {
                        globalListener.onNegativeButtonClicked(alertType, extraData);
                    }
                }

                @Override
                public void onDialogDismissed(String alertType) {
                    isShowingDialog = false;
                    if (globalListener != null) {
                        globalListener.onDialogDismissed(alertType);
                    }
                    showNextDialog();
                }
            });

            // The alert type doubles as the fragment tag, so showSafely first dismisses an
            // existing fragment under that tag.
            dialog.showSafely(fragmentManager, request.alertType);
        }
    }

    /**
     * Drops only the waiting requests. A dialog already on screen stays up, and when it is
     * dismissed it finds the queue empty.
     */
    public void clearQueue() {
        dialogQueue.clear();
    }

    public boolean isQueueEmpty() {
        return dialogQueue.isEmpty();
    }

    public int getQueueSize() {
        return dialogQueue.size();
    }
}
