/*
 * Shows the details of a consignment after a confirmation step failed and lets the driver proceed
 * to the next device state. A JSON string passed to newInstance is stored in the arguments, parsed
 * into a DeviceCmntRec in onCreate with the app's Gson instance, and shown in onCreateView. When
 * no JSON was given or parsing fails, the record stays null, every field shows placeholder dashes
 * and the proceed button is disabled. Tapping proceed asks the host activity, through
 * FragmentListener, to set a new device state chosen from the consignment type and then show the
 * matching fragment.
 */
package com.renvedor.hailo.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonSyntaxException;
import com.renvedor.hailo.driver.R;
import com.renvedor.hailo.driver.common.Constants;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.deviceAction.DeviceCmntRec;

import java.util.Locale;

public class ConfirmationFailed extends Fragment implements View.OnClickListener {

    /**
     * Application instance.
     */
    private TransDriver app;
    private static final String CMNT_REC_JSON = "cmntRecJson";
    private static final String LOGTAG = "FragConfirmFailed";


    /**
     * Consignment record parsed from the fragment arguments.
     */
    private DeviceCmntRec cmntRec = null;
    private String cmntRecJson = "";
    private String pgSelected = "";
    private String pgCollectCash = "";

    /**
     * The host activity as listener; onClick depends on it, and onAttach either sets it or throws.
     */
    private FragmentListener mListener;

    public ConfirmationFailed() {
        // Required empty public constructor
    }

    public static Fragment newInstance(String cmntRecJson) {
        ConfirmationFailed fragment;
        fragment = new ConfirmationFailed();
        Bundle args = new Bundle();
        args.putString(CMNT_REC_JSON, cmntRecJson);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        app = TransDriver.getInstance();

        if (getArguments() != null) {
            cmntRecJson = getArguments().getString(CMNT_REC_JSON);
            // A missing argument bundle or a missing key leaves cmntRecJson null, and cmntRec then
            // keeps its initial null.
            if (cmntRecJson != null) {
                try {
                    // Malformed JSON throws JsonSyntaxException, which is caught so the screen
                    // falls back to placeholders instead of failing.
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
        View view = inflater.inflate(R.layout.fragment_confirmation_failed, container, false);

        Button btnProceed = view.findViewById(R.id.btnConfrmsnFailedProceed);
        btnProceed.setOnClickListener(this);
        // The button is enabled by default; only the null-record branch turns it off, so onClick
        // runs only with a parsed record.
        btnProceed.setEnabled(true);

        if (cmntRec != null) {

            TextView tvCmntNo = view.findViewById(R.id.tvConfrmsnFailedCmntNo);
            TextView tvConsrDesc = view.findViewById(R.id.tvConfrmsnFailedConsrDesc);
            TextView tvConsrCell = view.findViewById(R.id.tvConfrmsnFailedConsrCell);

            TextView tvLoadingContactName = view.findViewById(R.id.tvConfrmsnFailedLoadingContactName);
            TextView tvLoadingAdrs = view.findViewById(R.id.tvConfrmsnFailedLoadingAdrs);

            TextView tvLoadingContactCell = view.findViewById(R.id.tvConfrmsnFailedLoadingContactCell);

            TextView tvUnloadingContactName = view.findViewById(R.id.tvConfrmsnFailedUnloadingContactName);
            TextView tvUnloadingAdrs = view.findViewById(R.id.tvConfrmsnFailedUnloadingAdrs);

            TextView tvUnloadingContactCell = view.findViewById(R.id.tvConfrmsnFailedUnloadingContactCell);

            TextView tvLoadingDistValue = view.findViewById(R.id.tvConfrmsnFailedLoadingDistValue);
            TextView tvTripDistValue = view.findViewById(R.id.tvConfrmsnFailedTripDistValue);
            TextView tvLoadTypeDesc = view.findViewById(R.id.tvConfrmsnFailedLoadTypeDesc);
            TextView tvFreightValue = view.findViewById(R.id.tvConfrmsnFailedFreightValue);


            // The id is formatted with the device's default locale, so the digits follow that
            // locale; for example id 42 shows as "Consignment No. 42" under an English locale.
            tvCmntNo.setText("Consignment No. " + String.format(Locale.getDefault(), "%d", cmntRec.getCmntId()));
            tvConsrDesc.setText("Order From " + cmntRec.getConsrName());
            // Every "+91" in the number is removed, so "+91123" becomes "123"; a null consignor
            // cell shows as empty text.
            tvConsrCell.setText(cmntRec.getConsrCell() != null ? cmntRec.getConsrCell().replace("+91", "") : "");

            tvLoadingContactName.setText(cmntRec.getLoadingName1());
            tvLoadingAdrs.setText(cmntRec.getLoadingAddress());

            String loadingCell = "";
            loadingCell = cmntRec.getLoadingCell1().replace("+91", "");
            // The second loading number is added after a comma only when it is present and not
            // empty: cells "+91123" and "+91456" give "123,456", while a null or empty second cell
            // leaves "123".
            loadingCell += (cmntRec.getLoadingCell2() != null && cmntRec.getLoadingCell2().length() > 0) ? "," + cmntRec.getLoadingCell2().replace("+91", "") : "";


            tvLoadingContactCell.setText(loadingCell);

            tvUnloadingContactName.setText(cmntRec.getUnloadingName1());
            tvUnloadingAdrs.setText(cmntRec.getUnloadingAddress());

            String unloadingCell = "";
            unloadingCell = cmntRec.getUnloadingCell1().replace("+91", "");
            // Built the same way as the loading numbers: the first unloading cell with "+91"
            // removed, plus a comma and the second cell when that one is not empty.
            unloadingCell += (cmntRec.getUnloadingCell2() != null && cmntRec.getUnloadingCell2().length() > 0) ? "," + cmntRec.getUnloadingCell2().replace("+91", "") : "";

            tvUnloadingContactCell.setText(unloadingCell);


            // toPlainString prints the decimal value without exponent notation, so a value stored
            // as 1E+1 shows as "10".
            tvLoadingDistValue.setText(cmntRec.getReachDist().toPlainString());
            tvTripDistValue.setText(cmntRec.getTripDist().toPlainString());
            tvLoadTypeDesc.setText(cmntRec.getLoadType());
            // The freight gets a "Rs." prefix; for example 1500 shows as "Rs.1500".
            tvFreightValue.setText("Rs." + cmntRec.getFreight().toPlainString());

        } else {
            // Placeholder branch: the same views are looked up and filled with dashes, so the
            // screen shows dashes rather than whatever text the layout declares.
            TextView tvCmntNo = view.findViewById(R.id.tvConfrmsnFailedCmntNo);
            TextView tvConsrDesc = view.findViewById(R.id.tvConfrmsnFailedConsrDesc);
            TextView tvConsrCell = view.findViewById(R.id.tvConfrmsnFailedConsrCell);

            TextView tvLoadingContactName = view.findViewById(R.id.tvConfrmsnFailedLoadingContactName);
            TextView tvLoadingAdrs = view.findViewById(R.id.tvConfrmsnFailedLoadingAdrs);

            TextView tvLoadingContactCell = view.findViewById(R.id.tvConfrmsnFailedLoadingContactCell);

            TextView tvUnloadingContactName = view.findViewById(R.id.tvConfrmsnFailedUnloadingContactName);
            TextView tvUnloadingAdrs = view.findViewById(R.id.tvConfrmsnFailedUnloadingAdrs);

            TextView tvUnloadingContactCell = view.findViewById(R.id.tvConfrmsnFailedUnloadingContactCell);

            TextView tvLoadingDistValue = view.findViewById(R.id.tvConfrmsnFailedLoadingDistValue);
            TextView tvTripDistValue = view.findViewById(R.id.tvConfrmsnFailedTripDistValue);
            TextView tvLoadTypeDesc = view.findViewById(R.id.tvConfrmsnFailedLoadTypeDesc);
            TextView tvFreightValue = view.findViewById(R.id.tvConfrmsnFailedFreightValue);

            tvCmntNo.setText("Consignment No. ---");
            tvConsrDesc.setText("Order From ---");
            tvConsrCell.setText("");

            tvLoadingContactName.setText("---");
            tvLoadingAdrs.setText("---");
            tvLoadingContactCell.setText("---");

            tvUnloadingContactName.setText("---");
            tvUnloadingAdrs.setText("---");
            tvUnloadingContactCell.setText("---");

            tvLoadingDistValue.setText("---");
            tvTripDistValue.setText("---");
            tvLoadTypeDesc.setText("---");
            tvFreightValue.setText("Rs.---");
            // Disabling proceed keeps onClick from reading the null record.
            btnProceed.setEnabled(false);

        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener) {
            mListener = (FragmentListener) context;
        } else {

            throw new RuntimeException(context.toString()
                    + " must implement FragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The type check needs an exact, case-sensitive match with "L"; a null type goes to
            // the loading-point branch.
            case R.id.btnConfrmsnFailedProceed:
                // Consignment type "L" moves to state 5, all others to state 4.
                if (cmntRec.getCmntType() != null && cmntRec.getCmntType().contentEquals("L")) {
                    mListener.setDeviceState(Constants.TO_UNLOADING_POINT_STATE);
                    // In both branches the state is set before the host is asked to show the state
                    // fragment, and false is passed for addStateToBackstack.
                    mListener.showDeviceStateFragment(false);
                } else {

                    mListener.setDeviceState(Constants.TO_LOADING_POINT_STATE);
                    mListener.showDeviceStateFragment(false);
                }
                break;
        }


    }
}
