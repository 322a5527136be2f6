package me.torrenor.mobileedu.net.protocol;

/**
 * How the server sees a call peer's device (a text the call screen shows).
 */
public class DeviceTraversingResult extends BaseResult {
    private String description;

    public String getDescription() {
        return description;
    }
}
