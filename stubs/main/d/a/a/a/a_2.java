// Stand-in for the DingTalk login SDK: the login (auth) parameters.
package d.a.a.a;

public class a_2 {

    final String appKey;
    final String redirectUri;
    final String responseType;
    final String scope;
    final String nonce;
    final String prompt;

    private a_2(a_3 builder) {
        appKey = builder.appKey;
        redirectUri = builder.redirectUri;
        responseType = builder.responseType;
        scope = builder.scope;
        nonce = builder.nonce;
        prompt = builder.prompt;
    }

    /** Builder of the login parameters. */
    public static class a_3 {

        private String appKey;
        private String redirectUri;
        private String responseType;
        private String scope;
        private String nonce;
        private String prompt;

        public static a_3 c() {
            return new a_3();
        }

        public a_3 a(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public a_3 f(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        public a_3 g(String responseType) {
            this.responseType = responseType;
            return this;
        }

        public a_3 h(String scope) {
            this.scope = scope;
            return this;
        }

        public a_3 d(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public a_3 e(String prompt) {
            this.prompt = prompt;
            return this;
        }

        public a_2 b() {
            return new a_2(this);
        }
    }
}
