// Stand-in for the Kakao SDK's KakaoLinkService: shares a template as plain text
// to KakaoTalk through an ACTION_SEND Intent.
package com.kakao.kakaolink.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kakao.message.template.TemplateParams;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {
    private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";
    private static final KakaoLinkService INSTANCE = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return INSTANCE;
    }

    public void sendDefault(Context context, TemplateParams params,
            ResponseCallback<KakaoLinkResponse> callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(KAKAOTALK_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, params.toText());
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            if (callback != null) {
                callback.onFailure(new ErrorResult(-1, "KakaoTalk is not installed"));
            }
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Success is reported as soon as the Intent starts, with an empty response; the Kakao SDK
        // first has its server check the template.
        if (callback != null) {
            callback.onSuccess(new KakaoLinkResponse());
        }
    }
}
