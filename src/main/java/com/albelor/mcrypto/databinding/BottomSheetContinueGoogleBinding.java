/*
 * Binds the bottom_sheet_continue_google layout and exposes its root, an image, two text views and
 * a nested ConstraintLayout with id login_method_google_btn. inflate builds the view tree and
 * calls bind. bind casts the root first, then checks four child ids inside a labeled block; the
 * first miss breaks out to a NullPointerException naming that id.
 */
package com.albelor.mcrypto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.albelor.mcrypto.R;

public final class BottomSheetContinueGoogleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout disclosureBottomSheetLayout;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final ConstraintLayout loginMethodGoogleBtn;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView7;

  private BottomSheetContinueGoogleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout disclosureBottomSheetLayout, @NonNull ImageView imageView6,
      @NonNull ConstraintLayout loginMethodGoogleBtn, @NonNull TextView textView,
      @NonNull TextView textView7) {
    this.rootView = rootView;
    this.disclosureBottomSheetLayout = disclosureBottomSheetLayout;
    this.imageView6 = imageView6;
    this.loginMethodGoogleBtn = loginMethodGoogleBtn;
    this.textView = textView;
    this.textView7 = textView7;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetContinueGoogleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and without parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetContinueGoogleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater size the root for that parent.
    // The manual addView below requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_continue_google, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetContinueGoogleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even when children are missing.
      ConstraintLayout disclosureBottomSheetLayout = (ConstraintLayout) rootView;

      // Lookups stop at the first miss. For example, if imageView6 and textView7 are both absent,
      // only imageView6 is reported.
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, R.id.imageView6);
      if (imageView6 == null) {
        id = R.id.imageView6;
        break missingId;
      }
      // This child is a ConstraintLayout container, so callers handle it as a view group rather
      // than as a Button.
      ConstraintLayout loginMethodGoogleBtn = ViewBindings.findChildViewById(rootView, R.id.login_method_google_btn);
      if (loginMethodGoogleBtn == null) {
        id = R.id.login_method_google_btn;
        break missingId;
      }
      TextView textView = ViewBindings.findChildViewById(rootView, R.id.textView);
      if (textView == null) {
        id = R.id.textView;
        break missingId;
      }
      TextView textView7 = ViewBindings.findChildViewById(rootView, R.id.textView7);
      if (textView7 == null) {
        id = R.id.textView7;
        break missingId;
      }

      return new BottomSheetContinueGoogleBinding((ConstraintLayout) rootView,
          disclosureBottomSheetLayout, imageView6, loginMethodGoogleBtn, textView, textView7);
    }
    // Runs only after a break, with id holding the first missing child's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
