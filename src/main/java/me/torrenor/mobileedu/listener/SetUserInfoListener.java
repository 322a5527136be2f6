package me.torrenor.mobileedu.listener;

/**
 * Events of the profile page.
 */
public interface SetUserInfoListener {
    void onChangeCgNameClick();

    void onChangeCgIdClick();

    void onNameTextChange(boolean enable);
}
