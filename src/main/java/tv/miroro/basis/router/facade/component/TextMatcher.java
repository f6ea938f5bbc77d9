package tv.miroro.basis.router.facade.component;

import java.util.List;

/**
 * Tells whether recognised text hits one of the keywords.
 */
public interface TextMatcher extends BaseComponent {
    boolean resultMatch(String sourceText, List<String> keywords, MatchMode matchMode, NumMode numMode,
                        StringBuilder debugMsg);

    enum MatchMode {
        NumOnly, Pinyin, PinyinFirstLetter
    }

    /** How digits in the text are read: one by one (Order) or as a number (Decimal). */
    enum NumMode {
        Order, Decimal
    }
}
