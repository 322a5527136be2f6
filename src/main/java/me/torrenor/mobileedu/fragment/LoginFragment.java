package me.torrenor.mobileedu.fragment;

import me.torrenor.mobileedu.R;

import org.androidannotations.annotations.EFragment;

/**
 * The sign-in page StartActivity names in its title bar ("register" or "sign in"). The phone
 * sign-in itself runs on the start page and the verify-code page, so this page has no controls.
 */
@EFragment(R.layout.fragment_login)
public class LoginFragment extends BaseFragment {
}
