/*
 * Response carrying startup data: an adorn string, release details, a home navigation frame entry,
 * a guardian switch and a list of welcome strings. Data is static nested, so it can exist without
 * an outer response. Both toString methods print the nested values through their own toString.
 */
package com.miroro.oasis.bean;

import java.util.List;

public class BootInfoResponse extends BaseResponse{
     public static class Data{
        String adorn;
        ReleaseBean release;
        HomeNavItemBean frame;
        boolean isOpenGuardian;
        List<String> welcome;


        public String getAdorn() {
            return adorn;
        }


        public ReleaseBean getRelease() {
            return release;
        }

        public HomeNavItemBean getFrame() {
            return frame;
        }

        public boolean isOpenGuardian() {
            return isOpenGuardian;
        }

        public List<String> getWelcome() {
            return welcome;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "adorn='" + adorn + '\'' +
                    ", release=" + release +
                    ", frame=" + frame +
                    ", isOpenGuardian=" + isOpenGuardian +
                    ", welcome='" + welcome + '\'' +
                    '}';
        }
    }

    private Data data;
    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BootInfoResponse{" +
                "data=" + data +
                '}';
    }
}
