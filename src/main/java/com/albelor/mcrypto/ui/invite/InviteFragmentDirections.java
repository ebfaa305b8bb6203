/*
 * Creates the NavDirections for the two navigation actions that leave the invite screen. The
 * referral-history action carries no arguments. The FAQ action carries a string "type" argument,
 * which callers set through a chained setter and which defaults to "referral" in the bundle when
 * left unset. Equality and hashing for that action are based on the stored type and the action id.
 */
package com.albelor.mcrypto.ui.invite;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.albelor.mcrypto.R;

import java.util.HashMap;

public class InviteFragmentDirections {
  /**
   * The class cannot be instantiated; callers use only its static factory methods.
   */
  private InviteFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionNavigationInviteToReferralHistoryFragment() {
    return new ActionOnlyNavDirections(R.id.action_navigation_invite_to_referralHistoryFragment);
  }

  @NonNull
  public static ActionNavigationInviteToFAQFragment actionNavigationInviteToFAQFragment() {
    return new ActionNavigationInviteToFAQFragment();
  }

  @SuppressWarnings("unused")
  public static class ActionNavigationInviteToFAQFragment implements NavDirections {
    /**
     * Holds only arguments that setType has set. A missing "type" key means the default is used
     * when the bundle is built.
     */
    private final HashMap arguments = new HashMap();

    private ActionNavigationInviteToFAQFragment() {
    }

    @NonNull
    public ActionNavigationInviteToFAQFragment setType(@NonNull String type) {
      // The @NonNull annotation is not checked at runtime, so a null value is rejected here before
      // it can reach the bundle.
      if (type == null) {
        throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("type", type);
      return this;
    }

    @Override
    public int getActionId() {
      return R.id.action_navigation_invite_to_FAQFragment;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("type")) {
        String type = (String) arguments.get("type");
        __result.putString("type", type);
      } else {
        // An unset type is sent to the destination as "referral".
        __result.putString("type", "referral");
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getType() {
      // Returns null when setType was never called, even though getArguments would send "referral"
      // in that case.
      return (String) arguments.get("type");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionNavigationInviteToFAQFragment that = (ActionNavigationInviteToFAQFragment) object;
      // An action whose type was explicitly set to "referral" is not equal to one left unset, even
      // though both produce the same bundle.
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
      // An unset type contributes 0, so the hash is 31 times 0 plus the action id, 31 times 1 in
      // total.
      result = 31 * result + (getType() != null ? getType().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionNavigationInviteToFAQFragment(actionId=" + getActionId() + "){"
          + "type=" + getType()
          + "}";
    }
  }
}
