/*
 * Lets a driver buy a plan. It loads plan records into a RecyclerView, and when one is tapped it
 * fetches server-supplied PayU parameters for it and opens the PayU checkout SDK with them.
 * Network work uses asynchronous Retrofit calls, except the SDK's per-hash requests, which run a
 * blocking call on a new thread. The views, the adapter and the MainActivity reference are fields
 * shared by these callbacks. Visibility changes go through showLoading and showEmpty, which do
 * nothing once the fragment is detached. Both the Back button and a successful payment leave the
 * screen through MainActivity.restoreOperationalState().
 */
package com.renvedor.hailo.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.PayUCheckoutPro;
import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.payu.ui.model.listeners.PayUHashGenerationListener;
import com.renvedor.hailo.driver.MainActivity;
import com.renvedor.hailo.driver.R;
import com.renvedor.hailo.driver.common.PayUHashRec;
import com.renvedor.hailo.driver.common.PlanMastRec;
import com.renvedor.hailo.driver.common.RestService;
import com.renvedor.hailo.driver.common.RestServiceGenerator;
import com.renvedor.hailo.driver.common.TransDriver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * PlanSelectionFragment — shows available plans and launches PayU payment.
 *
 * Flow:
 *  1. Loads the available plans from the server
 *  2. On plan selected → requests the PayU params and hash for that plan
 *  3. Calls PayUCheckoutPro.open() with the params
 *  4. generateHash callback uses the pre-fetched hash for "payment_source",
 *     other hashes are computed by the server
 *  5. On success → refreshes the balance and restores the operational state
 */
public class PlanSelectionFragment extends Fragment {
    /**
     * Tag for every Log call in this class, so loading, hash and SDK events can be filtered
     * together.
     */
    private static final String LOGTAG = "PlanSelectionFrag";

    /**
     * Shared application object, read for the base URL, the user credentials and the balance
     * refresh; set in onAttach before any view or network work runs.
     */
    private TransDriver app;
    /**
     * Host activity captured in onAttach; used to leave this screen and to post SDK callbacks onto
     * the UI thread.
     */
    private MainActivity mainActivity;

    private RecyclerView rvPlans;
    private TextView tvEmpty;
    private android.widget.ProgressBar pbLoading;
    private Button btnBack;
    /**
     * Created in onCreateView with an empty list, so it shows nothing until loadPlans succeeds.
     */
    private PlanAdapter adapter;

    public static PlanSelectionFragment newInstance() { return new PlanSelectionFragment(); }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        app = TransDriver.getInstance();
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity.
        mainActivity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_plan_selection, container, false);
        rvPlans  = v.findViewById(R.id.rvPlanSelection);
        tvEmpty  = v.findViewById(R.id.tvPsEmpty);
        pbLoading = v.findViewById(R.id.pbPsLoading);
        btnBack  = v.findViewById(R.id.btnPsBack);

        // The method reference routes each card tap from the adapter back into onPlanSelected with
        // the tapped record.
        adapter = new PlanAdapter(new ArrayList<>(), this::onPlanSelected);
        rvPlans.setLayoutManager(new LinearLayoutManager(getContext()));
        rvPlans.setAdapter(adapter);

        // Back leaves without buying; it is disabled while a plan request is running.
        btnBack.setOnClickListener(x -> mainActivity.restoreOperationalState());

        // Runs every time the view is created, so returning to this screen refetches the list
        // rather than keeping old data.
        loadPlans();
        return v;
    }

    /**
     * Fetches the plan list with the user's Basic auth header, then shows either the list or the
     * empty message.
     */
    private void loadPlans() {
        showLoading(true);
        RestService svc = RestServiceGenerator.getInstance(app.getUploadUrl());
        svc.getAvailablePlans(
            app.getEncodedBasicAuthStr(app.getUserID(), app.getUserPasswrd())
        ).enqueue(new Callback<List<PlanMastRec>>() {
            @Override
            public void onResponse(@NonNull Call<List<PlanMastRec>> call,
                                   @NonNull Response<List<PlanMastRec>> response) {
                showLoading(false);
                // A non-2xx status, a null body and an empty list are all handled the same way:
                // the empty message is shown.
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    adapter.updateData(response.body());
                    showEmpty(false);
                } else {
                    // Order matters: showLoading(false) has just made rvPlans visible, and
                    // showEmpty(true) then hides it again and shows tvEmpty.
                    showEmpty(true);
                }
            }
            @Override
            public void onFailure(@NonNull Call<List<PlanMastRec>> call, @NonNull Throwable t) {
                showLoading(false);
                Log.e(LOGTAG, "loadPlans: network error", t);
                // A network failure shows the same empty message as a server returning no plans;
                // no error text is shown to the user.
                showEmpty(true);
            }
        });
    }

    /** Called when driver taps a plan card. */
    private void onPlanSelected(PlanMastRec plan) {
        // Show a progress state while we fetch the hash from the server
        showLoading(true);
        // Stops the driver from leaving through Back while the parameter request is running; both
        // callbacks below re-enable it.
        btnBack.setEnabled(false);

        RestService svc = RestServiceGenerator.getInstance(app.getUploadUrl());
        String auth = app.getEncodedBasicAuthStr(app.getUserID(), app.getUserPasswrd());

        Map<String, Object> body = new HashMap<>();
        // The request body carries only the plan id, so the server picks the amount, transaction
        // id and hash for the payment.
        body.put("planId", plan.getPlanId());

        svc.getPayuParamsHash(auth, body).enqueue(new Callback<PayUHashRec>() {
            @Override
            public void onResponse(@NonNull Call<PayUHashRec> call,
                                   @NonNull Response<PayUHashRec> response) {
                showLoading(false);
                btnBack.setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    // The SDK is launched only on a 2xx response with a body; any other status
                    // logs the code and shows a toast.
                    launchPayU(response.body());
                } else {
                    Log.e(LOGTAG, "getPaymentHash: error " + response.code());
                    Toast.makeText(getContext(), "Could not initiate payment. Please try again.",
                            Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<PayUHashRec> call, @NonNull Throwable t) {
                showLoading(false);
                btnBack.setEnabled(true);
                Log.e(LOGTAG, "getPaymentHash: network error", t);
                Toast.makeText(getContext(), "Network error. Please check connection.",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ─── PayU SDK launch ────────────────────────────────────────────────────────

    /**
     * Builds PayUPaymentParams from backend-provided params and hash,
     * then calls PayUCheckoutPro.open() to launch the PayU payment UI.
     */
    private void launchPayU(PayUHashRec rec) {
        // Returns silently if the fragment is no longer attached to an activity, since the SDK
        // needs an Activity to open.
        if (getActivity() == null) return;
        try {
            // Any environment value other than "production", ignoring case, including null,
            // selects the test environment.
            boolean isProduction = "production".equalsIgnoreCase(rec.getEnvironment());

            // Additional params (udf1-udf5) from the backend response
            HashMap<String, Object> additionalParams = new HashMap<>();
            // The five udf fields are passed through unchanged, null included, as additional
            // parameters.
            additionalParams.put("udf1", rec.getUdf1());
            additionalParams.put("udf2", rec.getUdf2());
            additionalParams.put("udf3", rec.getUdf3());
            additionalParams.put("udf4", rec.getUdf4());
            additionalParams.put("udf5", rec.getUdf5());

            PayUPaymentParams paymentParams = new PayUPaymentParams.Builder()
                    .setKey(rec.getKey())
                    .setTransactionId(rec.getTxnid())
                    .setAmount(rec.getAmount())
                    .setProductInfo(rec.getProductinfo())
                    .setFirstName(rec.getFirstname())
                    .setEmail(rec.getEmail())
                    .setPhone(rec.getPhone())
                    .setSurl(rec.getSurl())
                    .setFurl(rec.getFurl())
                    .setIsProduction(isProduction)
                    // user credential is "key:udf1"
                    .setUserCredential(rec.getKey() + ":" + rec.getUdf1())
                    .setAdditionalParams(additionalParams)
                    .build();

            // Copied into a final local so the anonymous listener below can answer the
            // payment_source hash request with it.
            final String mainHash = rec.getHash();
            final String txnId    = rec.getTxnid();

            PayUCheckoutPro.open(getActivity(), paymentParams, new PayUCheckoutProListener() {
                @Override
                public void onPaymentSuccess(Object response) {
                    Log.i(LOGTAG, "PayU: onPaymentSuccess");
                    // SDK callbacks are posted to the UI thread, so the Toast and the state change
                    // run on the main thread whatever thread the SDK calls from.
                    mainActivity.runOnUiThread(() -> {
                        Toast.makeText(getContext(), "Payment successful! Your plan is now active.",
                                Toast.LENGTH_LONG).show();
                        // Update balance in the header
                        app.fetchAndUpdateBalance();
                        mainActivity.restoreOperationalState();
                    });
                }

                @Override
                public void onPaymentFailure(Object response) {
                    Log.w(LOGTAG, "PayU: onPaymentFailure");
                    // Failure, cancel and error only show a toast and keep this screen open, so
                    // the driver can pick a plan again.
                    mainActivity.runOnUiThread(() ->
                        Toast.makeText(getContext(), "Payment failed. Please try again.",
                            Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onPaymentCancel(boolean isTxnInitiated) {
                    Log.i(LOGTAG, "PayU: onPaymentCancel initiated=" + isTxnInitiated);
                    mainActivity.runOnUiThread(() ->
                        Toast.makeText(getContext(), "Payment cancelled.", Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    Log.e(LOGTAG, "PayU: onError " + errorResponse.getErrorMessage());
                    mainActivity.runOnUiThread(() ->
                        Toast.makeText(getContext(),
                            "Payment error: " + errorResponse.getErrorMessage(),
                            Toast.LENGTH_SHORT).show());
                }

                @Override
                public void generateHash(HashMap<String, String> hashData,
                                         PayUHashGenerationListener listener) {
                    // The SDK passes the requested hash's name and the string to hash under these
                    // two keys; the answer must be a map keyed by that same name.
                    String hashName   = hashData.get("hashName");
                    String hashString = hashData.get("hashString");
                    Log.d(LOGTAG, "generateHash called: hashName=" + hashName);

                    // "payment_source" is answered with the hash pre-computed by the backend;
                    // every other hashName is computed by the server.
                    if ("payment_source".equals(hashName)) {
                        HashMap<String, String> result = new HashMap<>();
                        // For example, a request named "payment_source" gets back
                        // {"payment_source": mainHash} at once, with no network call.
                        result.put(hashName, mainHash);
                        listener.onHashGenerated(result);
                    } else {
                        // Other hash names are answered later from a background thread.
                        computeHashFromServer(hashName, hashString, listener);
                    }
                }

                @Override
                public void setWebViewProperties(android.webkit.WebView webView,
                                                  Object payUWebViewClient) {
                }
            });

        } catch (Exception e) {
            // Any exception thrown while building the parameters or opening the SDK is caught here
            // and shown as a toast instead of crashing the fragment.
            Log.e(LOGTAG, "launchPayU: exception", e);
            Toast.makeText(getContext(), "Failed to launch payment. Please try again.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the backend to compute the hash for the given hash string.
     * Runs on a background thread; an empty map is returned on failure.
     */
    private void computeHashFromServer(String hashName, String hashString,
                                        PayUHashGenerationListener listener) {
        // execute() blocks, so the request runs on its own thread rather than on the thread that
        // called generateHash.
        new Thread(() -> {
            RestService svc = RestServiceGenerator.getInstance(app.getUploadUrl());
            String auth = app.getEncodedBasicAuthStr(app.getUserID(), app.getUserPasswrd());
            Map<String, String> body = new HashMap<>();
            body.put("hashString", hashString);
            // Stays empty unless the server returns a "hash" value, so the listener gets an empty
            // map on a non-2xx status, a null body, a missing key or an exception.
            HashMap<String, String> result = new HashMap<>();
            try {
                retrofit2.Response<Map<String, String>> resp =
                    svc.computePayuHash(auth, body).execute();
                if (resp.isSuccessful() && resp.body() != null) {
                    String hash = resp.body().get("hash");
                    if (hash != null) result.put(hashName, hash);
                }
            } catch (Exception e) {
                Log.e(LOGTAG, "computeHashFromServer: error for " + hashName, e);
            }
            // Reached on every path, so the SDK always gets exactly one answer per request. The
            // answer is delivered on this background thread.
            listener.onHashGenerated(result);
        }).start();
    }

    // ─── Helpers ────────────────────────────────────────────────────────────────

    private void showLoading(boolean show) {
        // Retrofit callbacks can arrive after the fragment is detached; the guard skips view
        // updates then.
        if (!isAdded()) return;
        pbLoading.setVisibility(show ? View.VISIBLE : View.GONE);
        // Both helpers set rvPlans' visibility, so when they are called one after the other, the
        // later call wins.
        rvPlans.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void showEmpty(boolean show) {
        if (!isAdded()) return;
        tvEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
        rvPlans.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    // ─── Plan Adapter ───────────────────────────────────────────────────────────

    interface OnPlanClickListener { void onClick(PlanMastRec plan); }

    /**
     * Binds PlanMastRec records to item_plan_selection cards and reports taps to the listener it
     * is given.
     */
    private static class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.VH> {
        /**
         * Not final, because updateData replaces the whole list rather than changing the old one.
         */
        private List<PlanMastRec> data;
        private final OnPlanClickListener listener;

        PlanAdapter(List<PlanMastRec> data, OnPlanClickListener listener) {
            this.data = data;
            this.listener = listener;
        }

        void updateData(List<PlanMastRec> newData) {
            // Keeps the caller's list itself, not a copy, and rebinds every row. The only caller
            // passes a non-null, non-empty list, so getItemCount never meets null.
            this.data = newData;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_plan_selection, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int pos) {
            PlanMastRec p = data.get(pos);
            h.tvPlanName.setText(p.getPlanName());
            // The count is followed by a fixed suffix; for example, 10 is shown as "10 trips".
            h.tvTripsCount.setText(p.getTripsCount() + " trips");
            h.tvPrice.setText(p.getDisplayPrice());
            // The listener is set again on every bind, so a recycled holder reports the plan at
            // its current position, not the one it first showed.
            h.itemView.setOnClickListener(v -> listener.onClick(p));
        }

        @Override public int getItemCount() { return data.size(); }

        /**
         * Looks up the three text views once per inflated card, so binding does not call
         * findViewById.
         */
        static class VH extends RecyclerView.ViewHolder {
            TextView tvPlanName, tvTripsCount, tvPrice;
            VH(@NonNull View v) {
                super(v);
                tvPlanName  = v.findViewById(R.id.tvPsPlanName);
                tvTripsCount = v.findViewById(R.id.tvPsTripsCount);
                tvPrice     = v.findViewById(R.id.tvPsPrice);
            }
        }
    }
}
