/*
 * Caches the hosting activity, cast to FeBaseActivity, and its context on attach so that
 * subclasses can use the base activity's helpers.
 */
package com.garrevio.feportal.business.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class FeBaseFragment extends Fragment {

  protected FeBaseActivity mActivity;
  protected Context mContext;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Throws ClassCastException if the host is not an FeBaseActivity.
    this.mActivity = (FeBaseActivity) this.getActivity();
    this.mContext = this.getContext();
  }


}
