/*
 * Shows the current order while the driver heads to the unloading point, following the same
 * lifecycle as the loading-point fragment. newInstance stores the order JSON, onCreate parses it
 * into cmntRec, and onCreateView looks up each view by id and fills it, or shows placeholders and
 * disables the buttons when there is no record. The screen has only two actions. Finished saves a
 * "U" device action and switches the device to the closing state. Navigate opens Google Maps at
 * the unloading coordinates. The host activity must implement FragmentListener.
 */
package com.renvedor.hailo.driver.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonSyntaxException;
import com.renvedor.hailo.driver.R;
import com.renvedor.hailo.driver.common.Constants;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.deviceAction.DeviceActionRequest;
import com.renvedor.hailo.driver.deviceAction.DeviceCmntRec;
import com.renvedor.hailo.driver.services.DeviceActionHelper;

import java.util.Locale;
import java.util.regex.Pattern;

public class ToUnloadingPointState extends Fragment implements View.OnClickListener
{
    private static final String LOGTAG = "FragToUnloding";
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String CMNT_JSON_DATA = "cmntJsonData";
    private final static Pattern pattern = Pattern.compile("[0-9]{10,12}");
    private TransDriver app;
    private AppCompatButton btnUnloadingFinished;
    private FragmentListener mListener;
    private String cmntJsonData = "";
    /**
     * Null when the arguments or JSON are missing or unparseable; both click handlers check it.
     */
    private DeviceCmntRec cmntRec = null;

    /**
     * Stores the JSON unparsed; onCreate parses it each time the fragment is created.
     */
    public static ToUnloadingPointState newInstance(String cmntDataJson)
    {
        ToUnloadingPointState fragment = new ToUnloadingPointState();
        Bundle args = new Bundle();
        args.putString(CMNT_JSON_DATA, cmntDataJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Attaching to a host without FragmentListener throws; onDetach clears the reference.
        if(context instanceof FragmentListener )
            mListener = (FragmentListener) context;
        else
            throw new RuntimeException(context.toString()+" must implement FragmentListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app = TransDriver.getInstance();
        if (getArguments() != null)
        {
            cmntJsonData = getArguments().getString(CMNT_JSON_DATA);
            if(cmntJsonData!=null)
            {
                try
                {
                    // Only JsonSyntaxException is caught; it leaves cmntRec null, which selects
                    // the placeholder layout.
                    cmntRec = app.getRestCompatibleGson().fromJson(cmntJsonData, DeviceCmntRec.class);
                }
                catch(JsonSyntaxException ex)
                {
                    cmntRec = null;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views are looked up with findViewById on the inflated layout rather than through a
        // binding class.
        View view = inflater.inflate(R.layout.fragment_to_unloading_point_state, container, false);
        TextView tvCmntNo, tvAdrs, tvConsrDesc, tvConsrCell, tvUnloadingContactName, tvUnloadingContactCell, tvUnloadingDistValue, tvLoadTypeDesc, tvFreightValue;

        tvCmntNo = view.findViewById(R.id.tvToUnlodngCmntNo);
        tvAdrs = view.findViewById(R.id.tvToUnlodngUnloadingAdrs);
        tvConsrDesc = view.findViewById(R.id.tvToUnlodngConsrDesc);
        tvConsrCell = view.findViewById(R.id.tvToUnlodngConsrCell);
        tvUnloadingContactName = view.findViewById(R.id.tvToUnlodngUnloadingContactName);
        tvUnloadingContactCell = view.findViewById(R.id.tvToUnlodngUnloadingContactCell);
        tvUnloadingDistValue = view.findViewById(R.id.tvToUnlodngUnloadingDistValue);
        tvLoadTypeDesc = view.findViewById(R.id.tvToUnlodngLoadTypeDesc);
        tvFreightValue = view.findViewById(R.id.tvToUnlodngFreightValue);

        if(cmntRec!=null)
        {
            tvCmntNo.setText("Order Id: "+String.format(Locale.getDefault(), "%d", cmntRec.getCmntId()));
            tvConsrDesc.setText("Order from: "+cmntRec.getConsrName());
            // Every "+91" is removed, e.g. "+911234567890" shows as "1234567890".
            tvConsrCell.setText(cmntRec.getConsrCell().replace("+91",""));
            tvUnloadingContactName.setText(cmntRec.getUnloadingName1());
            tvAdrs.setText(cmntRec.getUnloadingAddress());

            // The first unloading cell must be non-null; the second is added after a comma only
            // when it is non-empty.
            String cellNo = cmntRec.getUnloadingCell1().replace("+91","");
            if(cmntRec.getUnloadingCell2()!=null && cmntRec.getUnloadingCell2().length()>0)
            {
                cellNo += "," + cmntRec.getUnloadingCell2().replace("+91","");
            }
            tvUnloadingContactCell.setText(cellNo);

            // Shows the trip distance with a " km" suffix, e.g. "42.5 km".
            tvUnloadingDistValue.setText(cmntRec.getTripDist().toPlainString()+" km");
            tvLoadTypeDesc.setText(cmntRec.getLoadType());
            // The rupee sign is used for real values, while the placeholder branch shows "Rs.---".
            tvFreightValue.setText("\u20B9 "+cmntRec.getFreight().toPlainString());
            // Both buttons are usable only when a parsed record is present.
            view.findViewById(R.id.btnToUnlodngFinished).setEnabled(true);
            view.findViewById(R.id.btnToUnlodngNavigate).setEnabled(true);
        }
        else
        {
            tvCmntNo.setText("Order Id: ---");
            tvConsrDesc.setText("Order from: ---");
            tvConsrCell.setText("");
            tvUnloadingContactName.setText("---");
            tvAdrs.setText("---");
            tvUnloadingContactCell.setText("---");
            tvUnloadingDistValue.setText("---");
            tvLoadTypeDesc.setText("---");
            tvFreightValue.setText("Rs.---");
            //Disable Buttons
            view.findViewById(R.id.btnToUnlodngFinished).setEnabled(false);
            view.findViewById(R.id.btnToUnlodngNavigate).setEnabled(false);
        }

        // The reference is kept so the Finished handler can hide this button.
        btnUnloadingFinished = view.findViewById(R.id.btnToUnlodngFinished);
        btnUnloadingFinished.setOnClickListener(this);
        view.findViewById(R.id.btnToUnlodngNavigate).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v)
    {
        int btnId = v.getId();

        switch (btnId)
        {
            case R.id.btnToUnlodngFinished:
                if(cmntRec!=null)
                {
                    // INVISIBLE blocks a repeat tap. The action "U" carries the closing state for
                    // both success and failure, and the state switches as soon as the action is
                    // saved.
                    btnUnloadingFinished.setVisibility(View.INVISIBLE);
                    // Save device action for processing
                    DeviceActionRequest actionRequest = new DeviceActionRequest();
                    actionRequest.setAction("U");
                    actionRequest.setSuccessState(Constants.CMNT_CLOSING_STATE);
                    actionRequest.setFailureState(Constants.CMNT_CLOSING_STATE);
                    actionRequest.setCmntNo(cmntRec.getCmntId());
                    DeviceActionHelper helper = new DeviceActionHelper(app, actionRequest);
                    helper.saveDeviceAction();
                    app.setDeviceState(actionRequest.getSuccessState());
                    app.showFragment(false);
                }
                else app.showSnackBar("Invalid CmntRec. Contact Developer.", true);
                break;

            case R.id.btnToUnlodngNavigate:
                if(cmntRec!=null)
                {
                    // Builds "google.navigation:q=lat,lon" from the unloading coordinates and
                    // restricts the intent to the Google Maps package.
                    Uri navGmmIntentUri = Uri.parse("google.navigation:q=" +
                            cmntRec.getUnloadingLat().toPlainString() + "," + cmntRec.getUnloadingLon().toPlainString());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, navGmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                }
                else app.showToast("Detail Info Is Not Available", true);
                break;

            default:
                // Reached only for an id without its own case.
                app.showToast("Unknown Action Requested", true);
                break;
        }
    }
}
