package me.torrenor.mobileedu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;

/**
 * The base of the app's fragments (support library fragments, hosted by the app's
 * FragmentActivity screens), so a screen can hold any of its pages by this one type. Like
 * BaseActivity it gives its pages the app's analytics helper.
 */
public class BaseFragment extends Fragment {

    IAnalyticsUtils analyticsUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsUtils = AnalyticsUtils_.getInstance_(getActivity());
    }
}
