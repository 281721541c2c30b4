/*
 * Shows the screen for a device in the available state, with a hidden card holding the device
 * settings text and one button that moves the device to maintenance. The settings string travels
 * from newInstance through the argument bundle to onCreate, and then into the text view in
 * onCreateView. On a tap with healthy work conditions, the fragment records an action "M" through
 * DeviceActionHelper, sets the app's device state to maintenance and asks the app to show the
 * matching fragment; otherwise the main activity handles the switch.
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
import com.renvedor.hailo.driver.common.Constants;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.deviceAction.DeviceActionRequest;
import com.renvedor.hailo.driver.services.DeviceActionHelper;

public class AvailableState extends Fragment implements View.OnClickListener {

    /**
     * Application instance.
     */
    private TransDriver app;
    /**
     * Bundle key shared by newInstance and onCreate; both must use the same string or the settings
     * text is lost.
     */
    private static final String DEV_SETTINGS = "devSettings";
    private String devSettings;
    private CardView cardViewAvlDevSettings;
    private TextView tvavlDevSettings;
    private Button btnMaintn;

    /**
     * The host activity, set in onAttach and cleared in onDetach so the fragment keeps no
     * reference to a detached activity.
     */
    private FragmentListener mListener;

    public AvailableState() {
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @param  devSettings
     *         Device settings text to display
     * @return      instance of AvailableState Class
     */
    public static Fragment newInstance(String devSettings) {
        AvailableState fragment;
        fragment = new AvailableState();
        Bundle args = new Bundle();
        args.putString(DEV_SETTINGS, devSettings);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so devSettings has already been read when the view
        // sets its text; without arguments it stays null.
        app = TransDriver.getInstance();

        if (getArguments() != null) {
            devSettings = getArguments().getString(DEV_SETTINGS);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_available_state, container, false);

        cardViewAvlDevSettings = view.findViewById(R.id.cardViewAvlDevSettings);
        tvavlDevSettings = view.findViewById(R.id.tvavlDevSettings);

        btnMaintn = view.findViewById(R.id.btnFragAvlblMaintn);
        tvavlDevSettings.setText(devSettings);
        // INVISIBLE hides the card but keeps its space in the layout, unlike GONE.
        cardViewAvlDevSettings.setVisibility(View.INVISIBLE);


        btnMaintn.setOnClickListener(this);
        btnMaintn.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails at once when the host does not implement FragmentListener, and the
        // message names the host.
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
            case R.id.btnFragAvlblMaintn:

                // With healthy work conditions the device is switched to maintenance directly;
                // otherwise the main activity handles the switch.
                if (app.healthyWorkCondition()) {
                    // Hiding the button first stops a second tap from saving another maintenance
                    // action while this screen is being replaced.
                    btnMaintn.setVisibility(View.INVISIBLE);
                    DeviceActionRequest deviceActionRequest = new DeviceActionRequest();
                    deviceActionRequest.setAction("M");
                    deviceActionRequest.setSuccessState(Constants.MAINTENANCE_STATE);
                    // The success and failure targets are the same, so the request points to
                    // maintenance whatever the outcome.
                    deviceActionRequest.setFailureState(Constants.MAINTENANCE_STATE);

                    DeviceActionHelper deviceActionHelper =
                            new DeviceActionHelper(app, deviceActionRequest);

                    deviceActionHelper.saveDeviceAction();

                    // The app's state is set as soon as saveDeviceAction returns; no result from
                    // the helper is checked before the switch.
                    app.setDeviceState(Constants.MAINTENANCE_STATE);

                    app.showFragment(false);

                } else {
                    app.mainActivity.checkAndSwitchMaintenanceMode();
                }
                break;

        }
    }
}
