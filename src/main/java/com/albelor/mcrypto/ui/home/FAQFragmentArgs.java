/*
 * Builds the FAQ screen's arguments from a navigation Bundle. The private constructor leaves
 * fromBundle as the only way to get an instance, and getType then reads back the value that
 * fromBundle stored.
 */
package com.albelor.mcrypto.ui.home;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Arguments of the FAQ screen, shaped like a Safe-Args class: "type" defaults to "general".
 */
public class FAQFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private FAQFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static FAQFragmentArgs fromBundle(@Nullable Bundle bundle) {
    FAQFragmentArgs __result = new FAQFragmentArgs();
    // A null Bundle, or one without "type", falls back to "general". A "type" key that is present
    // but holds null throws IllegalArgumentException instead.
    if (bundle != null && bundle.containsKey("type")) {
      bundle.setClassLoader(FAQFragmentArgs.class.getClassLoader());
      String type = bundle.getString("type");
      if (type == null) {
        throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("type", type);
    } else {
      __result.arguments.put("type", "general");
    }
    return __result;
  }

  @NonNull
  public String getType() {
    // The raw HashMap needs this cast. The value is always a String because both branches of
    // fromBundle put one in.
    return (String) arguments.get("type");
  }
}
