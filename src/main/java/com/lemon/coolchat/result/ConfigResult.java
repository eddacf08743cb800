package com.lemon.coolchat.result;

/**
 * Answer of getAppConfig.
 */
public class ConfigResult extends BaseResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The settings sit one level deeper, under data.config.
     */
    public static class DataBean {

        private ConfigBean config;

        public ConfigBean getConfig() {
            return config;
        }

        public static class ConfigBean {

            /**
             * The names follow the answer's keys as they stand, spelling and underscores included.
             * No field has a setter.
             */
            private String facebook_app_id;
            private String appsFlyerKey;
            private String adjustToken;
            private String rongcloun_app_id;
            /**
             * af_scale and fb_scale arrive as strings, not as numbers.
             */
            private String af_scale;
            private String fb_scale;
            private String email;
            private String whatsapp;

            public String getFacebook_app_id() {
                return facebook_app_id;
            }

            public String getAppsFlyerKey() {
                return appsFlyerKey;
            }

            public String getAdjustToken() {
                return adjustToken;
            }

            public String getRongcloun_app_id() {
                return rongcloun_app_id;
            }

            public String getAf_scale() {
                return af_scale;
            }

            public String getFb_scale() {
                return fb_scale;
            }

            public String getEmail() {
                return email;
            }

            public String getWhatsapp() {
                return whatsapp;
            }
        }
    }
}
