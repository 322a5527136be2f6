/*
 * Looks up country records loaded from the bundled countries.json asset and refreshes them from
 * the network. The list and the three indexes, by id, by abbreviation and by dialing code, are
 * static. Every CountryUtils instance therefore shares one copy, although each getInstance_
 * creates a new object. Each getter loads the data first if countries is still null.
 * updateCountries merges server data into the same shared objects and then broadcasts a local
 * refresh intent.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.palmwin.proxy.JsonProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torrenor.mobileedu.model.CountryData;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.util.interfaces.ICountryUtils;
import me.torrenor.mobileedu.util.interfaces.IFile;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class CountryUtils implements ICountryUtils {

    /**
     * Null until the asset has been parsed once. It also serves as the already-loaded flag for
     * every getter.
     */
    private static List<CountryData> countries;
    /**
     * Filled only through putCountryInMap. When two records share a key, the later one wins.
     */
    private static Map<Integer, CountryData> countryMapById = new HashMap<Integer, CountryData>();
    private static Map<Integer, CountryData> countryMapByCode = new HashMap<Integer, CountryData>();
    private static Map<String, CountryData> countryMapByAbb = new HashMap<String, CountryData>();

    @RootContext
    Context context;
    @Bean(FileUtils.class)
    IFile fileUtils;
    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler netHandler;
    
    @Override
    public List<CountryData> getAllCountries() {
        List<CountryData> result = null;
        if (countries != null) {
            result = countries;
        } else {
            // Reads and parses the asset only while nothing is loaded yet. If parsing yields no
            // array, countries stays null: this call returns null and the next call tries again.
            String jsonContent = fileUtils.readAssetFileAsString("countries.json");

            if (!Utils.isNull(jsonContent)) {
                CountryData[] array = null;
                array = JsonProxy.fromJson(jsonContent, CountryData[].class);

                if (array != null) {
                    countries = new ArrayList<CountryData>();
                    countries.addAll(Arrays.asList(array));
                    for (CountryData country : countries) {
                        putCountryInMap(country);
                    }

                    result = countries;
                }
            }
        }
        return result;
    }
    
    private void putCountryInMap(CountryData country) {
        countryMapById.put(country.getId(), country);
        countryMapByAbb.put(country.getAbb(), country);
        countryMapByCode.put(country.getCode(), country);
    }
    
    @Override
    public CountryData getCountryByAbb(String abb) {
        CountryData result = null;
        if (Utils.isNull(abb)) {
            result = null;
        } else {
            if (countries == null) {
                countries = getAllCountries();
            }
            // Upper-cases first, so "cn" finds a record stored as "CN". It then falls back to the
            // exact text for keys stored in another case.
            result = countryMapByAbb.get(abb.toUpperCase());
            if (result == null) {
                result = countryMapByAbb.get(abb);
            }
        }
        return result;
    }
    
    @Override
    public CountryData getCountryByCode(String code) {
        CountryData result = null;
        if (Utils.isNull(code)) {
            result = null;
        } else {
            if (countries == null) {
                countries = getAllCountries();
            }
            // The code text goes through getCodeInteger. For example, "86" looks up key 86, while
            // unparseable text looks up key 1.
            int codeInteger = getCodeInteger(code);
            result = countryMapByCode.get(codeInteger);
        }
        return result;
    }
    
    @Override
    public CountryData getCountryById(String id) {
        CountryData result = null;
        if (Utils.isNull(id)) {
            result = null;
        } else {
            if (countries == null) {
                countries = getAllCountries();
            }
            // The id is parsed with the same method, so a non-numeric id also becomes 1.
            result = countryMapById.get(getCodeInteger(id));
        }
        return result;
    }
    
    @Override
    public int getCodeInteger(String code) {
        // Null or non-numeric input returns 1 rather than failing. For example, "abc" gives 1 and
        // "44" gives 44.
        int result = 1;
        if (!Utils.isNull(code)) {
            try {
                result = Integer.parseInt(code);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void updateCountries() {
        CountryData[] updateCountries = null;
        try {
            // Network errors are swallowed. A null or empty reply leaves the data untouched and
            // sends no broadcast.
            updateCountries = netHandler.getCountryDatasUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (updateCountries == null || updateCountries.length == 0) {
            //更新失败
            return;
        }

        for (CountryData newCountry : updateCountries) {
            mergeOneCountry(newCountry);
        }

        // Sent once, after every record has been merged, so receivers see the whole update.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("me.torrenor.mobilecg_country_refresh"));
    }
    
    private void mergeOneCountry(CountryData newCountry) {
        // Loads countries lazily if needed. A known id is updated in place through setNewData, so
        // objects already handed out see the change. An unknown id is appended and mapped.
        if (countries == null) {
            countries = getAllCountries();
        }
        CountryData tempCountry = countryMapById.get(newCountry.getId());
        if (tempCountry == null) {
            countries.add(newCountry);
            putCountryInMap(newCountry);
        } else {
            tempCountry.setNewData(newCountry);
        }
    }
}
