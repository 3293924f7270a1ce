package com.fenvabex.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient that hands a page's file pick (an {@code <input type="file">}) to the dialog
 * that shows the page.
 */
public class PicWebChromeClient extends WebChromeClient {

    /**
     * Null until set; with no callback the page's file pick goes unanswered here.
     */
    private OpenFileChooserCallBack callBack;

    public void setOpenFileChooserCallBack(OpenFileChooserCallBack callBack) {
        this.callBack = callBack;
    }

    /** Called by the WebView of Android 4.1-4.4 (not an override: the method is hidden there). */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (callBack != null) {
            callBack.openFileChooserCallBack(uploadMsg, acceptType);
        }
    }

    /**
     * Returning true takes on calling filePathCallback once, with null for no file. Returning
     * false leaves the pick to the WebView.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (callBack == null) {
            return false;
        }
        callBack.showFileChooserCallBack(filePathCallback, fileChooserParams);
        return true;
    }

    /**
     * One method per WebView generation: single Uri for 4.1-4.4, Uri[] from onShowFileChooser.
     */
    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);
    }
}
