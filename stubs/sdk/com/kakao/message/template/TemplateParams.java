// Stand-in for the Kakao SDK's TemplateParams: a message that can be rendered as plain text.
package com.kakao.message.template;

public abstract class TemplateParams {
    public abstract String toText();
}
