/*
 * Shows a consent dialog for the user terms and privacy policy on first launch and records
 * agreement in this activity's private preferences, so later launches go straight to MainActivity.
 * Declining opens a second dialog that can reopen the first or close the screen. Links in either
 * dialog open WebViewActivity through one debounced launcher. That launcher shares the starting
 * flag, pending URL and posted task with onResume and onDestroy, which reset or cancel them.
 */
package com.syvazo.client.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

/**
 * Works as a gate screen: it either forwards at once or waits on the user's choice in the dialogs.
 */
public class TempActivity extends Activity {
    /**
     * Assigned only when the user agrees; it is kept as a field but used only inside that click
     * handler.
     */
    private SharedPreferences.Editor editor;
    /**
     * Both dialogs must exist before either is shown, because each one's buttons show or dismiss
     * the other.
     */
    private CommonDialog privacyDialog,secondDialog;
    private String userRegisterPolicyUrl = "https://app.example/client/My/versionDetail?type=1&hide=yes";
    private String privacyPolicyUrl = "https://app.example/client/My/versionDetail?type=2&hide=yes";
    // 防重复启动：标记
    private boolean isWebViewStarting = false;
    // 防抖动：处理器和延迟任务
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the one delayed launch task still waiting on the main-thread handler, or null when
     * none is queued.
     */
    private Runnable startWebViewRunnable;
    /**
     * Debounce window in milliseconds: only the last link tap within this window launches a page.
     */
    private static final long DEBOUNCE_DELAY = 500; // 延迟500ms
    // 保存待启动的URL
    private String pendingUrl = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window that call
        // creates.
        setTheme(R.style.CaptureTheme);
        // Passing null means any saved instance state is ignored, so the consent check runs fresh
        // on every creation.
        super.onCreate(null);
        //判断是否已经同意用户协议和隐私政策
        checkIfAgreePrivacy();
    }
    private void checkIfAgreePrivacy() {
        // getPreferences uses a file private to this activity, so the flag is only visible through
        // this class's preferences.
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        boolean ifAgreePrivacy = sharedPreferences.getBoolean("ifAgreePrivacy", false);
//        初始化隐私协议提示
        if (!ifAgreePrivacy) {
            // Both dialogs are built before the first is shown, because its decline handler calls
            // secondDialog.show().
            initPrivacyDialog();
            initSecondDialog();
            privacyDialog.show();
        } else {
            // After consent this screen only forwards, and finish removes it from the back stack.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
    private void initPrivacyDialog() {
        //是否同意隐私协议提示的对话框
        privacyDialog = new CommonDialog(this);
        privacyDialog.setContentView(R.layout.common_dialog);
        privacyDialog.setYesOnclickListener("同意", new CommonDialog.yesButtonOnclickListener() {
            @Override
            public void onYesClick() {
                //记录同意之后的操作，此后便不会在提示用户阅读隐私协议
                SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
                // commit writes synchronously, so the flag is saved before MainActivity starts and
                // this activity finishes.
                editor = sharedPreferences.edit();
                editor.putBoolean("ifAgreePrivacy", true);
                editor.commit();
                privacyDialog.dismiss();
                Intent intent = new Intent(TempActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Declining does not store anything, so the prompt returns on the next launch.
        privacyDialog.setNoOnclickListener("不同意", new CommonDialog.noButtonOnclickListener() {
            @Override
            public void onNoClick() {
                privacyDialog.dismiss();
                secondDialog.show();
            }
        });
        // Link taps inside the message, with the URL the dialog supplies, go through the same
        // debounced launcher as the spans below.
        privacyDialog.setMessageOnclickListener(new CommonDialog.messageOnclickListener() {
            @Override
            public void messageClick(String url) {
                // 使用防抖动方法，防止重复启动
                startWebView(url);
            }
        });
        privacyDialog.setTitle("温馨提示");
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append("亲爱的用户，感谢您使用今天云！\n" +
                "为了更好地保护您的权益，同时遵守相关监管要求，在您使用服务前，请仔细阅读《用户服务条款》和《今天云隐私政策》，\n" +
                "以便您能更好地行驶个人权利和保护个人信息，特向您说明如下：\n" +
                "1、为向您提供基本服务，我们会遵循正当、合法、必要的原则收集和使用必要的信息；\n" +
                "2、为实现消息推送，我们需要获取本机识别码权限；为实现用户扫码功能，我们需要获取相机权限；为实现应用协同业务，我们需要获取本地存储读写权限、地理位置和拨打电话权限；为实现钉钉/微信分享、地图导航，我们需要检测相关应用是否安装；所有获取权限描述和用途在隐私协议中有详细说明；\n" +
                "3、未经您的授权同意，我们不会将您的信息提供给第三方；\n" +
                "4、您可以查询、更正、删除您的个人信息，我们也提供账号注销的渠道。\n" +
                "如您同意此协议，请点击“同意”并开始使用我们的服务，如您无法认同此协议，很遗憾，我们将无法为您提供服务。");
        // The span indices here and below are fixed character offsets into the text just appended,
        // so any edit to that text shifts what each range covers. INCLUSIVE_INCLUSIVE lets text
        // inserted at either edge join the span.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 使用防抖动方法，防止重复启动
                startWebView(userRegisterPolicyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link drawing, and the colour is then overridden with
                // the teal value.
                super.updateDrawState(ds);
//                设置字体颜色
                ds.setColor(Color.parseColor("#26B3A3"));
            }
        }, 53, 59, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 使用防抖动方法，防止重复启动
                startWebView(privacyPolicyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
//                设置字体颜色
                ds.setColor(Color.parseColor("#26B3A3"));
            }
        }, 62, 69, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        CharacterStyle cs = new CharacterStyle() {
            @Override
            public void updateDrawState(TextPaint tp) {
            }
        };
        // 设置加粗文字
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD),
                160, 165, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD),
                182, 186, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD),
                203, 223, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD),
                244, 254, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD),
                267, 271, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 设置末段文字的颜色为浅灰色
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#999999")),
                340, 393, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The message is set after all spans are attached, so the dialog receives the finished
        // styled text.
        privacyDialog.setMessage(spannableString);
        // The dialog_shape drawable replaces the default window background, which gives the dialog
        // its own shape.
        privacyDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
    }

    /**
     * Builds the follow-up dialog that appears only after the user declines the first one.
     */
    private void initSecondDialog(){
        //拒绝隐私协议后再次提示的对话框
        secondDialog = new CommonDialog(this);
        secondDialog.setContentView(R.layout.common_dialog);
        secondDialog.setYesOnclickListener("查看协议", new CommonDialog.yesButtonOnclickListener() {
            @Override
            public void onYesClick() {
                // 使用防抖动方法，防止重复启动
                startWebView(privacyPolicyUrl);
                // Dismissing and reshowing happen at once, while the policy page opens about 500
                // ms later. The consent dialog is therefore already back behind WebViewActivity
                // when that page appears.
                secondDialog.dismiss();
                privacyDialog.show();
            }
        });
        // Leaving here only finishes this activity, with no preference written, so the next launch
        // asks again.
        secondDialog.setNoOnclickListener("退出应用", new CommonDialog.noButtonOnclickListener() {
            @Override
            public void onNoClick() {
                secondDialog.dismiss();
                finish();
            }
        });
        secondDialog.setTitle("您需要同意本隐私政策才能继续使用今天云");
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        // The grey span from 0 to 26 is meant to cover this whole sentence, and the end index must
        // track its length.
        spannableString.append("如你不同意本隐私协议，很遗憾我们将无法为您提供服务。");
        // 设置文字的颜色为浅灰色
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#999999")),
                0, 26, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        secondDialog.setMessage(spannableString);
        secondDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
    }

    /**
     * 启动WebViewActivity的核心方法（防重复启动+防快速响应）
     */
    private void startWebView(String url) {
        // Null or empty URLs are dropped before any state changes.
        if (url == null || url.isEmpty()) return;

        // 核心判断：如果已经在启动，直接忽略
        if (isWebViewStarting) {
            // Once a launch has fired, every tap is ignored until onResume clears the flag.
            return;
        }

        // 移除上一个未执行的任务
        if (startWebViewRunnable != null) {
            // Cancelling the earlier task makes the last tap win. For example, a tap at 0 ms
            // queues a launch for 500 ms, and a second tap at 200 ms cancels it and queues one for
            // 700 ms with the new URL.
            handler.removeCallbacks(startWebViewRunnable);
        }

        // The URL is kept in a field so the task reads whichever value was set last, and onResume
        // can clear it.
        pendingUrl = url;
        startWebViewRunnable = new Runnable() {
            @Override
            public void run() {
                // The task checks the state again, because onResume may have cleared pendingUrl or
                // the flag may have been set since the task was posted.
                if (pendingUrl != null && !pendingUrl.isEmpty() && !isWebViewStarting) {
                    // 锁定启动状态
                    isWebViewStarting = true;
                    // 启动WebViewActivity
                    Intent intent = new Intent(TempActivity.this, WebViewActivity.class);
                    intent.putExtra("url", pendingUrl);
                    startActivity(intent);
                    // 立即清空待办数据
                    pendingUrl = null;
                    // Clearing these after the launch stops a later removeCallbacks from targeting
                    // a task that has already run.
                    startWebViewRunnable = null;
                }
            }
        };
        // 关键：执行一次延迟任务，防止极快速的点击
        handler.postDelayed(startWebViewRunnable, DEBOUNCE_DELAY);
    }
    /**
     * Passing null removes every pending callback and message on this handler, so a queued launch
     * cannot start an activity after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面销毁时，清空所有队列
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Coming back from WebViewActivity resumes this screen, which re-enables links and drops any
     * launch still queued.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 页面回到前台，重置启动状态（允许再次点击）
        isWebViewStarting = false;
        // 清空待办数据
        pendingUrl = null;
        // 同时清除未执行的任务
        if (startWebViewRunnable != null) {
            handler.removeCallbacks(startWebViewRunnable);
            startWebViewRunnable = null;
        }
    }
}
