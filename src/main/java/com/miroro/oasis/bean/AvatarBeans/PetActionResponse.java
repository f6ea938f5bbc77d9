/*
 * Response whose data is a bare list of PetAction entries rather than a wrapper object. Each entry
 * pairs a material string with an ExtraConfig that holds a relative path and a version string.
 */
package com.miroro.oasis.bean.AvatarBeans;

import com.miroro.oasis.bean.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class PetActionResponse extends BaseResponse {
    private List<PetAction> data;


    public List<PetAction> getData() {
        return data;
    }


    /**
     * Unlike the response, PetAction has setters, so its material and config can be filled in or
     * replaced after creation.
     */
    public static class PetAction implements Serializable{


        private String material;
        private ExtraConfig extraConfig;


        public String getMaterial() {
            return material;
        }

        public void setMaterial(String material) {
            this.material = material;
        }


        public ExtraConfig getExtraConfig() {
            return extraConfig;
        }

        public void setExtraConfig(ExtraConfig extraConfig) {
            this.extraConfig = extraConfig;
        }

        /**
         * Quotes material and nests ExtraConfig's own toString, which quotes both of its strings.
         */
        @Override
        public String toString() {
            return "PetAction{" +
                    "material='" + material + '\'' +
                    ", extraConfig=" + extraConfig +
                    '}';
        }

        /**
         * Inner rather than static, so creating one requires an existing PetAction instance, as in
         * action.new ExtraConfig().
         */
        public class ExtraConfig{
            private String relativePath;
            private String version;


            public String getRelativePath() {
                return relativePath;
            }

            public void setRelativePath(String relativePath) {
                this.relativePath = relativePath;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            @Override
            public String toString() {
                return "ExtraConfig{" +
                        "relativePath='" + relativePath + '\'' +
                        ", version='" + version + '\'' +
                        '}';
            }
        }
    }
}
