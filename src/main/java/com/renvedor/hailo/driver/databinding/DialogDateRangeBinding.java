/*
 * Binds the dialog_date_range layout, a ScrollView holding two DatePickers, to typed fields.
 * inflate builds the view tree and hands it to bind. bind requires both pickers and throws with
 * the name of the first one missing.
 */
package com.renvedor.hailo.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvedor.hailo.driver.R;

public final class DialogDateRangeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Nothing in this class relates this picker's date to dpTo's date; reading and comparing the two
   * is left to the code that holds the binding.
   */
  @NonNull
  public final DatePicker dpFrom;

  @NonNull
  public final DatePicker dpTo;

  private DialogDateRangeBinding(@NonNull ScrollView rootView, @NonNull DatePicker dpFrom,
      @NonNull DatePicker dpTo) {
    this.rootView = rootView;
    this.dpFrom = dpFrom;
    this.dpTo = dpTo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDateRangeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the returned ScrollView is left for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDateRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_date_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDateRangeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource ID can be reported.
    int id;
    missingId: {
      id = R.id.dpFrom;
      DatePicker dpFrom = ViewBindings.findChildViewById(rootView, id);
      if (dpFrom == null) {
        break missingId;
      }

      // Checked after dpFrom, so if both pickers are missing the error names dpFrom.
      id = R.id.dpTo;
      DatePicker dpTo = ViewBindings.findChildViewById(rootView, id);
      if (dpTo == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; any other root type throws
      // ClassCastException.
      return new DialogDateRangeBinding((ScrollView) rootView, dpFrom, dpTo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
