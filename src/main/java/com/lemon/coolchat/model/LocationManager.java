package com.lemon.coolchat.model;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of the places a broadcaster gives (country code, province code, city code), read from
 * res/raw/locations.json: {"countries": {code: name}, "provinces": {code: {"name", "cities":
 * {code: name}}}}. An unknown or empty code has the name "".
 */
public class LocationManager {

    /**
     * Created eagerly, so the null check in getInstance only serves as a fallback.
     */
    private static LocationManager instance = new LocationManager();
    private Locations locations;

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * Reads the data file once; later calls do nothing.
     */
    public synchronized void readProvinceData() {
        // Returns early after the first attempt, even a failed one, because an empty Locations is
        // stored then. A failed read is not retried.
        if (locations != null) return;
        try (InputStream in = MyApplication.getInstance().getResources().openRawResource(R.raw.locations)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream. It returns 0 only for an empty buffer,
            // which this 4096-byte buffer never is.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // All bytes are gathered first and then decoded at once, so a UTF-8 character split
            // across two reads is not broken.
            locations = JsonUtils.fromJson(new String(out.toByteArray(), StandardCharsets.UTF_8), Locations.class);
        } catch (IOException e) {
            LogUtils.logError("LocationManager", "cannot read locations: " + e);
        }
        // Also covers a file that parses to null, so the lookups never see a null locations.
        if (locations == null) {
            locations = new Locations();
        }
    }

    public String getCountry(String countryCode) {
        readProvinceData();
        return nameOf(locations.countries, countryCode);
    }

    public String getProvince(String provinceCode) {
        readProvinceData();
        // Each map and code is checked for null, so a missing entry at any level gives "".
        Province province = locations.provinces == null || provinceCode == null ? null : locations.provinces.get(provinceCode);
        return province == null || province.name == null ? "" : province.name;
    }

    /**
     * Cities are looked up only within the given province, so the same city code can have
     * different names in different provinces.
     */
    public String getCity(String provinceCode, String cityCode) {
        readProvinceData();
        Province province = locations.provinces == null || provinceCode == null ? null : locations.provinces.get(provinceCode);
        // A known province with no cities gives "" for every city code.
        return province == null ? "" : nameOf(province.cities, cityCode);
    }

    private static String nameOf(Map<String, String> names, String code) {
        String name = names == null || code == null ? null : names.get(code);
        return name == null ? "" : name;
    }

    private static class Locations {
        Map<String, String> countries = new HashMap<>();
        Map<String, Province> provinces = new HashMap<>();
    }

    private static class Province {
        String name;
        Map<String, String> cities;
    }
}
