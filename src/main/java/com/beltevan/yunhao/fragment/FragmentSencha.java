/*
 * Shows a management web page in a WebView and lets page scripts read the login token, the
 * certifications and the shop id through a JavaScript bridge named T. AndroidAnnotations binds
 * wv_content and tv_title and then runs init. Links on the start page's host over http or https
 * stay in the WebView, and all others go to an outside app. A file input on the page opens a
 * system chooser from the host activity and stores the page's callback in
 * MainActivity.mUploadMessage, which the activity answers under FILECHOOSER_RESULTCODE.
 */
package com.beltevan.yunhao.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.beltevan.DemoApplication;
import com.beltevan.yunhao.activity.MainActivity;
import com.galtedex.R;
import com.galtedex.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_sencha)
public class FragmentSencha extends BaseFragment {
    @ViewById
    WebView wv_content;
    @ViewById
    TextView tv_title;
    /**
     * Start page, and the host that isManageUrl compares links against.
     */
    private final String URL = "http://manage.example";

    @AfterViews
    public void init() {
        Util.getInstance().setTitle("管理区", tv_title);
        WebSettings webSettings = wv_content.getSettings();
        //启用 javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Exposes JsObject's annotated methods to page scripts as the global object T.
        wv_content.addJavascriptInterface(new JsObject(), "T");
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true below means the WebView never loads a link by itself; only links
                // that pass this check are loaded here.
                if (isManageUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        // Links that fail the check, including other schemes such as tel or
                        // mailto, are passed to the system; if no app can open one, nothing
                        // happens.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // 没有可处理该链接的应用
                    }
                }
                // 如果不需要其他对点击链接事件的处理返回true，否则返回false
                return true;
            }
        });
        wv_content.setWebChromeClient(new MyWebClient());
        wv_content.loadUrl(URL);
    }

    @Click(R.id.iv_refresh)
    public void myClick(View view) {
        // Reloads the start page, not the page currently shown.
        wv_content.loadUrl(URL);
    }

    /**
     * True only when the link's host matches the start page's host, ignoring case, and its scheme
     * is http or https; for example, https on the same host stays in the WebView, while another
     * host or a file link does not.
     */
    private boolean isManageUrl(String url) {
        Uri target = Uri.parse(url);
        String host = Uri.parse(URL).getHost();
        String scheme = target.getScheme();
        return host != null && host.equalsIgnoreCase(target.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    public class MyWebClient extends WebChromeClient {
        // 结果由宿主 Activity 以请求码 3 接收
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Current releases call only this hook; the one picked file is handed on as an array.
            openFileChooser(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    // A cancelled pick gives null, which is passed on as null rather than as an
                    // empty array.
                    filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
                }
            });
            // True tells the WebView that this client will call filePathCallback.
            return true;
        }

        /**
         * Stores the callback where MainActivity can reach it, then opens a chooser for image
         * types.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            MainActivity.mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"),
                    MainActivity.FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType) {
            MainActivity.mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // This variant accepts any type, while the other two accept only images.
            i.setType("*/*");
            getActivity().startActivityForResult(Intent.createChooser(i, "File Browser"),
                    MainActivity.FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            MainActivity.mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"),
                    MainActivity.FILECHOOSER_RESULTCODE);
        }
    }

    /**
     * Each method returns the current value of DemoApplication's static login state when the page
     * script calls it.
     */
    class JsObject {
        @JavascriptInterface
        public String getToken() {
            return DemoApplication.token;
        }

        @JavascriptInterface
        public String getCertifications() {
            return DemoApplication.certifications.toString();
        }

        @JavascriptInterface
        public String getOrgId() {
            return DemoApplication.loginUser.getShopId();
        }

    }
}
