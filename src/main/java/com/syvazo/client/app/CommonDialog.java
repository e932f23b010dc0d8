/*
 * A title-less dialog whose title, message and two buttons are filled in after it is created.
 * Every URLSpan in the message is rebuilt so that a click reports the link's URL to a listener
 * instead of opening it.
 */
package com.syvazo.client.app;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 通用提示对话框，内容布局为 R.layout.common_dialog
 */
public class CommonDialog extends Dialog {

    /**
     * Read when a link is clicked, so it may be set before or after setMessage; while it is null,
     * link clicks do nothing.
     */
    private messageOnclickListener messageListener;

    public CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    /**
     * 消息中的链接交给 messageOnclickListener，ClickableSpan 保留自身点击
     */
    public void setMessage(CharSequence message) {
        // Copies the text with its spans, so they can be swapped without changing the caller's
        // message.
        SpannableStringBuilder text = new SpannableStringBuilder(message);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span), end = text.getSpanEnd(span), flags = text.getSpanFlags(span);
            // URLSpan is itself a ClickableSpan that opens its link, so it is removed; a span over
            // the same range, with the same flags, forwards getURL() instead.
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (messageListener != null) {
                        messageListener.messageClick(span.getURL());
                    }
                }
            }, start, end, flags);
        }
        TextView messageView = findViewById(R.id.message);
        messageView.setText(text);
        // Without LinkMovementMethod the TextView does not pass touches on to its spans.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setYesOnclickListener(String text, yesButtonOnclickListener listener) {
        Button yes = findViewById(R.id.yes);
        yes.setText(text);
        // The listener is called without a null check, so a non-null one is expected.
        yes.setOnClickListener(v -> listener.onYesClick());
    }

    public void setNoOnclickListener(String text, noButtonOnclickListener listener) {
        Button no = findViewById(R.id.no);
        no.setText(text);
        no.setOnClickListener(v -> listener.onNoClick());
    }

    public void setMessageOnclickListener(messageOnclickListener listener) {
        this.messageListener = listener;
    }

    public interface yesButtonOnclickListener {
        void onYesClick();
    }

    public interface noButtonOnclickListener {
        void onNoClick();
    }

    public interface messageOnclickListener {
        void messageClick(String url);
    }
}
