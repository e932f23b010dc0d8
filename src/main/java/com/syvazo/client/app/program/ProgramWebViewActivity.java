/*
 * Hosts one web app in an embedded WebView inside a native shell with a title bar and back, home
 * and close buttons, and keeps its own record of navigation so that back works for pages that move
 * inside iframes or change routes by script. Page-start events and script bridge calls push URLs
 * onto customHistoryStack; sub-frame resource requests and bridge calls add JSON entries to
 * iframeHistoryStack and set hasIframeNavigation. updateBackButtonVisibility reads these stacks to
 * show or hide the back button. Going back tries the WebView's own history first, then the custom
 * URL stack, then a page script that walks iframe and window histories. Bridge callbacks and
 * script results pass through runOnUiThread before they change any of this shared state.
 */
package com.syvazo.client.app.program;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvazo.client.app.AppApplication;
import com.syvazo.client.app.R;
import com.syvazo.client.app.common.BasicStackActivity;
import com.syvazo.client.app.common.CommonErrorPage;
import com.syvazo.client.app.common.CommonWebViewClient;
import com.syvazo.client.app.component.NtiWebView;
import com.syvazo.client.app.component.NtiWebViewCallback;
import com.syvazo.client.app.constants.Constant;
import com.syvazo.client.app.file.UploadMessage;
import com.syvazo.client.app.receiver.NetworkChangeReceiver;
import com.syvazo.client.app.utils.CookieUtils;
import com.syvazo.client.app.utils.StringUtils;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 云应用加载页
 */
public class ProgramWebViewActivity extends BasicStackActivity {
    private static final String TAG = ProgramWebViewActivity.class.getSimpleName();
    /**
     * Loading percentage at which the page counts as loaded: at 90 or more the loading GIF is
     * hidden and the back button is re-evaluated, and below 90 the GIF is shown again.
     */
    private static final int PROCESS_BAR_MAX = 90;
    /**
     * First URL to load, taken from the "currentUrl" intent extra. After onCreate it is not
     * reassigned, so code that needs the live address asks webView.getUrl() instead.
     */
    private String currentUrl;
    private String appTitle;
    private NtiWebView webView;
    private ProgramWebChromeClient programWebChromeClient;
    private TextView titleView;
    private String pageTitle;
    private Button btnBack;
    private ImageButton btnHome;
    private ImageButton btnClose;
    /**
     * Set to the newest instance in onCreate; the close paths use it to remove this activity from
     * the app-wide activity stack.
     */
    public static ProgramWebViewActivity instance;
    /**
     * JSON object text from the "storages" extra; onceInitStorage copies each of its key/value
     * pairs into both localStorage and sessionStorage.
     */
    private String storages;
    /**
     * Makes storage seeding happen once per activity, on whichever of the callback's onPageStarted
     * or onPageFinished fires first.
     */
    private Boolean isInitedStorageFlag = false;
    /**
     * Target of the home button, and the reference page that canGoBack and onIframeUrlChanged
     * compare against after both sides pass through normalizeUrl.
     */
    private String homeUrl;
    /**
     * Result code that closeProgram hands back to the caller, together with a "resultData" extra
     * of "close".
     */
    public static final Integer RESULT_CLOSE_PRO = 10;
    private ImageView imageViewLoadingAnimation;
    
    /**
     * URLs visited, oldest first, with the current page last. updateHistoryStack never appends a
     * URL equal to the last entry and truncates back to an earlier entry when that URL reappears;
     * goBack pops from here when the WebView itself has no back history.
     */
    private List<String> customHistoryStack = new ArrayList<>();
    /**
     * Each entry is a JSON string with at least a "url" field: handleResourceRequest adds url,
     * timestamp and type, and onIframeNavigation adds iframeId, url, action and timestamp.
     * hasValidHistory compares the "url" values, not the number of entries.
     */
    private List<String> iframeHistoryStack = new ArrayList<>();
    /**
     * Last sub-frame URL that handleResourceRequest accepted, so the same URL requested several
     * times in a row is recorded only once; the home button resets it.
     */
    private String lastIframeRequestUrl = "";
    
    /**
     * Created while the activity is constructed on the main thread, so the polling runnable posted
     * to it runs on the UI thread.
     */
    private Handler iframeCheckHandler = new Handler();
    /**
     * The current polling task, kept so stopIframeStatusChecker can cancel it before a new one
     * starts and when the activity is destroyed.
     */
    private Runnable iframeCheckRunnable;
    
    /**
     * True for about 500 ms after goBack starts. While it is set, updateHistoryStack ignores URLs
     * not already in the stack, so pages loaded on the way back do not become new entries.
     */
    private boolean isNavigatingBack = false;

    /**
     * Set by the home button. Like isFirstPageLoad it forces the back button hidden, and it is
     * cleared 500 ms after the next onPageFinished.
     */
    private boolean isFromHomeButton = false;
    private boolean isFirstPageLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance before any listener that refers to it is created.
        instance = this;
        setContentView(R.layout.program_webview);

        Intent intent = this.getIntent();
        this.currentUrl = intent.getStringExtra("currentUrl");
        this.homeUrl = intent.getStringExtra("homeUrl");
        this.appTitle = intent.getStringExtra("appTitle");
        this.storages = intent.getStringExtra("storages");
        // pageTitle starts equal to appTitle, so both branches of the title check below show the
        // same text; getWebTitle replaces it once the page reports a title.
        this.pageTitle = this.appTitle;

        this.webView = findViewById(R.id.program_webView);
        // Clients, page callback and the JavaScript bridge are installed before loadUrl below, so
        // the first page's events already reach them.
        configWebView(webView);
        this.imageViewLoadingAnimation = findViewById(R.id.imageView_loading_animation);
        // The placeholder is the same loading drawable, so a still frame shows until Glide has
        // decoded the GIF.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.loading)
                .error(null)
                .fallback(null);

        Glide.with(this)
            .asGif()
            .load(R.drawable.loading)
            .apply(options)
            .into(this.imageViewLoadingAnimation);
        
        // Seeding the stack with the start URL makes the first onPageStarted for that URL match
        // the last entry and add nothing. With a blank URL the stack stays empty, and
        // updateHistoryStack seeds it from the first started URL instead.
        if (StringUtils.isNotBlank(this.currentUrl)) {
            customHistoryStack.clear();
            customHistoryStack.add(this.currentUrl);
            Log.d(TAG, "Initial history stack initialized with: " + this.currentUrl);
        }
        
        // Both flags keep the back button hidden until the first page has finished and the 500 ms
        // delay in onPageFinished has run.
        this.isFirstPageLoad = true;
        this.isFromHomeButton = false;
        webView.loadUrl(this.currentUrl);

        this.btnBack = findViewById(R.id.btn_prg_back);
        // The back button starts hidden. Its click goes through handleBackButton, which does
        // nothing when canGoBack finds no history.
        this.btnBack.setVisibility(View.GONE);
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackButton();
            }
        });
        
        this.btnHome = findViewById(R.id.btn_prg_home);
        this.btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the web view's openOneCeClearHistory, then resets every Java-side history
                // record and flag. homeUrl is pushed before it loads, so its onPageStarted matches
                // the last entry and leaves a one-entry stack. isFromHomeButton keeps the back
                // button hidden until that page finishes.
                webView.openOneCeClearHistory();
                customHistoryStack.clear();
                iframeHistoryStack.clear();
                hasIframeNavigation = false;
                isNavigatingBack = false;
                lastIframeRequestUrl = "";
                isFromHomeButton = true;
                isFirstPageLoad = false;
                customHistoryStack.add(homeUrl);
                webView.loadUrl(homeUrl);
                btnBack.setVisibility(View.GONE);

                Log.d(TAG, "Home button clicked, back button hidden, isFromHomeButton=" + isFromHomeButton);
            }
        });

        this.btnClose = findViewById(R.id.btn_prg_close);
        this.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the web view's cookies before leaving. closeProgram then sets the close
                // result and finishes the activity.
                CookieUtils.clearCookies(webView.getContext());
                AppApplication.activityStack().remove(instance);
                closeProgram();
            }
        });

        this.titleView = findViewById(R.id.text_prg_title);
        if (StringUtils.isNotBlank(this.pageTitle)) {
            titleView.setText(this.pageTitle);
        } else {
            titleView.setText(this.appTitle);
        }

        CommonErrorPage.initNetworkErrorMessage(webView, "");
        NetworkChangeReceiver.registerReceiver(this);
    }

    private void configWebView(NtiWebView webView) {
        // LOAD_NO_CACHE makes every load go to the network. The user agent keeps its default value
        // and gets ";app;" plus Constant.USER_AGENT appended, so pages can tell they run inside
        // this shell.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDatabaseEnabled(true);
        String userAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgent(userAgent + ";app;" + Constant.USER_AGENT);
        webView.getSettings().setSupportMultipleWindows(true);
        // The client passes page and URL-override events to CommonWebViewClient and reports every
        // intercepted request to handleResourceRequest.
        webView.setWebViewClient(createProgramWebViewClient());

        // When a page asks for a file, the chrome client starts the chooser through
        // startActivityForResult with FILE_CHOOSER_RESULT_CODE; onActivityResult sends the answer
        // back through getUploadMessage.
        this.programWebChromeClient = new ProgramWebChromeClient(intent -> startActivityForResult(intent, UploadMessage.FILE_CHOOSER_RESULT_CODE), this) {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                Log.d(TAG, "new progess:" + newProgress);
                // For example, a progress of 45 keeps the loading GIF visible, while 90 or 100
                // hides it and recomputes the back button.
                if (newProgress >= PROCESS_BAR_MAX) {
                    imageViewLoadingAnimation.setVisibility(View.GONE);
                    updateBackButtonVisibility();
                } else {
                    imageViewLoadingAnimation.setVisibility(View.VISIBLE);
                }
            }

            // The title argument is ignored: getWebTitle reads the current back-forward item's
            // title and falls back to appTitle when that title is blank.
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                getWebTitle();
            }
        };
        webView.setWebChromeClient(programWebChromeClient);

        // Page callback of the NtiWebView itself, separate from the WebViewClient above; it drives
        // history tracking and script injection.
        NtiWebViewCallback callback = new NtiWebViewCallback() {

            @Override
            public void onPageFinished(NtiWebView webView, String url) {
                getWebTitle();
                
                // Seeds storage here as well in case this page's start event seeded nothing; the
                // flag stops it from happening twice.
                if (!isInitedStorageFlag) {
                    onceInitStorage();
                    isInitedStorageFlag = true;
                }

                // A finished page is a new document without the earlier listeners, so the listener
                // script is injected again and polling is restarted for the new iframes.
                injectIframeUrlChangeListener(webView);
                startIframeStatusChecker(webView);

                // The first-load and home flags stay set for 500 ms after the page finishes, which
                // keeps the back button hidden while the page settles. Each flag is then cleared
                // and visibility is recomputed from the stacks.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFirstPageLoad) {
                            isFirstPageLoad = false;
                        }

                        if (isFromHomeButton) {
                            isFromHomeButton = false;
                        }

                        updateBackButtonVisibility();
                    }
                }, 500);
            }

            @Override
            public void onPageStarted(NtiWebView webView, String url) {
                // On the very first page start, storage is seeded before the page's own scripts
                // run much, and the back button is forced hidden.
                if (!isInitedStorageFlag) {
                    onceInitStorage();
                    isInitedStorageFlag = true;
                    
                    if (btnBack != null) {
                        btnBack.setVisibility(View.GONE);
                        Log.d(TAG, "First page load, back button hidden, isFirstPageLoad=" + isFirstPageLoad);
                    }
                }
                
                // Records the started URL in customHistoryStack, as a new entry, a repeat or a
                // return to an earlier one, and then refreshes the back button.
                updateHistoryStack(url);
                updateBackButtonVisibility();
            }
        };
        webView.setCallback(callback);
        
        // Injected scripts reach these methods as window.IframeUrlChangeInterface; each method
        // posts its work to the UI thread before touching shared state.
        webView.addJavascriptInterface(new IframeUrlChangeInterface(), "IframeUrlChangeInterface");
    }

    private WebViewClient createProgramWebViewClient() {
        // Page start, page finish and URL overriding are delegated to the shared
        // CommonWebViewClient. Both interception overloads only observe the URL and let the
        // WebView load the resource itself.
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                CommonWebViewClient.getInstance().onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                CommonWebViewClient.getInstance().onPageStarted(webView, url, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return CommonWebViewClient.getInstance().shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // This overload has no frame information, so its URL is always treated as a
                // sub-frame request.
                handleResourceRequest(url, false);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                boolean isMainFrame = request.isForMainFrame();
                handleResourceRequest(url, isMainFrame);
                // super would hand the request on to shouldInterceptRequest(view, url), counting it again as a sub-frame request
                return null;
            }
        };
    }

    private void getWebTitle() {
        // Reads the title of the current entry in a copy of the back-forward list; a missing item
        // or a blank title shows appTitle instead.
        WebHistoryItem item = webView.copyBackForwardList().getCurrentItem();
        if (item != null && StringUtils.isNotBlank(item.getTitle())) {
            titleView.setText(item.getTitle());
        } else {
            titleView.setText(this.appTitle);
        }
    }

    private void onceInitStorage() {
        // storages must be a flat JSON object. getString turns non-string values such as numbers
        // into text, and malformed JSON is rethrown unchecked out of the page callback. A blank
        // string seeds nothing, and the same map goes to both storages with the script results
        // ignored.
        if (StringUtils.isNotBlank(storages)) {
            try {
                JSONObject jsonObject = new JSONObject(storages);
                Map<String, String> dataMap = new HashMap<>();
                Iterator<String> keyIterator = jsonObject.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    String value = jsonObject.getString(key);
                    dataMap.put(key, value);
                }
                webView.setLocalStorage(dataMap, s -> {
                });
                webView.setSessionStorage(dataMap, s -> {
                });
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void closeProgram() {
        // Removes this activity from the app stack and returns RESULT_CLOSE_PRO with "resultData"
        // = "close" before finishing, so the calling screen can tell the app was closed.
        AppApplication.activityStack().remove(instance);
        Log.d(TAG, "云应用关闭");
        Intent intent = new Intent();
        intent.putExtra("resultData", "close");
        setResult(RESULT_CLOSE_PRO, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // File-chooser results go back to the chrome client's upload handler. Results for request
        // code 2 that carry a SCAN_RESULT extra are passed to a page-side getScan function; any
        // other result is dropped.
        if (requestCode == UploadMessage.FILE_CHOOSER_RESULT_CODE) {
            programWebChromeClient.getUploadMessage().onActivityResult(requestCode, resultCode, intent);
        } else if ((requestCode == 2) && (intent != null) && intent.hasExtra("SCAN_RESULT")) {
            String content = intent.getStringExtra("SCAN_RESULT");
            // the scanned text is passed as a quoted string literal so it cannot break out of the call
            webView.evaluateJavascript("getScan(" + JSONObject.quote(content) + ")", s -> {
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the polling runnable would keep reposting itself every 500 ms and running
        // script in a destroyed page.
        stopIframeStatusChecker();
    }

    @Override
    public void onBackPressed() {
        // The system back key uses the same history decision as the on-screen button. When there
        // is nothing to go back to, the close result is set before the default back handling runs.
        if (canGoBack()) {
            goBack();
        } else {
            closeProgram();
            super.onBackPressed();
        }
    }
    
    private boolean canGoBack() {
        String currentUrl = webView.getUrl();

        if (StringUtils.isNotBlank(homeUrl) && StringUtils.isNotBlank(currentUrl)) {
            String normalizedCurrentUrl = normalizeUrl(currentUrl);
            String normalizedHomeUrl = normalizeUrl(homeUrl);

            if (normalizedCurrentUrl.equals(normalizedHomeUrl)
                    && customHistoryStack.size() <= 1
                    && iframeHistoryStack.isEmpty()) {
                Log.d(TAG, "canGoBack: Currently on home page, no history");
                return false;
            }
        }

        if (webView.canGoBack()) {
            Log.d(TAG, "canGoBack: WebView has history");
            return true;
        }

        if (customHistoryStack.size() > 1) {
            Log.d(TAG, "canGoBack: Custom history stack has " + customHistoryStack.size() + " items");
            return true;
        }

        if (!iframeHistoryStack.isEmpty()) {
            Log.d(TAG, "canGoBack: Iframe history stack has " + iframeHistoryStack.size() + " items");
            return true;
        }

        if (hasIframeNavigation) {
            Log.d(TAG, "canGoBack: hasIframeNavigation flag is true");
            return true;
        }

        Log.d(TAG, "canGoBack: No history available");
        return false;
    }
    
    /**
     * Set by iframe detection and cleared when a script back reports nothing executed. canGoBack
     * reads it, so it can let a back press reach the script fallback; hasValidHistory, which
     * drives visibility, does not read it.
     */
    private boolean hasIframeNavigation = false;
    
    private void checkIframeHistoryAfterBack() {
        // When the Java iframe stack still has entries, the flag is set straight away without
        // asking the page.
        if (!iframeHistoryStack.isEmpty()) {
            hasIframeNavigation = true;
            Log.d(TAG, "Iframe history exists in Android stack, size: " + iframeHistoryStack.size());
            return;
        }

        // Asks the page whether the main window history is longer than one, whether any
        // same-origin iframe has history (cross-origin iframes throw and are skipped), or whether
        // the injected window.iframeHistory array has more than one entry.
        webView.evaluateJavascript("(function() {" +
            "  var hasHistory = false;" +
            "  /* 检查主窗口历史 */" +
            "  if (window.history.length > 1) {" +
            "    hasHistory = true;" +
            "  }" +
            "  /* 检查iframe历史 */" +
            "  if (!hasHistory) {" +
            "    var iframes = document.getElementsByTagName('iframe');" +
            "    for (var i = 0; i < iframes.length; i++) {" +
            "      try {" +
            "        if (iframes[i].contentWindow && iframes[i].contentWindow.history.length > 1) {" +
            "          hasHistory = true;" +
            "          break;" +
            "        }" +
            "      } catch(e) {}" +
            "    }" +
            "  }" +
            "  /* 检查iframeHistory数组 */" +
            "  if (!hasHistory && window.iframeHistory && window.iframeHistory.length > 1) {" +
            "    hasHistory = true;" +
            "  }" +
            "  return hasHistory;" +
            "})();", 
            new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The script result arrives JSON-encoded, so a boolean comes as
                                // the text true; a quoted "true" is accepted too. The flag ends up
                                // true if the page has history or the Java iframe stack is
                                // non-empty.
                                boolean hasHistory = value != null && (value.equals("true") || value.equals("\"true\""));
                                hasIframeNavigation = hasHistory || !iframeHistoryStack.isEmpty();
                                Log.d(TAG, "Iframe history check after back: " + hasHistory + ", Android stack size: " + iframeHistoryStack.size());
                            } catch (Exception e) {
                                Log.e(TAG, "Error checking iframe history", e);
                                hasIframeNavigation = !iframeHistoryStack.isEmpty();
                            }
                            
                            updateBackButtonVisibility();
                        }
                    });
                }
            }
        );
    }
    
    private void checkJavaScriptHistory() {
        // The page's answer is ignored; the callback only serves as a signal that the injected
        // script has run, and then visibility is recomputed on the UI thread.
        webView.evaluateJavascript("window.checkCanGoBack ? window.checkCanGoBack() : false;", 
            new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateBackButtonVisibility();
                        }
                    });
                }
            });
    }

    private void goBack() {
        // The WebView's own history comes first. isNavigatingBack is raised before goBack so that
        // the page starts caused by going back cannot add new entries, and it is lowered 500 ms
        // later, when visibility is recomputed.
        if (webView.canGoBack()) {
            isNavigatingBack = true;
            webView.goBack();
            
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isNavigatingBack = false;
                    updateBackButtonVisibility();
                }
            }, 500);
            return;
        }

        // Next comes the custom stack. For example, [A, B, C] drops C and loads B; B's
        // onPageStarted then matches the last entry, leaving [A, B].
        if (customHistoryStack.size() > 1) {
            isNavigatingBack = true;
            customHistoryStack.remove(customHistoryStack.size() - 1);

            String previousUrl = customHistoryStack.get(customHistoryStack.size() - 1);
            Log.d(TAG, "Navigating back to: " + previousUrl + ", remaining stack size: " + customHistoryStack.size());
            webView.loadUrl(previousUrl);
            
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isNavigatingBack = false;
                    updateBackButtonVisibility();
                }
            }, 500);
            return;
        }

        // Reached only when neither the WebView nor the custom stack has a previous entry.
        executeJavaScriptGoBack();
    }
    
    private void executeJavaScriptGoBack() {
        // One Java iframe entry is popped before the script runs, whether or not the script
        // manages to go back.
        if (!iframeHistoryStack.isEmpty()) {
            iframeHistoryStack.remove(iframeHistoryStack.size() - 1);
        }

        // The script tries, in order: restoring the previous window.iframeHistory entry's src into
        // its iframe and popping the latest entry; calling history.back() on the first same-origin
        // iframe whose history is longer than one; and calling the main window's history.back().
        // It returns JSON text with "executed" and "type".
        webView.evaluateJavascript("(function() {" +
            "  var executed = false;" +
            "  var result = {executed: false, type: 'none'};" +
            "  /* 1. 优先尝试通过iframeHistory返回（最可靠） */" +
            "  if (window.iframeHistory && window.iframeHistory.length > 1) {" +
            "    var prevState = window.iframeHistory[window.iframeHistory.length - 2];" +
            "    if (prevState && prevState.iframeId) {" +
            "      var iframe = document.getElementById(prevState.iframeId) || " +
            "                    document.querySelector('iframe[id=\"' + prevState.iframeId + '\"]');" +
            "      if (iframe && prevState.src) {" +
            "        iframe.src = prevState.src;" +
            "        window.iframeHistory.pop();" +
            "        executed = true;" +
            "        result.type = 'iframe-history';" +
            "      }" +
            "    }" +
            "  }" +
            "  /* 2. 尝试所有iframe的history.back()（同源iframe） */" +
            "  if (!executed) {" +
            "    var iframes = document.getElementsByTagName('iframe');" +
            "    for (var i = 0; i < iframes.length; i++) {" +
            "      var iframe = iframes[i];" +
            "      try {" +
            "        if (iframe.contentWindow && iframe.contentWindow.history.length > 1) {" +
            "          iframe.contentWindow.history.back();" +
            "          executed = true;" +
            "          result.type = 'iframe-history-back';" +
            "          result.iframeIndex = i;" +
            "          break;" +
            "        }" +
            "      } catch(e) {" +
            "        /* 跨域iframe无法访问 */" +
            "      }" +
            "    }" +
            "  }" +
            "  /* 3. 最后尝试主窗口的history.back() */" +
            "  if (!executed && window.history.length > 1) {" +
            "    try {" +
            "      window.history.back();" +
            "      executed = true;" +
            "      result.type = 'main-history-back';" +
            "    } catch(e) {" +
            "      console.log('Main window history.back() failed: ' + e);" +
            "    }" +
            "  }" +
            "  result.executed = executed;" +
            "  return JSON.stringify(result);" +
            "})();", 
            new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (value != null && !value.equals("null")) {
                                    // The returned JSON text is delivered as a JSON string
                                    // literal, so JSONTokener first unwraps it to the inner text,
                                    // which is then parsed as an object. A result that isn't a
                                    // string fails the cast and falls into the catch below.
                                    String jsonStr = (String) new JSONTokener(value).nextValue();
                                    JSONObject result = new JSONObject(jsonStr);
                                    boolean executed = result.optBoolean("executed", false);
                                    String type = result.optString("type", "none");
                                    
                                    Log.d(TAG, "JavaScript goBack executed: " + executed + ", type: " + type);
                                    
                                    // A fresh bridge instance is used only to reach
                                    // onBackExecuted: success re-checks remaining iframe history,
                                    // failure clears hasIframeNavigation.
                                    new IframeUrlChangeInterface().onBackExecuted(executed);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Error processing goBack result", e);
                            }
                            
                            // Visibility is recomputed 500 ms later whether or not parsing worked,
                            // giving any triggered navigation time to start.
                            webView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateBackButtonVisibility();
                                }
                            }, 500);
                        }
                    });
                }
            }
        );
    }
    
    private void handleBackButton() {
        // The on-screen button does nothing when canGoBack reports no history; unlike the system
        // back key, it never closes the activity.
        if (canGoBack()) {
            goBack();
        }
    }
    
    private void handleResourceRequest(String url, boolean isMainFrame) {
        // Decides whether an intercepted URL counts as an iframe navigation. Blank URLs, common
        // static-asset suffixes, data: and blob: URLs, and main-frame requests are skipped first.
        if (StringUtils.isBlank(url)) {
            return;
        }
        if (url.endsWith(".css") || url.endsWith(".js") || 
            url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg") ||
            url.endsWith(".gif") || url.endsWith(".svg") || url.endsWith(".ico") ||
            url.endsWith(".woff") || url.endsWith(".woff2") || url.endsWith(".ttf") ||
            url.endsWith(".eot") || url.endsWith(".mp4") || url.endsWith(".mp3") ||
            url.endsWith(".webp") || url.contains("data:image") || 
            url.contains("data:text") || url.contains("blob:")) {
            return;
        }

        if (isMainFrame) {
            return;
        }

        boolean isIframeUrl = false;
        // URLs ending in a page extension always count. Other URLs containing a dot or "://" count
        // only if they carry "?" or "#" and don't end in css, js, json or xml; URLs with neither a
        // dot nor "://" always count. For example, "list.json?x=1" counts because it ends in "1",
        // "list.json" does not, and "style.css?v=2" counts because the suffix check above needs
        // ".css" at the very end.
        if (!url.matches(".*\\.(html|htm|php|aspx|jsp|do|action)$")) {
            if (url.contains(".") || url.contains("://")) {
                if (url.contains("?") && !url.matches(".*\\.(css|js|json|xml)$")) {
                    isIframeUrl = true;
                }
                if (url.contains("#") && !url.matches(".*\\.(css|js|json|xml)$")) {
                    isIframeUrl = true;
                }
            } else {
                isIframeUrl = true;
            }
        } else {
            isIframeUrl = true;
        }

        // A URL equal to the previous accepted one is dropped, so bursts of the same request
        // record once.
        if (isIframeUrl && !url.equals(lastIframeRequestUrl)) {
            lastIframeRequestUrl = url;
            Log.d(TAG, "Iframe navigation request detected: " + url);
            // Stack changes run on the UI thread. The URL is appended only if no existing entry
            // already has that "url", so revisiting an iframe page never adds a second entry;
            // entries that fail to parse are passed over during the search.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hasIframeNavigation = true;
                    boolean exists = false;
                    for (String item : iframeHistoryStack) {
                        try {
                            JSONObject json = new JSONObject(item);
                            if (url.equals(json.optString("url", ""))) {
                                exists = true;
                                break;
                            }
                        } catch (JSONException e) {
                            // 忽略
                        }
                    }
                    
                    if (!exists) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("url", url);
                            json.put("timestamp", System.currentTimeMillis());
                            json.put("type", "iframe-navigation");
                            iframeHistoryStack.add(json.toString());
                            Log.d(TAG, "Added iframe history item: " + url + ", stack size: " + iframeHistoryStack.size());
                        } catch (JSONException e) {
                            Log.e(TAG, "Error creating history item", e);
                        }
                    }
                    
                    updateBackButtonVisibility();
                    Log.d(TAG, "Iframe navigation detected, hasIframeNavigation=" + hasIframeNavigation);
                }
            });
        }
    }
    
    private boolean hasValidHistory() {
        // Decides whether the back button is shown. WebView history counts at once. The custom
        // stack counts only with at least two distinct URLs: [A, A] does not count, [A, B] does.
        // The iframe stack likewise needs two entries with different "url" values, so a single
        // entry leaves the button hidden even though canGoBack would accept it.
        if (webView.canGoBack()) {
            Log.d(TAG, "hasValidHistory: WebView can go back");
            return true;
        }

        if (customHistoryStack.size() > 1) {
            String firstUrl = customHistoryStack.get(0);
            boolean allSame = true;
            for (int i = 1; i < customHistoryStack.size(); i++) {
                if (!firstUrl.equals(customHistoryStack.get(i))) {
                    allSame = false;
                    break;
                }
            }
            
            if (!allSame) {
                Log.d(TAG, "hasValidHistory: Custom history stack has different URLs, size=" + customHistoryStack.size());
                return true;
            } else {
                Log.d(TAG, "hasValidHistory: Custom history stack all URLs are same, size=" + customHistoryStack.size());
            }
        } else {
            Log.d(TAG, "hasValidHistory: Custom history stack size <= 1, size=" + customHistoryStack.size());
        }

        if (!iframeHistoryStack.isEmpty()) {
            if (iframeHistoryStack.size() > 1) {
                try {
                    String firstUrl = new JSONObject(iframeHistoryStack.get(0)).optString("url", "");
                    boolean allSame = true;
                    for (int i = 1; i < iframeHistoryStack.size(); i++) {
                        String url = new JSONObject(iframeHistoryStack.get(i)).optString("url", "");
                        if (!firstUrl.equals(url)) {
                            allSame = false;
                            break;
                        }
                    }
                    
                    if (!allSame) {
                        Log.d(TAG, "hasValidHistory: Iframe history stack has different URLs, size=" + iframeHistoryStack.size());
                        return true;
                    } else {
                        Log.d(TAG, "hasValidHistory: Iframe history stack all URLs are same, size=" + iframeHistoryStack.size());
                    }
                } catch (JSONException e) {
                    // An entry that can't be parsed counts as history, so the button is shown
                    // rather than hidden.
                    Log.e(TAG, "Error checking iframe history stack", e);
                    return true;
                }
            } else {
                Log.d(TAG, "hasValidHistory: Iframe history stack size <= 1, size=" + iframeHistoryStack.size());
            }
        } else {
            Log.d(TAG, "hasValidHistory: Iframe history stack is empty");
        }
        
        Log.d(TAG, "hasValidHistory: No valid history found");
        return false;
    }
    
    private void injectIframeUrlChangeListener(NtiWebView webView) {
        // The script creates window.iframeHistory and gives each iframe an id. It reports src
        // changes seen on load (also pushing a history record) or through an attribute observer,
        // and wraps same-origin iframe pushState/replaceState and popstate. It watches the body
        // for iframes added later. Main-window hash, popstate, pushState and replaceState changes
        // go to onMainFrameUrlChanged, and it defines window.checkCanGoBack.
        String js = "(function() {" +
            "  /* 初始化iframe历史记录数组 */" +
            "  if (!window.iframeHistory) {" +
            "    window.iframeHistory = [];" +
            "  }" +
            "  /* 监听iframe的src属性变化和load事件 */" +
            "  function setupIframeListener(iframe, index) {" +
            "    if (!iframe) return;" +
            "    " +
            "    /* 为iframe分配唯一ID */" +
            "    if (!iframe.id) {" +
            "      iframe.id = 'iframe_' + index + '_' + Date.now();" +
            "    }" +
            "    var iframeId = iframe.id;" +
            "" +
            "    var lastSrc = iframe.src || '';" +
            "" +
            "    /* 监听load事件 */" +
            "    iframe.addEventListener('load', function() {" +
            "      var currentSrc = iframe.src || '';" +
            "      if (currentSrc && currentSrc !== lastSrc) {" +
            "        lastSrc = currentSrc;" +
            "        if (window.IframeUrlChangeInterface) {" +
            "          window.IframeUrlChangeInterface.onIframeNavigation(" +
            "            iframeId, currentSrc, 'forward');" +
            "        }" +
            "" +
            "        /* 更新历史记录 */" +
            "        window.iframeHistory.push({" +
            "          iframeId: iframeId," +
            "          src: currentSrc," +
            "          timestamp: Date.now()" +
            "        });" +
            "" +
            "        /* 通知Android端检测到iframe导航 */" +
            "        if (window.IframeUrlChangeInterface) {" +
            "          window.IframeUrlChangeInterface.onIframeNavigationDetected();" +
            "        }" +
            "      }" +
            "    });" +
            "" +
            "    /* 尝试访问iframe内部（同源情况下） */" +
            "    try {" +
            "      if (iframe.contentWindow) {" +
            "        /* 监听iframe内部的popstate事件 */" +
            "        iframe.contentWindow.addEventListener('popstate', function() {" +
            "          try {" +
            "            var iframeUrl = iframe.contentWindow.location.href;" +
            "            if (window.IframeUrlChangeInterface) {" +
            "              window.IframeUrlChangeInterface.onIframeUrlChanged(iframeUrl);" +
            "              window.IframeUrlChangeInterface.onIframeNavigationDetected();" +
            "            }" +
            "          } catch(e) {}" +
            "        });" +
            "" +
            "        /* 监听iframe内部的pushState和replaceState */" +
            "        try {" +
            "          var originalPushState = iframe.contentWindow.history.pushState;" +
            "          iframe.contentWindow.history.pushState = function() {" +
            "            originalPushState.apply(iframe.contentWindow.history, arguments);" +
            "            if (window.IframeUrlChangeInterface) {" +
            "              window.IframeUrlChangeInterface.onIframeNavigationDetected();" +
            "            }" +
            "          };" +
            "" +
            "          var originalReplaceState = iframe.contentWindow.history.replaceState;" +
            "          iframe.contentWindow.history.replaceState = function() {" +
            "            originalReplaceState.apply(iframe.contentWindow.history, arguments);" +
            "            if (window.IframeUrlChangeInterface) {" +
            "              window.IframeUrlChangeInterface.onIframeNavigationDetected();" +
            "            }" +
            "          };" +
            "        } catch(e) {}" +
            "      }" +
            "    } catch(e) {" +
            "      /* 跨域iframe无法访问，这是正常的 */" +
            "    }" +
            "  }" +
            "" +
            "  /* 使用MutationObserver监听iframe的src属性变化 */" +
            "  function observeIframeSrc(iframe) {" +
            "    if (!iframe) return;" +
            "" +
            "    var observer = new MutationObserver(function(mutations) {" +
            "      mutations.forEach(function(mutation) {" +
            "        if (mutation.type === 'attributes' && mutation.attributeName === 'src') {" +
            "          var newSrc = iframe.src || '';" +
            "          if (newSrc && window.IframeUrlChangeInterface) {" +
            "            window.IframeUrlChangeInterface.onIframeNavigation(" +
            "              iframe.id || 'unknown', newSrc, 'forward');" +
            "            window.IframeUrlChangeInterface.onIframeNavigationDetected();" +
            "          }" +
            "        }" +
            "      });" +
            "    });" +
            "" +
            "    observer.observe(iframe, {" +
            "      attributes: true," +
            "      attributeFilter: ['src']" +
            "    });" +
            "  }" +
            "" +
            "  /* 监听现有iframe */" +
            "  var iframes = document.getElementsByTagName('iframe');" +
            "  for (var i = 0; i < iframes.length; i++) {" +
            "    setupIframeListener(iframes[i], i);" +
            "    observeIframeSrc(iframes[i]);" +
            "  }" +
            "" +
            "  /* 使用MutationObserver监听新添加的iframe */" +
            "  var observer = new MutationObserver(function(mutations) {" +
            "    mutations.forEach(function(mutation) {" +
            "      mutation.addedNodes.forEach(function(node) {" +
            "        if (node.tagName === 'IFRAME') {" +
            "          var index = document.getElementsByTagName('iframe').length - 1;" +
            "          setupIframeListener(node, index);" +
            "          observeIframeSrc(node);" +
            "        }" +
            "        /* 检查子节点中的iframe */" +
            "        if (node.getElementsByTagName) {" +
            "          var childIframes = node.getElementsByTagName('iframe');" +
            "          for (var i = 0; i < childIframes.length; i++) {" +
            "            var index = document.getElementsByTagName('iframe').length;" +
            "            setupIframeListener(childIframes[i], index);" +
            "            observeIframeSrc(childIframes[i]);" +
            "          }" +
            "        }" +
            "      });" +
            "    });" +
            "  });" +
            "" +
            "  if (document.body) {" +
            "    observer.observe(document.body, {" +
            "      childList: true," +
            "      subtree: true" +
            "    });" +
            "  } else {" +
            "    /* 如果body还没加载，等待DOMContentLoaded */" +
            "    document.addEventListener('DOMContentLoaded', function() {" +
            "      observer.observe(document.body, {" +
            "        childList: true," +
            "        subtree: true" +
            "      });" +
            "    });" +
            "  }" +
            "" +
            "  /* 监听主窗口的hashchange和popstate事件（用于SPA应用） */" +
            "  window.addEventListener('hashchange', function() {" +
            "    if (window.IframeUrlChangeInterface) {" +
            "      window.IframeUrlChangeInterface.onMainFrameUrlChanged(window.location.href);" +
            "    }" +
            "  });" +
            "" +
            "  window.addEventListener('popstate', function() {" +
            "    if (window.IframeUrlChangeInterface) {" +
            "      window.IframeUrlChangeInterface.onMainFrameUrlChanged(window.location.href);" +
            "    }" +
            "  });" +
            "" +
            "  /* 拦截pushState和replaceState以监听SPA路由变化 */" +
            "  var originalPushState = history.pushState;" +
            "  history.pushState = function() {" +
            "    originalPushState.apply(history, arguments);" +
            "    if (window.IframeUrlChangeInterface) {" +
            "      window.IframeUrlChangeInterface.onMainFrameUrlChanged(window.location.href);" +
            "    }" +
            "  };" +
            "" +
            "  var originalReplaceState = history.replaceState;" +
            "  history.replaceState = function() {" +
            "    originalReplaceState.apply(history, arguments);" +
            "    if (window.IframeUrlChangeInterface) {" +
            "      window.IframeUrlChangeInterface.onMainFrameUrlChanged(window.location.href);" +
            "    }" +
            "  };" +
            "" +
            "  /* 提供一个全局函数来检查是否可以返回 */" +
            "  window.checkCanGoBack = function() {" +
            "    var canGoBack = false;" +
            "    if (window.history.length > 1) {" +
            "      canGoBack = true;" +
            "    } else {" +
            "      var iframes = document.getElementsByTagName('iframe');" +
            "      for (var i = 0; i < iframes.length; i++) {" +
            "        try {" +
            "          if (iframes[i].contentWindow && iframes[i].contentWindow.history.length > 1) {" +
            "            canGoBack = true;" +
            "            break;" +
            "          }" +
            "        } catch(e) {}" +
            "      }" +
            "      if (!canGoBack && window.iframeHistory && window.iframeHistory.length > 1) {" +
            "        canGoBack = true;" +
            "      }" +
            "    }" +
            "    return canGoBack;" +
            "  };" +
            "})();";
        
        // The injection result is not needed, so no callback is passed.
        webView.evaluateJavascript(js, null);
        
        // 500 ms later the page is asked through checkCanGoBack, and the answer only triggers a
        // visibility refresh.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkJavaScriptHistory();
            }
        }, 500);
    }
    
    private String normalizeUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return "";
        }
        
        try {
            url = url.replaceFirst("^https?://", "");
            url = url.replaceFirst("^www\\.", "");
            
            int hashIndex = url.indexOf("?");
            if (hashIndex >= 0) {
                url = url.substring(0, hashIndex);
            }
            
            hashIndex = url.indexOf("#");
            if (hashIndex >= 0) {
                url = url.substring(0, hashIndex);
            }

            url = url.replaceAll("/+$", "");
            
            return url.toLowerCase();
        } catch (Exception e) {
            Log.e(TAG, "Error normalizing URL: " + url, e);
            return url.toLowerCase();
        }
    }
    
    private void updateBackButtonVisibility() {
        // Page callbacks can fire before onCreate assigns btnBack, because configWebView and
        // loadUrl run first.
        if (this.btnBack == null) {
            return;
        }

        // The first-load and home flags take priority and always hide the button. Otherwise
        // hasValidHistory decides.
        if (isFromHomeButton || isFirstPageLoad) {
            this.btnBack.setVisibility(View.GONE);
            Log.d(TAG, "updateBackButtonVisibility: isFromHomeButton=" + isFromHomeButton + 
                  ", isFirstPageLoad=" + isFirstPageLoad + ", back button hidden");
        } else if (!hasValidHistory()) {
            this.btnBack.setVisibility(View.GONE);
            Log.d(TAG, "updateBackButtonVisibility: No valid history (only one or all same), back button hidden");
        } else {
            this.btnBack.setVisibility(View.VISIBLE);
            Log.d(TAG, "Back button set to VISIBLE (has valid history)");
        }
    }
    
    private void updateBackButtonVisibilityAsync() {
        // Used for iframe URL changes. With the flags set, or when canGoBack already finds
        // history, visibility is recomputed directly. Otherwise the page is asked the same history
        // question as in checkIframeHistoryAfterBack, and a true answer sets hasIframeNavigation;
        // this path never clears it.
        if (isFromHomeButton || isFirstPageLoad) {
            updateBackButtonVisibility();
            return;
        }

        if (canGoBack()) {
            updateBackButtonVisibility();
            return;
        }

        webView.evaluateJavascript("(function() {" +
            "  var hasHistory = false;" +
            "  /* 检查主窗口历史 */" +
            "  if (window.history.length > 1) {" +
            "    hasHistory = true;" +
            "  }" +
            "  /* 检查iframe历史 */" +
            "  if (!hasHistory) {" +
            "    var iframes = document.getElementsByTagName('iframe');" +
            "    for (var i = 0; i < iframes.length; i++) {" +
            "      try {" +
            "        if (iframes[i].contentWindow && iframes[i].contentWindow.history.length > 1) {" +
            "          hasHistory = true;" +
            "          break;" +
            "        }" +
            "      } catch(e) {}" +
            "    }" +
            "  }" +
            "  /* 检查iframeHistory数组 */" +
            "  if (!hasHistory && window.iframeHistory && window.iframeHistory.length > 1) {" +
            "    hasHistory = true;" +
            "  }" +
            "  return hasHistory;" +
            "})();", 
            new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean hasHistory = value != null && (value.equals("true") || value.equals("\"true\""));
                                if (hasHistory) {
                                    hasIframeNavigation = true;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Error checking iframe history", e);
                            }
                            
                            updateBackButtonVisibility();
                        }
                    });
                }
            }
        );
    }
    
    private void updateHistoryStack(String url) {
        // Rules, with stack [A, B, C]: C changes nothing; A truncates to [A]; a new D gives [A, B,
        // C, D]. While isNavigatingBack is set, B truncates to [A, B] and an unknown D is ignored.
        if (StringUtils.isBlank(url)) {
            return;
        }

        if (isNavigatingBack && !customHistoryStack.contains(url)) {
            Log.d(TAG, "Skipping history stack update during back navigation: " + url);
            return;
        }

        if (customHistoryStack.isEmpty()) {
            customHistoryStack.add(url);
            Log.d(TAG, "History stack initialized with: " + url);
            return;
        }

        String lastUrl = customHistoryStack.get(customHistoryStack.size() - 1);
        if (url.equals(lastUrl)) {
            return;
        }

        int urlIndex = customHistoryStack.indexOf(url);
        if (urlIndex >= 0 && urlIndex < customHistoryStack.size() - 1) {
            while (customHistoryStack.size() > urlIndex + 1) {
                customHistoryStack.remove(customHistoryStack.size() - 1);
            }
            Log.d(TAG, "Back navigation detected, history stack size: " + customHistoryStack.size() + ", current: " + url);
        } else if (urlIndex < 0) {
            customHistoryStack.add(url);
            Log.d(TAG, "Forward navigation detected, history stack size: " + customHistoryStack.size() + ", current: " + url);
        }
    }
    
    private void startIframeStatusChecker(NtiWebView webView) {
        // Cancels any earlier loop first, so only one poll runs at a time. The first poll comes
        // after 1 second and later polls every 500 ms until stopped.
        stopIframeStatusChecker();
        
        iframeCheckRunnable = new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // Each iframe keeps its last seen src in a data-last-src attribute. The first
                    // sighting only records it; a later different src updates it and calls
                    // onIframeNavigationDetected. The returned value is not read.
                    String js = "(function() {" +
                        "  var iframes = document.getElementsByTagName('iframe');" +
                        "  var changed = false;" +
                        "  for (var i = 0; i < iframes.length; i++) {" +
                        "    var iframe = iframes[i];" +
                        "    var currentSrc = iframe.src || '';" +
                        "    var lastSrc = iframe.getAttribute('data-last-src') || '';" +
                        "    if (currentSrc && currentSrc !== lastSrc && lastSrc !== '') {" +
                        "      changed = true;" +
                        "      iframe.setAttribute('data-last-src', currentSrc);" +
                        "      if (window.IframeUrlChangeInterface) {" +
                        "        window.IframeUrlChangeInterface.onIframeNavigationDetected();" +
                        "      }" +
                        "    } else if (currentSrc && lastSrc === '') {" +
                        "      iframe.setAttribute('data-last-src', currentSrc);" +
                        "    }" +
                        "  }" +
                        "  return changed;" +
                        "})();";
                    
                    webView.evaluateJavascript(js, null);
                }

                // Reschedules itself, so the loop runs until stopIframeStatusChecker removes it.
                iframeCheckHandler.postDelayed(this, 500);
            }
        };

        iframeCheckHandler.postDelayed(iframeCheckRunnable, 1000);
    }
    
    private void stopIframeStatusChecker() {
        if (iframeCheckHandler != null && iframeCheckRunnable != null) {
            iframeCheckHandler.removeCallbacks(iframeCheckRunnable);
        }
    }
    
    /**
     * Bridge object exposed to page script; every method runs its work through runOnUiThread, so
     * the stacks and flags are changed on one thread.
     */
    private class IframeUrlChangeInterface {
        @JavascriptInterface
        public void onIframeNavigation(String iframeId, String url, String action) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Iframe navigation - ID: " + iframeId + ", src: " + url + ", action: " + action);

                    try {
                        JSONObject json = new JSONObject();
                        json.put("iframeId", iframeId);
                        json.put("url", url);
                        json.put("action", action);
                        json.put("timestamp", System.currentTimeMillis());
                        String jsonStr = json.toString();

                        if ("forward".equals(action)) {
                            iframeHistoryStack.add(jsonStr);
                        } else if ("back".equals(action)) {
                            if (!iframeHistoryStack.isEmpty()) {
                                iframeHistoryStack.remove(iframeHistoryStack.size() - 1);
                            }
                        } else {
                            iframeHistoryStack.add(jsonStr);
                        }

                        updateBackButtonVisibility();
                    } catch (JSONException e) {
                        Log.e(TAG, "Error processing iframe navigation", e);
                    }
                }
            });
        }
        
        @JavascriptInterface
        public void onIframeUrlChanged(String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Iframe URL changed: " + url);
                    
                    String currentMainUrl = webView.getUrl();
                    boolean isCurrentOnHomePage = false;
                    
                    if (StringUtils.isNotBlank(homeUrl) && StringUtils.isNotBlank(currentMainUrl)) {
                        String normalizedMainUrl = normalizeUrl(currentMainUrl);
                        String normalizedHomeUrl = normalizeUrl(homeUrl);
                        isCurrentOnHomePage = normalizedMainUrl.equals(normalizedHomeUrl);
                    }
                    
                    if (isCurrentOnHomePage && customHistoryStack.size() <= 1 && iframeHistoryStack.isEmpty() && !webView.canGoBack()) {
                        Log.d(TAG, "onIframeUrlChanged: On home page, ignoring iframe URL change");
                        return;
                    }
                    
                    updateHistoryStack(url);
                    updateBackButtonVisibilityAsync();
                }
            });
        }

        @JavascriptInterface
        public void onMainFrameUrlChanged(String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Main frame URL changed: " + url);
                    updateHistoryStack(url);
                    updateBackButtonVisibility();
                }
            });
        }

        @JavascriptInterface
        public void onIframeNavigationDetected() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Iframe navigation detected");
                    hasIframeNavigation = true;
                    updateBackButtonVisibility();
                }
            });
        }

        @JavascriptInterface
        public void onBackExecuted(boolean executed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Back executed: " + executed);
                    if (executed) {
                        checkIframeHistoryAfterBack();
                    } else {
                        hasIframeNavigation = false;
                        updateBackButtonVisibility();
                    }
                }
            });
        }
    }
}
