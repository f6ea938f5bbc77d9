/*
 * Holds the country names and dialing codes parsed from the country_code_list string array and
 * maps the device locale to one of them. getInstance builds the single instance, which parses the
 * array once. initCountryFromSystem turns the first system language into a country name and passes
 * it to initCountryByName, which looks the name up and logs its code. cacheLanguage separately
 * stores the language in a static field that getLanguage returns, so it stays "" until
 * cacheLanguage has run.
 */
package com.miroro.oasis.utils;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.miroro.oasis.R;
import com.miroro.zues.toolkit.country.Country;
import com.miroro.zues.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryCodeManager {

    private static final String TAG = "g";

    private static volatile CountryCodeManager instance;

    private static Context appContext;

    private List<Country> countries = new ArrayList<>();

    private List<Country> countryCodes = new ArrayList<>();


    private static String language = "";

    private CountryCodeManager(Context context) {
        loadCountries(context);
    }

    /**
     * Double-checked creation: the volatile field lets callers skip the lock once the instance
     * exists, and the context is stored only while instance is still null, for reloading the list
     * later.
     */
    public static CountryCodeManager getInstance(Context context) {
        if (instance == null) {
            appContext = context;
            synchronized (CountryCodeManager.class) {
                if (instance == null) {
                    instance = new CountryCodeManager(appContext);
                }
            }
        }
        return instance;
    }

    private void loadCountries(Context context) {
        String[] array = context.getResources().getStringArray(R.array.country_code_list);
        countryCodes.clear();

        for (String line : array) {
            // Each entry is split on a literal '*' into a trimmed name and code, e.g. " Name * 123
            // " gives Name and 123; an entry without '*' throws ArrayIndexOutOfBoundsException.
            String[] lineArray = line.split("\\*");
            String name = lineArray[0].trim();
            String countryCode = lineArray[1].trim();
            Country country = new Country(name, countryCode, "");
            countryCodes.add(country);
        }
    }

    /**
     * 初始化国家手机号码标识
     */
    public void initCountryFromSystem() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the first entry of the user's locale list is used; earlier versions
            // expose only the single default locale.
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        final String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            return;
        }
        String country = countryForLanguage(language);
        LogUtils.info("lz", "initCountryNumBySystem -- language ---- " + language);
        initCountryByName(country);
    }

    /**
     * 初始化国家手机号码标识
     */
    public void initCountryByName(String name) {
        LogUtils.info("lz", "initCountryNumByMap -- country --> " + name);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // The list is reparsed from the stored appContext if it is empty.
        if (countryCodes == null || countryCodes.size() == 0) {
            loadCountries(appContext);
        }
        int loc = -1;
        if (countryCodes != null && countryCodes.size() > 0) {
            for (int i = 0; i < countryCodes.size(); i++) {
                // Names are matched exactly and case-sensitively, so countryForLanguage must
                // return names spelled as in the array; the first match wins and is only logged.
                if (countryCodes.get(i).name.equals(name)) {
                    loc = i;
                    break;
                }
            }
        }
        if (loc != -1) {
            Country country = countryCodes.get(loc);
            LogUtils.info("lz", "initCountryNumByMap -- country --> " + country.name + ", countryCode --> " + country.code);
        }
    }

    /**
     * 缓存国家语言
     */
    public void cacheLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        LogUtils.info("lz", "local language --> " + locale.getLanguage());
        language = locale.getLanguage();
    }

    public static String getLanguage() {
        return language;
    }

    public String countryForLanguage(String language) {
        String country;
        // Example: "ms" gives Malaysia, while any unlisted language such as "fr" falls back to
        // Indonesia, the same as "in".
        if ("zh".equals(language)) {
            country = "China";
        } else if ("en".equals(language)) {
            country = "United States";
        } else if ("in".equals(language)) {
            country = "Indonesia";
        } else if ("ms".equals(language)) {
            country = "Malaysia";
        } else {
            country = "Indonesia";
        }
        return country;
    }
}
