// Stand-in for the Urban Airship SDK (not served): the take-off options and their builder.
package com.urbanairship;

public class c_2 {
    public static class a_2 {
        public a_2 a(String appKey) {
            return this;
        }

        public a_2 b(String appSecret) {
            return this;
        }

        public a_2 h(String gcmSender) {
            return this;
        }

        public a_2 a(boolean inProduction) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
