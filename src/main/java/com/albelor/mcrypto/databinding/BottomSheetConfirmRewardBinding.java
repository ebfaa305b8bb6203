/*
 * Binds the bottom_sheet_confirm_reward layout and keeps references to its close and positive
 * buttons, the name, coins and value text views, two more text views, two dividers and an inner
 * ConstraintLayout. inflate builds the view tree and delegates to bind. bind resolves each child
 * inside a labeled block: a failed lookup records its id and breaks out, and a single throw after
 * the block reports that id. The success path returns from inside the block, so the code after the
 * block runs only on failure.
 */
package com.albelor.mcrypto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.albelor.mcrypto.R;

public final class BottomSheetConfirmRewardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button closeIcon;

  @NonNull
  public final TextView coins;

  @NonNull
  public final ConstraintLayout constraintLayout3;

  @NonNull
  public final ConstraintLayout disclosureBottomSheetLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final TextView name;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView textView23;

  @NonNull
  public final TextView textView41;

  @NonNull
  public final TextView value;

  private BottomSheetConfirmRewardBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button closeIcon, @NonNull TextView coins,
      @NonNull ConstraintLayout constraintLayout3,
      @NonNull ConstraintLayout disclosureBottomSheetLayout, @NonNull View divider,
      @NonNull View divider2, @NonNull TextView name, @NonNull Button positiveButton,
      @NonNull TextView textView23, @NonNull TextView textView41, @NonNull TextView value) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.coins = coins;
    this.constraintLayout3 = constraintLayout3;
    this.disclosureBottomSheetLayout = disclosureBottomSheetLayout;
    this.divider = divider;
    this.divider2 = divider2;
    this.name = name;
    this.positiveButton = positiveButton;
    this.textView23 = textView23;
    this.textView41 = textView41;
    this.value = value;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetConfirmRewardBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the returned root has no parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetConfirmRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only shapes layout parameters. The manual addView
    // below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_confirm_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetConfirmRewardBinding bind(@NonNull View rootView) {
    // Set only on the break paths. Java's definite-assignment rules accept this because the
    // statements after the block can be reached only through a break.
    int id;
    missingId: {
      // The first miss wins. For example, with close_icon present but coins and value both absent,
      // id becomes R.id.coins and only coins is named in the exception.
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
      // This cast comes after three lookups. A root that is not a ConstraintLayout and also lacks
      // close_icon therefore fails with the missing-id NullPointerException rather than
      // ClassCastException. disclosureBottomSheetLayout and rootView are the same object.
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
      TextView name = ViewBindings.findChildViewById(rootView, R.id.name);
      if (name == null) {
        id = R.id.name;
        break missingId;
      }
      Button positiveButton = ViewBindings.findChildViewById(rootView, R.id.positive_button);
      if (positiveButton == null) {
        id = R.id.positive_button;
        break missingId;
      }
      TextView textView23 = ViewBindings.findChildViewById(rootView, R.id.textView23);
      if (textView23 == null) {
        id = R.id.textView23;
        break missingId;
      }
      TextView textView41 = ViewBindings.findChildViewById(rootView, R.id.textView41);
      if (textView41 == null) {
        id = R.id.textView41;
        break missingId;
      }
      TextView value = ViewBindings.findChildViewById(rootView, R.id.value);
      if (value == null) {
        id = R.id.value;
        break missingId;
      }

      // Reachable only when all ten child lookups have succeeded.
      return new BottomSheetConfirmRewardBinding((ConstraintLayout) rootView, closeIcon, coins,
          constraintLayout3, disclosureBottomSheetLayout, divider, divider2, name, positiveButton,
          textView23, textView41, value);
    }
    // Runs only after a break, so id holds the first missing view's id. It is converted to a
    // readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
