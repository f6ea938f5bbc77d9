// Stand-in for TinyPinyin's Pinyin (com.github.promeg:tinypinyin 2.0.3, not served); hands on to pinyin4j.
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns Chinese text into upper-case toneless pinyin (ü as V), one syllable per character and the
 * separator between characters; other characters stay as they are. With a dictionary configured,
 * the longest word of pinyin4j's word list at each place takes its word reading, e.g. 重庆 gives
 * CHONG QING.
 */
public final class Pinyin {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
    private static Map<String, String[]> words;
    private static int maxWordLength;

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private Pinyin() {
    }

    public static Config newConfig() {
        return new Config();
    }

    /** Loads pinyin4j's word list when the config holds a dictionary. */
    public static synchronized void init(Config config) {
        // Any PinyinDict, even one that holds no words, switches word matching on, and the words
        // always come from pinyin4j's whole list, not from the dictionaries given; real TinyPinyin
        // matches only the words of its configured dictionaries, such as the place names of
        // CnCityDict.
        if (config == null || config.dicts.isEmpty()) {
            words = null;
            return;
        }
        Map<String, String[]> map = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PinyinHelper.class.getResourceAsStream("/pinyindb/multi_pinyin.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int open = line.indexOf(" (");
                if (open > 0 && line.endsWith(")")) {
                    String[] readings = line.substring(open + 2, line.length() - 1).replaceAll("[0-9]", "")
                            .toUpperCase(Locale.ROOT).split(",");
                    map.put(line.substring(0, open), readings);
                    maxWordLength = Math.max(maxWordLength, open);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        words = map;
    }

    public static String toPinyin(String str, String separator) {
        if (str == null || str.length() == 0) {
            return str;
        }
        Map<String, String[]> dict = words;
        List<String> syllables = new ArrayList<>();
        int i = 0;
        while (i < str.length()) {
            String[] word = null;
            for (int end = Math.min(str.length(), i + maxWordLength); dict != null && end > i + 1; end--) {
                word = dict.get(str.substring(i, end));
                if (word != null && word.length == end - i) {
                    break;
                }
                word = null;
            }
            if (word != null) {
                syllables.addAll(Arrays.asList(word));
                i += word.length;
            } else {
                syllables.add(toPinyin(str.charAt(i)));
                i++;
            }
        }
        StringBuilder result = new StringBuilder();
        for (String syllable : syllables) {
            if (result.length() > 0) {
                result.append(separator);
            }
            result.append(syllable);
        }
        return result.toString();
    }

    private static String toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings == null || readings.length == 0 ? String.valueOf(c) : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dictionaries Pinyin works with. */
    public static final class Config {
        private final List<PinyinDict> dicts = new ArrayList<>();

        public Config with(PinyinDict dict) {
            if (dict != null) {
                dicts.add(dict);
            }
            return this;
        }
    }
}
