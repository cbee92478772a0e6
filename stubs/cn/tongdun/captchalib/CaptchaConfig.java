// Stand-in for the Tongdun captcha SDK's configuration; only the partner code is used here.
package cn.tongdun.captchalib;

public class CaptchaConfig {
    String partnerCode;

    public static class Builder {
        final CaptchaConfig config = new CaptchaConfig();

        /**
         * Ignores its argument, like every setter but partnerCode; Tongdun's builder applies these
         * options.
         */
        public Builder appName(String appName) { return this; }

        public Builder partnerCode(String partnerCode) {
            config.partnerCode = partnerCode;
            return this;
        }

        public Builder tapToClose(boolean tapToClose) { return this; }

        public Builder openLog(boolean openLog) { return this; }

        public Builder timeOut(int timeOut) { return this; }

        public Builder setLanguage(int language) { return this; }

        public Builder hideCompInfo(boolean hide) { return this; }

        public Builder hideWebCloseButton(boolean hide) { return this; }

        public Builder skipChallenge(boolean skip) { return this; }

        public CaptchaConfig build() { return config; }
    }
}
