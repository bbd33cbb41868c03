// Stand-in for the Urban Airship SDK (not served): the take-off options and their builder.
package com.urbanairship;

public class c_2 {
    private final String appKey;
    private final String appSecret;
    private final String gcmSender;
    private final boolean inProduction;

    private c_2(a_2 builder) {
        appKey = builder.appKey;
        appSecret = builder.appSecret;
        gcmSender = builder.gcmSender;
        inProduction = builder.inProduction;
    }

    public static class a_2 {
        private String appKey;
        private String appSecret;
        private String gcmSender;
        private boolean inProduction;

        public a_2 a(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public a_2 b(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public a_2 h(String gcmSender) {
            this.gcmSender = gcmSender;
            return this;
        }

        public a_2 a(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
