package me.torrenor.mobileedu.fragment;

import android.support.v4.app.Fragment;

/**
 * The base of the app's fragments (support library fragments, hosted by the app's
 * FragmentActivity screens), so a screen can hold any of its pages by this one type.
 */
public class BaseFragment extends Fragment {
}
