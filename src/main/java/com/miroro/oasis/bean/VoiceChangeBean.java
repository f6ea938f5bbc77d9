/*
 * Pairs a name string with a voice-change type and an optional url, and supplies a fixed default
 * list of six such entries.
 */
package com.miroro.oasis.bean;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.basis.router.facade.component.OnlineGroupVoice;

public class VoiceChangeBean {
    private String name;
    private OnlineGroupVoice.VoiceChangeType type;
    private String url;

    /**
     * The two-argument form leaves url null; use the three-argument form when a sample path is
     * needed.
     */
    public VoiceChangeBean(String name, OnlineGroupVoice.VoiceChangeType type) {
        this.name = name;
        this.type = type;
    }

    public VoiceChangeBean(String name, OnlineGroupVoice.VoiceChangeType type, String url) {
        this.name = name;
        this.type = type;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OnlineGroupVoice.VoiceChangeType getType() {
        return type;
    }

    public void setType(OnlineGroupVoice.VoiceChangeType type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Builds a new ArrayList on every call, so a caller may sort or edit it without affecting
     * later calls. Entries come in a fixed order, OldMan, BabyBoy, BabyGirl, ZhuBaJie, Ethereal,
     * Hulk, each with a relative mp3 path under voicechangeexample/, so each list position maps to
     * the same type every time.
     */
    public static List<VoiceChangeBean> getDefaultVoiceChangeList(){
        List<VoiceChangeBean> list = new ArrayList<>();
        list.add(new VoiceChangeBean("大叔音", OnlineGroupVoice.VoiceChangeType.OldMan,"voicechangeexample/old_man.mp3"));

        list.add(new VoiceChangeBean("小鲜肉", OnlineGroupVoice.VoiceChangeType.BabyBoy,"voicechangeexample/baby_boy.mp3"));
        list.add(new VoiceChangeBean("萝莉音", OnlineGroupVoice.VoiceChangeType.BabyGirl,"voicechangeexample/baby_girl.mp3"));
        list.add(new VoiceChangeBean("猪八戒", OnlineGroupVoice.VoiceChangeType.ZhuBaJie,"voicechangeexample/zhu_ba_jie.mp3"));
        list.add(new VoiceChangeBean("空灵", OnlineGroupVoice.VoiceChangeType.Ethereal,"voicechangeexample/ethereal.mp3"));
        list.add(new VoiceChangeBean("绿巨人", OnlineGroupVoice.VoiceChangeType.Hulk,"voicechangeexample/hulk.mp3"));
        return list;
    }

}
