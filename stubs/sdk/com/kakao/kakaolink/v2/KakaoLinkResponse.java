// Stand-in for the Kakao SDK's KakaoLinkResponse: the answer to a link that was handed to KakaoTalk.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
