/*
 * Wraps the filter chip layout, whose root is itself a Chip, so there are no child views to
 * resolve. inflate creates the chip and attaches it only on request, and bind just checks for null
 * and casts.
 */
package com.albelor.mcrypto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;
import com.albelor.mcrypto.R;

public final class WidgetChipFilterBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  private WidgetChipFilterBinding(@NonNull Chip rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetChipFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetChipFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_chip_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetChipFilterBinding bind(@NonNull View rootView) {
    // Even though the parameter is marked NonNull, a null root is checked at runtime and reported
    // as a NullPointerException naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not a Chip.
    return new WidgetChipFilterBinding((Chip) rootView);
  }
}
