/*
 * Wraps the views of the top-offers list item layout so callers get typed fields instead of
 * repeated lookups. Either inflate overload builds the layout, adds it to a parent only when
 * asked, and passes the root to bind. bind looks up the four child views by id and throws a
 * NullPointerException naming the first id it cannot find. The card root is kept private and
 * returned through getRoot.
 */
package com.albelor.mcrypto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.albelor.mcrypto.R;

public final class ListItemTopOffersBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView coins;

  @NonNull
  public final ShapeableImageView image;

  @NonNull
  public final ImageView imageView13;

  @NonNull
  public final TextView textView26;

  private ListItemTopOffersBinding(@NonNull MaterialCardView rootView, @NonNull TextView coins,
      @NonNull ShapeableImageView image, @NonNull ImageView imageView13,
      @NonNull TextView textView26) {
    this.rootView = rootView;
    this.coins = coins;
    this.image = image;
    this.imageView13 = imageView13;
    this.textView26 = textView26;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemTopOffersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemTopOffersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view, so attachment is done by hand below. With
    // attachToParent true, parent must be non-null, or addView fails.
    View root = inflater.inflate(R.layout.list_item_top_offers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTopOffersBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores its id before searching, so after a break the id still names the view that
    // was not found. For example, if coins is present but image is not, the error reports the
    // image id.
    missingId: {
      id = R.id.coins;
      TextView coins = ViewBindings.findChildViewById(rootView, id);
      if (coins == null) {
        break missingId;
      }

      id = R.id.image;
      ShapeableImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.imageView13;
      ImageView imageView13 = ViewBindings.findChildViewById(rootView, id);
      if (imageView13 == null) {
        break missingId;
      }

      id = R.id.textView26;
      TextView textView26 = ViewBindings.findChildViewById(rootView, id);
      if (textView26 == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a MaterialCardView. Any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new ListItemTopOffersBinding((MaterialCardView) rootView, coins, image, imageView13,
          textView26);
    }
    // Turns the numeric id into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
