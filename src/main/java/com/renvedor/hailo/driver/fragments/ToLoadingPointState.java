/*
 * Shows the details of the current order while the driver heads to the loading point, and handles
 * the driver's actions on that screen. newInstance stores the order as a raw JSON string, onCreate
 * parses it into cmntRec, and onCreateView fills the view-binding layout from it, or shows
 * placeholders and disables the action buttons when parsing failed. onClick handles every button.
 * Finished saves an "L" device action and switches to the unloading state. Navigate opens Google
 * Maps at the loading coordinates. The cancel buttons toggle a card of reasons, and the confirm
 * button posts the cancellation. That request is guarded by the app-wide apiCallInProgress flag,
 * and on success it updates balances and picks the next state. The host activity must implement
 * FragmentListener, and onCreate must run before onCreateView because the view is filled from
 * cmntRec.
 */
package com.renvedor.hailo.driver.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonSyntaxException;
import com.renvedor.hailo.driver.R;
import com.renvedor.hailo.driver.common.Constants;
import com.renvedor.hailo.driver.common.RestService;
import com.renvedor.hailo.driver.common.RestServiceGenerator;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.databinding.FragmentToLoadingPointStateBinding;
import com.renvedor.hailo.driver.deviceAction.DeviceActionRequest;
import com.renvedor.hailo.driver.deviceAction.DeviceCmntRec;
import com.renvedor.hailo.driver.services.DeviceActionHelper;

import java.util.Locale;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ToLoadingPointState extends Fragment implements View.OnClickListener {
    /**
     * Tag for the Log calls made from the cancellation callbacks.
     */
    private static final String LOGTAG = "FragToLodng";
    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String CMNT_JSON_DATA = "cmntJsonData";
    private final static Pattern pattern = Pattern.compile("[0-9]{10,12}");
    private TransDriver app;
    private AppCompatButton btnToLodngFinished;
    private FragmentListener mListener;
    /**
     * Raw JSON from the arguments, kept as received; it becomes null if the argument is missing.
     */
    private String cmntJsonData = "";
    /**
     * Stays null when there are no arguments, the JSON string is null, or Gson throws
     * JsonSyntaxException; every click handler checks it before using order data.
     */
    private DeviceCmntRec cmntRec = null;
    /**
     * Assigned in onCreateView and read by onClick and the Retrofit callbacks to enable buttons
     * and switch cards.
     */
    private FragmentToLoadingPointStateBinding binding;

    /**
     * Only stores the JSON in the arguments Bundle; parsing happens in onCreate, so a fragment the
     * framework recreates from its arguments parses the same data again.
     */
    public static ToLoadingPointState newInstance(String cmntDataJson) {
        ToLoadingPointState fragment = new ToLoadingPointState();
        Bundle args = new Bundle();
        args.putString(CMNT_JSON_DATA, cmntDataJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentListener, otherwise attaching fails with a
        // RuntimeException; the reference is cleared again in onDetach.
        if (context instanceof FragmentListener) mListener = (FragmentListener) context;
        else throw new RuntimeException(context.toString() + " must implement FragmentListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = TransDriver.getInstance();
        if (getArguments() != null) {
            cmntJsonData = getArguments().getString(CMNT_JSON_DATA);
            if (cmntJsonData != null) {
                try {
                    // Uses the app's shared Gson; only JsonSyntaxException is caught, which leaves
                    // cmntRec null and puts the screen into placeholder mode.
                    cmntRec = app.getRestCompatibleGson().fromJson(cmntJsonData, DeviceCmntRec.class);
                } catch (JsonSyntaxException ex) {
                    cmntRec = null;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentToLoadingPointStateBinding.inflate(inflater, container, false);
        if (cmntRec != null) {
            // %d needs an integral id and is formatted with the default locale.
            binding.tvToLodngCmntNo.setText("Order Id: " + String.format(Locale.getDefault(), "%d", cmntRec.getCmntId()));
            binding.tvToLodngConsrDesc.setText("Order from: " + cmntRec.getConsrName());
            // Removes every "+91" occurrence, so "+911234567890" displays as "1234567890"; the
            // consignor cell must be non-null here.
            binding.tvToLodngConsrCell.setText(cmntRec.getConsrCell().replace("+91", ""));
            binding.tvToLodngLoadingContactName.setText(cmntRec.getLoadingName1());
            binding.tvToLodngLoadingAdrs.setText(cmntRec.getLoadingAddress());
            // The first loading cell is required; the second is appended after a comma only when
            // it is non-null and non-empty, e.g. "+911111111111" and "+912222222222" give
            // "1111111111,2222222222".
            String cellNo = cmntRec.getLoadingCell1().replace("+91", "");
            if (cmntRec.getLoadingCell2() != null && cmntRec.getLoadingCell2().length() > 0) {
                cellNo += "," + cmntRec.getLoadingCell2().replace("+91", "");
            }
            binding.tvToLodngLoadingContactCell.setText(cellNo);
            // toPlainString shows the decimal without exponent notation, so a value like 1E+2
            // displays as "100".
            binding.tvToLodngLoadingDistValue.setText(cmntRec.getReachDist().toPlainString());
            binding.tvToLodngLoadTypeDesc.setText(cmntRec.getLoadType());
            // Prefixes the freight with the rupee sign; the placeholder branch uses "Rs.---"
            // instead.
            binding.tvToLodngFreightValue.setText("\u20B9 " + cmntRec.getFreight().toPlainString());
            // All three action buttons are enabled only when a parsed record exists.
            binding.btnToLodngFinished.setEnabled(true);
            binding.btnToLodngNavigate.setEnabled(true);
            binding.btnToLodngCancelCmnt.setEnabled(true);
        } else {
            // With no record, every field gets a placeholder and the action buttons are disabled,
            // so onClick's null checks mainly guard against stale state.
            binding.tvToLodngCmntNo.setText("Order Id: ---");
            binding.tvToLodngConsrDesc.setText("Order from: ---");
            binding.tvToLodngConsrCell.setText("");
            binding.tvToLodngLoadingContactName.setText("---");
            binding.tvToLodngLoadingAdrs.setText("---");
            binding.tvToLodngLoadingContactCell.setText("---");
            binding.tvToLodngLoadingDistValue.setText("---");
            binding.tvToLodngLoadTypeDesc.setText("---");
            binding.tvToLodngFreightValue.setText("Rs.---");
            //Disable Buttons
            binding.btnToLodngFinished.setEnabled(false);
            binding.btnToLodngCancelCmnt.setEnabled(false);
            binding.btnToLodngNavigate.setEnabled(false);
        }
        // Kept so the Finished handler can hide this button directly.
        btnToLodngFinished = binding.btnToLodngFinished;
        // Set Event Handlers
        binding.btnToLodngFinished.setOnClickListener(this);
        binding.btnToLodngNavigate.setOnClickListener(this);
        binding.btnToLodngCancelCmnt.setOnClickListener(this);
        binding.btnToLodngConfirmCancel.setOnClickListener(this);
        binding.btnToLodngGoBack.setOnClickListener(this);
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        switch (btnId) {
            // Hiding the button with INVISIBLE keeps its layout space and stops a second tap. Both
            // success and failure states are the unloading state, and the device state is switched
            // right after the action is saved, without waiting for it to be processed.
            case R.id.btnToLodngFinished:
                if (cmntRec != null) {
                    btnToLodngFinished.setVisibility(View.INVISIBLE);
                    // Save device action for processing
                    DeviceActionRequest actionRequest = new DeviceActionRequest();
                    actionRequest.setAction("L");
                    actionRequest.setSuccessState(Constants.TO_UNLOADING_POINT_STATE);
                    actionRequest.setFailureState(Constants.TO_UNLOADING_POINT_STATE);
                    actionRequest.setCmntNo(cmntRec.getCmntId());
                    DeviceActionHelper helper = new DeviceActionHelper(app, actionRequest);
                    helper.saveDeviceAction();
                    app.setDeviceState(actionRequest.getSuccessState());
                    app.showFragment(false);
                } else app.showSnackBar("Invalid CmntRec. Contact Developer.", true);
                break;

            case R.id.btnToLodngNavigate:
                // Builds a "google.navigation:q=lat,lon" URI, e.g.
                // "google.navigation:q=12.97,77.59", and limits the intent to the Google Maps
                // package.
                if (cmntRec != null) {
                    Uri navGmmIntentUri = Uri.parse("google.navigation:q=" +
                            cmntRec.getLoadingLat().toPlainString() + "," + cmntRec.getLoadingLon().toPlainString());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, navGmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                } else app.showToast("Detail Info Is Not Available", true);
                break;

            // Enters cancel mode: the three action buttons are locked and the reasons card
            // replaces the two info cards.
            case R.id.btnToLodngCancelCmnt:
                // Disable Buttons
                binding.btnToLodngNavigate.setEnabled(false);
                binding.btnToLodngFinished.setEnabled(false);
                binding.btnToLodngCancelCmnt.setEnabled(false);
                // Show Cancellation reasons
                binding.cardViewToLodngCancelReasons.setVisibility(View.VISIBLE);
                binding.cardViewToLodngLodngUnlodng.setVisibility(View.GONE);
                binding.cardViewToLodngOtherInfo.setVisibility(View.GONE);
                break;

            // Undoes exactly what the cancel button changed, without touching the checkbox
            // selections.
            case R.id.btnToLodngGoBack:
                // Enable Buttons
                binding.btnToLodngNavigate.setEnabled(true);
                binding.btnToLodngFinished.setEnabled(true);
                binding.btnToLodngCancelCmnt.setEnabled(true);
                // Hide Cancellation reasons
                binding.cardViewToLodngCancelReasons.setVisibility(View.GONE);
                binding.cardViewToLodngLodngUnlodng.setVisibility(View.VISIBLE);
                binding.cardViewToLodngOtherInfo.setVisibility(View.VISIBLE);
                break;

            case R.id.btnToLodngConfirmCancel:
                // Each checked box adds its label and ", ". For example, checking boxes 02 and 05
                // labelled "A" and "B" gives "A, B, ".
                String strReasons = "";
                if (binding.chkToLodng01.isChecked()) strReasons += binding.chkToLodng01.getText() + ", ";
                if (binding.chkToLodng02.isChecked()) strReasons += binding.chkToLodng02.getText() + ", ";
                if (binding.chkToLodng03.isChecked()) strReasons += binding.chkToLodng03.getText() + ", ";
                if (binding.chkToLodng04.isChecked()) strReasons += binding.chkToLodng04.getText() + ", ";
                if (binding.chkToLodng05.isChecked()) strReasons += binding.chkToLodng05.getText() + ", ";
                if (binding.chkToLodng06.isChecked()) strReasons += binding.chkToLodng06.getText() + ", ";
                if (binding.chkToLodng07.isChecked()) strReasons += binding.chkToLodng07.getText() + ", ";
                if (binding.chkToLodng08.isChecked()) strReasons += binding.chkToLodng08.getText() + ", ";
                // Ensure Valid reasons provided
                if (strReasons.isBlank()) {
                    app.showSnackBar("Please Select at least one reason to cancel Consignment", true);
                    break;
                }
                // Drops the trailing ", ", so "A, B, " becomes "A, B". This is only reached when
                // at least one label was appended.
                strReasons = strReasons.substring(0, strReasons.length() - 2);
                // The card is closed and the buttons restored before the null and in-progress
                // checks, so those early exits leave the normal view showing.
                binding.btnToLodngNavigate.setEnabled(true);
                binding.btnToLodngFinished.setEnabled(true);
                binding.btnToLodngCancelCmnt.setEnabled(true);
                // Hide Cancellation reasons
                binding.cardViewToLodngCancelReasons.setVisibility(View.GONE);
                binding.cardViewToLodngLodngUnlodng.setVisibility(View.VISIBLE);
                binding.cardViewToLodngOtherInfo.setVisibility(View.VISIBLE);
                if (cmntRec == null) {
                    app.showSnackBar("Invalid Consignment data. Contact Developer.", true);
                    break;
                }
                // apiCallInProgress belongs to the app object, so a request started anywhere in
                // the app blocks this one.
                if (app.apiCallInProgress) {
                    app.showToast("Please wait, request in progress.", false);
                    break;
                }
                // Once the flag is set, every later path clears it: the null-service branch,
                // onResponse and onFailure.
                app.apiCallInProgress = true;
                // Disable action buttons so no duplicate calls can be made
                binding.btnToLodngNavigate.setEnabled(false);
                binding.btnToLodngFinished.setEnabled(false);
                binding.btnToLodngCancelCmnt.setEnabled(false);
                // A null service means no connection could be set up; the flag and buttons are
                // restored and the user may retry.
                final RestService uploadService = RestServiceGenerator.getInstance(app.getUploadUrl());
                if (uploadService == null) {
                    app.apiCallInProgress = false;
                    app.showSnackBar("Server connection not available. Try again.", true);
                    binding.btnToLodngNavigate.setEnabled(true);
                    binding.btnToLodngFinished.setEnabled(true);
                    binding.btnToLodngCancelCmnt.setEnabled(true);
                    break;
                }
                app.showToast("Submitting Cancellation ...", false);
                // The request runs asynchronously. On Android, Retrofit delivers these callbacks
                // on the main thread, so they update views directly.
                uploadService.cancelConsignment(app.basicAuthHeaderStr, cmntRec.getCmntId(), strReasons).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(final Call<String> call, final Response<String> response) {
                        // Cleared first, so any response, good or bad, allows a new request.
                        app.apiCallInProgress = false;
                        if (response.isSuccessful() && response.body() != null) {
                            // Response format: "success|message[|clearBalance|shadowBalance]"
                            String[] parts = response.body().split("\\|", -1);
                            // parseBoolean is true only for "true" ignoring case; any other first
                            // field, such as "1", takes the error branch.
                            boolean ok  = Boolean.parseBoolean(parts[0]);
                            String msg  = parts.length > 1 ? parts[1] : "No message";
                            if (ok) {
                                Log.e(LOGTAG, "cancelConsignment: SUCCESS " + msg);
                                app.showSnackBar("cancelConsignment: " + msg, true);
                                binding.btnToLodngNavigate.setEnabled(true);
                                binding.btnToLodngFinished.setEnabled(true);
                                binding.btnToLodngCancelCmnt.setEnabled(true);
                                // Update balances from server response if available
                                if (parts.length >= 4) {
                                    try {
                                        app.setClearBalance(Integer.parseInt(parts[2]));
                                        app.setShadowBalance(Integer.parseInt(parts[3]));
                                        app.setLastBalanceCheckedAt(System.currentTimeMillis());
                                        app.updateDashboard();
                                        Log.d(LOGTAG, "cancelConsignment: balances updated clear="
                                                + parts[2] + " shadow=" + parts[3]);
                                    } catch (NumberFormatException nfe) {
                                        Log.e(LOGTAG, "cancelConsignment: balance parse error", nfe);
                                    }
                                }
                                // Clear consignment data for next cycle
                                app.setCmntRecJson(null);
                                // Determine next state based on updated balance
                                boolean isMembershipPending = (app.getClearBalance() <= 0 && app.getShadowBalance() <= 0);
                                // Create next-state action
                                DeviceActionRequest actionRequest = new DeviceActionRequest();
                                actionRequest.setAction(isMembershipPending ? "M" : "A");
                                actionRequest.setSuccessState(isMembershipPending ? 1 : 2);
                                actionRequest.setFailureState(isMembershipPending ? 1 : 2);
                                // Same save-then-switch order as the Finished button, but no order
                                // number is set on this action.
                                DeviceActionHelper helper = new DeviceActionHelper(app, actionRequest);
                                helper.saveDeviceAction();
                                app.setDeviceState(actionRequest.getSuccessState());
                                app.showFragment(false);
                            } else {
                                // The server rejected the cancellation; its message is shown and
                                // the screen stays in this state with the buttons usable again.
                                Log.e(LOGTAG, "cancelConsignment: ERROR " + msg);
                                app.showSnackBar("cancelConsignment: " + msg, true);
                                binding.btnToLodngNavigate.setEnabled(true);
                                binding.btnToLodngFinished.setEnabled(true);
                                binding.btnToLodngCancelCmnt.setEnabled(true);
                            }
                        } else {
                            // A non-2xx status or an empty body is reported with the HTTP code and
                            // leaves the order active.
                            Log.e(LOGTAG, "cancelConsignment: server error HTTP " + response.code());
                            app.showSnackBar("Cancellation failed (server error " + response.code() + "). Try again.", true);
                            binding.btnToLodngNavigate.setEnabled(true);
                            binding.btnToLodngFinished.setEnabled(true);
                            binding.btnToLodngCancelCmnt.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(final Call<String> call, final Throwable t) {
                        // Network or conversion failure; the flag is reset and the buttons are
                        // re-enabled so the driver can retry.
                        app.apiCallInProgress = false;
                        Log.e(LOGTAG, "cancelConsignment: network failure " + t.getMessage());
                        app.showSnackBar("Network error. Check connection and try again.", true);
                        binding.btnToLodngNavigate.setEnabled(true);
                        binding.btnToLodngFinished.setEnabled(true);
                        binding.btnToLodngCancelCmnt.setEnabled(true);
                    }
                });
                break;

            default:
                // Reached only for a view id this fragment did not register.
                app.showToast("Unknown Action Requested", true);
                break;
        }
    }
}
