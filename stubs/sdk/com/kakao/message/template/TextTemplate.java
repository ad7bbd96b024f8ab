// Stand-in for the Kakao SDK's TextTemplate: a text message with a link and buttons.
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class TextTemplate extends TemplateParams {
    private final String text;
    private final LinkObject link;
    private final List<ButtonObject> buttons;

    private TextTemplate(Builder b) {
        this.text = b.text;
        this.link = b.link;
        this.buttons = new ArrayList<>(b.buttons);
    }

    public static Builder newBuilder(String text, LinkObject link) {
        return new Builder(text, link);
    }

    /**
     * toText exists only in this stub; the Kakao SDK turns templates into JSON, not into this
     * text-and-links form.
     */
    @Override
    public String toText() {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            sb.append(text);
        }
        String url = mobileUrl(link);
        if (url != null) {
            sb.append('\n').append(url);
        }
        for (ButtonObject button : buttons) {
            sb.append('\n').append(button.getTitle()).append(": ").append(mobileUrl(button.getLink()));
        }
        return sb.toString();
    }

    private static String mobileUrl(LinkObject l) {
        return l == null ? null : l.getMobileWebUrl();
    }

    public static class Builder {
        private final String text;
        private final LinkObject link;
        private final List<ButtonObject> buttons = new ArrayList<>();

        private Builder(String text, LinkObject link) {
            this.text = text;
            this.link = link;
        }

        public Builder addButton(ButtonObject button) {
            buttons.add(button);
            return this;
        }

        public TextTemplate build() {
            return new TextTemplate(this);
        }
    }
}
