/*
 * Binds the views of the fragment_unregistered_state layout to typed public fields. inflate builds
 * the tree and hands its root to bind, which requires all thirteen listed children, including a
 * Barrier and a FloatingActionButton, before calling the private constructor. The first missing
 * child, in bind's lookup order, ends binding with a NullPointerException carrying its resource
 * name, so the fields are never null. The root must be a LinearLayout.
 */
package com.renvedor.hailo.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renvedor.hailo.driver.R;

public final class FragmentUnregisteredStateBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the layout's top view to LinearLayout, so another root type
     * fails with ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Barrier is a ConstraintLayout helper rather than a content view, yet bind requires it like
     * the rest; a layout without this ID cannot be bound.
     */
    @NonNull
    public final Barrier barrierUnregLabels;

    @NonNull
    public final AppCompatButton btnUnregRegister;

    /**
     * The three EditText fields expose the views themselves, so reading their text at any time
     * reflects what is currently entered.
     */
    @NonNull
    public final EditText edtUnregBaseUrl;

    @NonNull
    public final EditText edtUnregPass;

    @NonNull
    public final EditText edtUnregPid;

    @NonNull
    public final FloatingActionButton fabReadRegiMesg;

    @NonNull
    public final TextView tvUnregBaseUrlLbl;

    @NonNull
    public final TextView tvUnregContactHelp;

    @NonNull
    public final TextView tvUnregCustCareNo;

    @NonNull
    public final TextView tvUnregImeiNo;

    @NonNull
    public final TextView tvUnregPassLbl;

    @NonNull
    public final TextView tvUnregPidLbl;

    @NonNull
    public final TextView tvUnregWelcome;

    /**
     * Private: bind is the only caller, passing views in lookup order after every one has been
     * found, and each is stored without copying or setup.
     */
    private FragmentUnregisteredStateBinding(@NonNull LinearLayout rootView, @NonNull Barrier barrierUnregLabels,
            @NonNull AppCompatButton btnUnregRegister, @NonNull EditText edtUnregBaseUrl,
            @NonNull EditText edtUnregPass, @NonNull EditText edtUnregPid,
            @NonNull FloatingActionButton fabReadRegiMesg, @NonNull TextView tvUnregBaseUrlLbl,
            @NonNull TextView tvUnregContactHelp, @NonNull TextView tvUnregCustCareNo,
            @NonNull TextView tvUnregImeiNo, @NonNull TextView tvUnregPassLbl, @NonNull TextView tvUnregPidLbl,
            @NonNull TextView tvUnregWelcome) {
        this.rootView = rootView;
        this.barrierUnregLabels = barrierUnregLabels;
        this.btnUnregRegister = btnUnregRegister;
        this.edtUnregBaseUrl = edtUnregBaseUrl;
        this.edtUnregPass = edtUnregPass;
        this.edtUnregPid = edtUnregPid;
        this.fabReadRegiMesg = fabReadRegiMesg;
        this.tvUnregBaseUrlLbl = tvUnregBaseUrlLbl;
        this.tvUnregContactHelp = tvUnregContactHelp;
        this.tvUnregCustCareNo = tvUnregCustCareNo;
        this.tvUnregImeiNo = tvUnregImeiNo;
        this.tvUnregPassLbl = tvUnregPassLbl;
        this.tvUnregPidLbl = tvUnregPidLbl;
        this.tvUnregWelcome = tvUnregWelcome;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentUnregisteredStateBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root's layout_ attributes are not applied and the caller must
        // attach the result.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentUnregisteredStateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False goes to the inflater so the layout's own root comes back instead of parent; when
        // attachToParent is true, a null parent makes addView throw NullPointerException.
        View root = inflater.inflate(R.layout.fragment_unregistered_state, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup sets id first, so when the block is left id holds the earliest missing view in
     * the order listed; all thirteen must be found to reach the constructor.
     */
    @NonNull
    public static FragmentUnregisteredStateBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first view that is missing.
        int id;
        missingId: {
            id = R.id.barrierUnregLabels;
            // Searches only below rootView; a view with this ID that is not a Barrier throws
            // ClassCastException at this assignment rather than giving null.
            Barrier barrierUnregLabels = ViewBindings.findChildViewById(rootView, id);
            if (barrierUnregLabels == null) {
                break missingId;
            }

            id = R.id.btnUnregRegister;
            AppCompatButton btnUnregRegister = ViewBindings.findChildViewById(rootView, id);
            if (btnUnregRegister == null) {
                break missingId;
            }

            // Example: if the first two lookups succeed and edtUnregBaseUrl is absent, id keeps
            // its ID, the ten later lookups are skipped and the message names edtUnregBaseUrl's
            // resource.
            id = R.id.edtUnregBaseUrl;
            EditText edtUnregBaseUrl = ViewBindings.findChildViewById(rootView, id);
            if (edtUnregBaseUrl == null) {
                break missingId;
            }

            id = R.id.edtUnregPass;
            EditText edtUnregPass = ViewBindings.findChildViewById(rootView, id);
            if (edtUnregPass == null) {
                break missingId;
            }

            id = R.id.edtUnregPid;
            EditText edtUnregPid = ViewBindings.findChildViewById(rootView, id);
            if (edtUnregPid == null) {
                break missingId;
            }

            id = R.id.fabReadRegiMesg;
            FloatingActionButton fabReadRegiMesg = ViewBindings.findChildViewById(rootView, id);
            if (fabReadRegiMesg == null) {
                break missingId;
            }

            id = R.id.tvUnregBaseUrlLbl;
            TextView tvUnregBaseUrlLbl = ViewBindings.findChildViewById(rootView, id);
            if (tvUnregBaseUrlLbl == null) {
                break missingId;
            }

            id = R.id.tvUnregContactHelp;
            TextView tvUnregContactHelp = ViewBindings.findChildViewById(rootView, id);
            if (tvUnregContactHelp == null) {
                break missingId;
            }

            id = R.id.tvUnregCustCareNo;
            TextView tvUnregCustCareNo = ViewBindings.findChildViewById(rootView, id);
            if (tvUnregCustCareNo == null) {
                break missingId;
            }

            id = R.id.tvUnregImeiNo;
            TextView tvUnregImeiNo = ViewBindings.findChildViewById(rootView, id);
            if (tvUnregImeiNo == null) {
                break missingId;
            }

            id = R.id.tvUnregPassLbl;
            TextView tvUnregPassLbl = ViewBindings.findChildViewById(rootView, id);
            if (tvUnregPassLbl == null) {
                break missingId;
            }

            id = R.id.tvUnregPidLbl;
            TextView tvUnregPidLbl = ViewBindings.findChildViewById(rootView, id);
            if (tvUnregPidLbl == null) {
                break missingId;
            }

            id = R.id.tvUnregWelcome;
            TextView tvUnregWelcome = ViewBindings.findChildViewById(rootView, id);
            if (tvUnregWelcome == null) {
                break missingId;
            }

            // rootView's own type is first enforced here: a root that is not a LinearLayout throws
            // ClassCastException after all thirteen children were found.
            return new FragmentUnregisteredStateBinding((LinearLayout) rootView, barrierUnregLabels, btnUnregRegister,
                    edtUnregBaseUrl, edtUnregPass, edtUnregPid, fabReadRegiMesg, tvUnregBaseUrlLbl, tvUnregContactHelp,
                    tvUnregCustCareNo, tvUnregImeiNo, tvUnregPassLbl, tvUnregPidLbl, tvUnregWelcome);
        }
        // getResourceName yields the package:id/entry form, so the message reads as the prefix
        // plus, for example, a name ending in id/tvUnregWelcome when that view alone is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
