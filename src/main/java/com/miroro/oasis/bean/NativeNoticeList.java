/*
 * Keeps per-key popup records for native notices. Each record pairs notice settings with the last
 * popup time and a count of popups on the current day. Day boundaries come from comparing
 * KasUtil.formatDate strings.
 */
package com.miroro.oasis.bean;

import com.miroro.oasis.utils.KasUtil;

import java.util.HashMap;

public class NativeNoticeList {
    HashMap<String,NativeNoticeRecord> nativeNoticeRecords = new HashMap<>();

    public HashMap<String, NativeNoticeRecord> getNativeNoticeRecords() {
        return nativeNoticeRecords;
    }

    public static class NativeNoticeRecord{
        private NoticeData noticeData;
        private long lastPopupTS;
        private String date;
        private int popupTimesToday;

        public NoticeData getNoticeData() {
            return noticeData;
        }

        public void setNoticeData(NoticeData noticeData) {
            this.noticeData = noticeData;
        }

        /**
         * Needs noticeData set first. Returns true only if more than interval seconds have passed
         * since lastPopupTS and there is no recorded day yet, the day has changed, or today's
         * count is below limit. For example, interval 60, limit 3, three popups today and the last
         * one two minutes ago gives false. The first branch also stores today's date.
         */
        public boolean shouldPopup(){
            long now = System.currentTimeMillis();
            if(now - lastPopupTS > noticeData.getInterval()*1000){
                if(date==null){
                    date = KasUtil.formatDate(now);
                    return true;
                }else{
                    if(!KasUtil.formatDate(now).equals(date)){
                        return true;
                    }else{
                        if(popupTimesToday<noticeData.getLimit()){
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * A popup on the recorded day raises the count, and one on a new day resets it to 1.
         */
        public void add(long ts){
            this.lastPopupTS = ts;
            if(date==null){
                date = KasUtil.formatDate(ts);
            }else{
                if(KasUtil.formatDate(ts).equals(date)){
                    popupTimesToday++;
                }else{
                    popupTimesToday=1;
                    date = KasUtil.formatDate(ts);
                }
            }
        }
    }
}
