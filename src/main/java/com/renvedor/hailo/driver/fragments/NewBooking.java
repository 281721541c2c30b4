/*
 * Shows one incoming enquiry to the driver and sends the driver's accept or reject decision to the
 * server. newInstance packs the enquiry JSON into the arguments, and onCreate parses it once into
 * devEnqRec. onCreateView fills the labels from that record, or shows placeholders and disables
 * both buttons when parsing gave nothing. A honk loops while the fragment is started, and onStop
 * releases the player. A click posts acceptEnquiry or rejectEnquiry through Retrofit behind the
 * app-wide apiCallInProgress flag, and the reply decides whether balances, the enquiry store and
 * the device state change before showFragment(false) is called.
 */
package com.renvedor.hailo.driver.fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonSyntaxException;
import com.renvedor.hailo.driver.R;
import com.renvedor.hailo.driver.common.Constants;
import com.renvedor.hailo.driver.common.DeviceEnqRec;
import com.renvedor.hailo.driver.common.EnquiryActionResponse;
import com.renvedor.hailo.driver.common.RestService;
import com.renvedor.hailo.driver.common.RestServiceGenerator;
import com.renvedor.hailo.driver.common.TransDriver;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Displays the details of a new enquiry — enquiry no, consigner,
 * loading/unloading contacts, distance/time, load type and freight.
 * All fields come from DeviceEnqRec.
 * Accept / Reject calls the REST API; balances update on Accept.
 */
public class NewBooking extends Fragment implements View.OnClickListener {

    private static final String LOGTAG = "FragNewBooking";
    /**
     * Shared application object from TransDriver.getInstance(), set in onCreate; it carries the
     * REST settings, the in-progress flag, the enquiry store and the device state that the click
     * handlers change.
     */
    private TransDriver app; // App Instance
    /**
     * Set in onAttach and cleared in onDetach; the host activity must implement FragmentListener
     * or attaching fails.
     */
    private FragmentListener mListener;

    /**
     * Argument key under which newInstance stores the enquiry JSON and onCreate reads it back.
     */
    private static final String ENQ_REC_JSON = "enqRecJson";
    /**
     * Raw enquiry JSON as passed in; it stays empty when there are no arguments and becomes null
     * when the key is absent, and after parsing it is only logged.
     */
    private String devEnqRecJson = "";
    /**
     * Parsed enquiry; null means the JSON was missing or malformed, and the view and click code
     * check it before use.
     */
    private DeviceEnqRec devEnqRec = null;

    /**
     * Non-null only between onStart and onStop; the replay callback compares against it to tell
     * whether its player is still the current one.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * Terms panel that the toggle icon shows or hides; assigned in onCreateView.
     */
    LinearLayout tvNewBkngTermsCondsnGroup;
    /**
     * Held on the fragment instance rather than the view, so a rebuilt view reopens the panel in
     * the state the driver left it.
     */
    private boolean termsVisible = false;

    // Returns a new instance of the fragment
    public static Fragment newInstance(String enqRecJson) {
        NewBooking newBooking = new NewBooking();
        Bundle args = new Bundle();

        // Carrying the record as JSON text in the arguments lets the system recreate the fragment
        // with the same enquiry.
        args.putString(ENQ_REC_JSON, enqRecJson);
        newBooking.setArguments(args);

        return newBooking;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The checked cast makes a host without the listener interface fail at attach time with a
        // clear message.
        if (context instanceof FragmentListener) {
            mListener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = TransDriver.getInstance();
        if (getArguments() != null) {
            // getString returns null when the key is missing, which leaves devEnqRec null.
            devEnqRecJson = getArguments().getString(ENQ_REC_JSON);
            if (devEnqRecJson != null) {
                try {
                    // Uses the app's REST Gson so fields parse the same way as in API responses.
                    devEnqRec = app.getRestCompatibleGson().fromJson(devEnqRecJson, DeviceEnqRec.class);
                } catch (JsonSyntaxException e) {
                    // The syntax error is swallowed; the null record makes the view show
                    // placeholders and disable both buttons.
                    devEnqRec = null;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_booking, container, false);
        AppCompatButton btnAccept = rootView.findViewById(R.id.btnNewBkngAccept);
        AppCompatButton btnReject = rootView.findViewById(R.id.btnNewBkngReject);
        ImageView ivNewBkngTermsToggle = rootView.findViewById(R.id.ivNewBkngTermsToggle);
        tvNewBkngTermsCondsnGroup = rootView.findViewById(R.id.tvNewBkngTermsCondsnGroup);

        // Applies the kept terms state to the fresh view before the listeners are attached.
        tvNewBkngTermsCondsnGroup.setVisibility(termsVisible ? View.VISIBLE : View.GONE);

        // One onClick handles all three views, switching on the view id.
        btnAccept.setOnClickListener(this);
        btnReject.setOnClickListener(this);
        ivNewBkngTermsToggle.setOnClickListener(this);

        btnAccept.setVisibility(View.VISIBLE);
        btnReject.setVisibility(View.VISIBLE);

        // Logs the raw JSON even when parsing failed, which helps tell bad data from a missing
        // argument.
        Log.d(LOGTAG, "Sms Message " + devEnqRecJson);

        if (devEnqRec != null) {
            // Set the UI elements to show the new booking data to the driver.
            String dispStr = "";

            // Cmnt. No
            dispStr = "Enquiry No: " + String.format(Locale.getDefault(), "%d", devEnqRec.getEnqId());
            ((TextView) rootView.findViewById(R.id.tvNewBkngCmntNo)).setText(dispStr);

            // Consigner
            dispStr = "Enquiry from: " + devEnqRec.getConsrName();
            ((TextView) rootView.findViewById(R.id.tvNewBkngConsrDesc)).setText(dispStr);
            // replace strips every occurrence of +91, not only a leading one; a cell stored as +91
            // followed by ten digits shows just the ten digits.
            dispStr = devEnqRec.getConsrCell().replace("+91", "");
            ((TextView) rootView.findViewById(R.id.tvNewBkngConsrCell)).setText(dispStr);

            // Loading contact
            dispStr = devEnqRec.getLoadingContact1Name();
            ((TextView) rootView.findViewById(R.id.tvNewBkngLoadingContactName)).setText(dispStr);
            dispStr = devEnqRec.getLoadingAddress();
            ((TextView) rootView.findViewById(R.id.tvNewBkngLoadingAdrs)).setText(dispStr);
            // The second contact is appended after a comma only when it is non-null and non-empty;
            // with contact 1 as +91AAAA and contact 2 as +91BBBB the label reads AAAA,BBBB, and
            // with contact 2 empty it reads AAAA.
            dispStr = devEnqRec.getLoadingContact1Cell().replace("+91", "") +
                    ((devEnqRec.getLoadingContact2Cell() != null && devEnqRec.getLoadingContact2Cell().length() > 0)
                            ? ("," + devEnqRec.getLoadingContact2Cell().replace("+91", ""))
                            : "");
            ((TextView) rootView.findViewById(R.id.tvNewBkngLoadingContactCell)).setText(dispStr);

            // Unloading contact
            dispStr = devEnqRec.getUnloadingContact1Name();
            ((TextView) rootView.findViewById(R.id.tvNewBkngUnloadingContactName)).setText(dispStr);
            dispStr = devEnqRec.getUnloadingAddress();
            ((TextView) rootView.findViewById(R.id.tvNewBkngUnloadingAdrs)).setText(dispStr);
            // Same joining rule as the loading cells.
            dispStr = devEnqRec.getUnloadingContact1Cell().replace("+91", "") +
                    ((devEnqRec.getUnloadingContact2Cell() != null && devEnqRec.getUnloadingContact2Cell().length() > 0)
                            ? ("," + devEnqRec.getUnloadingContact2Cell().replace("+91", ""))
                            : "");
            ((TextView) rootView.findViewById(R.id.tvNewBkngUnloadingContactCell)).setText(dispStr);

            // Distance and time
            dispStr = devEnqRec.getTruckDistance().toPlainString() + " KM";
            ((TextView) rootView.findViewById(R.id.tvNewBkngLoadingDistValue)).setText(dispStr);

            // Time values arrive as ready-made text and are shown as given.
            dispStr = devEnqRec.getTruckTimeText();
            ((TextView) rootView.findViewById(R.id.tvNewBkngLoadingReachTimeValue)).setText(dispStr);

            // toPlainString prints the decimal without exponent notation, as for the truck
            // distance, so a value held as 1.2E+2 reads 120 KM.
            dispStr = devEnqRec.getTripDistance().toPlainString() + " KM";
            ((TextView) rootView.findViewById(R.id.tvNewBkngTripDistValue)).setText(dispStr);

            dispStr = devEnqRec.getTripTimeText();
            ((TextView) rootView.findViewById(R.id.tvNewBkngTripTimeValue)).setText(dispStr);

            // Goods desc and freight
            dispStr = devEnqRec.getLoadType();
            ((TextView) rootView.findViewById(R.id.tvNewBkngLoadTypeDesc)).setText(dispStr);

            // Freight uses the same plain form with an Rs. prefix, so 2500 shows as Rs.2500.
            dispStr = "Rs." + devEnqRec.getTotFreight().toPlainString();
            ((TextView) rootView.findViewById(R.id.tvNewBkngFreightValue)).setText(dispStr);

            // The buttons are enabled only on this branch, so no API call can be built from a null
            // record.
            btnAccept.setEnabled(true);
            btnReject.setEnabled(true);
        } else {
            // Clear all widgets on bad data
            ((TextView) rootView.findViewById(R.id.tvNewBkngCmntNo)).setText("Enquiry No: ---");
            ((TextView) rootView.findViewById(R.id.tvNewBkngConsrDesc)).setText("Enquiry from: ---");
            ((TextView) rootView.findViewById(R.id.tvNewBkngConsrCell)).setText("");
            ((TextView) rootView.findViewById(R.id.tvNewBkngLoadingContactName)).setText("---");
            ((TextView) rootView.findViewById(R.id.tvNewBkngLoadingAdrs)).setText("---");
            ((TextView) rootView.findViewById(R.id.tvNewBkngLoadingContactCell)).setText("---");
            ((TextView) rootView.findViewById(R.id.tvNewBkngUnloadingContactName)).setText("---");
            ((TextView) rootView.findViewById(R.id.tvNewBkngUnloadingAdrs)).setText("---");
            ((TextView) rootView.findViewById(R.id.tvNewBkngUnloadingContactCell)).setText("---");
            ((TextView) rootView.findViewById(R.id.tvNewBkngLoadingDistValue)).setText("---");
            ((TextView) rootView.findViewById(R.id.tvNewBkngLoadingReachTimeValue)).setText("---");
            ((TextView) rootView.findViewById(R.id.tvNewBkngTripDistValue)).setText("---");
            ((TextView) rootView.findViewById(R.id.tvNewBkngTripTimeValue)).setText("---");
            ((TextView) rootView.findViewById(R.id.tvNewBkngLoadTypeDesc)).setText("---");
            ((TextView) rootView.findViewById(R.id.tvNewBkngFreightValue)).setText("Rs.---");

            btnAccept.setEnabled(false);
            btnReject.setEnabled(false);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The null check keeps a second start from layering another player over one that is
        // already looping.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.car_honk_2s);
            // Replay the honk 1.5 s after each completion while this player is still active
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Posted to the main looper so the replay runs on the thread that owns the
                    // player.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // After onStop mediaPlayer is null, and after a restart it is a
                                // different object, so a replay posted by a released player is
                                // dropped here.
                                if (mediaPlayer != null && mp == mediaPlayer) {
                                    mp.seekTo(0);
                                    mp.start();
                                }
                            } catch (IllegalStateException ex) {
                                // A player stopped or released between the check and the calls
                                // throws IllegalStateException, which is only logged.
                                Log.w(LOGTAG, "MediaPlayer seekTo skipped — invalid state", ex);
                            }
                        }
                    }, 1500);
                }
            });
            // Starts the first play; later plays come only from the completion listener.
            mediaPlayer.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            // Stops only while playing, then releases the native player in every case.
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            // Nulling the field lets the next onStart build a fresh player and makes any pending
            // replay skip.
            mediaPlayer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached activity is not held.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNewBkngAccept:
                // A null record means there is no enquiry id to send.
                if (devEnqRec == null) {
                    app.showSnackBar("Invalid enquiry data. Contact Developer.", true);
                    return;
                }
                // apiCallInProgress is app-wide: a second tap, or any other call that holds it, is
                // refused until a callback or the no-service path clears it.
                if (app.apiCallInProgress) {
                    app.showToast("Please wait, request in progress.", false);
                    return;
                }
                app.apiCallInProgress = true;
                // Disable buttons while the call is in progress
                if (getView() != null) {
                    // Both buttons go off together so accept and reject cannot race; every path
                    // that leaves the enquiry on screen turns them back on.
                    getView().findViewById(R.id.btnNewBkngAccept).setEnabled(false);
                    getView().findViewById(R.id.btnNewBkngReject).setEnabled(false);
                }
                app.showToast("Submitting acceptance...", false);
                {
                    // getInstance may return null; then the flag and buttons are restored and the
                    // switch exits without a call.
                    RestService restService = RestServiceGenerator.getInstance(app.getUploadUrl());
                    if (restService == null) {
                        app.apiCallInProgress = false;
                        app.showSnackBar("Server connection not available. Try again.", true);
                        if (getView() != null) {
                            getView().findViewById(R.id.btnNewBkngAccept).setEnabled(true);
                            getView().findViewById(R.id.btnNewBkngReject).setEnabled(true);
                        }
                        break;
                    }
                    // enqueue runs the request off the main thread, and Retrofit on Android
                    // delivers the callbacks on the main thread, so views can be touched there.
                    restService.acceptEnquiry(
                            app.basicAuthHeaderStr,
                            devEnqRec.getEnqId()
                    ).enqueue(new Callback<EnquiryActionResponse>() {
                        @Override
                        public void onResponse(Call<EnquiryActionResponse> call, Response<EnquiryActionResponse> response) {
                            // Cleared first so every outcome below, including those that leave
                            // this screen, frees the flag.
                            app.apiCallInProgress = false;
                            if (response.isSuccessful() && response.body() != null) {
                                EnquiryActionResponse body = response.body();
                                // For a 2xx reply with a body, the server's status, not the HTTP
                                // code, decides the outcome.
                                switch (body.getStatus()) {
                                    case WON:
                                        Log.d(LOGTAG, "acceptEnquiry: WON enqId=" + devEnqRec.getEnqId());
                                        // Balances are taken from the response itself, so the
                                        // dashboard shows the server's figures without another
                                        // request.
                                        app.setClearBalance(body.getClearBalance());
                                        app.setShadowBalance(body.getShadowBalance());
                                        app.updateDashboard();
                                        // Records when these balances were obtained.
                                        app.setLastBalanceCheckedAt(System.currentTimeMillis());
                                        Log.d(LOGTAG, "acceptEnquiry: balances updated clear=" + body.getClearBalance() + " shadow=" + body.getShadowBalance());
                                        // Refresh dashboard
                                        app.updateDashboard();

                                        // Let's share the Comment pending info (accepted enquiry)
                                        // with other fragments.
                                        app.setCmntRecJson(app.getRestCompatibleGson().toJson(body.getDevCmntRec()));

                                        // Clear all queued enquiries.
                                        app.dbHelper.clearEnqQueue();

                                        // Clears the current enquiry and, when the main activity
                                        // exists, cancels its enquiry watchdog before the state
                                        // changes.
                                        app.setEnqRecJson(null);
                                        if (app.mainActivity != null)
                                            app.mainActivity.cancelEnqWatchdog();
                                        // WON moves to state 4, LOST and REJECTED to state 2, and
                                        // an accept HTTP error of 4xx to state 1.
                                        app.setDeviceState(Constants.TO_LOADING_POINT_STATE);
                                        // Called after the new device state is set, so the app
                                        // moves on with that state.
                                        app.showFragment(false);
                                        break;
                                    // LOST removes only this enquiry and keeps the rest of the
                                    // queue, unlike WON, which clears the whole queue.
                                    case LOST:
                                        Log.d(LOGTAG, "acceptEnquiry: LOST enqId=" + devEnqRec.getEnqId());
                                        app.showToast("Booking taken by another driver.", false);
                                        app.dbHelper.deleteEnquiry(devEnqRec.getEnqId());
                                        app.setEnqRecJson(null);
                                        if (app.mainActivity != null)
                                            app.mainActivity.cancelEnqWatchdog();
                                        app.setDeviceState(2);
                                        app.showFragment(false);
                                        break;
                                    // ERROR keeps the enquiry on screen and re-enables the buttons
                                    // so the driver can retry or reject.
                                    case ERROR:
                                        Log.e(LOGTAG, "acceptEnquiry: ERROR " + body.getErrorMessage());
                                        app.showSnackBar("Accept failed: " + body.getErrorMessage(), true);
                                        if (getView() != null) {
                                            getView().findViewById(R.id.btnNewBkngAccept).setEnabled(true);
                                            getView().findViewById(R.id.btnNewBkngReject).setEnabled(true);
                                        }
                                        break;
                                }
                            } else {
                                // Reached on any non-2xx code and also on a 2xx with an empty
                                // body; in that second case errorBody() is null, the read throws,
                                // and the message shows the 2xx code.
                                Log.e(LOGTAG, "acceptEnquiry: server error HTTP " + response.code());
                                EnquiryActionResponse errBody = null;
                                try {
                                    // The error body is read once as text so it can be both logged
                                    // and parsed; any failure, including a null body or unparsable
                                    // text, leaves errBody null.
                                    String raw = response.errorBody().string();
                                    Log.e(LOGTAG, "acceptEnquiry: error body = " + raw);
                                    errBody = app.getRestCompatibleGson().fromJson(raw, EnquiryActionResponse.class);
                                } catch (Exception ex) {
                                    Log.e(LOGTAG, "acceptEnquiry: could not read error body");
                                }
                                // Example: HTTP 409 with a parsable body shows that body's error
                                // message, while HTTP 502 with a body that does not parse shows
                                // the generic text with code 502.
                                if (errBody == null) {
                                    app.showSnackBar("Accept failed (server error " + response.code() + "). Try again.", true);
                                } else {
                                    app.showSnackBar("Accept failed " + errBody.getErrorMessage(), true);
                                }

                                if (getView() != null) {
                                    getView().findViewById(R.id.btnNewBkngAccept).setEnabled(true);
                                    getView().findViewById(R.id.btnNewBkngReject).setEnabled(true);
                                }

                                // A refused request (4xx) removes this enquiry from the device and
                                // leaves the screen. A server fault (5xx) keeps the enquiry on
                                // screen with its buttons, as a reject HTTP error does, for a retry.
                                if (response.code() < 500) {
                                    // Any code below 500 lands here, so a 200 with an empty body
                                    // also removes the enquiry, as a 4xx does.
                                    app.dbHelper.deleteEnquiry(devEnqRec.getEnqId());
                                    app.setEnqRecJson(null);
                                    if (app.mainActivity != null)
                                        app.mainActivity.cancelEnqWatchdog();
                                    app.setDeviceState(Constants.MAINTENANCE_STATE);
                                    app.showFragment(false);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<EnquiryActionResponse> call, Throwable t) {
                            // A network failure brings no verdict, so the enquiry stays and the
                            // buttons come back for a retry.
                            app.apiCallInProgress = false;
                            Log.e(LOGTAG, "acceptEnquiry: network failure " + t.getMessage());
                            app.showSnackBar("Network error. Check connection and try again.", true);
                            if (getView() != null) {
                                getView().findViewById(R.id.btnNewBkngAccept).setEnabled(true);
                                getView().findViewById(R.id.btnNewBkngReject).setEnabled(true);
                            }
                        }
                    });
                }
                break;

            case R.id.btnNewBkngReject:
                if (devEnqRec == null) {
                    app.showSnackBar("Invalid enquiry data. Contact Developer.", true);
                    return;
                }
                // Same shared guard as for accept, so an accept in flight also blocks a reject.
                if (app.apiCallInProgress) {
                    app.showToast("Please wait, request in progress.", false);
                    return;
                }
                app.apiCallInProgress = true;
                if (getView() != null) {
                    getView().findViewById(R.id.btnNewBkngAccept).setEnabled(false);
                    getView().findViewById(R.id.btnNewBkngReject).setEnabled(false);
                }
                app.showToast("Submitting rejection...", false);
                {
                    // Same no-service path as for accept: the flag and buttons are restored and no
                    // call is made.
                    RestService restService = RestServiceGenerator.getInstance(app.getUploadUrl());
                    if (restService == null) {
                        app.apiCallInProgress = false;
                        app.showSnackBar("Server connection not available. Try again.", true);
                        if (getView() != null) {
                            getView().findViewById(R.id.btnNewBkngAccept).setEnabled(true);
                            getView().findViewById(R.id.btnNewBkngReject).setEnabled(true);
                        }
                        break;
                    }
                    restService.rejectEnquiry(
                            app.basicAuthHeaderStr,
                            devEnqRec.getEnqId()
                    ).enqueue(new Callback<EnquiryActionResponse>() {
                        @Override
                        public void onResponse(Call<EnquiryActionResponse> call, Response<EnquiryActionResponse> response) {
                            app.apiCallInProgress = false;
                            if (response.isSuccessful() && response.body() != null) {
                                EnquiryActionResponse body = response.body();
                                // A REJECTED reply removes just this enquiry and sets state 2, as
                                // LOST does on accept.
                                switch (body.getStatus()) {
                                    case REJECTED:
                                        Log.d(LOGTAG, "rejectEnquiry: success enqId=" + devEnqRec.getEnqId());
                                        // Delete only this enquiry.
                                        app.dbHelper.deleteEnquiry(devEnqRec.getEnqId());
                                        app.setEnqRecJson(null);
                                        if (app.mainActivity != null)
                                            app.mainActivity.cancelEnqWatchdog();
                                        app.setDeviceState(2);
                                        app.showFragment(false);
                                        break;
                                    case ERROR:
                                        Log.e(LOGTAG, "rejectEnquiry: ERROR " + body.getErrorMessage());
                                        app.showSnackBar("Rejection failed: " + body.getErrorMessage(), true);
                                        if (getView() != null) {
                                            getView().findViewById(R.id.btnNewBkngAccept).setEnabled(true);
                                            getView().findViewById(R.id.btnNewBkngReject).setEnabled(true);
                                        }
                                        break;
                                }
                            } else {
                                // Unlike accept, an HTTP error here reads no error body and never
                                // removes the enquiry, whatever the code.
                                Log.e(LOGTAG, "rejectEnquiry: server error HTTP " + response.code());
                                app.showSnackBar("Rejection failed (server error " + response.code() + "). Try again.", true);
                                if (getView() != null) {
                                    getView().findViewById(R.id.btnNewBkngAccept).setEnabled(true);
                                    getView().findViewById(R.id.btnNewBkngReject).setEnabled(true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<EnquiryActionResponse> call, Throwable t) {
                            // As with accept, a network failure leaves the enquiry on screen for
                            // another try.
                            app.apiCallInProgress = false;
                            Log.e(LOGTAG, "rejectEnquiry: network failure " + t.getMessage());
                            app.showSnackBar("Network error. Check connection and try again.", true);
                            if (getView() != null) {
                                getView().findViewById(R.id.btnNewBkngAccept).setEnabled(true);
                                getView().findViewById(R.id.btnNewBkngReject).setEnabled(true);
                            }
                        }
                    });
                }
                break;

            case R.id.ivNewBkngTermsToggle:
                // Flips the stored flag first so it survives view rebuilds, then applies it to the
                // current panel.
                termsVisible = !termsVisible;
                tvNewBkngTermsCondsnGroup.setVisibility(termsVisible ? View.VISIBLE : View.GONE);
                break;
        }
    }
}
