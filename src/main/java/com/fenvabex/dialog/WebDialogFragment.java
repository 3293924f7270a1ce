/*
 * Shows a web page in a full-screen dialog and lets the page's file inputs get a file from the
 * system chooser or a photo from the camera. show() puts the title and url into the arguments, and
 * onCreateView reads them back, sets up the WebView and installs a PicWebChromeClient. That
 * client's callbacks store the page's pending callback (mUploadMsg for the single-Uri form,
 * mUploadMsgs for the array form) and open a bottom sheet. The sheet starts an activity for
 * result; onActivityResult, or the camera path through the permission request and
 * takePictureFromCamera, hands a Uri or null to the stored callback and then clears it.
 */
package com.fenvabex.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenvabex.R;
import com.fenvabex.utils.permission.PermissionUtils;
import com.fenvabex.web.PicWebChromeClient;
import com.fenvabex.web.WebImageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebDialogFragment extends BaseDialogFragment {
    /**
     * Request codes that onActivityResult switches on: 100 answers the array callback from the
     * params-built intent, 101 answers the single callback from the generic chooser, and 102 is
     * the camera.
     */
    public static final int REQUEST_SELECT_FILE_CODE = 100;
    /**
     * These three values are passed as the last three arguments of WebImageUtils.compressImage in
     * takePictureFromCamera.
     */
    public static final int IMAGE_COMPRESS_SIZE_DEFAULT = 400;
    public static final int COMPRESS_MIN_WIDTH = 675;
    public static final int COMPRESS_MIN_HEIGHT = 900;

    private static final int REQUEST_FILE_CHOOSER_CODE = 101;
    private static final int REQUEST_FILE_CAMERA_CODE = 102;

    private WebView webView;
    /**
     * Pending single-Uri callback from openFileChooserCallBack; each answer is followed by setting
     * it to null, so it is answered at most once.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Pending array callback from showFileChooserCallBack, answered and cleared the same way.
     */
    private ValueCallback<Uri[]> mUploadMsgs;
    private BottomSheetDialog selectPicDialog;

    private OnDismissListener onDismissListener;
    /**
     * Temp file that the camera writes into; takeCameraPhoto sets it and takePictureFromCamera
     * reads it after the camera returns.
     */
    private File mFileFromCamera;

    public static void show(final FragmentManager fragmentManager, final String title, final String url) {
        show(fragmentManager, title, url, null);
    }

    /**
     * The url and title go into the argument Bundle under "url" and "title". The listener is held
     * only in a field, and the dialog is shown with an empty tag.
     */
    public static void show(final FragmentManager fragmentManager, final String title, final String url, OnDismissListener listener) {
        WebDialogFragment dialogFragment = new WebDialogFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        dialogFragment.setArguments(args);
        dialogFragment.setOnDismissListener(listener);
        dialogFragment.show(fragmentManager, "");
    }

    private void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The getString calls below depend on the arguments that show() sets.
        Bundle arguments = getArguments();

        View view = inflater.inflate(R.layout.game_api_dialog_webview, container, false);
        this.webView = view.findViewById(R.id.wb_web);

        TextView tvBack = view.findViewById(R.id.tv_back);
        TextView tvTitle = view.findViewById(R.id.tv_title);

        tvBack.setOnClickListener((v) -> {
            dismiss();
        });

        tvTitle.setText(arguments.getString("title"));

        // JavaScript and DOM storage are turned on. Wide viewport with overview mode fits the page
        // to the screen width, and pinch zoom works while the on-screen zoom buttons stay hidden.
        WebSettings settings = this.webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);

        PicWebChromeClient picWebChromeClient = new PicWebChromeClient();
        this.webView.setWebChromeClient(picWebChromeClient);

        picWebChromeClient.setOpenFileChooserCallBack(new PicWebChromeClient.OpenFileChooserCallBack() {
            @Override
            public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMsg = uploadMsg;
                showSelectPictrueDialog(0, null);
            }

            @Override
            public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // An array callback that is still pending gets null before it is replaced, so the
                // page's earlier request ends instead of waiting.
                if (mUploadMsgs != null) {
                    mUploadMsgs.onReceiveValue(null);
                }
                mUploadMsgs = filePathCallback;
                // Tag 1 selects the params-built intent when Album is picked; tag 0 selects the
                // generic chooser.
                showSelectPictrueDialog(1, fileChooserParams);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Each navigation is loaded again in this same WebView; returning true tells the
            // WebView the load was already handled here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }

                return true;
            }
        });

        webView.loadUrl(arguments.getString("url"));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog window fills the screen in both directions.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            // A transparent window background leaves only the layout's own drawing visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are passed to the WebView so its page work follows the fragment's
        // lifecycle.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and its reference dropped here, so this fragment must not use
        // it after onDestroy.
        webView.clearHistory();
        webView.destroy();
        webView = null;

        onDismissListener = null;
    }

    /**
     * 显示选择图库或拍照的 dialog
     */
    private void showSelectPictrueDialog(int tag, WebChromeClient.FileChooserParams fileChooserParams) {
        // A new sheet is built on every call. Taps outside it do not close it. Dismissing it,
        // including through Cancel, answers a still-pending array callback with null; mUploadMsg
        // is left as it is.
        selectPicDialog = new BottomSheetDialog(getActivity(), R.style.Dialog_NoTitle);
        selectPicDialog.setCanceledOnTouchOutside(false);
        selectPicDialog.setOnDismissListener((dialogInterface) -> {
            if (mUploadMsgs != null) {
                mUploadMsgs.onReceiveValue(null);
                mUploadMsgs = null;
            }
        });

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom_select_pictrue, null);
        TextView tvAlbum = contentView.findViewById(R.id.tv_select_pictrue_album);
        TextView tvCamera = contentView.findViewById(R.id.tv_select_pictrue_camera);
        TextView tvCancel = contentView.findViewById(R.id.tv_select_pictrue_cancel);

        tvAlbum.setOnClickListener(new View.OnClickListener() {
            /**
             * 进入选择图库
             */
            @Override
            public void onClick(View view) {
                // Tag 0 opens a chooser for any openable content type with code 101. Otherwise the
                // intent built from the page's params starts with code 100, and if no activity can
                // handle it the array callback gets null at once.
                if (tag == 0) {
                    Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    chooserIntent.setType("*/*");
                    startActivityForResult(Intent.createChooser(chooserIntent, "File Browser"), REQUEST_FILE_CHOOSER_CODE);
                } else {
                    try {
                        Intent intent = fileChooserParams.createIntent();
                        startActivityForResult(intent, REQUEST_SELECT_FILE_CODE);
                    } catch (ActivityNotFoundException e) {
                        mUploadMsgs.onReceiveValue(null);
                        mUploadMsgs = null;
                    }
                }
            }
        });

        tvCamera.setOnClickListener((view) -> {
            //进入相机
            takeCameraPhoto();
        });

        tvCancel.setOnClickListener((view) -> {
            selectPicDialog.dismiss();
        });

        selectPicDialog.setContentView(contentView);
        selectPicDialog.show();
    }

    /**
     * 打开系统相机拍照
     */
    public void takeCameraPhoto() {
        // Without any camera the method returns at once.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return;
        }

        // From Android 13 on, the storage read permission is never granted, so the camera alone is
        // asked for.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{android.Manifest.permission.CAMERA}
                : new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        //判断申请的权限是否都拥有
        if (!PermissionUtils.hasPermissions(getActivity(), permissions)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, 200);
            } else {
                ActivityCompat.requestPermissions(getActivity(), permissions, 200);
            }
        } else {
            // The target file is created first; null means createTempFile failed, and then no
            // camera is started.
            mFileFromCamera = getFileFromCamera();//图片地址
            if (mFileFromCamera == null) {
                return;
            }

            //打开系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri outputFileUri;
            // For a target SDK above M the photo path is passed as a content Uri.
            // FileProvider.getUriForFile needs a provider with the authority packageName +
            // ".game.files.provider" that covers this directory. Lower targets pass a plain file
            // Uri.
            if (getActivity().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.M) {
                outputFileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplication().getPackageName() + ".game.files.provider", mFileFromCamera);
            } else {
                outputFileUri = Uri.fromFile(mFileFromCamera);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            // Code 102 sends the result to takePictureFromCamera.
            startActivityForResult(intent, REQUEST_FILE_CAMERA_CODE);
        }
    }

    /**
     * 创建用于保存拍照图片的临时文件
     */
    private File getFileFromCamera() {
        File file = null;
        // The timestamp is only the prefix of the name. createTempFile adds a unique part and the
        // ".jpg" suffix, so two photos taken in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        try {
            // getFileFromCamera returns null when createTempFile throws IOException;
            // takeCameraPhoto then opens no camera.
            String externalFilesDir = getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
            File picturesDir = new File(externalFilesDir);//来保存相机拍照好的图片的地址
            // The result of mkdirs is ignored; if the directory still does not exist,
            // createTempFile throws IOException, which is caught below.
            picturesDir.mkdirs();
            file = File.createTempFile(timeStamp, ".jpg", picturesDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 0, whichever callback is pending gets null, and the single callback is
        // checked first.
        if (requestCode == 0) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
                return;
            }

            if (mUploadMsgs != null) {
                mUploadMsgs.onReceiveValue(null);
                mUploadMsgs = null;
                return;
            }
        }

        switch (requestCode) {
            case REQUEST_SELECT_FILE_CODE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mUploadMsgs == null) {
                        return;
                    }
                    // parseResult turns the result code and data into the chosen Uris, or null
                    // when the pick was cancelled.
                    mUploadMsgs.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    mUploadMsgs = null;
                }
                break;
            case REQUEST_FILE_CHOOSER_CODE:
                if (mUploadMsg == null) {
                    return;
                }
                Uri temp = null;
                // A Uri is passed only when the result is RESULT_OK and data is present. If the
                // user backs out, the callback gets null.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    temp = data.getData();
                }
                mUploadMsg.onReceiveValue(temp);
                mUploadMsg = null;
                break;
            case REQUEST_FILE_CAMERA_CODE:
                // The camera result code is not checked here; takePictureFromCamera goes by
                // whether the photo file exists.
                takePictureFromCamera();
                break;
        }
    }

    /**
     * 压缩拍照得到的图片并回传给网页
     */
    private void takePictureFromCamera() {
        // If the file is missing, it returns without answering either callback.
        if (mFileFromCamera == null) return;
        if (mFileFromCamera.exists()) {
            Uri result;
            String path = mFileFromCamera.getAbsolutePath();

            try {
                // The photo is compressed into a new file. A null result answers only the single
                // callback, with null.
                File compressedFile = WebImageUtils.compressImage(getActivity(), path,
                        COMPRESS_MIN_WIDTH, COMPRESS_MIN_HEIGHT, IMAGE_COMPRESS_SIZE_DEFAULT);
                if (compressedFile == null) {
                    if (mUploadMsg != null) {
                        mUploadMsg.onReceiveValue(null);
                        mUploadMsg = null;
                    }
                    return;
                }
                result = Uri.fromFile(compressedFile);
                // The media scanner broadcast asks the system to index the compressed file.
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", result);
                getActivity().sendBroadcast(scanIntent);

                Uri uri = Uri.fromFile(compressedFile);
                if (mUploadMsg != null) {
                    // Both callbacks receive the file Uri of the compressed copy.
                    mUploadMsg.onReceiveValue(uri);
                    mUploadMsg = null;
                }
                if (mUploadMsgs != null) {
                    mUploadMsgs.onReceiveValue(new Uri[]{uri});
                    mUploadMsgs = null;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                if (mUploadMsg != null) {
                    mUploadMsg.onReceiveValue(null);
                    mUploadMsg = null;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 200) {
            // Code 200 matches the request in takeCameraPhoto. Only the first result, CAMERA, is
            // checked: if it is granted the camera flow starts again, and otherwise a toast
            // explains the refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeCameraPhoto();//调用相机
            } else { //用户拒绝了权限申请
                Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.permission_web_setting_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called from onDismiss after the base dismiss handling, if one was given to show().
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
