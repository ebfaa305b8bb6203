/*
 * Binds the bottom_sheet_exit layout and gives callers typed access to its title, subtitle,
 * positive and negative buttons, two dividers and an inner ConstraintLayout. inflate creates the
 * view tree and passes it to bind. bind resolves the children one at a time and throws
 * NullPointerException with the resource name of the first id it cannot find. On success the
 * binding holds the root twice: privately for getRoot and publicly as bottomSheetLayout.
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

public final class BottomSheetExitBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * References the root view itself; bind obtains it by a cast and never by a child lookup.
   */
  @NonNull
  public final ConstraintLayout bottomSheetLayout;

  @NonNull
  public final ConstraintLayout constraintLayout3;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private BottomSheetExitBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomSheetLayout,
      @NonNull ConstraintLayout constraintLayout3, @NonNull View divider,
      @NonNull View divider2, @NonNull Button negativeButton, @NonNull Button positiveButton,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.bottomSheetLayout = bottomSheetLayout;
    this.constraintLayout3 = constraintLayout3;
    this.divider = divider;
    this.divider2 = divider2;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetExitBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root carries no container layout parameters and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetExitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout parameters. Attachment is done
    // explicitly below and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_exit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetExitBinding bind(@NonNull View rootView) {
    // Cast before the lookups, so a root of the wrong type throws ClassCastException before any
    // missing child is reported.
    ConstraintLayout bottomSheetLayout = (ConstraintLayout) rootView;

    // Lookups search the root's descendants in a fixed order and throw at the first miss. For
    // example, with negative_button and subtitle both absent, only negative_button is named.
    ConstraintLayout constraintLayout3 = ViewBindings.findChildViewById(rootView, R.id.constraintLayout3);
    if (constraintLayout3 == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.constraintLayout3)));
    }
    View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
    if (divider == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.divider)));
    }
    View divider2 = ViewBindings.findChildViewById(rootView, R.id.divider2);
    if (divider2 == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.divider2)));
    }
    Button negativeButton = ViewBindings.findChildViewById(rootView, R.id.negative_button);
    if (negativeButton == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.negative_button)));
    }
    Button positiveButton = ViewBindings.findChildViewById(rootView, R.id.positive_button);
    if (positiveButton == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.positive_button)));
    }
    TextView subtitle = ViewBindings.findChildViewById(rootView, R.id.subtitle);
    if (subtitle == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.subtitle)));
    }
    TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
    if (title == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.title)));
    }

    // Reached only after all seven lookups have found their views, so each field of the result is
    // non-null.
    return new BottomSheetExitBinding((ConstraintLayout) rootView, bottomSheetLayout,
        constraintLayout3, divider, divider2, negativeButton, positiveButton, subtitle, title);
  }
}
