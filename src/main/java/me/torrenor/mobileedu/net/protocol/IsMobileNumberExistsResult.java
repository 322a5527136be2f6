package me.torrenor.mobileedu.net.protocol;

/**
 * Whether a phone number has an account (status 1) or not (0), and how its verify code is sent.
 */
public class IsMobileNumberExistsResult extends BaseResult {
    public int status;
    public String sm_type;
}
