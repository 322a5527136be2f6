package me.torrenor.mobileedu.net.protocol;

import me.torrenor.mobileedu.database.entity.DuduContact;

/**
 * The users near a place (radar), each in the form the server's notice of a newcomer
 * (notify_find_radar, base_user_vo) gives.
 */
public class RadarLocationResult extends BaseResult {
    public DuduContact[] users;
}
