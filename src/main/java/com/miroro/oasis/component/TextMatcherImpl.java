/*
 * Decides whether a source text contains any of a list of keywords. It tries stages in order and
 * returns true at the first hit: plain substring, then whole digit runs for NumOnly, then pinyin
 * substrings for Pinyin and PinyinFirstLetter, then pinyin initials for PinyinFirstLetter only.
 * Before pinyin conversion, NumMode can rewrite Arabic digits as Chinese numerals, digit by digit
 * or as whole numbers, so digits and numerals compare alike. init must run before a pinyin mode is
 * used, since it sets up the Pinyin library and the converter field. Every pair compared is
 * appended to debugMsg.
 */
package com.miroro.oasis.component;

import android.app.Application;
import android.text.TextUtils;

import com.miroro.oasis.utils.NumConvertUtil;
import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.basis.router.facade.component.TextMatcher;

public class TextMatcherImpl implements TextMatcher {
    private PinyinConverter mPinyinConverter;
    /**
     * Indexed by digit value: for '7', '7' - '0' is 7, which selects 七.
     */
    private static char[] numMap = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};

    @Override
    public void init(Application application) {
        // 中文与拼音的转换类库
        Pinyin.init(Pinyin.newConfig().with(CnCityDict.getInstance(application)));
        mPinyinConverter = new PinyinConverter() {
            @Override
            public String toPinyin(String char2Pinyin, String split) {
                return Pinyin.toPinyin(char2Pinyin, split);
            }
        };
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean resultMatch(String sourceText, List<String> keywords, MatchMode matchMode, NumMode numMode, StringBuilder debugMsg) {
        // The plain substring test runs in every mode; null or empty keywords are skipped.
        for (String keyword : keywords) {
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }

            debugMsg.append("\n" + "待匹配字符串：").
                    append(sourceText).append("\n").
                    append("匹配关键词:").append(keyword);

            if (sourceText.contains(keyword)) {
                return true;
            }
        }

        if (matchMode == MatchMode.NumOnly) {
            // Digit runs must match whole. "第12集3" splits to "", "12" and "3", so keyword "12话"
            // (digits "12") matches, while keyword "1" does not.
            String[] sourceNums = sourceText.split("[^0-9]");
            for (String keyword : keywords) {
                // All digits of a keyword are joined, so "1a2" yields "12".
                String keywordNum = keyword.replaceAll("[^0-9]", "");
                if (TextUtils.isEmpty(keywordNum)) {
                    continue;
                }

                for (String sourceNum : sourceNums) {
                    debugMsg.append("\n" + "待匹配字符串：").
                            append(sourceNum).append("\n").
                            append("匹配关键词:").append(keywordNum);

                    if (sourceNum.equals(keywordNum)) {
                        return true;
                    }
                }
            }
        }

        // NumMode is applied to the source and to each keyword alike, so both sides go through the
        // same digit rewriting before pinyin conversion.
        if (matchMode == MatchMode.Pinyin || matchMode == MatchMode.PinyinFirstLetter) {
            String sourcePinyin;
            if (numMode == NumMode.Order) {
                sourcePinyin = convertNumToHanziNumOrder(sourceText);
            } else if (numMode == NumMode.Decimal) {
                sourcePinyin = convertNumToHanziNumDecimal(sourceText);
            } else {
                sourcePinyin = sourceText;
            }

            List<String> keywordsPinyin = new ArrayList<>();
            // The spaced pinyin is kept in sourceTextPinyin for the initials stage. The spaceless
            // form is used for the substring test, so syllables "ni hao" become "nihao".
            String sourceTextPinyin = mPinyinConverter.toPinyin(sourcePinyin, " ");
            sourcePinyin = sourceTextPinyin.replaceAll(" ", "");

            for (String keyword : keywords) {
                String keywordText;
                if (numMode == NumMode.Order) {
                    keywordText = convertNumToHanziNumOrder(keyword);
                } else if (numMode == NumMode.Decimal) {
                    keywordText = convertNumToHanziNumDecimal(keyword);
                } else {
                    keywordText = keyword;
                }

                String keywordPinyin = mPinyinConverter.toPinyin(keywordText, " ");
                // The spaced, upper-cased pinyin is saved before spaces are stripped, because the
                // initials stage needs the syllable boundaries.
                keywordsPinyin.add(keywordPinyin.toUpperCase());
                keywordPinyin = keywordPinyin.replaceAll(" ", "");

                // With empty source or keyword pinyin, comparisons are skipped, but keywordsPinyin
                // is still filled.
                if (TextUtils.isEmpty(sourcePinyin) || TextUtils.isEmpty(keywordPinyin)) {
                    continue;
                }

                debugMsg.append("\n" + "待匹配字符串：").
                        append(sourcePinyin).append("\n").
                        append("匹配关键词:").append(keywordPinyin);

                if (sourcePinyin.contains(keywordPinyin)) {
                    return true;
                }
            }

            if (matchMode == MatchMode.PinyinFirstLetter) {
                // Splitting on non-letters yields one syllable per piece, and the upper-cased
                // first letter of each piece is joined, so "zhong guo" gives "ZG".
                String[] sourceAllPinyin = sourceTextPinyin.split("[^a-zA-Z]");
                StringBuilder sourceAllPinyinBuilder = new StringBuilder();
                for (String pinyin : sourceAllPinyin) {
                    if (TextUtils.isEmpty(pinyin)) {
                        continue;
                    }

                    sourceAllPinyinBuilder.append(pinyin.toUpperCase().charAt(0));
                }
                sourcePinyin = sourceAllPinyinBuilder.toString();

                StringBuilder keywordPinyinFirstLetterBuilder = new StringBuilder();
                for (String keywordPinyin : keywordsPinyin) {
                    // One builder is reused and emptied before each keyword.
                    keywordPinyinFirstLetterBuilder.delete(0, keywordPinyinFirstLetterBuilder.length());
                    String[] keywordAllPinyin = keywordPinyin.split("[^a-zA-Z]");
                    for (String pinyin : keywordAllPinyin) {
                        if (TextUtils.isEmpty(pinyin)) {
                            continue;
                        }

                        keywordPinyinFirstLetterBuilder.append(pinyin.charAt(0));
                    }
                    keywordPinyin = keywordPinyinFirstLetterBuilder.toString();

                    if (TextUtils.isEmpty(keywordPinyin)) {
                        continue;
                    }

                    debugMsg.append("\n" + "待匹配字符串：").
                            append(sourcePinyin).append("\n").
                            append("匹配关键词:").append(keywordPinyin);

                    if (sourcePinyin.contains(keywordPinyin)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Replaces each digit with its own numeral, so "第12" becomes "第一二".
     */
    private static String convertNumToHanziNumOrder(String source) {
        StringBuilder sourceBuilder = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c >= '0' && c <= '9') {
                sourceBuilder.append(numMap[c - '0']);
            } else {
                sourceBuilder.append(c);
            }
        }

        return sourceBuilder.toString();
    }

    private static String convertNumToHanziNumDecimal(String source) {
        // Each digit run is read as one number and rewritten by NumConvertUtil. A run too large
        // for an int is left as digits.
        String[] decimalNums = source.split("[^0-9]");
        for (String decimalStr : decimalNums) {
            // A repeated run is skipped once an earlier replaceAll has rewritten all its copies.
            // In "12和12", the second "12" is no longer in source.
            if (TextUtils.isEmpty(decimalStr) || !source.contains(decimalStr)) {
                continue;
            }

            int decimal;
            try {
                decimal = Integer.valueOf(decimalStr);
            } catch (NumberFormatException e) {
                continue;
            }
            // The lookarounds replace whole runs only, so "1" never rewrites the 1 inside "12".
            // The pattern holds only digits, so no escaping is needed.
            source = source.replaceAll("(?<![0-9])" + decimalStr + "(?![0-9])", NumConvertUtil.toChineseNumber(decimal));
        }

        return source;
    }

    /**
     * resultMatch reaches pinyin only through this interface; init installs the Pinyin-backed one.
     */
    interface PinyinConverter {
        String toPinyin(String text, String split);
    }
}
