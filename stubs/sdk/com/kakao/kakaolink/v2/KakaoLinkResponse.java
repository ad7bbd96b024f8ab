// Stand-in for the Kakao SDK's KakaoLinkResponse: holds the share Intent that was sent.
package com.kakao.kakaolink.v2;

import android.content.Intent;

public class KakaoLinkResponse {
    private final Intent intent;

    public KakaoLinkResponse(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
