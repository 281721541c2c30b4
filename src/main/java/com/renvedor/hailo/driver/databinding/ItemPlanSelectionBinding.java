/*
 * Binds the three TextViews of the item_plan_selection layout, rooted in a CardView, to typed
 * public fields; inflate feeds its root to bind, and bind feeds the found views to the private
 * constructor. Binding fails with a NullPointerException naming the first absent child.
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

public final class ItemPlanSelectionBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView tvPsPlanName;

    @NonNull
    public final TextView tvPsPrice;

    @NonNull
    public final TextView tvPsTripsCount;

    /**
     * Only bind calls this, after tvPsPlanName, tvPsPrice and tvPsTripsCount have all been found.
     */
    private ItemPlanSelectionBinding(@NonNull CardView rootView, @NonNull TextView tvPsPlanName,
            @NonNull TextView tvPsPrice, @NonNull TextView tvPsTripsCount) {
        this.rootView = rootView;
        this.tvPsPlanName = tvPsPlanName;
        this.tvPsPrice = tvPsPrice;
        this.tvPsTripsCount = tvPsTripsCount;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPlanSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPlanSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so root is the card, not parent; attachToParent true requires a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.item_plan_selection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPlanSelectionBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first view that is missing.
        int id;
        // Example: with tvPsPlanName and tvPsPrice present and tvPsTripsCount absent, id holds
        // tvPsTripsCount's ID when the block is left, and the message ends in id/tvPsTripsCount.
        missingId: {
            id = R.id.tvPsPlanName;
            TextView tvPsPlanName = ViewBindings.findChildViewById(rootView, id);
            if (tvPsPlanName == null) {
                break missingId;
            }

            id = R.id.tvPsPrice;
            TextView tvPsPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvPsPrice == null) {
                break missingId;
            }

            id = R.id.tvPsTripsCount;
            TextView tvPsTripsCount = ViewBindings.findChildViewById(rootView, id);
            if (tvPsTripsCount == null) {
                break missingId;
            }

            // A root that is not a CardView throws ClassCastException here even when all three
            // children exist.
            return new ItemPlanSelectionBinding((CardView) rootView, tvPsPlanName, tvPsPrice, tvPsTripsCount);
        }
        // getResourceName turns the id into package:id/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
