/*
 * Binds the content_main layout, a CoordinatorLayout root, to 23 typed fields. These cover status
 * icons, dashboard text views, ConstraintLayout groups and a barrier, a toolbar, a fragment
 * container and an inner CoordinatorLayout. bind walks the IDs in a fixed order and stops at the
 * first one missing, so each failure reports exactly one ID. The private constructor runs only
 * after every lookup succeeds, so a returned binding never holds a null field.
 * ActivityMainBinding.bind calls this bind on its included content_main view, so a failure here
 * surfaces while the activity layout is being bound.
 */
package com.renvedor.hailo.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvedor.hailo.driver.R;

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Group OtherInfoRow;

  @NonNull
  public final Barrier barrierTopLabels;

  @NonNull
  public final Group combinedLabelsIconsRows;

  @NonNull
  public final FrameLayout fragmentsPane;

  @NonNull
  public final ImageView ivCaptureState;

  @NonNull
  public final ImageView ivConectionState;

  @NonNull
  public final ImageView ivGpsState;

  @NonNull
  public final ImageView ivUploadState;

  /**
   * A CoordinatorLayout found under the root and kept apart from rootView, which the constructor
   * receives separately.
   */
  @NonNull
  public final CoordinatorLayout snakbarCoordinatorLayout;

  @NonNull
  public final Group statusIconsRow;

  @NonNull
  public final Group statusLabelsRow;

  /**
   * Found by R.id.toolbar, the same ID AppBarMainBinding looks up. Each lookup searches only its
   * own root's tree, so the two bindings resolve it independently.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvClearBalance;

  @NonNull
  public final TextView tvDashCaptureLabel;

  @NonNull
  public final TextView tvDashDataCounts;

  @NonNull
  public final TextView tvDashInternetLabel;

  @NonNull
  public final TextView tvDashLocnLabel;

  @NonNull
  public final TextView tvDashLocnStatus;

  @NonNull
  public final TextView tvDashMotionState;

  @NonNull
  public final TextView tvDashUploadLabel;

  @NonNull
  public final TextView tvDashVersionStr;

  @NonNull
  public final TextView tvShadowBalance;

  @NonNull
  public final TextView tvUserId;

  /**
   * Private, so instances come only from bind. The argument order must match the call in bind:
   * many parameters share a type, so a swap would still compile but bind the wrong views.
   */
  private ContentMainBinding(@NonNull CoordinatorLayout rootView, @NonNull Group OtherInfoRow,
      @NonNull Barrier barrierTopLabels, @NonNull Group combinedLabelsIconsRows,
      @NonNull FrameLayout fragmentsPane, @NonNull ImageView ivCaptureState,
      @NonNull ImageView ivConectionState, @NonNull ImageView ivGpsState,
      @NonNull ImageView ivUploadState, @NonNull CoordinatorLayout snakbarCoordinatorLayout,
      @NonNull Group statusIconsRow, @NonNull Group statusLabelsRow, @NonNull Toolbar toolbar,
      @NonNull TextView tvClearBalance, @NonNull TextView tvDashCaptureLabel,
      @NonNull TextView tvDashDataCounts, @NonNull TextView tvDashInternetLabel,
      @NonNull TextView tvDashLocnLabel, @NonNull TextView tvDashLocnStatus,
      @NonNull TextView tvDashMotionState, @NonNull TextView tvDashUploadLabel,
      @NonNull TextView tvDashVersionStr, @NonNull TextView tvShadowBalance,
      @NonNull TextView tvUserId) {
    this.rootView = rootView;
    this.OtherInfoRow = OtherInfoRow;
    this.barrierTopLabels = barrierTopLabels;
    this.combinedLabelsIconsRows = combinedLabelsIconsRows;
    this.fragmentsPane = fragmentsPane;
    this.ivCaptureState = ivCaptureState;
    this.ivConectionState = ivConectionState;
    this.ivGpsState = ivGpsState;
    this.ivUploadState = ivUploadState;
    this.snakbarCoordinatorLayout = snakbarCoordinatorLayout;
    this.statusIconsRow = statusIconsRow;
    this.statusLabelsRow = statusLabelsRow;
    this.toolbar = toolbar;
    this.tvClearBalance = tvClearBalance;
    this.tvDashCaptureLabel = tvDashCaptureLabel;
    this.tvDashDataCounts = tvDashDataCounts;
    this.tvDashInternetLabel = tvDashInternetLabel;
    this.tvDashLocnLabel = tvDashLocnLabel;
    this.tvDashLocnStatus = tvDashLocnStatus;
    this.tvDashMotionState = tvDashMotionState;
    this.tvDashUploadLabel = tvDashUploadLabel;
    this.tvDashVersionStr = tvDashVersionStr;
    this.tvShadowBalance = tvShadowBalance;
    this.tvUserId = tvUserId;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, leaving the root unattached for the caller
    // to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout's own root instead of parent, which bind needs
    // for its CoordinatorLayout cast. addView below attaches it and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource ID can be reported.
    int id;
    missingId: {
      // Setting id before each lookup leaves it holding the failed view's ID at a break. Example:
      // if both ivGpsState and tvUserId are absent, the ivGpsState check breaks first, so only
      // ivGpsState is named.
      id = R.id.OtherInfoRow;
      // findChildViewById returns null when no view under rootView has the ID. Its generic result
      // is cast to the declared type, so a view of another class under this ID throws
      // ClassCastException instead.
      Group OtherInfoRow = ViewBindings.findChildViewById(rootView, id);
      if (OtherInfoRow == null) {
        break missingId;
      }

      // The order of these blocks, not the field order, decides which ID a failure reports; here
      // the two orders happen to match.
      id = R.id.barrierTopLabels;
      Barrier barrierTopLabels = ViewBindings.findChildViewById(rootView, id);
      if (barrierTopLabels == null) {
        break missingId;
      }

      id = R.id.combinedLabelsIconsRows;
      Group combinedLabelsIconsRows = ViewBindings.findChildViewById(rootView, id);
      if (combinedLabelsIconsRows == null) {
        break missingId;
      }

      id = R.id.fragmentsPane;
      // Only located here; nothing in this class adds fragments or children to it.
      FrameLayout fragmentsPane = ViewBindings.findChildViewById(rootView, id);
      if (fragmentsPane == null) {
        break missingId;
      }

      id = R.id.ivCaptureState;
      ImageView ivCaptureState = ViewBindings.findChildViewById(rootView, id);
      if (ivCaptureState == null) {
        break missingId;
      }

      id = R.id.ivConectionState;
      ImageView ivConectionState = ViewBindings.findChildViewById(rootView, id);
      if (ivConectionState == null) {
        break missingId;
      }

      id = R.id.ivGpsState;
      ImageView ivGpsState = ViewBindings.findChildViewById(rootView, id);
      if (ivGpsState == null) {
        break missingId;
      }

      id = R.id.ivUploadState;
      ImageView ivUploadState = ViewBindings.findChildViewById(rootView, id);
      if (ivUploadState == null) {
        break missingId;
      }

      id = R.id.snakbarCoordinatorLayout;
      CoordinatorLayout snakbarCoordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (snakbarCoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.statusIconsRow;
      Group statusIconsRow = ViewBindings.findChildViewById(rootView, id);
      if (statusIconsRow == null) {
        break missingId;
      }

      id = R.id.statusLabelsRow;
      Group statusLabelsRow = ViewBindings.findChildViewById(rootView, id);
      if (statusLabelsRow == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvClearBalance;
      TextView tvClearBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvClearBalance == null) {
        break missingId;
      }

      id = R.id.tvDashCaptureLabel;
      TextView tvDashCaptureLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDashCaptureLabel == null) {
        break missingId;
      }

      id = R.id.tvDashDataCounts;
      TextView tvDashDataCounts = ViewBindings.findChildViewById(rootView, id);
      if (tvDashDataCounts == null) {
        break missingId;
      }

      id = R.id.tvDashInternetLabel;
      TextView tvDashInternetLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDashInternetLabel == null) {
        break missingId;
      }

      id = R.id.tvDashLocnLabel;
      TextView tvDashLocnLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDashLocnLabel == null) {
        break missingId;
      }

      id = R.id.tvDashLocnStatus;
      TextView tvDashLocnStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDashLocnStatus == null) {
        break missingId;
      }

      id = R.id.tvDashMotionState;
      TextView tvDashMotionState = ViewBindings.findChildViewById(rootView, id);
      if (tvDashMotionState == null) {
        break missingId;
      }

      id = R.id.tvDashUploadLabel;
      TextView tvDashUploadLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDashUploadLabel == null) {
        break missingId;
      }

      id = R.id.tvDashVersionStr;
      TextView tvDashVersionStr = ViewBindings.findChildViewById(rootView, id);
      if (tvDashVersionStr == null) {
        break missingId;
      }

      id = R.id.tvShadowBalance;
      TextView tvShadowBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvShadowBalance == null) {
        break missingId;
      }

      id = R.id.tvUserId;
      TextView tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      // The root cast runs only after all 23 lookups pass, so a root of another type throws
      // ClassCastException rather than the missing-view error.
      return new ContentMainBinding((CoordinatorLayout) rootView, OtherInfoRow, barrierTopLabels,
          combinedLabelsIconsRows, fragmentsPane, ivCaptureState, ivConectionState, ivGpsState,
          ivUploadState, snakbarCoordinatorLayout, statusIconsRow, statusLabelsRow, toolbar,
          tvClearBalance, tvDashCaptureLabel, tvDashDataCounts, tvDashInternetLabel,
          tvDashLocnLabel, tvDashLocnStatus, tvDashMotionState, tvDashUploadLabel,
          tvDashVersionStr, tvShadowBalance, tvUserId);
    }
    // Reached only through a break. getResourceName turns the int ID into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers get either a fully bound object or an
    // exception naming the absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
