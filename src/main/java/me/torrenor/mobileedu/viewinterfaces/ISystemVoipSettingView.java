package me.torrenor.mobileedu.viewinterfaces;

/**
 * Voip setting answers of SystemActions. No call is made yet.
 */
public interface ISystemVoipSettingView {
}
