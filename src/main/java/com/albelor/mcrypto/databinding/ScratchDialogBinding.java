/*
 * Holds typed references to the views of the scratch dialog layout: a card, coin and text labels,
 * an image, a confetti view and a scratch view. inflate builds the layout, adds it to the parent
 * only when asked, and passes the root to bind. bind resolves each child by id in a fixed order
 * and stops at the first missing one, throwing a NullPointerException that names that id. The
 * ConstraintLayout root is exposed through getRoot and also as the public root field.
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

import com.anupkumarpanwar.scratchview.ScratchView;
import com.google.android.material.card.MaterialCardView;
import com.albelor.mcrypto.R;

import nl.dionsegijn.konfetti.xml.KonfettiView;

public final class ScratchDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final TextView coins;

  @NonNull
  public final ImageView imageView37;

  @NonNull
  public final KonfettiView konfettiView;

  /**
   * This is the same object as rootView. bind assigns the root view itself here rather than
   * looking up a child.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ScratchView scratchView;

  @NonNull
  public final TextView textView57;

  @NonNull
  public final TextView textView59;

  private ScratchDialogBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialCardView card,
      @NonNull TextView coins, @NonNull ImageView imageView37, @NonNull KonfettiView konfettiView,
      @NonNull ConstraintLayout root, @NonNull ScratchView scratchView,
      @NonNull TextView textView57, @NonNull TextView textView59) {
    this.rootView = rootView;
    this.card = card;
    this.coins = coins;
    this.imageView37 = imageView37;
    this.konfettiView = konfettiView;
    this.root = root;
    this.scratchView = scratchView;
    this.textView57 = textView57;
    this.textView59 = textView59;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScratchDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScratchDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view, so attachment is done by hand below. With
    // attachToParent true, parent must be non-null, or addView fails.
    View root = inflater.inflate(R.layout.scratch_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScratchDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.card;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.coins;
      TextView coins = ViewBindings.findChildViewById(rootView, id);
      if (coins == null) {
        break missingId;
      }

      id = R.id.imageView37;
      ImageView imageView37 = ViewBindings.findChildViewById(rootView, id);
      if (imageView37 == null) {
        break missingId;
      }

      id = R.id.konfettiView;
      KonfettiView konfettiView = ViewBindings.findChildViewById(rootView, id);
      if (konfettiView == null) {
        break missingId;
      }

      // No lookup happens for root, so id keeps the konfettiView value until the next assignment.
      // If the root is not a ConstraintLayout, this throws ClassCastException rather than the
      // missing-view error.
      ConstraintLayout root = (ConstraintLayout) rootView;

      // The resource id is scratch_view, while the field is named scratchView.
      id = R.id.scratch_view;
      ScratchView scratchView = ViewBindings.findChildViewById(rootView, id);
      if (scratchView == null) {
        break missingId;
      }

      id = R.id.textView57;
      TextView textView57 = ViewBindings.findChildViewById(rootView, id);
      if (textView57 == null) {
        break missingId;
      }

      id = R.id.textView59;
      TextView textView59 = ViewBindings.findChildViewById(rootView, id);
      if (textView59 == null) {
        break missingId;
      }

      // The earlier root variable already holds this same cast view, so both constructor arguments
      // refer to one object.
      return new ScratchDialogBinding((ConstraintLayout) rootView, card, coins, imageView37,
          konfettiView, root, scratchView, textView57, textView59);
    }
    // Turns the numeric id into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
