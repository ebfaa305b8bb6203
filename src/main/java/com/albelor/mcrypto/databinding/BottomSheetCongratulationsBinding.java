/*
 * Binds the bottom_sheet_congratulations layout and exposes its close and positive buttons, the
 * coins text view, two other text views, two images, two dividers and two inner ConstraintLayouts.
 * Either inflate overload builds the view tree and passes it to bind, or a caller binds an
 * existing view directly. bind checks eleven child ids in a fixed order inside a labeled block:
 * the first missing one is stored in id and control breaks to a throw that names it. A binding is
 * returned only when every lookup succeeds, and getRoot and disclosureBottomSheetLayout then refer
 * to the same root view.
 */
package com.albelor.mcrypto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.albelor.mcrypto.R;

public final class BottomSheetCongratulationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button closeIcon;

  @NonNull
  public final TextView coins;

  @NonNull
  public final ConstraintLayout constraintLayout3;

  @NonNull
  public final ConstraintLayout constraintLayout4;

  /**
   * Same view as rootView; bind obtains it by casting the root, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout disclosureBottomSheetLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final ImageView imageView12;

  @NonNull
  public final ImageView imageView13;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView textView16;

  @NonNull
  public final TextView textView19;

  private BottomSheetCongratulationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button closeIcon, @NonNull TextView coins,
      @NonNull ConstraintLayout constraintLayout3, @NonNull ConstraintLayout constraintLayout4,
      @NonNull ConstraintLayout disclosureBottomSheetLayout, @NonNull View divider,
      @NonNull View divider2, @NonNull ImageView imageView12, @NonNull ImageView imageView13,
      @NonNull Button positiveButton, @NonNull TextView textView16, @NonNull TextView textView19) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.coins = coins;
    this.constraintLayout3 = constraintLayout3;
    this.constraintLayout4 = constraintLayout4;
    this.disclosureBottomSheetLayout = disclosureBottomSheetLayout;
    this.divider = divider;
    this.divider2 = divider2;
    this.imageView12 = imageView12;
    this.imageView13 = imageView13;
    this.positiveButton = positiveButton;
    this.textView16 = textView16;
    this.textView19 = textView19;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetCongratulationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent, so nothing is attached and no parent layout
    // parameters are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetCongratulationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent informs layout parameters only, because attachToRoot is false. The explicit
    // addView below attaches the view and fails on a null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_congratulations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetCongratulationsBinding bind(@NonNull View rootView) {
    // Written only when a lookup fails. It is always assigned before the throw after the block,
    // because that throw is reached only by a break.
    int id;
    missingId: {
      // Checks run top to bottom and stop at the first miss. For example, if imageView12 and
      // textView19 are both absent, id is R.id.imageView12 and textView19 goes unreported.
      Button closeIcon = ViewBindings.findChildViewById(rootView, R.id.close_icon);
      if (closeIcon == null) {
        id = R.id.close_icon;
        break missingId;
      }
      TextView coins = ViewBindings.findChildViewById(rootView, R.id.coins);
      if (coins == null) {
        id = R.id.coins;
        break missingId;
      }
      ConstraintLayout constraintLayout3 = ViewBindings.findChildViewById(rootView, R.id.constraintLayout3);
      if (constraintLayout3 == null) {
        id = R.id.constraintLayout3;
        break missingId;
      }
      ConstraintLayout constraintLayout4 = ViewBindings.findChildViewById(rootView, R.id.constraintLayout4);
      if (constraintLayout4 == null) {
        id = R.id.constraintLayout4;
        break missingId;
      }
      // This cast runs only after the first four lookups pass. A wrong root type paired with a
      // missing close_icon therefore surfaces as the missing-id NullPointerException, not as
      // ClassCastException.
      ConstraintLayout disclosureBottomSheetLayout = (ConstraintLayout) rootView;
      View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
      if (divider == null) {
        id = R.id.divider;
        break missingId;
      }
      View divider2 = ViewBindings.findChildViewById(rootView, R.id.divider2);
      if (divider2 == null) {
        id = R.id.divider2;
        break missingId;
      }
      ImageView imageView12 = ViewBindings.findChildViewById(rootView, R.id.imageView12);
      if (imageView12 == null) {
        id = R.id.imageView12;
        break missingId;
      }
      ImageView imageView13 = ViewBindings.findChildViewById(rootView, R.id.imageView13);
      if (imageView13 == null) {
        id = R.id.imageView13;
        break missingId;
      }
      Button positiveButton = ViewBindings.findChildViewById(rootView, R.id.positive_button);
      if (positiveButton == null) {
        id = R.id.positive_button;
        break missingId;
      }
      TextView textView16 = ViewBindings.findChildViewById(rootView, R.id.textView16);
      if (textView16 == null) {
        id = R.id.textView16;
        break missingId;
      }
      TextView textView19 = ViewBindings.findChildViewById(rootView, R.id.textView19);
      if (textView19 == null) {
        id = R.id.textView19;
        break missingId;
      }

      // Reached only when all eleven lookups have found their views, so no field of the binding is
      // null.
      return new BottomSheetCongratulationsBinding((ConstraintLayout) rootView, closeIcon, coins,
          constraintLayout3, constraintLayout4, disclosureBottomSheetLayout, divider, divider2,
          imageView12, imageView13, positiveButton, textView16, textView19);
    }
    // getResourceName expands the stored int id into the full resource name used in the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
