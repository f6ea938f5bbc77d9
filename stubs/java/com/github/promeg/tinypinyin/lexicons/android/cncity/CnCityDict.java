// Stand-in for TinyPinyin's CnCityDict (com.github.promeg:tinypinyin-lexicons-android-cncity 2.0.3, not served).
package com.github.promeg.tinypinyin.lexicons.android.cncity;

import android.content.Context;

import com.github.promeg.pinyinhelper.PinyinDict;

/**
 * The dictionary of Chinese place names. Its words come from pinyin4j's word list, which Pinyin
 * uses once a dictionary is configured.
 */
public final class CnCityDict implements PinyinDict {
    private static final CnCityDict INSTANCE = new CnCityDict();

    private CnCityDict() {
    }

    public static CnCityDict getInstance(Context context) {
        return INSTANCE;
    }
}
