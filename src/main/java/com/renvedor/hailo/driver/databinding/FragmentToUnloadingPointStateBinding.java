/*
 * Binds the views of the fragment_to_unloading_point_state layout to typed public fields so
 * callers reach them without their own lookups. Either inflate overload builds the view tree and
 * passes its root to bind. bind finds each of the twenty required children by ID, and only when
 * all are found does it call the private constructor to store them. A missing child stops bind
 * with a NullPointerException naming it, so no instance ever holds a null view. The root must be a
 * LinearLayout, and getRoot returns it for the caller to place on screen.
 */
package com.renvedor.hailo.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvedor.hailo.driver.R;

public final class FragmentToUnloadingPointStateBinding implements ViewBinding {
    /**
     * Kept as LinearLayout so getRoot needs no cast; bind casts the root once and throws
     * ClassCastException if the layout's top view is another type.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Every public field is final and set once from a successful lookup in bind, so callers may
     * read and change these views directly without null checks.
     */
    @NonNull
    public final AppCompatButton btnToUnlodngFinished;

    @NonNull
    public final AppCompatButton btnToUnlodngNavigate;

    @NonNull
    public final CardView cardViewToUnlodngCmntNoConsr;

    @NonNull
    public final CardView cardViewToUnlodngLodngUnlodng;

    @NonNull
    public final CardView cardViewToUnlodngOtherInfo;

    @NonNull
    public final ImageView ivToUnlodngUnloadingIcon;

    @NonNull
    public final TextView textView;

    @NonNull
    public final TextView tvToUnlodngCmntNo;

    @NonNull
    public final TextView tvToUnlodngConsrCell;

    @NonNull
    public final TextView tvToUnlodngConsrDesc;

    @NonNull
    public final TextView tvToUnlodngFreight;

    @NonNull
    public final TextView tvToUnlodngFreightBy;

    @NonNull
    public final TextView tvToUnlodngFreightValue;

    @NonNull
    public final TextView tvToUnlodngLoadType;

    @NonNull
    public final TextView tvToUnlodngLoadTypeDesc;

    @NonNull
    public final TextView tvToUnlodngLoadingDist;

    @NonNull
    public final TextView tvToUnlodngUnloadingAdrs;

    @NonNull
    public final TextView tvToUnlodngUnloadingContactCell;

    @NonNull
    public final TextView tvToUnlodngUnloadingContactName;

    @NonNull
    public final TextView tvToUnlodngUnloadingDistValue;

    /**
     * Private, so instances come only from bind, directly or through inflate; the arguments arrive
     * in the order bind finds them and are stored as given, with no copying, checks or setup of
     * text or listeners.
     */
    private FragmentToUnloadingPointStateBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatButton btnToUnlodngFinished, @NonNull AppCompatButton btnToUnlodngNavigate,
            @NonNull CardView cardViewToUnlodngCmntNoConsr, @NonNull CardView cardViewToUnlodngLodngUnlodng,
            @NonNull CardView cardViewToUnlodngOtherInfo, @NonNull ImageView ivToUnlodngUnloadingIcon,
            @NonNull TextView textView, @NonNull TextView tvToUnlodngCmntNo, @NonNull TextView tvToUnlodngConsrCell,
            @NonNull TextView tvToUnlodngConsrDesc, @NonNull TextView tvToUnlodngFreight,
            @NonNull TextView tvToUnlodngFreightBy, @NonNull TextView tvToUnlodngFreightValue,
            @NonNull TextView tvToUnlodngLoadType, @NonNull TextView tvToUnlodngLoadTypeDesc,
            @NonNull TextView tvToUnlodngLoadingDist, @NonNull TextView tvToUnlodngUnloadingAdrs,
            @NonNull TextView tvToUnlodngUnloadingContactCell, @NonNull TextView tvToUnlodngUnloadingContactName,
            @NonNull TextView tvToUnlodngUnloadingDistValue) {
        this.rootView = rootView;
        this.btnToUnlodngFinished = btnToUnlodngFinished;
        this.btnToUnlodngNavigate = btnToUnlodngNavigate;
        this.cardViewToUnlodngCmntNoConsr = cardViewToUnlodngCmntNoConsr;
        this.cardViewToUnlodngLodngUnlodng = cardViewToUnlodngLodngUnlodng;
        this.cardViewToUnlodngOtherInfo = cardViewToUnlodngOtherInfo;
        this.ivToUnlodngUnloadingIcon = ivToUnlodngUnloadingIcon;
        this.textView = textView;
        this.tvToUnlodngCmntNo = tvToUnlodngCmntNo;
        this.tvToUnlodngConsrCell = tvToUnlodngConsrCell;
        this.tvToUnlodngConsrDesc = tvToUnlodngConsrDesc;
        this.tvToUnlodngFreight = tvToUnlodngFreight;
        this.tvToUnlodngFreightBy = tvToUnlodngFreightBy;
        this.tvToUnlodngFreightValue = tvToUnlodngFreightValue;
        this.tvToUnlodngLoadType = tvToUnlodngLoadType;
        this.tvToUnlodngLoadTypeDesc = tvToUnlodngLoadTypeDesc;
        this.tvToUnlodngLoadingDist = tvToUnlodngLoadingDist;
        this.tvToUnlodngUnloadingAdrs = tvToUnlodngUnloadingAdrs;
        this.tvToUnlodngUnloadingContactCell = tvToUnlodngUnloadingContactCell;
        this.tvToUnlodngUnloadingContactName = tvToUnlodngUnloadingContactName;
        this.tvToUnlodngUnloadingDistValue = tvToUnlodngUnloadingDistValue;
    }

    /**
     * Returns the view bind received; after inflate this is the layout's own top view, never the
     * parent it was attached to.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the root's layout_ attributes are not applied as layout parameters
     * and nothing is attached; the caller adds getRoot to its own container.
     */
    @NonNull
    public static FragmentToUnloadingPointStateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentToUnloadingPointStateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater always receives false so it returns the layout's root rather than parent;
        // parent, if given, still supplies layout parameters for that root, and attaching is left
        // to addView below.
        View root = inflater.inflate(R.layout.fragment_to_unloading_point_state, parent, false);
        // With attachToParent true, parent must not be null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the attach, so if a required child is missing the exception comes after
        // the root is already in parent.
        return bind(root);
    }

    /**
     * Looks up the twenty children in a fixed order, setting id before each lookup, so the
     * reported view is the earliest missing one in this order; falling out of the last check means
     * all were found.
     */
    @NonNull
    public static FragmentToUnloadingPointStateBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first view that is missing.
        int id;
        missingId: {
            id = R.id.btnToUnlodngFinished;
            // ViewBindings.findChildViewById searches the views below rootView, not rootView
            // itself, and gives null for an absent ID; a view found with this ID but of another
            // class fails here with ClassCastException instead of null.
            AppCompatButton btnToUnlodngFinished = ViewBindings.findChildViewById(rootView, id);
            if (btnToUnlodngFinished == null) {
                break missingId;
            }

            // Example: if btnToUnlodngFinished is found but btnToUnlodngNavigate is not, id keeps
            // the btnToUnlodngNavigate ID, the break skips the remaining eighteen lookups, and the
            // message ends with that view's resource name.
            id = R.id.btnToUnlodngNavigate;
            AppCompatButton btnToUnlodngNavigate = ViewBindings.findChildViewById(rootView, id);
            if (btnToUnlodngNavigate == null) {
                break missingId;
            }

            id = R.id.cardViewToUnlodngCmntNoConsr;
            CardView cardViewToUnlodngCmntNoConsr = ViewBindings.findChildViewById(rootView, id);
            if (cardViewToUnlodngCmntNoConsr == null) {
                break missingId;
            }

            id = R.id.cardViewToUnlodngLodngUnlodng;
            CardView cardViewToUnlodngLodngUnlodng = ViewBindings.findChildViewById(rootView, id);
            if (cardViewToUnlodngLodngUnlodng == null) {
                break missingId;
            }

            id = R.id.cardViewToUnlodngOtherInfo;
            CardView cardViewToUnlodngOtherInfo = ViewBindings.findChildViewById(rootView, id);
            if (cardViewToUnlodngOtherInfo == null) {
                break missingId;
            }

            id = R.id.ivToUnlodngUnloadingIcon;
            ImageView ivToUnlodngUnloadingIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivToUnlodngUnloadingIcon == null) {
                break missingId;
            }

            id = R.id.textView;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.tvToUnlodngCmntNo;
            TextView tvToUnlodngCmntNo = ViewBindings.findChildViewById(rootView, id);
            if (tvToUnlodngCmntNo == null) {
                break missingId;
            }

            id = R.id.tvToUnlodngConsrCell;
            TextView tvToUnlodngConsrCell = ViewBindings.findChildViewById(rootView, id);
            if (tvToUnlodngConsrCell == null) {
                break missingId;
            }

            id = R.id.tvToUnlodngConsrDesc;
            TextView tvToUnlodngConsrDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvToUnlodngConsrDesc == null) {
                break missingId;
            }

            id = R.id.tvToUnlodngFreight;
            TextView tvToUnlodngFreight = ViewBindings.findChildViewById(rootView, id);
            if (tvToUnlodngFreight == null) {
                break missingId;
            }

            id = R.id.tvToUnlodngFreightBy;
            TextView tvToUnlodngFreightBy = ViewBindings.findChildViewById(rootView, id);
            if (tvToUnlodngFreightBy == null) {
                break missingId;
            }

            id = R.id.tvToUnlodngFreightValue;
            TextView tvToUnlodngFreightValue = ViewBindings.findChildViewById(rootView, id);
            if (tvToUnlodngFreightValue == null) {
                break missingId;
            }

            id = R.id.tvToUnlodngLoadType;
            TextView tvToUnlodngLoadType = ViewBindings.findChildViewById(rootView, id);
            if (tvToUnlodngLoadType == null) {
                break missingId;
            }

            id = R.id.tvToUnlodngLoadTypeDesc;
            TextView tvToUnlodngLoadTypeDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvToUnlodngLoadTypeDesc == null) {
                break missingId;
            }

            id = R.id.tvToUnlodngLoadingDist;
            TextView tvToUnlodngLoadingDist = ViewBindings.findChildViewById(rootView, id);
            if (tvToUnlodngLoadingDist == null) {
                break missingId;
            }

            id = R.id.tvToUnlodngUnloadingAdrs;
            TextView tvToUnlodngUnloadingAdrs = ViewBindings.findChildViewById(rootView, id);
            if (tvToUnlodngUnloadingAdrs == null) {
                break missingId;
            }

            id = R.id.tvToUnlodngUnloadingContactCell;
            TextView tvToUnlodngUnloadingContactCell = ViewBindings.findChildViewById(rootView, id);
            if (tvToUnlodngUnloadingContactCell == null) {
                break missingId;
            }

            id = R.id.tvToUnlodngUnloadingContactName;
            TextView tvToUnlodngUnloadingContactName = ViewBindings.findChildViewById(rootView, id);
            if (tvToUnlodngUnloadingContactName == null) {
                break missingId;
            }

            id = R.id.tvToUnlodngUnloadingDistValue;
            TextView tvToUnlodngUnloadingDistValue = ViewBindings.findChildViewById(rootView, id);
            if (tvToUnlodngUnloadingDistValue == null) {
                break missingId;
            }

            // The root's own type is not checked by the lookups above, so a root that is not a
            // LinearLayout throws ClassCastException here, after all twenty children were found.
            return new FragmentToUnloadingPointStateBinding((LinearLayout) rootView, btnToUnlodngFinished,
                    btnToUnlodngNavigate, cardViewToUnlodngCmntNoConsr, cardViewToUnlodngLodngUnlodng,
                    cardViewToUnlodngOtherInfo, ivToUnlodngUnloadingIcon, textView, tvToUnlodngCmntNo,
                    tvToUnlodngConsrCell, tvToUnlodngConsrDesc, tvToUnlodngFreight, tvToUnlodngFreightBy,
                    tvToUnlodngFreightValue, tvToUnlodngLoadType, tvToUnlodngLoadTypeDesc, tvToUnlodngLoadingDist,
                    tvToUnlodngUnloadingAdrs, tvToUnlodngUnloadingContactCell, tvToUnlodngUnloadingContactName,
                    tvToUnlodngUnloadingDistValue);
        }
        // Reached only through a break; getResourceName turns the numeric id into a name of the
        // form package:id/entry, such as one ending in id/tvToUnlodngFreight when that view is
        // absent, and throws Resources.NotFoundException for an id with no resource.
        String missingId = rootView.getResources().getResourceName(id);
        // An unchecked exception, so callers need no try block; inflating a layout that lacks any
        // of these IDs fails at this point.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
