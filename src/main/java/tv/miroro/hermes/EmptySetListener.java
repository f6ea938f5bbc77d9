/*
 * It has a single abstract method, so a lambda can serve as this listener.
 */
package tv.miroro.hermes;

import tv.miroro.hermes.model.EmojiConfig;

/**
 * 未开通的表情组页面里，点击开通按钮的回调
 */
public interface EmptySetListener {

    void onOpenClicked(EmojiConfig config);
}
