/*
 * Binds the six TextViews of the item_plan_history layout, whose root is a CardView, to typed
 * public fields. inflate builds the tree and passes its root to bind, which finds every child by
 * ID before the private constructor stores them. The first missing child ends binding with a
 * NullPointerException naming its resource.
 */
package com.renvedor.hailo.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvedor.hailo.driver.R;

public final class ItemPlanHistoryBinding implements ViewBinding {
    /**
     * Held as CardView so getRoot returns the card itself; bind fails with ClassCastException if
     * the layout's top view is another type.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView tvItemAmountPaid;

    @NonNull
    public final TextView tvItemFreeTag;

    @NonNull
    public final TextView tvItemPlanName;

    @NonNull
    public final TextView tvItemPurchasedAt;

    @NonNull
    public final TextView tvItemStatus;

    @NonNull
    public final TextView tvItemTotalTrips;

    /**
     * Reached only from bind once all six TextViews are found; they are stored as given with no
     * text set, so filling them is left to the caller.
     */
    private ItemPlanHistoryBinding(@NonNull CardView rootView, @NonNull TextView tvItemAmountPaid,
            @NonNull TextView tvItemFreeTag, @NonNull TextView tvItemPlanName, @NonNull TextView tvItemPurchasedAt,
            @NonNull TextView tvItemStatus, @NonNull TextView tvItemTotalTrips) {
        this.rootView = rootView;
        this.tvItemAmountPaid = tvItemAmountPaid;
        this.tvItemFreeTag = tvItemFreeTag;
        this.tvItemPlanName = tvItemPlanName;
        this.tvItemPurchasedAt = tvItemPurchasedAt;
        this.tvItemStatus = tvItemStatus;
        this.tvItemTotalTrips = tvItemTotalTrips;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPlanHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the card's layout_ attributes are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPlanHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false so root is the card itself; passing a parent gives the
        // card that parent's layout parameters, and attachToParent true with a null parent throws
        // NullPointerException at addView.
        View root = inflater.inflate(R.layout.item_plan_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPlanHistoryBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first view that is missing.
        int id;
        // Example: if tvItemAmountPaid and tvItemFreeTag are found but tvItemPlanName is absent,
        // id holds tvItemPlanName's ID, the last three lookups are skipped and the message names
        // that resource.
        missingId: {
            id = R.id.tvItemAmountPaid;
            TextView tvItemAmountPaid = ViewBindings.findChildViewById(rootView, id);
            if (tvItemAmountPaid == null) {
                break missingId;
            }

            id = R.id.tvItemFreeTag;
            TextView tvItemFreeTag = ViewBindings.findChildViewById(rootView, id);
            if (tvItemFreeTag == null) {
                break missingId;
            }

            id = R.id.tvItemPlanName;
            TextView tvItemPlanName = ViewBindings.findChildViewById(rootView, id);
            if (tvItemPlanName == null) {
                break missingId;
            }

            id = R.id.tvItemPurchasedAt;
            TextView tvItemPurchasedAt = ViewBindings.findChildViewById(rootView, id);
            if (tvItemPurchasedAt == null) {
                break missingId;
            }

            id = R.id.tvItemStatus;
            TextView tvItemStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvItemStatus == null) {
                break missingId;
            }

            id = R.id.tvItemTotalTrips;
            TextView tvItemTotalTrips = ViewBindings.findChildViewById(rootView, id);
            if (tvItemTotalTrips == null) {
                break missingId;
            }

            // A root that is not a CardView throws ClassCastException here, after every child was
            // found.
            return new ItemPlanHistoryBinding((CardView) rootView, tvItemAmountPaid, tvItemFreeTag, tvItemPlanName,
                    tvItemPurchasedAt, tvItemStatus, tvItemTotalTrips);
        }
        // Only a break reaches this line; getResourceName throws Resources.NotFoundException for
        // an id with no resource instead of producing the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
