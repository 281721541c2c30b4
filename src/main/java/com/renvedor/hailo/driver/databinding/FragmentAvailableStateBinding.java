/*
 * Binds the fragment_available_state layout, a LinearLayout root holding a button, a card, a logo
 * image and a text view, to typed fields. Both inflate overloads pass the root to bind. bind looks
 * up the four views in declaration order and builds the binding only when all are found; otherwise
 * it throws a NullPointerException naming the first missing ID.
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

public final class FragmentAvailableStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view under this ID must be an AppCompatButton or a subclass, since the lookup's result is
   * cast to that type.
   */
  @NonNull
  public final AppCompatButton btnFragAvlblMaintn;

  @NonNull
  public final CardView cardViewAvlDevSettings;

  @NonNull
  public final ImageView ivFragAvlblLogo;

  @NonNull
  public final TextView tvavlDevSettings;

  private FragmentAvailableStateBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnFragAvlblMaintn, @NonNull CardView cardViewAvlDevSettings,
      @NonNull ImageView ivFragAvlblLogo, @NonNull TextView tvavlDevSettings) {
    this.rootView = rootView;
    this.btnFragAvlblMaintn = btnFragAvlblMaintn;
    this.cardViewAvlDevSettings = cardViewAvlDevSettings;
    this.ivFragAvlblLogo = ivFragAvlblLogo;
    this.tvavlDevSettings = tvavlDevSettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAvailableStateBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the view is left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAvailableStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout's own root rather than parent, as the
    // LinearLayout cast in bind expects. addView then attaches it and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_available_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAvailableStateBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource ID can be reported.
    int id;
    missingId: {
      id = R.id.btnFragAvlblMaintn;
      AppCompatButton btnFragAvlblMaintn = ViewBindings.findChildViewById(rootView, id);
      if (btnFragAvlblMaintn == null) {
        break missingId;
      }

      id = R.id.cardViewAvlDevSettings;
      CardView cardViewAvlDevSettings = ViewBindings.findChildViewById(rootView, id);
      if (cardViewAvlDevSettings == null) {
        break missingId;
      }

      id = R.id.ivFragAvlblLogo;
      ImageView ivFragAvlblLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivFragAvlblLogo == null) {
        break missingId;
      }

      id = R.id.tvavlDevSettings;
      TextView tvavlDevSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvavlDevSettings == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed, so no field is null. A root of another type
      // throws ClassCastException here.
      return new FragmentAvailableStateBinding((LinearLayout) rootView, btnFragAvlblMaintn,
          cardViewAvlDevSettings, ivFragAvlblLogo, tvavlDevSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
