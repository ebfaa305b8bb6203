/*
 * Builds navigation directions for the four actions leaving the profile screen. Three of them
 * carry no arguments and are plain ActionOnlyNavDirections. The FAQ action has its own class
 * holding an optional "type" string in a map; if it is never set, getArguments puts "general" in
 * the bundle. That class's equality and hash codes depend on the stored type and the action id.
 */
package com.albelor.mcrypto.ui.home;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.albelor.mcrypto.R;

import java.util.HashMap;

public class ProfileFragmentDirections {
  /**
   * Private so the class is only used through its static factory methods.
   */
  private ProfileFragmentDirections() {
  }

  @NonNull
  public static ActionProfileFragmentToFaqFragment actionProfileFragmentToFaqFragment() {
    return new ActionProfileFragmentToFaqFragment();
  }

  @NonNull
  public static NavDirections actionProfileFragmentToAccountHistoryFragment() {
    return new ActionOnlyNavDirections(R.id.action_profileFragment_to_accountHistoryFragment);
  }

  @NonNull
  public static NavDirections actionProfileFragmentToProfileDetailsFragment() {
    return new ActionOnlyNavDirections(R.id.action_profileFragment_to_profileDetailsFragment);
  }

  @NonNull
  public static NavDirections actionProfileFragmentToRewardsHistoryFragment() {
    return new ActionOnlyNavDirections(R.id.action_profileFragment_to_rewardsHistoryFragment);
  }

  public static class ActionProfileFragmentToFaqFragment implements NavDirections {
    /**
     * Holds at most the "type" key; when the key is absent, the default applies in getArguments.
     */
    private final HashMap arguments = new HashMap();

    private ActionProfileFragmentToFaqFragment() {
    }

    @NonNull
    public ProfileFragmentDirections.ActionProfileFragmentToFaqFragment setType(
        @NonNull String type) {
      // The annotation does not stop a Java caller from passing null, so the check rejects it at
      // runtime.
      if (type == null) {
        throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("type", type);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // An unset type is written to the bundle as "general".
      if (arguments.containsKey("type")) {
        String type = (String) arguments.get("type");
        __result.putString("type", type);
      } else {
        __result.putString("type", "general");
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_profileFragment_to_faqFragment;
    }

    @NonNull
    @Override
    public String toString() {
      // getType returns null when no type was set, so this prints "type=null" even though the
      // bundle would hold "general".
      return "ActionProfileFragmentToFaqFragment(actionId=" + getActionId() + "){"
          + "type=" + getType()
          + "}";
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ProfileFragmentDirections.ActionProfileFragmentToFaqFragment that = (ProfileFragmentDirections.ActionProfileFragmentToFaqFragment) object;
      // Comparing key presence makes an unset type differ from one set to "general", even though
      // both produce the same bundle.
      if (arguments.containsKey("type") != that.arguments.containsKey("type")) {
        return false;
      }
      if (getType() != null ? !getType().equals(that.getType()) : that.getType() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // An unset type adds 0, which keeps the hash in line with equals for unset versus set types.
      result = 31 * result + (getType() != null ? getType().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getType() {
      // Returns the raw stored value, which is null until setType is called; the "general" default
      // is not applied here.
      return (String) arguments.get("type");
    }
  }
}
