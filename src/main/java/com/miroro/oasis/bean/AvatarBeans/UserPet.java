/*
 * Pairs a uid and a pet name with a nested Pet, which carries id, type and subType codes,
 * thumbnail and material strings, currency and price ints, and an ExtraConfig of resource strings.
 * No class in this file has setters or constructors that take values, so every field keeps its
 * default of null or 0 unless it is assigned from outside these accessors.
 */
package com.miroro.oasis.bean.AvatarBeans;

import java.io.Serializable;

public class UserPet implements Serializable{
    private long uid;
    private String petName;
    private Pet pet;

    public long getUid() {
        return uid;
    }

    public String getPetName() {
        return petName;
    }

    public Pet getPet() {
        return pet;
    }

    /**
     * Expands pet through Pet.toString, so one call prints the whole three-level structure.
     */
    @Override
    public String toString() {
        return "UserPet{" +
                "uid=" + uid +
                ", petName='" + petName + '\'' +
                ", pet=" + pet +
                '}';
    }

    public static class Pet {
        private int id;
        private int type;
        private int subType;
        private String thumbnail;
        private String material;
        /**
         * Price is a plain int, and its currency code is kept separately in currency; no
         * conversion between them happens here.
         */
        private int currency;
        private int price;
        private ExtraConfig extraConfig;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getSubType() {
            return subType;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public int getCurrency() {
            return currency;
        }

        public int getPrice() {
            return price;
        }

        public ExtraConfig getExtraConfig() {
            return extraConfig;
        }

        public String getMaterial() {
            return material;
        }

        /**
         * Prints every Pet field, including material, which has a getter but is easy to miss, and
         * expands extraConfig through its own toString.
         */
        @Override
        public String toString() {
            return "Pet{" +
                    "id=" + id +
                    ", type=" + type +
                    ", subType=" + subType +
                    ", thumbnail='" + thumbnail + '\'' +
                    ", material='" + material + '\'' +
                    ", currency=" + currency +
                    ", price=" + price +
                    ", extraConfig=" + extraConfig +
                    '}';
        }

        /**
         * Of its four strings, only relativePath and resourceId have getters; version and basic
         * can be seen only through toString.
         */
        public static class ExtraConfig implements Serializable{
            private String version;
            private String resourceId;
            private String relativePath;
            private String basic;

            public String getRelativePath() {
                return relativePath;
            }

            public String getResourceId() {
                return resourceId;
            }

            @Override
            public String toString() {
                return "ExtraConfig{" +
                        "version='" + version + '\'' +
                        ", resourceId='" + resourceId + '\'' +
                        ", relativePath='" + relativePath + '\'' +
                        ", basic='" + basic + '\'' +
                        '}';
            }
        }
    }

}
