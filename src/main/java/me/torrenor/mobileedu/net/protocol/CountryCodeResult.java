package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The dialling code of the country the request came from.
 */
public class CountryCodeResult extends BaseResult {
    @JSONField(name = "countrycode")
    public String countryCode;
}
