/*
 * Shows a consignment's contacts and freight and lets the driver close it by entering a one-time
 * code. The record arrives as JSON through newInstance, is parsed in onCreate with the app's Gson
 * instance, and fills the views in onCreateView; when parsing failed, the views show placeholders
 * and the finish button is disabled. On finish, the typed code must equal the record's code. The
 * fragment then picks the next device state from the app's clear and shadow balances, saves an
 * action "F" carrying the consignment number and code through DeviceActionHelper, sets that state
 * and asks the app to show its fragment.
 */
package com.renvedor.hailo.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonSyntaxException;
import com.renvedor.hailo.driver.R;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.deviceAction.DeviceActionRequest;
import com.renvedor.hailo.driver.deviceAction.DeviceCmntRec;
import com.renvedor.hailo.driver.services.DeviceActionHelper;

import java.util.Locale;

public class FinishConsignment extends Fragment implements View.OnClickListener {

    /**
     * Application instance.
     */
    private TransDriver app;
    /**
     * Consignment record parsed from the fragment arguments.
     */
    private DeviceCmntRec cmntRec = null;
    /**
     * Argument key written by newInstance and read by onCreate.
     */
    private static final String CMNT_REC_JSON = "cmntRecJson";
    private static final String LOGTAG = "FragFinishCmnt";
    private String cmntRecJson = "";
    private AppCompatButton btnFinish;
    private EditText edOTP;
    private FragmentListener mListener;

    public FinishConsignment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @param  cmntRecJson
     *         A serialized DeviceCmntRec in JSON format
     * @return      instance of FinishConsignment Class
     */
    public static Fragment newInstance(String cmntRecJson) {

        FinishConsignment fragment;
        fragment = new FinishConsignment();
        Bundle args = new Bundle();
        args.putString(CMNT_REC_JSON, cmntRecJson);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener) {
            // Attach happens before onCreate, and a host without FragmentListener makes attach
            // throw.
            mListener = (FragmentListener) context;
        } else {

            throw new RuntimeException(context.toString()
                    + " must implement FragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        app = TransDriver.getInstance();

        if (getArguments() != null) {
            cmntRecJson = getArguments().getString(CMNT_REC_JSON);
            // A null string skips parsing and malformed JSON is caught, so in both cases cmntRec
            // stays null and onCreateView shows placeholders.
            if (cmntRecJson != null) {
                try {
                    cmntRec = app.getRestCompatibleGson().fromJson(cmntRecJson, DeviceCmntRec.class);
                } catch (JsonSyntaxException exc) {
                    cmntRec = null;
                }
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_finish_consignment, container, false);
        btnFinish = view.findViewById(R.id.btnFinishCmntClose);
        btnFinish.setOnClickListener(this);
        // Kept as a field because onClick reads the typed code after the view is built, both to
        // compare it and to send it with the request.
        edOTP = view.findViewById(R.id.edtFinishCmntOtpValue);

        // The button starts visible on each new view; onClick hides it once a finish is saved.
        btnFinish.setVisibility(View.VISIBLE);

        Log.d(LOGTAG, "Sms Message received");

        if (cmntRec != null) {

            TextView tvCmntNo = view.findViewById(R.id.tvFinishCmntCmntNo);
            TextView tvConsrDesc = view.findViewById(R.id.tvFinishCmntConsrDesc);
            TextView tvConsrCell = view.findViewById(R.id.tvFinishCmntConsrCell);

            TextView tvLoadingContactName = view.findViewById(R.id.tvFinishCmntLoadingContactName);
            TextView tvLoadingAdrs = view.findViewById(R.id.tvFinishCmntLoadingAdrs);

            TextView tvLoadingContactCell = view.findViewById(R.id.tvFinishCmntLoadingContactCell);

            TextView tvUnloadingContactName = view.findViewById(R.id.tvFinishCmntUnloadingContactName);
            TextView tvUnloadingAdrs = view.findViewById(R.id.tvFinishCmntUnloadingAdrs);

            TextView tvUnloadingContactCell = view.findViewById(R.id.tvFinishCmntUnloadingContactCell);

            TextView tvFreightValue = view.findViewById(R.id.tvFinishCmntFreightValue);

            // The id is formatted with the device's default locale; id 42 gives "Order Id: 42"
            // under an English locale.
            tvCmntNo.setText("Order Id: " + String.format(Locale.getDefault(), "%d", cmntRec.getCmntId()));
            tvConsrDesc.setText("Order From: " + cmntRec.getConsrName());
            // Every "+91" is stripped, so "+91123" shows as "123".
            tvConsrCell.setText(cmntRec.getConsrCell().replace("+91", ""));

            tvLoadingContactName.setText(cmntRec.getLoadingName1());
            tvLoadingAdrs.setText(cmntRec.getLoadingAddress());

            String loadingCell = "";
            loadingCell = cmntRec.getLoadingCell1().replace("+91", "");
            // The second loading number is joined with a comma only when it is not null and not
            // empty: "+91123" and "+91456" give "123,456".
            loadingCell += (cmntRec.getLoadingCell2() != null && cmntRec.getLoadingCell2().length() > 0) ? "," + cmntRec.getLoadingCell2().replace("+91", "") : "";


            tvLoadingContactCell.setText(loadingCell);

            tvUnloadingContactName.setText(cmntRec.getUnloadingName1());
            tvUnloadingAdrs.setText(cmntRec.getUnloadingAddress());

            String unloadingCell = "";
            unloadingCell = cmntRec.getUnloadingCell1().replace("+91", "");
            // The unloading numbers follow the same joining rule.
            unloadingCell += (cmntRec.getUnloadingCell2() != null && cmntRec.getUnloadingCell2().length() > 0) ? "," + cmntRec.getUnloadingCell2().replace("+91", "") : "";

            tvUnloadingContactCell.setText(unloadingCell);


            // The freight is prefixed with a currency sign and printed in plain decimal form,
            // without exponent notation.
            String pay = "\u20b9 " + cmntRec.getFreight().toPlainString();
            tvFreightValue.setText(pay);
            // Enabled only with a parsed record; the placeholder branch disables it.
            btnFinish.setEnabled(true);

        } else {
            TextView tvCmntNo = view.findViewById(R.id.tvFinishCmntCmntNo);
            TextView tvConsrDesc = view.findViewById(R.id.tvFinishCmntConsrDesc);
            TextView tvConsrCell = view.findViewById(R.id.tvFinishCmntConsrCell);

            TextView tvLoadingContactName = view.findViewById(R.id.tvFinishCmntLoadingContactName);
            TextView tvLoadingAdrs = view.findViewById(R.id.tvFinishCmntLoadingAdrs);

            TextView tvLoadingContactCell = view.findViewById(R.id.tvFinishCmntLoadingContactCell);

            TextView tvUnloadingContactName = view.findViewById(R.id.tvFinishCmntUnloadingContactName);
            TextView tvUnloadingAdrs = view.findViewById(R.id.tvFinishCmntUnloadingAdrs);

            TextView tvUnloadingContactCell = view.findViewById(R.id.tvFinishCmntUnloadingContactCell);

            TextView tvFreightValue = view.findViewById(R.id.tvFinishCmntFreightValue);

            // Placeholder branch for a missing or unparsable record: dashes in every field and the
            // finish button disabled.
            tvCmntNo.setText("Consignment No. ---");
            tvConsrDesc.setText("Order From ---");
            tvConsrCell.setText("");

            tvLoadingContactName.setText("---");
            tvLoadingAdrs.setText("---");
            tvLoadingContactCell.setText("---");

            tvUnloadingContactName.setText("---");
            tvUnloadingAdrs.setText("---");
            tvUnloadingContactCell.setText("---");

            tvFreightValue.setText("Rs.---");
            btnFinish.setEnabled(false);
        }


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Handle View OnClick events.
     *
     * @param  view
     *         Reference to View on which click action has been
     *         performed
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnFinishCmntClose:
                // Guard for a null record; the button is disabled in that case, so this branch is
                // a fallback that only shows a snack bar.
                if (cmntRec == null) {
                    app.showSnackBar("Invalid CmntRec. Contact Developer.", true);
                } else {
                    // The typed text must equal the record's code exactly, with no trimming, so
                    // "1234 " does not match "1234".
                    if (edOTP.getText().toString().contentEquals(cmntRec.getCmntOtp())) {
                        // Next state depends on whether the combined balance is positive.
                        int newDeviceState;
                        // The two balances are summed before the comparison: clear 0 and shadow 50
                        // give 50, so state 2; both 0 give 0, so state 1. A negative sum, such as
                        // clear 30 and shadow -40, also gives 1.
                        if (app.getClearBalance() + app.getShadowBalance() > 0) {
                            newDeviceState = 2;
                        } else {
                            newDeviceState = 1;

                        }
                        // Hiding the button stops a repeat tap from saving a second finish action
                        // while the screen changes.
                        btnFinish.setVisibility(View.INVISIBLE);


                        DeviceActionRequest deviceActionRequest = new DeviceActionRequest();
                        deviceActionRequest.setAction("F");
                        deviceActionRequest.setSuccessState(newDeviceState);
                        // Both targets are the balance-based state, so the request names the same
                        // next state whatever the outcome.
                        deviceActionRequest.setFailureState(newDeviceState);
                        deviceActionRequest.setCmntNo(cmntRec.getCmntId());
                        // The code sent is the one the driver typed, which at this point equals
                        // the record's code.
                        deviceActionRequest.setCmntOtp(edOTP.getText().toString());

                        DeviceActionHelper deviceActionHelper =
                                new DeviceActionHelper(app, deviceActionRequest);

                        deviceActionHelper.saveDeviceAction();

                        // The state is read back from the request, so it equals newDeviceState;
                        // the app switches without checking any result of saveDeviceAction.
                        app.setDeviceState(deviceActionRequest.getSuccessState());
                        app.showFragment(false);
                    } else {
                        // On a mismatch nothing is saved and the button stays visible, so the
                        // driver can retry.
                        app.showToast("OTP do not Match", true);
                    }
                }
                break;
            default:
                break;
        }

    }
}
