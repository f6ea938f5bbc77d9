// Stand-in for TinyPinyin's PinyinDict (com.github.promeg:tinypinyin 2.0.3, not served).
package com.github.promeg.pinyinhelper;

/**
 * A dictionary of words whose reading differs from the readings of their single characters.
 */
public interface PinyinDict {
}
