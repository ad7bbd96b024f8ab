// Stand-in for the Kakao SDK's LinkObject: the web and mobile web URLs of a message link.
package com.kakao.message.template;

public class LinkObject {
    private final String webUrl;
    private final String mobileWebUrl;

    private LinkObject(Builder b) {
        this.webUrl = b.webUrl;
        this.mobileWebUrl = b.mobileWebUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getMobileWebUrl() {
        return mobileWebUrl;
    }

    /**
     * Only web URLs are kept; the Kakao SDK builder also takes app execution parameters.
     */
    public static class Builder {
        private String webUrl;
        private String mobileWebUrl;

        public Builder setWebUrl(String url) {
            this.webUrl = url;
            return this;
        }

        public Builder setMobileWebUrl(String url) {
            this.mobileWebUrl = url;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(this);
        }
    }
}
