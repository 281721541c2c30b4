/*
 * Drives a registration screen: it shows the device ID, collects a PID, password and base URL, and
 * queues a registration request once device, location and messaging checks pass. The fragment
 * observes its own lifecycle, so each resume refreshes the form state and registers an SMS
 * Retriever receiver, and each pause unregisters it. When a registration SMS arrives, the
 * receiver's callbacks move to the UI thread and fill the form from the decoded message. The
 * isRegistrationInProgress flag is set whenever the form is disabled. Validation, the SMS start
 * path and submission all read it, so a pending or submitted request keeps the register button off
 * and suppresses auto-fill.
 */
package com.renvedor.hailo.driver.fragments;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.renvedor.hailo.driver.R;
import com.renvedor.hailo.driver.common.Constants;
import com.renvedor.hailo.driver.common.SmsRetrieverReceiver;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.databinding.FragmentUnregisteredStateBinding;
import com.renvedor.hailo.driver.deviceAction.DeviceActionRequest;
import com.renvedor.hailo.driver.services.DeviceActionHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * Plays three roles at once: the click handler for both buttons, the listener for SMS Retriever
 * results, and an observer of its own lifecycle, added in onCreate and removed in onDestroy.
 */
public class UnregisteredState extends Fragment implements
        View.OnClickListener,
        SmsRetrieverReceiver.SmsRetrieverListener,
        DefaultLifecycleObserver {

    private static final String LOGTAG = "UnregisteredState";
    private static final String ARG_IMEI_NO = "imeiNo";
    /**
     * Matches runs of 10 to 13 digits or plus signs. For example, 0123456789 (10 digits) becomes a
     * link, while a 9-digit run does not; the pattern is used only to linkify the customer-care
     * text.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("[0-9\\+]{10,13}");
    /**
     * Requires the whole string to be uppercase letters, digits or hyphens, so ab-12 fails while
     * AB-12 passes. SMS input is upper-cased before this check; typed input is not.
     */
    private static final Pattern PID_PATTERN = Pattern.compile("^[0-9A-Z\\-]+$");

    /**
     * Read from the fragment arguments in onCreate; it stays null when no arguments were set.
     */
    private String imeiNo;
    private TransDriver app;
    /**
     * Null outside the onCreateView to onDestroyView window. Every UI helper checks it first, so a
     * late callback does nothing to the views.
     */
    FragmentUnregisteredStateBinding frgUnregStateBinding;

    // SMS Related Variables
    private SmsRetrieverReceiver smsReceiver;
    private IntentFilter smsIntentFilter;
    /**
     * True only between a successful register call and a successful unregister. It stops the
     * receiver being registered twice, or unregistered when it is not registered.
     */
    private final AtomicBoolean isSmsReceiverRegistered = new AtomicBoolean(false);
    /**
     * Mirrors the form's disabled state: setFormEnabled(false) sets it true and
     * setFormEnabled(true) sets it false. While it is true, validateForm keeps the register button
     * off and no SMS retriever is started.
     */
    private final AtomicBoolean isRegistrationInProgress = new AtomicBoolean(false);

    public UnregisteredState() {
        // Required empty public constructor
    }

    /**
     * Stores the IMEI in the arguments bundle rather than in a field, because the framework
     * restores arguments when it recreates the fragment through the empty constructor.
     */
    public static UnregisteredState newInstance(String imeiNo) {
        UnregisteredState fragment = new UnregisteredState();
        Bundle args = new Bundle();
        args.putString(ARG_IMEI_NO, imeiNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOGTAG, "onCreate called");

        // Initialize app instance
        app = TransDriver.getInstance();
        // Returning here also skips SMS setup and the lifecycle observer. With no app instance,
        // the observer-driven resume and pause work never runs, and every app-dependent helper
        // returns early.
        if (app == null) {
            Log.e(LOGTAG, "TransDriver instance is null");
            return;
        }

        // Extract arguments
        if (getArguments() != null) {
            imeiNo = getArguments().getString(ARG_IMEI_NO);
            Log.d(LOGTAG, "IMEI extracted: " + (imeiNo != null ? imeiNo : "null"));
        }

        // Initialize SMS components
        initializeSmsComponents();

        // Set up lifecycle observer
        getLifecycle().addObserver(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d(LOGTAG, "onCreateView called");

        // Inflate binding
        frgUnregStateBinding = FragmentUnregisteredStateBinding.inflate(inflater, container, false);

        // Set up initial UI state
        setupViews();
        setupClickListeners();
        // The watchers are attached before onViewCreated fills the default base URL, so that
        // setText already runs validateForm.
        setupTextWatchers();

        return frgUnregStateBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(LOGTAG, "onViewCreated called");

        // Initialize form with current data
        initializeForm();

        // Update UI based on current state
        updateUiState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(LOGTAG, "onDestroyView called");

        // Clean up binding
        frgUnregStateBinding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOGTAG, "onDestroy called");

        // Clean up SMS receiver
        cleanupSmsReceiver();

        // Remove lifecycle observer
        getLifecycle().removeObserver(this);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        Log.d(LOGTAG, "onResume (lifecycle) called");

        // Update UI state when fragment resumes
        handleResumeState();
        // The refresh runs first so that, when a pending request disables the form, the
        // in-progress flag it sets stops the retriever from starting.
        startSmsRetrieverIfPossible();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        super.onPause();

        // Unregister SMS receiver when pausing
        unregisterSmsReceiver();
    }

    /**
     * Initialize SMS related components
     */
    private void initializeSmsComponents() {
        try {
            // With the fragment as listener, SMS results reach onSmsReceived, onSmsTimeOut or
            // onSmsReceivedError.
            smsReceiver = new SmsRetrieverReceiver();
            smsReceiver.setSmsRetrieverListener(this);

            // Only broadcasts carrying the SMS Retriever action reach the receiver.
            smsIntentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);

            Log.d(LOGTAG, "SMS components initialized successfully");
        } catch (Exception e) {
            Log.e(LOGTAG, "Error initializing SMS components", e);
        }
    }

    /**
     * Setup initial view state
     */
    private void setupViews() {
        if (frgUnregStateBinding == null) return;

        try {
            // String concatenation turns a null IMEI into the literal text null.
            frgUnregStateBinding.tvUnregImeiNo.setText("Device ID : " + imeiNo);
            // Setup linkify for customer care number
            Linkify.addLinks(frgUnregStateBinding.tvUnregCustCareNo, PHONE_PATTERN, "tel:");

            Log.d(LOGTAG, "Views setup completed");
        } catch (Exception e) {
            Log.e(LOGTAG, "Error setting up views", e);
        }
    }

    /**
     * Setup click listeners
     */
    private void setupClickListeners() {
        if (frgUnregStateBinding == null) return;

        frgUnregStateBinding.fabReadRegiMesg.setOnClickListener(this);
        frgUnregStateBinding.btnUnregRegister.setOnClickListener(this);
    }

    /**
     * Setup text watchers for form validation
     */
    private void setupTextWatchers() {
        if (frgUnregStateBinding == null) return;

        // One watcher is shared by all three fields. Only afterTextChanged acts, re-running
        // validateForm after every edit.
        TextWatcher formWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                validateForm();
            }
        };

        frgUnregStateBinding.edtUnregPid.addTextChangedListener(formWatcher);
        frgUnregStateBinding.edtUnregPass.addTextChangedListener(formWatcher);
        frgUnregStateBinding.edtUnregBaseUrl.addTextChangedListener(formWatcher);
    }

    /**
     * Initialize form with current data
     */
    private void initializeForm() {
        if (frgUnregStateBinding == null || app == null) return;

        try {
            // Set default base URL
            frgUnregStateBinding.edtUnregBaseUrl.setText("https://test.driverapp.example");

            Log.d(LOGTAG, "Form initialized with default values");
        } catch (Exception e) {
            Log.e(LOGTAG, "Error initializing form", e);
        }
    }

    /**
     * Update UI state based on current conditions
     */
    private void updateUiState() {
        if (frgUnregStateBinding == null || app == null) return;

        try {
            boolean hasConnection = app.hasInternetConnection();
            // A positive intRegiCount is treated as an outstanding registration request, which
            // locks the form.
            boolean hasPendingRequest = app.intRegiCount > 0;

            if (!hasConnection) {
                // The messaging token is reset to an empty string whenever the screen refreshes
                // without a connection. The offline warning does not disable the form by itself.
                app.setFcmToken("");
                showMessage("Internet connection required for registration", true);
            }

            // Example: an intRegiCount of 1 disables all inputs and sets the in-progress flag; 0
            // re-enables them and clears the flag.
            if (hasPendingRequest) {
                setFormEnabled(false);
                showMessage("Registration request pending. Please check internet connection.", true);
            } else {
                setFormEnabled(true);
            }

            // Validate form state
            validateForm();

        } catch (Exception e) {
            Log.e(LOGTAG, "Error updating UI state", e);
        }
    }

    /**
     * Handle fragment resume state
     */
    private void handleResumeState() {
        if (app == null) return;

        // Update UI state
        updateUiState();
    }

    /**
     * Enable or disable form inputs
     */
    private void setFormEnabled(boolean enabled) {
        if (frgUnregStateBinding == null) return;

        frgUnregStateBinding.edtUnregPid.setEnabled(enabled);
        frgUnregStateBinding.edtUnregPass.setEnabled(enabled);
        frgUnregStateBinding.edtUnregBaseUrl.setEnabled(enabled);
        frgUnregStateBinding.btnUnregRegister.setEnabled(enabled);

        // Update progress state
        isRegistrationInProgress.set(!enabled);
    }

    /**
     * Start SMS retriever if conditions are met
     */
    private void startSmsRetrieverIfPossible() {
        if (isRegistrationInProgress.get()) return;

        // Returns false when the receiver is already registered, so a second resume without a
        // pause does not start another retriever.
        if (registerSmsReceiver()) {
            try {
                SmsRetrieverClient client = SmsRetriever.getClient(requireContext());
                // startSmsRetriever only begins listening. The message arrives later as a
                // broadcast to smsReceiver, and the task listeners below report only whether
                // listening started.
                Task<Void> task = client.startSmsRetriever();

                task.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(LOGTAG, "SMS Retriever started successfully");
                        showMessage("Auto-fill SMS detection started. Waiting for registration SMS.", false);
                    }
                });

                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(LOGTAG, "Failed to start SMS Retriever", e);
                        showMessage("Auto-fill SMS detection failed. Please enter details manually.", true);
                    }
                });

            } catch (Exception e) {
                Log.e(LOGTAG, "Exception starting SMS Retriever", e);
                showMessage("SMS auto-fill unavailable. Please enter details manually.", true);
            }
        }
    }

    /**
     * Register SMS receiver with proper SDK compatibility
     */
    private boolean registerSmsReceiver() {
        Log.d(LOGTAG, "registerSmsReceiver() .......");

        // A missing receiver or filter, an existing registration or a detached fragment ends the
        // attempt without throwing; the caller then skips starting the retriever.
        if (smsReceiver == null || smsIntentFilter == null || isSmsReceiverRegistered.get() ||
                getContext() == null) {
            return false;
        }

        try {
            // Use ContextCompat for API level compatibility
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+ (API 33+) - exported for Play services' broadcast, which must hold SEND_PERMISSION
                ContextCompat.registerReceiver(requireContext(), smsReceiver, smsIntentFilter,
                        SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
            } else {
                // Older versions - Use traditional method
                requireContext().registerReceiver(smsReceiver, smsIntentFilter);
            }

            // Set only after registration succeeded. An exception leaves the flag false and the
            // method returns false.
            isSmsReceiverRegistered.set(true);
            Log.d(LOGTAG, "SMS receiver registered successfully");
            return true;

        } catch (Exception e) {
            Log.e(LOGTAG, "Error registering SMS receiver", e);
            return false;
        }
    }

    /**
     * Unregister SMS receiver
     */
    private void unregisterSmsReceiver() {
        if (!isSmsReceiverRegistered.get() || smsReceiver == null || getContext() == null) {
            return;
        }

        try {
            requireContext().unregisterReceiver(smsReceiver);
            // Cleared only on success. A failed unregister leaves the flag true, and later
            // registerSmsReceiver calls will refuse to register again.
            isSmsReceiverRegistered.set(false);

            Log.d(LOGTAG, "SMS receiver unregistered successfully");
        } catch (Exception e) {
            Log.e(LOGTAG, "Error unregistering SMS receiver", e);
        }
    }

    /**
     * Clean up SMS receiver
     */
    private void cleanupSmsReceiver() {
        unregisterSmsReceiver();

        if (smsReceiver != null) {
            // cleanup is called on the receiver before the fragment drops its reference.
            smsReceiver.cleanup();
            smsReceiver = null;
        }

        smsIntentFilter = null;
    }

    /**
     * Validate form inputs and update button state
     */
    private boolean validateForm() {
        if (frgUnregStateBinding == null) return false;

        String pid = frgUnregStateBinding.edtUnregPid.getText().toString().trim();
        String pass = frgUnregStateBinding.edtUnregPass.getText().toString().trim();
        String baseUrl = frgUnregStateBinding.edtUnregBaseUrl.getText().toString().trim();

        // The values are trimmed, so a field holding only spaces counts as empty. Example: PID
        // AB-12 and a filled password with a blank base URL give false and a disabled button.
        boolean isValid = !pid.isEmpty() && !pass.isEmpty() && !baseUrl.isEmpty() &&
                !isRegistrationInProgress.get();

        frgUnregStateBinding.btnUnregRegister.setEnabled(isValid);

        return isValid;
    }

    /**
     * Show toast message safely
     */
    private void showMessage(String message, boolean isError) {
        // Falls back to a warning log, so callers never need their own null check on app.
        if (app != null) {
            app.showToast(message, isError);
        } else {
            Log.w(LOGTAG, "Cannot show message (app is null): " + message);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view ID; clicks from any other view are ignored.
        int viewId = v.getId();

        if (viewId == R.id.btnUnregRegister) {
            handleRegisterButtonClick();
        } else if (viewId == R.id.fabReadRegiMesg) {
            handleHelpButtonClick();
        }
    }
     
    /**
     * Handle help button click
     */
    private void handleHelpButtonClick() {
         
        showMessage("If SMS auto-fill doesn't work, restart the app or contact support for registration information.", false);
    }

    /**
     * Handle register button click
     */
    private void handleRegisterButtonClick() {
        // Checks run in a fixed order, and the first failure shows a message and returns. The
        // service and location failures also trigger a restart or refresh, but the user must tap
        // again once that has taken effect.
        if (frgUnregStateBinding == null || app == null) return;

        // Check internet connection
        if (!app.hasInternetConnection()) {
            showMessage("Registration requires active internet connection. Please turn it on.", true);
            return;
        }
        // Check location service
        if (!app.locationServiceHelper.isServiceRunning()) {
            showMessage("Location Service not Started. Trying to Start It.", true);
            app.mainActivity.startCriticalServices();
            return;
        }
        // Check Capturing location
        if (!app.locationServiceHelper.isCapturingLocations()) {
            showMessage("Not Capturing Locations. Restarting Location Capturing ", true);
            app.mainActivity.startCriticalServices();            
            return;
        }
        // Check location
        if (app.curLocn == null) {
            showMessage("Current location is not available, Updating it.", true);
            app.locationServiceHelper.updateCurrentLocation();           
            return;
        }
        // Check Current State
        if (app.curState == null || app.curState.isEmpty()) {
            showMessage("Device Current motion state not available.", true);
            return;
        }       

        // The fields are read and checked only after every device-side check has passed.
        String pid = frgUnregStateBinding.edtUnregPid.getText().toString().trim();
        String pass = frgUnregStateBinding.edtUnregPass.getText().toString().trim();
        String baseUrl = frgUnregStateBinding.edtUnregBaseUrl.getText().toString().trim();

        // Validate inputs
        if (pid.isEmpty() || pass.isEmpty() || baseUrl.isEmpty()) {
            showMessage("Please fill in all required fields.", true);
            return;
        }

        // Validate PID format
        if (!PID_PATTERN.matcher(pid).matches()) {
            showMessage("Invalid PID format. Use only letters, numbers, and hyphens.", true);
            return;
        }

        // Check FCM token
        String fcmToken = app.getFcmToken();
        // A whitespace-only token counts as missing.
        if (fcmToken == null || fcmToken.trim().isEmpty()) {
            showMessage("Messaging token not available.", true);
            return;
        }

        // Perform registration
        performRegistration(pid, pass, baseUrl, fcmToken);
    }

    /**
     * Perform the actual registration request
     */
    private void performRegistration(String pid, String pass, String baseUrl, String fcmToken) {
        try {
            // Create device action request for registration
            DeviceActionRequest regiRequest = new DeviceActionRequest();
            // The request carries both follow-up states, maintenance on success and unregistered
            // on failure, along with the token, base URL and credentials.
            regiRequest.setAction("R");
            regiRequest.setSuccessState(Constants.MAINTENANCE_STATE);
            regiRequest.setFailureState(Constants.UNREGISTERED_STATE);
            regiRequest.setFcmToken(fcmToken);
            regiRequest.setServerBaseUrl(baseUrl);
            regiRequest.setTruckCode(pid);
            regiRequest.setUserPass(pass);

            // Save the registration request
            DeviceActionHelper deviceActionHelper = new DeviceActionHelper(app, regiRequest);
            // Saving is the whole submission here; nothing in this method waits for a server
            // reply.
            deviceActionHelper.saveDeviceAction();

            // Disable form during registration
            setFormEnabled(false);

            Log.d(LOGTAG, "Registration request submitted for PID: " + pid);

        } catch (Exception e) {
            Log.e(LOGTAG, "Error during registration", e);
            showMessage("Registration failed. Please try again.", true);
        }
    }

    /**
     * Populate form from SMS content
     */
    private void populateFromSmsBody(String smsBody) {

        // A destroyed view, a missing app or a null body is reported to the user as invalid data
        // rather than silently ignored.
        if (frgUnregStateBinding == null || app == null || smsBody == null) {
            showMessage("Invalid SMS data received.", true);
            return;
        }
        Log.d(LOGTAG, "populateFromSmsBody SMS Text length " + smsBody.length());

        try {
            if (!smsBody.contains("-=TransDriver=-")) {
                showMessage("SMS format not recognized.", true);
                return;
            }

            // Remove app signature and decode
            String encodedData = smsBody.replace("-=TransDriver=-", "");
            // The marker is removed wherever it occurs and the rest is Base64-decoded. The marker
            // is then put back in front, so the text before the first tilde becomes part zero and
            // is never used. Example: a decoded payload x~ab-12~pw splits into marker plus x,
            // ab-12 and pw, giving PID AB-12, password pw and an empty base URL that falls back to
            // the default.
            String decodedData = "-=TransDriver=-" + app.decodeBase64(encodedData);

            Log.d(LOGTAG, "populateFromSmsBody processedText length " + decodedData.length());

            // Parse registration data
            String[] parts = decodedData.split(Pattern.quote("~"));

            // Fewer than three parts means there is no password field. A fourth part, when
            // present, is the base URL; any further parts are ignored.
            if (parts.length < 3) {
                showMessage("SMS data incomplete. Please enter details manually.", true);
                return;
            }

            String pid = parts[1].trim().toUpperCase();
            String pass = parts[2].trim();
           
            String baseUrl = parts.length > 3 ? parts[3].trim() : "";

            // Limit PID length
            if (pid.length() > 15) {
                pid = pid.substring(0, 15);
            }

            // Set default base URL if not provided
            if (baseUrl.isEmpty()) {
                baseUrl = "https://test.driverapp.example";
            }

            // Populate form fields
            if (!pid.isEmpty() && PID_PATTERN.matcher(pid).matches()) {
                frgUnregStateBinding.edtUnregPid.setText(pid);
            }

            if (!pass.isEmpty()) {
                frgUnregStateBinding.edtUnregPass.setText(pass);
            }
          

            frgUnregStateBinding.edtUnregBaseUrl.setText(baseUrl);

            // Filling the fields fires the text watchers, so the register button updates
            // automatically; the user still has to tap it to submit.
            showMessage("Registration details received and filled automatically. Please verify and register.", false);

            Log.d(LOGTAG, "SMS data populated successfully");

        } catch (Exception e) {
            Log.e(LOGTAG, "Error parsing SMS content", e);
            showMessage("Error processing SMS data. Please enter details manually.", true);
        }
    }

    // SMS Retriever Listener Implementation
    @Override
    public void onSmsReceived(String message) {
        Log.d(LOGTAG, "SMS received, length: " + message.length());

        // Update UI on main thread
        if (getActivity() != null) {
            // Each callback posts its work to the activity's UI thread before touching views. If
            // the fragment has no activity, the result is dropped without any message.
            getActivity().runOnUiThread(() -> {
                populateFromSmsBody(message);
            });
        }
    }

    @Override
    public void onSmsTimeOut() {
        Log.d(LOGTAG, "SMS retriever timeout");

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // A timeout only informs the user. The retriever starts again on the next resume
                // that follows a pause.
                showMessage("SMS auto-fill timed out. Restart app or contact support for registration details.", true);
            });
        }
    }

    @Override
    public void onSmsReceivedError(String errorMessage) {
        Log.e(LOGTAG, "SMS retriever error: " + errorMessage);
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // The receiver's error text is shown to the user unchanged, after a fixed prefix.
                showMessage("SMS auto-fill error: " + errorMessage, true);
            });
        }
    }
}
