package me.torrenor.mobileedu.net.protocol;

/**
 * Where the server places the request's IP address.
 */
public class LocationResult extends BaseResult {
    public double lat;
    public double lon;
}
