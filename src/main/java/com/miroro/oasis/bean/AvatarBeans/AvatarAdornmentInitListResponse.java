/*
 * Response wrapper whose data holds one list of gridding options, read as getData().getInitList().
 * Both levels stay null until something assigns them, so callers must check data for null before
 * reading the list.
 */
package com.miroro.oasis.bean.AvatarBeans;

import com.miroro.oasis.bean.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class AvatarAdornmentInitListResponse extends BaseResponse {
    private Data data;
    public Data getData(){
        return data;
    }
    public static class Data implements Serializable{
        private List<AvatarGriddingOption> initList;
        public List<AvatarGriddingOption> getInitList(){
            return initList;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "initList=" + initList +
                    '}';
        }
    }

    /**
     * Delegates to Data.toString, which prints the list through each element's own toString.
     */
    @Override
    public String toString() {
        return "AvatarAdornmentInitListResponse{" +
                "data=" + data +
                '}';
    }
}
