/*
 * Single callback handing the view a radar location result.
 */
package me.torrenor.mobileedu.viewinterfaces;

import me.torrenor.mobileedu.net.protocol.RadarLocationResult;

/**
 * Answers of RadarAction.
 */
public interface IRadarView {
    void enterRadarLocationResp(RadarLocationResult result);
}
