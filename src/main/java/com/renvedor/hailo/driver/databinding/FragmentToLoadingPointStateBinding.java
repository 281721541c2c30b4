/*
 * Binds the views of the fragment_to_loading_point_state layout to typed final fields, so callers
 * reach them without looking each one up. An instance comes from inflate, which inflates the
 * layout and can attach it to a parent, or from bind on a root that is already inflated. Both
 * inflate overloads end in bind. bind finds each of the 36 required child views by ID and throws
 * at the first one that is absent; otherwise it passes them all to the private constructor. After
 * that the instance only holds references, and getRoot returns the LinearLayout at the top of the
 * layout.
 */
package com.renvedor.hailo.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvedor.hailo.driver.R;

/**
 * Implements ViewBinding, whose contract is getRoot alone. Every view field is final and assigned
 * once in the constructor, so a binding always refers to the views under the single root it was
 * built from.
 */
public final class FragmentToLoadingPointStateBinding implements ViewBinding {
  /**
   * The layout's top view, kept private and exposed only through getRoot. bind casts the view it
   * receives to LinearLayout just before construction, so this field is always that type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The five buttons are typed as AppCompatButton, so a view found under one of these IDs must be
   * that class or a subclass. Otherwise the assignment in bind fails with a ClassCastException
   * rather than the missing-view message.
   */
  @NonNull
  public final AppCompatButton btnToLodngCancelCmnt;

  @NonNull
  public final AppCompatButton btnToLodngConfirmCancel;

  @NonNull
  public final AppCompatButton btnToLodngFinished;

  @NonNull
  public final AppCompatButton btnToLodngGoBack;

  @NonNull
  public final AppCompatButton btnToLodngNavigate;

  /**
   * Four CardView fields follow. bind requires each of them, but this class sets none of their
   * contents or visibility.
   */
  @NonNull
  public final CardView cardViewToLodngCancelReasons;

  @NonNull
  public final CardView cardViewToLodngCmntNoConsr;

  @NonNull
  public final CardView cardViewToLodngLodngUnlodng;

  @NonNull
  public final CardView cardViewToLodngOtherInfo;

  /**
   * First of eight checkboxes, chkToLodng01 to chkToLodng08. They are separate fields, not a
   * collection, so code that reads all of them must name each one.
   */
  @NonNull
  public final CheckBox chkToLodng01;

  @NonNull
  public final CheckBox chkToLodng02;

  @NonNull
  public final CheckBox chkToLodng03;

  @NonNull
  public final CheckBox chkToLodng04;

  @NonNull
  public final CheckBox chkToLodng05;

  @NonNull
  public final CheckBox chkToLodng06;

  @NonNull
  public final CheckBox chkToLodng07;

  @NonNull
  public final CheckBox chkToLodng08;

  /**
   * A ConstraintLayout Group, whose visibility setting is applied to the views it references in
   * the layout. Which views those are is decided in the layout, not by this class.
   */
  @NonNull
  public final Group groupCancelButtons;

  @NonNull
  public final Group groupCancelCVs;

  @NonNull
  public final ImageView ivNewBkngLoadingIcon;

  /**
   * Required like every other field: bind throws if no child with the ID textView exists.
   */
  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView tvToLodngCancelDesc;

  @NonNull
  public final TextView tvToLodngCmntNo;

  @NonNull
  public final TextView tvToLodngConsrCell;

  @NonNull
  public final TextView tvToLodngConsrDesc;

  @NonNull
  public final TextView tvToLodngFreight;

  @NonNull
  public final TextView tvToLodngFreightBy;

  @NonNull
  public final TextView tvToLodngFreightValue;

  @NonNull
  public final TextView tvToLodngLoadType;

  @NonNull
  public final TextView tvToLodngLoadTypeDesc;

  @NonNull
  public final TextView tvToLodngLoadingAdrs;

  @NonNull
  public final TextView tvToLodngLoadingContactCell;

  @NonNull
  public final TextView tvToLodngLoadingContactName;

  @NonNull
  public final TextView tvToLodngLoadingDist;

  @NonNull
  public final TextView tvToLodngLoadingDistValue;

  @NonNull
  public final TextView tvToLodngReasonTitle;

  private FragmentToLoadingPointStateBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnToLodngCancelCmnt, @NonNull AppCompatButton btnToLodngConfirmCancel,
      @NonNull AppCompatButton btnToLodngFinished, @NonNull AppCompatButton btnToLodngGoBack,
      @NonNull AppCompatButton btnToLodngNavigate, @NonNull CardView cardViewToLodngCancelReasons,
      @NonNull CardView cardViewToLodngCmntNoConsr, @NonNull CardView cardViewToLodngLodngUnlodng,
      @NonNull CardView cardViewToLodngOtherInfo, @NonNull CheckBox chkToLodng01,
      @NonNull CheckBox chkToLodng02, @NonNull CheckBox chkToLodng03, @NonNull CheckBox chkToLodng04,
      @NonNull CheckBox chkToLodng05, @NonNull CheckBox chkToLodng06, @NonNull CheckBox chkToLodng07,
      @NonNull CheckBox chkToLodng08, @NonNull Group groupCancelButtons,
      @NonNull Group groupCancelCVs, @NonNull ImageView ivNewBkngLoadingIcon,
      @NonNull TextView textView, @NonNull TextView tvToLodngCancelDesc,
      @NonNull TextView tvToLodngCmntNo, @NonNull TextView tvToLodngConsrCell,
      @NonNull TextView tvToLodngConsrDesc, @NonNull TextView tvToLodngFreight,
      @NonNull TextView tvToLodngFreightBy, @NonNull TextView tvToLodngFreightValue,
      @NonNull TextView tvToLodngLoadType, @NonNull TextView tvToLodngLoadTypeDesc,
      @NonNull TextView tvToLodngLoadingAdrs, @NonNull TextView tvToLodngLoadingContactCell,
      @NonNull TextView tvToLodngLoadingContactName, @NonNull TextView tvToLodngLoadingDist,
      @NonNull TextView tvToLodngLoadingDistValue, @NonNull TextView tvToLodngReasonTitle) {
    // Plain assignments with no checks of their own, because every null check was already done in
    // bind before this call.
    this.rootView = rootView;
    this.btnToLodngCancelCmnt = btnToLodngCancelCmnt;
    this.btnToLodngConfirmCancel = btnToLodngConfirmCancel;
    this.btnToLodngFinished = btnToLodngFinished;
    this.btnToLodngGoBack = btnToLodngGoBack;
    this.btnToLodngNavigate = btnToLodngNavigate;
    this.cardViewToLodngCancelReasons = cardViewToLodngCancelReasons;
    this.cardViewToLodngCmntNoConsr = cardViewToLodngCmntNoConsr;
    this.cardViewToLodngLodngUnlodng = cardViewToLodngLodngUnlodng;
    this.cardViewToLodngOtherInfo = cardViewToLodngOtherInfo;
    this.chkToLodng01 = chkToLodng01;
    this.chkToLodng02 = chkToLodng02;
    this.chkToLodng03 = chkToLodng03;
    this.chkToLodng04 = chkToLodng04;
    this.chkToLodng05 = chkToLodng05;
    this.chkToLodng06 = chkToLodng06;
    this.chkToLodng07 = chkToLodng07;
    this.chkToLodng08 = chkToLodng08;
    this.groupCancelButtons = groupCancelButtons;
    this.groupCancelCVs = groupCancelCVs;
    this.ivNewBkngLoadingIcon = ivNewBkngLoadingIcon;
    this.textView = textView;
    this.tvToLodngCancelDesc = tvToLodngCancelDesc;
    this.tvToLodngCmntNo = tvToLodngCmntNo;
    this.tvToLodngConsrCell = tvToLodngConsrCell;
    this.tvToLodngConsrDesc = tvToLodngConsrDesc;
    this.tvToLodngFreight = tvToLodngFreight;
    this.tvToLodngFreightBy = tvToLodngFreightBy;
    this.tvToLodngFreightValue = tvToLodngFreightValue;
    this.tvToLodngLoadType = tvToLodngLoadType;
    this.tvToLodngLoadTypeDesc = tvToLodngLoadTypeDesc;
    this.tvToLodngLoadingAdrs = tvToLodngLoadingAdrs;
    this.tvToLodngLoadingContactCell = tvToLodngLoadingContactCell;
    this.tvToLodngLoadingContactName = tvToLodngLoadingContactName;
    this.tvToLodngLoadingDist = tvToLodngLoadingDist;
    this.tvToLodngLoadingDistValue = tvToLodngLoadingDistValue;
    this.tvToLodngReasonTitle = tvToLodngReasonTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout on every call. This is the view a caller displays or adds to a
    // container.
    return rootView;
  }

  @NonNull
  public static FragmentToLoadingPointStateBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the inflated root gets no layout params from a
    // container. Callers that need sizing from a parent should use the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentToLoadingPointStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here even when attaching, because LayoutInflater.inflate with attach set
    // returns the parent instead of the inflated root, and bind needs the root itself. Passing
    // parent still lets the inflater build layout params suited to that parent.
    View root = inflater.inflate(R.layout.fragment_to_loading_point_state, parent, false);
    // parent must be non-null when attachToParent is true, since it is used here without a check.
    // The root is added before bind runs, so if bind throws, the view has already been added to
    // the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads end here, so a layout lacking any required ID fails at inflation time
    // with the exception from bind.
    return bind(root);
  }

  /**
   * Accepts any view and searches its descendants, so rootView must contain all 36 IDs. It must
   * also be a LinearLayout, or the cast just before construction fails.
   */
  @NonNull
  public static FragmentToLoadingPointStateBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // id is written before each lookup, so when a break leaves the labeled block it still holds
    // the ID that just failed. The return inside the block is reached only if every lookup
    // succeeds.
    missingId: {
      id = R.id.btnToLodngCancelCmnt;
      // findChildViewById searches rootView's descendants for the ID and returns null when none
      // matches. Its result is cast to the declared local type on assignment.
      AppCompatButton btnToLodngCancelCmnt = ViewBindings.findChildViewById(rootView, id);
      if (btnToLodngCancelCmnt == null) {
        break missingId;
      }

      id = R.id.btnToLodngConfirmCancel;
      AppCompatButton btnToLodngConfirmCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnToLodngConfirmCancel == null) {
        break missingId;
      }

      id = R.id.btnToLodngFinished;
      AppCompatButton btnToLodngFinished = ViewBindings.findChildViewById(rootView, id);
      if (btnToLodngFinished == null) {
        break missingId;
      }

      id = R.id.btnToLodngGoBack;
      AppCompatButton btnToLodngGoBack = ViewBindings.findChildViewById(rootView, id);
      if (btnToLodngGoBack == null) {
        break missingId;
      }

      id = R.id.btnToLodngNavigate;
      AppCompatButton btnToLodngNavigate = ViewBindings.findChildViewById(rootView, id);
      if (btnToLodngNavigate == null) {
        break missingId;
      }

      id = R.id.cardViewToLodngCancelReasons;
      CardView cardViewToLodngCancelReasons = ViewBindings.findChildViewById(rootView, id);
      if (cardViewToLodngCancelReasons == null) {
        break missingId;
      }

      id = R.id.cardViewToLodngCmntNoConsr;
      CardView cardViewToLodngCmntNoConsr = ViewBindings.findChildViewById(rootView, id);
      if (cardViewToLodngCmntNoConsr == null) {
        break missingId;
      }

      id = R.id.cardViewToLodngLodngUnlodng;
      CardView cardViewToLodngLodngUnlodng = ViewBindings.findChildViewById(rootView, id);
      if (cardViewToLodngLodngUnlodng == null) {
        break missingId;
      }

      id = R.id.cardViewToLodngOtherInfo;
      CardView cardViewToLodngOtherInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardViewToLodngOtherInfo == null) {
        break missingId;
      }

      // Checks run in a fixed order and only the first failure is reported. For example, if
      // chkToLodng03 and tvToLodngFreight are both absent, id is R.id.chkToLodng03 when the block
      // is left, and the later lookup never runs.
      id = R.id.chkToLodng01;
      CheckBox chkToLodng01 = ViewBindings.findChildViewById(rootView, id);
      if (chkToLodng01 == null) {
        break missingId;
      }

      id = R.id.chkToLodng02;
      CheckBox chkToLodng02 = ViewBindings.findChildViewById(rootView, id);
      if (chkToLodng02 == null) {
        break missingId;
      }

      id = R.id.chkToLodng03;
      CheckBox chkToLodng03 = ViewBindings.findChildViewById(rootView, id);
      if (chkToLodng03 == null) {
        break missingId;
      }

      id = R.id.chkToLodng04;
      CheckBox chkToLodng04 = ViewBindings.findChildViewById(rootView, id);
      if (chkToLodng04 == null) {
        break missingId;
      }

      id = R.id.chkToLodng05;
      CheckBox chkToLodng05 = ViewBindings.findChildViewById(rootView, id);
      if (chkToLodng05 == null) {
        break missingId;
      }

      id = R.id.chkToLodng06;
      CheckBox chkToLodng06 = ViewBindings.findChildViewById(rootView, id);
      if (chkToLodng06 == null) {
        break missingId;
      }

      id = R.id.chkToLodng07;
      CheckBox chkToLodng07 = ViewBindings.findChildViewById(rootView, id);
      if (chkToLodng07 == null) {
        break missingId;
      }

      id = R.id.chkToLodng08;
      CheckBox chkToLodng08 = ViewBindings.findChildViewById(rootView, id);
      if (chkToLodng08 == null) {
        break missingId;
      }

      // Groups are found and null-checked like ordinary views, so a layout that omits either group
      // fails bind just as a missing button would.
      id = R.id.groupCancelButtons;
      Group groupCancelButtons = ViewBindings.findChildViewById(rootView, id);
      if (groupCancelButtons == null) {
        break missingId;
      }

      id = R.id.groupCancelCVs;
      Group groupCancelCVs = ViewBindings.findChildViewById(rootView, id);
      if (groupCancelCVs == null) {
        break missingId;
      }

      id = R.id.ivNewBkngLoadingIcon;
      ImageView ivNewBkngLoadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivNewBkngLoadingIcon == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.tvToLodngCancelDesc;
      TextView tvToLodngCancelDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvToLodngCancelDesc == null) {
        break missingId;
      }

      id = R.id.tvToLodngCmntNo;
      TextView tvToLodngCmntNo = ViewBindings.findChildViewById(rootView, id);
      if (tvToLodngCmntNo == null) {
        break missingId;
      }

      id = R.id.tvToLodngConsrCell;
      TextView tvToLodngConsrCell = ViewBindings.findChildViewById(rootView, id);
      if (tvToLodngConsrCell == null) {
        break missingId;
      }

      id = R.id.tvToLodngConsrDesc;
      TextView tvToLodngConsrDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvToLodngConsrDesc == null) {
        break missingId;
      }

      id = R.id.tvToLodngFreight;
      TextView tvToLodngFreight = ViewBindings.findChildViewById(rootView, id);
      if (tvToLodngFreight == null) {
        break missingId;
      }

      id = R.id.tvToLodngFreightBy;
      TextView tvToLodngFreightBy = ViewBindings.findChildViewById(rootView, id);
      if (tvToLodngFreightBy == null) {
        break missingId;
      }

      id = R.id.tvToLodngFreightValue;
      TextView tvToLodngFreightValue = ViewBindings.findChildViewById(rootView, id);
      if (tvToLodngFreightValue == null) {
        break missingId;
      }

      id = R.id.tvToLodngLoadType;
      TextView tvToLodngLoadType = ViewBindings.findChildViewById(rootView, id);
      if (tvToLodngLoadType == null) {
        break missingId;
      }

      id = R.id.tvToLodngLoadTypeDesc;
      TextView tvToLodngLoadTypeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvToLodngLoadTypeDesc == null) {
        break missingId;
      }

      id = R.id.tvToLodngLoadingAdrs;
      TextView tvToLodngLoadingAdrs = ViewBindings.findChildViewById(rootView, id);
      if (tvToLodngLoadingAdrs == null) {
        break missingId;
      }

      id = R.id.tvToLodngLoadingContactCell;
      TextView tvToLodngLoadingContactCell = ViewBindings.findChildViewById(rootView, id);
      if (tvToLodngLoadingContactCell == null) {
        break missingId;
      }

      id = R.id.tvToLodngLoadingContactName;
      TextView tvToLodngLoadingContactName = ViewBindings.findChildViewById(rootView, id);
      if (tvToLodngLoadingContactName == null) {
        break missingId;
      }

      id = R.id.tvToLodngLoadingDist;
      TextView tvToLodngLoadingDist = ViewBindings.findChildViewById(rootView, id);
      if (tvToLodngLoadingDist == null) {
        break missingId;
      }

      id = R.id.tvToLodngLoadingDistValue;
      TextView tvToLodngLoadingDistValue = ViewBindings.findChildViewById(rootView, id);
      if (tvToLodngLoadingDistValue == null) {
        break missingId;
      }

      // The last lookup. Once it succeeds, all 36 locals are non-null and the constructor can be
      // called.
      id = R.id.tvToLodngReasonTitle;
      TextView tvToLodngReasonTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvToLodngReasonTitle == null) {
        break missingId;
      }

      // The cast of rootView to LinearLayout happens only here, after every lookup. So with both a
      // missing ID and a wrong root type, the missing-ID exception is the one thrown.
      return new FragmentToLoadingPointStateBinding((LinearLayout) rootView, btnToLodngCancelCmnt,
          btnToLodngConfirmCancel, btnToLodngFinished, btnToLodngGoBack, btnToLodngNavigate,
          cardViewToLodngCancelReasons, cardViewToLodngCmntNoConsr, cardViewToLodngLodngUnlodng,
          cardViewToLodngOtherInfo, chkToLodng01, chkToLodng02, chkToLodng03, chkToLodng04,
          chkToLodng05, chkToLodng06, chkToLodng07, chkToLodng08, groupCancelButtons, groupCancelCVs,
          ivNewBkngLoadingIcon, textView, tvToLodngCancelDesc, tvToLodngCmntNo, tvToLodngConsrCell,
          tvToLodngConsrDesc, tvToLodngFreight, tvToLodngFreightBy, tvToLodngFreightValue,
          tvToLodngLoadType, tvToLodngLoadTypeDesc, tvToLodngLoadingAdrs,
          tvToLodngLoadingContactCell, tvToLodngLoadingContactName, tvToLodngLoadingDist,
          tvToLodngLoadingDistValue, tvToLodngReasonTitle);
    }
    // getResourceName turns the numeric ID into its full resource name, of the form
    // package:id/entry. For example, if btnToLodngGoBack is absent, the message ends in
    // id/btnToLodngGoBack.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so a caller never receives a binding with an absent view.
    // The exception type matches the broken @NonNull contract that the missing view represents.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
