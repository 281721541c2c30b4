/*
 * Shows the driver's clear and shadow balances and recent plans, and lets the driver fetch two
 * kinds of PDF report for a chosen date range. onCreateView binds the views, sets up the
 * formatters and calls loadSummary, which fills the balances and the plan list from one REST call.
 * A report button sets pendingReportType and opens the date dialog. The dialog checks the range,
 * stores fromLabel and toLabel, and passes the UTC-midnight dates to loadRechargeReport or
 * loadBizReport. Their callbacks hand the result to handleReportResult, which calls downloadPdf.
 * downloadPdf queues the file with DownloadManager and registers a receiver that opens the PDF
 * when the download finishes.
 */
package com.renvedor.hailo.driver.fragments;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvedor.hailo.driver.MainActivity;
import com.renvedor.hailo.driver.R;
import com.renvedor.hailo.driver.common.RestService;
import com.renvedor.hailo.driver.common.RestServiceGenerator;
import com.renvedor.hailo.driver.common.ServiceResult;
import com.renvedor.hailo.driver.common.SubscriptionSummary;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.common.TruckPlanRow;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onAttach casts its Context to MainActivity, so hosting this fragment in any other activity
 * throws ClassCastException when it attaches.
 */
public class RechargeHistoryFragment extends Fragment {

    private static final String LOGTAG = "RechargeHistoryFrag";

    // ── Core refs ─────────────────────────────────────────────────────────────
    private TransDriver   app;
    private MainActivity  mainActivity;

    // ── UI ────────────────────────────────────────────────────────────────────
    private TextView      tvClearBalance, tvShadowBalance, tvEmpty;
    private RecyclerView  rvHistory;
    private ProgressBar   pbLoading;
    private Button        btnBack, btnRecharge, btnRechargeReport, btnBizReport;
    private PlanHistoryAdapter adapter;

    // ── Date / file formatters ────────────────────────────────────────────────
    private SimpleDateFormat serverFmt;  // yyyy/MM/dd  (UTC)
    private SimpleDateFormat fileFmt;    // ddMMMyy     (UTC)
    private SimpleDateFormat stampFmt;   // yyMMddHHmm  (IST)

    // ── Shared state ──────────────────────────────────────────────────────────
    private static final int RPT_RECHARGE = 1;
    /**
     * pendingReportType starts at 0, which matches neither constant, so pressing Proceed before
     * any report button has been tapped loads nothing.
     */
    private static final int RPT_BIZ      = 2;

    private int    pendingReportType = 0;  // set before date picker opens
    String fromLabel;                       // set when date range confirmed
    String toLabel;

    public static RechargeHistoryFragment newInstance() {
        return new RechargeHistoryFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        app          = TransDriver.getInstance();
        // The activity reference is kept after detach and is used later by the download receiver
        // to unregister itself and start the viewer.
        mainActivity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Passing false for attachToRoot lets the fragment manager add the view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_recharge_history, container, false);

        tvClearBalance    = view.findViewById(R.id.tvRhClearBalance);
        tvShadowBalance   = view.findViewById(R.id.tvRhShadowBalance);
        rvHistory         = view.findViewById(R.id.rvRechargeHistory);
        tvEmpty           = view.findViewById(R.id.tvRhEmpty);
        pbLoading         = view.findViewById(R.id.pbRhLoading);
        btnBack           = view.findViewById(R.id.btnRhBack);
        btnRecharge       = view.findViewById(R.id.btnRhRecharge);
        btnRechargeReport = view.findViewById(R.id.btnRhRechargeReport);
        btnBizReport      = view.findViewById(R.id.btnRhBizReport);

        // The list starts empty; updateData swaps in the plans once loadSummary succeeds.
        adapter = new PlanHistoryAdapter(new ArrayList<TruckPlanRow>());
        rvHistory.setLayoutManager(new LinearLayoutManager(getContext()));
        rvHistory.setAdapter(adapter);

        // ── Formatters ────────────────────────────────────────────────────────
        serverFmt = new SimpleDateFormat( "yyyy/MM/dd", Locale.US );
        // The picker dates are turned into UTC midnights, so formatting in UTC gives back the same
        // calendar day. In a zone five hours behind UTC, that instant would print as the evening
        // of the previous day.
        serverFmt.setTimeZone( TimeZone.getTimeZone( "UTC" ) );

        fileFmt   = new SimpleDateFormat( "ddMMMyy", Locale.US );
        fileFmt.setTimeZone(TimeZone.getTimeZone("UTC"));

        stampFmt  = new SimpleDateFormat( "yyMMddHHmm", Locale.US );
        // The file-name stamp always uses Indian Standard Time, whatever zone the device is set
        // to.
        stampFmt.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

        // ── Listeners ─────────────────────────────────────────────────────────
        btnBack.setOnClickListener(v -> mainActivity.restoreOperationalState());

        btnRecharge.setOnClickListener(v -> {
            // The current state is saved only while it is below 7, so a state of 7 or above does
            // not overwrite the saved one. The state is then forced to 8.
            int deviceState = app.getDeviceState();
            if( deviceState < 7 ) app.saveOperationalState(deviceState);
            app.setDeviceState( 8 );
            app.showFragment( false );
        });

        btnBizReport.setOnClickListener( v -> {
            // The report type must be set before the dialog opens, because the Proceed handler
            // reads it to pick the request.
            pendingReportType = RPT_BIZ;
            showDateRangePicker();
        });

        btnRechargeReport.setOnClickListener( v -> {
            pendingReportType = RPT_RECHARGE;
            showDateRangePicker();
        });

        // The summary is requested every time the view is created, so returning to this screen
        // refreshes the balances.
        loadSummary();
        return view;
    }

    // ── Balance + plan history ────────────────────────────────────────────────

    private void loadSummary() {
        showLoading(true);

        // Every request builds its service from the current upload URL and a Basic auth string
        // made from the stored user ID and password.
        RestService service = RestServiceGenerator.getInstance( app.getUploadUrl() );
        String encodedAuth  = app.getEncodedBasicAuthStr( app.getUserID(), app.getUserPasswrd() );
        // The check time is stamped before the request and again on success, so even a failed
        // attempt records when a check was made.
        app.setLastBalanceCheckedAt( System.currentTimeMillis() );

        service.getSubscriptionSummary( encodedAuth )
            .enqueue( new Callback<SubscriptionSummary>() {
                @Override
                public void onResponse( Call<SubscriptionSummary> call,
                                        Response<SubscriptionSummary> response ) {
                    // showLoading(false) makes the list visible first; updateUI may then hide it
                    // again through showEmpty when there are no plans.
                    showLoading(false);
                    if ( response.isSuccessful() && response.body() != null ) {
                        updateUI( response.body() );
                        // The balances are copied into the app object before updateDashboard, so
                        // the dashboard shows the values just fetched.
                        app.setClearBalance( response.body().getClearBalance() );
                        app.setShadowBalance( response.body().getShadowBalance() );
                        app.setLastBalanceCheckedAt( System.currentTimeMillis() );
                        app.updateDashboard();
                    } else {
                        Log.e(LOGTAG, "loadSummary: error " + response.code());
                        // A failed or empty response shows the empty message, and the balance
                        // fields keep whatever they held before.
                        showEmpty(true);
                    }
                }

                @Override
                public void onFailure( Call<SubscriptionSummary> call, Throwable t ) {
                    showLoading(false);
                    Log.e(LOGTAG, "loadSummary: network error", t);
                    showEmpty(true);
                }
            });
    }

    /**
     * Balances are shown with String.valueOf, without any formatting. A null or empty plan list
     * counts as empty.
     */
    private void updateUI( SubscriptionSummary summary ) {
        tvClearBalance.setText( String.valueOf( summary.getClearBalance() ) );
        tvShadowBalance.setText( String.valueOf( summary.getShadowBalance() ) );
        List<TruckPlanRow> plans = summary.getRecentPlans();
        if ( plans == null || plans.isEmpty() ) {
            showEmpty(true);
        } else {
            showEmpty(false);
            adapter.updateData(plans);
        }
    }

    /**
     * showLoading and showEmpty both set the list's visibility, so the call made last decides it.
     * The isAdded guard skips view updates when a callback arrives after the fragment has left its
     * activity.
     */
    private void showLoading( boolean loading ) {
        if (!isAdded()) return;
        pbLoading.setVisibility( loading ? View.VISIBLE : View.GONE );
        rvHistory.setVisibility( loading ? View.GONE    : View.VISIBLE );
    }

    private void showEmpty( boolean empty ) {
        if (!isAdded()) return;
        tvEmpty.setVisibility( empty ? View.VISIBLE : View.GONE );
        rvHistory.setVisibility( empty ? View.GONE    : View.VISIBLE );
    }

    // ── Date range picker ─────────────────────────────────────────────────────

    private void showDateRangePicker() {
        // The dialog layout is inflated with no parent because AlertDialog attaches it through
        // setView.
        View dialogView = LayoutInflater.from( requireContext() )
                .inflate( R.layout.dialog_date_range, null );

        DatePicker dpFrom = dialogView.findViewById( R.id.dpFrom );
        DatePicker dpTo   = dialogView.findViewById( R.id.dpTo );

        // Both pickers are capped at the current moment, so no day after today can be picked.
        long nowMs = System.currentTimeMillis();
        dpFrom.setMaxDate( nowMs );
        dpTo.setMaxDate( nowMs );

        new AlertDialog.Builder( requireContext() )
                .setTitle("Select Date Range")
                .setView(dialogView)
                .setPositiveButton( "Proceed", (dialog, which) -> {
                    // Read picker values → UTC midnight millis
                    Calendar from = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
                    // DatePicker months and Calendar months both count from 0, so the month is
                    // passed through unchanged.
                    from.set( dpFrom.getYear(), dpFrom.getMonth(), dpFrom.getDayOfMonth(), 0, 0, 0 );
                    from.set( Calendar.MILLISECOND, 0 );

                    Calendar to = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
                    to.set( dpTo.getYear(), dpTo.getMonth(), dpTo.getDayOfMonth(), 0, 0, 0 );
                    to.set( Calendar.MILLISECOND, 0 );

                    long fromMs = from.getTimeInMillis();
                    long toMs   = to.getTimeInMillis();

                    // A range of a single day (both dates equal) is allowed, because only a
                    // strictly earlier To date is rejected.
                    if ( toMs < fromMs ) {
                        app.showToast( "To Date must be after From Date", false );
                        return;
                    }
                    // Both values are UTC midnights, so their difference is an exact number of
                    // days. For example, day 1 of a 31-day month to day 1 of the next month gives
                    // 31 and passes, while one day more gives 32 and is rejected.
                    long daysBetween = TimeUnit.MILLISECONDS.toDays( toMs - fromMs );
                    if ( daysBetween > 31 ) {
                        app.showToast( "Period cannot exceed 31 days", false );
                        return;
                    }

                    // Labels used in the report file names
                    fromLabel = fileFmt.format( new Date( fromMs ) ); // ddMMMyy
                    toLabel   = fileFmt.format( new Date( toMs   ) );

                    // The same UTC-midnight instants go to the loader, where serverFmt turns them
                    // into yyyy/MM/dd strings for the request.
                    Date fromDate = new Date( fromMs );
                    Date toDate   = new Date( toMs   );

                    // Route by pendingReportType
                    if ( pendingReportType == RPT_RECHARGE )
                        loadRechargeReport( fromDate, toDate );
                    else if ( pendingReportType == RPT_BIZ )
                        loadBizReport( fromDate, toDate );
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    // ── Report calls ──────────────────────────────────────────────────────────

    private void loadBizReport( Date from, Date to ) {
        // The labels are read into a local when the request is sent, for the callback to use
        // later.
        String range = fromLabel + "-" + toLabel;
        showLoading( true );
        RestService service = RestServiceGenerator.getInstance( app.getUploadUrl() );
        String encoded = app.getEncodedBasicAuthStr( app.getUserID(), app.getUserPasswrd() );

        // The server gets the from and to dates in yyyy/MM/dd form, plus the user ID next to the
        // auth header.
        service.getTruckBznesStmnt( encoded,
                        serverFmt.format( from ), serverFmt.format( to ),
                        app.getUserID() )
                .enqueue( new Callback<ServiceResult>() {
                    @Override
                    public void onResponse( Call<ServiceResult> call,
                                            Response<ServiceResult> response ) {
                        showLoading(false);
                        // range holds fromLabel and toLabel as they were when the request was
                        // sent, so a later request cannot rename this one's file.
                        String fileName = "BusinessStatement-"
                                + stampFmt.format( new Date() ) + "-" + range + ".pdf";
                        // The file name above is built even when the response fails; it is used
                        // only on success.
                        if ( response.isSuccessful() && response.body() != null ) {
                            handleReportResult( response.body(),
                                    "Business Statement", fileName );
                        } else {
                            Log.e( LOGTAG, "loadBizReport: error " + response.code() );
                            // A server error uses a toast with the second argument set to true,
                            // unlike the validation toasts in the date dialog.
                            app.showToast("Business Report: server error " + response.code(), true);
                        }
                    }

                    @Override
                    public void onFailure( Call<ServiceResult> call, Throwable t ) {
                        showLoading(false);
                        Log.e(LOGTAG, "loadBizReport: network error", t);
                        app.showToast("Business Report: network error", true);
                    }
                });
    }

    private void loadRechargeReport( Date from, Date to ) {
        // This method follows the same flow as loadBizReport; only the endpoint, the file-name
        // prefix and the messages differ.
        String range = fromLabel + "-" + toLabel;
        showLoading( true );
        RestService service = RestServiceGenerator.getInstance( app.getUploadUrl() );
        String encoded = app.getEncodedBasicAuthStr( app.getUserID(), app.getUserPasswrd() );

        service.getTruckRechargeHistory( encoded,
                        serverFmt.format( from ), serverFmt.format( to ),
                        app.getUserID() )
                .enqueue( new Callback<ServiceResult>() {
                    @Override
                    public void onResponse( Call<ServiceResult> call,
                                            Response<ServiceResult> response ) {
                        showLoading(false);
                        if ( response.isSuccessful() && response.body() != null ) {
                            // The stamp is taken when the response arrives, not when the request
                            // was sent, so two reports for the same range still get different
                            // names unless they arrive in the same minute.
                            String fileName = "RechargeHistory-"
                                    + stampFmt.format( new Date() ) + "-" + range + ".pdf";
                            handleReportResult( response.body(),
                                    "Recharge History", fileName );
                        } else {
                            Log.e( LOGTAG, "loadRechargeReport: error " + response.code() );
                            app.showToast("Recharge Report: server error " + response.code(), true);
                        }
                    }

                    @Override
                    public void onFailure( Call<ServiceResult> call, Throwable t ) {
                        showLoading(false);
                        Log.e(LOGTAG, "loadRechargeReport: network error", t);
                        app.showToast("Recharge Report: network error", true);
                    }
                });
    }

    // ── Result handler ────────────────────────────────────────────────────────
    // Result set: [0] success flag, [1] + [2] file URL

    private void handleReportResult( ServiceResult result,
                                     String reportName,
                                     String fileName ) {
        // Success needs at least two entries and a true value in entry 0. A list of size 0 or 1
        // counts as failure without reading any entry.
        boolean success = result.getResultSet().size() > 1 &&
                (Boolean) result.getResultSet().get( 0 );
        // The URL is entry 1 followed by entry 2, and it is read only when there are three or more
        // entries. A size-2 result with true in entry 0 therefore succeeds but ends in the
        // file-not-received toast.
        String  url     = result.getResultSet().size() > 2
                ? (String) result.getResultSet().get( 1 ) + (String) result.getResultSet().get( 2 )
                : "";

        if ( !success ) {
            app.showToast( reportName + " Report can not be Generated", true );
        } else if ( url.isEmpty() ) {
            app.showToast( reportName + " Report File not received from server", true );
        } else {
            downloadPdf( url, fileName, reportName );
        }
    }

    // ── PDF download ──────────────────────────────────────────────────────────

    private void downloadPdf( String url, String fileName, String title ) {
        try {
            // The file goes to the public Downloads folder under TransTrade, and the system shows
            // a notification when the download completes.
            DownloadManager.Request request = new DownloadManager.Request( Uri.parse( url ) )
                    .setTitle( title )
                    .setDescription( "TransTrade report" )
                    .setMimeType( "application/pdf" )
                    .setNotificationVisibility( DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED )
                    .setDestinationInExternalPublicDir( Environment.DIRECTORY_DOWNLOADS, "TransTrade/" + fileName );

            // requireContext throws if the fragment is no longer attached when the report arrives.
            // The outer catch then logs it and shows the failure toast.
            DownloadManager dm = (DownloadManager) requireContext()
                    .getSystemService( Context.DOWNLOAD_SERVICE );
            // If there is no download service, the method returns without any message to the user.
            if ( dm == null ) return;

            // The returned ID is captured by the receiver below, which uses it to pick out this
            // download.
            long downloadId = dm.enqueue( request );
            app.showToast( title + " downloading to Downloads/TransTrade/", false );

            // Receiver unregisters itself once the download completes, then opens the PDF
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive( Context context, Intent intent ) {
                    // The completion broadcast fires for every download on the device, so it is
                    // matched by ID. A missing extra yields -1, which never matches.
                    long id = intent.getLongExtra( DownloadManager.EXTRA_DOWNLOAD_ID, -1L );
                    if ( id != downloadId ) return;

                    // Unregistering before the query means the PDF viewer opens at most once.
                    // mainActivity, which the receiver was registered on, is still set when the
                    // fragment has been detached by the time the download finishes.
                    mainActivity.unregisterReceiver( this );

                    // The download row is looked up again to read its final status, because the
                    // completion broadcast is also sent for downloads that failed.
                    DownloadManager.Query q = new DownloadManager.Query().setFilterById( downloadId );
                    // try-with-resources closes the cursor on every path, including the early
                    // returns.
                    try ( Cursor cursor = dm.query( q ) ) {
                        if ( cursor != null && cursor.moveToFirst() ) {
                            int statusCol = cursor.getColumnIndexOrThrow( DownloadManager.COLUMN_STATUS );
                            // A failed download is dropped silently; the receiver is already
                            // unregistered, so no later broadcast is handled.
                            if ( cursor.getInt( statusCol )
                                    != DownloadManager.STATUS_SUCCESSFUL ) return;

                            // A null URI means the download manager has no file to hand out for
                            // this ID, and nothing is opened.
                            Uri fileUri = dm.getUriForDownloadedFile( downloadId );
                            if ( fileUri == null ) return;

                            // The read-grant flag lets the viewer open the content URI. NO_HISTORY
                            // keeps the viewer off the back stack after the user leaves it.
                            Intent viewIntent = new Intent( Intent.ACTION_VIEW )
                                    .setDataAndType( fileUri, "application/pdf" )
                                    .setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_ACTIVITY_NO_HISTORY );
                            try {
                                // If no app handles PDFs, a toast says the file is in
                                // Downloads/TransTrade.
                                mainActivity.startActivity( viewIntent );
                            } catch ( ActivityNotFoundException e ) {
                                Log.e(LOGTAG, "No PDF viewer installed", e);
                                app.showToast( "No PDF viewer found. File saved to Downloads/TransTrade/", false );
                            }
                        }
                    }
                }
            };

            // The receiver is registered on the fragment's context but unregistered on
            // mainActivity; both are the hosting activity once onAttach has run.
            ContextCompat.registerReceiver(
                    requireContext(), receiver,
                    new IntentFilter( DownloadManager.ACTION_DOWNLOAD_COMPLETE ),
                    ContextCompat.RECEIVER_EXPORTED );

        } catch ( Exception e ) {
            // Any exception raised while building the request, queuing it or registering the
            // receiver ends up here.
            Log.e(LOGTAG, "downloadPdf failed: " + fileName, e);
            app.showToast( title + " download failed", false );
        }
    }

    // ── Adapter ───────────────────────────────────────────────────────────────

    private static class PlanHistoryAdapter extends RecyclerView.Adapter<PlanHistoryAdapter.VH> {

        /**
         * The adapter holds the list reference it was given; updateData replaces that reference
         * rather than adding rows.
         */
        private List<TruckPlanRow> data;

        PlanHistoryAdapter( List<TruckPlanRow> data ) { this.data = data; }

        /**
         * notifyDataSetChanged redraws every row, because no change positions are worked out.
         */
        void updateData( List<TruckPlanRow> data ) {
            this.data = data;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public VH onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
            View v = LayoutInflater.from( parent.getContext() )
                    .inflate( R.layout.item_plan_history, parent, false );
            return new VH( v );
        }

        @Override
        public void onBindViewHolder( @NonNull VH h, int pos ) {
            // Each call binds one row from the current list, in position order.
            TruckPlanRow row = data.get( pos );

            h.tvPlanName.setText( row.getPlanName() );

            // Date: show first 10 characters only (date portion)
            String rawDate = row.getPurchasedAt();
            // Only the first 10 characters are kept, so a longer timestamp string keeps just its
            // leading ten. A null value or one shorter than 10 is shown unchanged.
            if ( rawDate != null && rawDate.length() >= 10 )
                h.tvPurchasedAt.setText( rawDate.substring( 0, 10 ) );
            else
                h.tvPurchasedAt.setText( rawDate );

            // Status colour: ACTIVE=orange, WAITING=green, others=grey
            h.tvStatus.setText( row.getStatus() );
            // Status is compared exactly, so a value that differs only in case falls to the grey
            // default.
            switch ( row.getStatus() ) {
                case "ACTIVE":
                    h.tvStatus.setTextColor( 0xFFE65100 ); // orange
                    break;
                case "WAITING":
                    h.tvStatus.setTextColor( 0xFF2E7D32 ); // green
                    break;
                default:
                    h.tvStatus.setTextColor( 0xFF757575 ); // grey
                    break;
            }

            // Trips are shown as "Trips " followed by the count.
            h.tvTripsTotal.setText( String.format( "Trips %d", row.getTripsTotal() ) );
            // The amount is rounded half-up to two decimals, so 10.005 shows as Rs.10.01 and 99.5
            // as Rs.99.50. toPlainString avoids exponent notation.
            h.tvAmountPaid.setText( String.format( "Rs.%s", row.getAmountPaid().setScale(2, RoundingMode.HALF_UP).toPlainString() ) );
            // The free tag is hidden with GONE rather than INVISIBLE, so it takes no space when
            // the plan is not free.
            h.tvFreeTag.setVisibility( row.isFreePlan() ? View.VISIBLE : View.GONE );
        }

        @Override
        public int getItemCount() { return data.size(); }

        /**
         * The holder looks up its six text views once when it is created, so binding a row does no
         * further lookups.
         */
        static class VH extends RecyclerView.ViewHolder {
            TextView tvPlanName, tvPurchasedAt, tvStatus, tvTripsTotal, tvAmountPaid, tvFreeTag;

            VH( View v ) {
                super( v );
                tvPlanName      = v.findViewById( R.id.tvItemPlanName );
                tvPurchasedAt   = v.findViewById( R.id.tvItemPurchasedAt );
                tvStatus        = v.findViewById( R.id.tvItemStatus );
                tvTripsTotal    = v.findViewById( R.id.tvItemTotalTrips );
                tvAmountPaid    = v.findViewById( R.id.tvItemAmountPaid );
                tvFreeTag       = v.findViewById( R.id.tvItemFreeTag );
            }
        }
    }
}
