/*
 * Response whose data is a list of entries, each a public pair of title and content strings.
 */
package com.miroro.oasis.bean;

import java.util.List;

public class VoiceRecordContentResponse extends BaseResponse {
    List<VoiceRecordContent> data;
    public List<VoiceRecordContent> getData(){
        return data;
    }
    public static class VoiceRecordContent{
        public String title;
        public String content;
    }
}
