/*
 * Shows the maintenance screen, with a hidden device-settings card and one button that tries to
 * bring the device back online. The settings text passes from newInstance through the argument
 * bundle to onCreate and into the view. On a tap with healthy work conditions, the fragment sets
 * the app state to 2 and shows the matching fragment. It then saves an action "A" only if the
 * app's state is not 1 afterwards. Otherwise it shows a snack bar saying the device cannot go
 * online.
 */
package com.renvedor.hailo.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.renvedor.hailo.driver.R;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.deviceAction.DeviceActionRequest;
import com.renvedor.hailo.driver.services.DeviceActionHelper;

public class MaintenanceState extends Fragment implements View.OnClickListener {

    /**
     * Application instance.
     */
    private TransDriver app;
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String DEV_SETTINGS = "devSettings";
    private static final String LOGTAG = "MaintenanceState";
    private String devSettings;
    private CardView cardViewMntDevSettings;
    private TextView tvmntDevSettings;
    private Button btnAvlbl;


    /**
     * Set in onAttach and cleared in onDetach; onClick works through the app object instead.
     */
    private FragmentListener mListener;

    public MaintenanceState() {

    }

    public static Fragment newInstance(String devSettings) {
        MaintenanceState fragment;
        fragment = new MaintenanceState();
        Bundle args = new Bundle();
        args.putString(DEV_SETTINGS, devSettings);
        fragment.setArguments(args);

        return fragment;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            devSettings = getArguments().getString(DEV_SETTINGS);
        }

        // The app instance is fetched in onCreate, before any click can reach onClick.
        app = TransDriver.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maintenance_state, container, false);
        cardViewMntDevSettings = view.findViewById(R.id.cardViewMntDevSettings);
        tvmntDevSettings = view.findViewById(R.id.tvmntDevSettings);

        btnAvlbl = view.findViewById(R.id.btnFragMaintnAvlbl);
        tvmntDevSettings.setText(devSettings);
        // The settings text is set but the card stays hidden; INVISIBLE keeps its space in the
        // layout.
        cardViewMntDevSettings.setVisibility(View.INVISIBLE);

        btnAvlbl.setOnClickListener(this);
        btnAvlbl.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFragMaintnAvlbl:
                if (app.healthyWorkCondition()) {
                    // Hiding the button stops a repeat tap from starting the switch twice.
                    btnAvlbl.setVisibility(View.INVISIBLE);

                    /**
                     * Saving the device action.
                     */
                    DeviceActionRequest deviceActionRequest = new DeviceActionRequest();
                    deviceActionRequest.setAction("A");
                    deviceActionRequest.setSuccessState(2);
                    // Both targets are 2, the same state that is set on the app just below.
                    deviceActionRequest.setFailureState(2);

                    // Unlike AvailableState, the state is set and the fragment shown before the
                    // action is saved, so the check below reads the state after setDeviceState(2).
                    app.setDeviceState(2);
                    app.showFragment(false);

                    DeviceActionHelper deviceActionHelper =
                            new DeviceActionHelper(app, deviceActionRequest);

                    // Without balance setDeviceState keeps Maintenance, and the server is not told
                    // the device went online.
                    if (app.getDeviceState() != 1)
                        deviceActionHelper.saveDeviceAction();
                } else {
                    app.showSnackBar("Online state not Possible. Working Hours or Low Battery Issue.", true);
                }
                break;
        }
    }
}
