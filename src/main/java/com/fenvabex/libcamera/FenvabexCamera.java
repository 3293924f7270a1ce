/*
 * Takes a picture through a singleton bound to one activity. showCamera asks for the camera
 * permission. takePicture then builds the target file and a content Uri from the game's file
 * provider, and adds an invisible ResultFragment that starts the capture and later hands the path
 * to the callback. init must run before showCamera, and destory drops the activity again.
 */
package com.fenvabex.libcamera;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenvabex.provider.GameFileProvider;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.permission.PermissionUtils;
import com.fenvabex.utils.permission.RuntimeDefaultRationale;

import java.io.File;

/**
 * Takes a picture for the game (message 30) with the system camera: param is the file the picture
 * goes to (empty: a new file in the app's Pictures folder); once the camera has written it, the
 * callback gets its path. Nothing is reported when the permission is refused or the user cancels.
 */
public class FenvabexCamera {

    private static final String FRAGMENT_TAG = "fenvabex_camera";
    /**
     * The fragment checks this code, so any other result that reaches it is ignored.
     */
    private static final int REQUEST_CAMERA = 0xCA;
    private static final FenvabexCamera INSTANCE = new FenvabexCamera();

    /**
     * Held between init and destory. While it is null, showCamera only logs a warning.
     */
    private Activity activity;

    public static FenvabexCamera getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void showCamera(String param, ICameraToGameCallBack callBack) {
        if (activity == null) {
            LogUtils.W("FenvabexCamera is not initialized.");
            return;
        }
        // Captured so that the permission callback uses the activity that was current at request
        // time, even if destory runs in between.
        final Activity host = activity;
        PermissionUtils.with(host).runtime()
                .permission(Manifest.permission.CAMERA)
                .rationale(new RuntimeDefaultRationale())
                .onGranted(permissions -> takePicture(host, param, callBack))
                .onDenied(permissions -> LogUtils.W("camera permission denied."))
                .start();
    }

    public void destory() {
        activity = null;
    }

    private void takePicture(Activity host, String param, ICameraToGameCallBack callBack) {
        // An empty or null param picks a time-stamped name, camera_ followed by the current millis
        // and .jpg, in the app's external Pictures folder.
        File file = TextUtils.isEmpty(param)
                ? new File(host.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_" + System.currentTimeMillis() + ".jpg")
                : new File(param);
        File dir = file.getParentFile();
        // Creates the parent folders so the camera app has somewhere to write. A folder that
        // already exists is left as it is.
        if (dir != null) {
            dir.mkdirs();
        }
        Uri uri;
        try {
            // The provider rejects a file outside its shared folders with
            // IllegalArgumentException. In that case the capture is dropped with only a log line.
            uri = GameFileProvider.getUriForFile(host, host.getPackageName() + ".game.files.provider", file);
        } catch (IllegalArgumentException e) {
            LogUtils.W("camera file outside the shared folders: " + file);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ResultFragment fragment = new ResultFragment();
        fragment.file = file;
        fragment.callBack = callBack;
        FragmentManager manager = host.getFragmentManager();
        // commitNow attaches the fragment synchronously, because startActivityForResult needs the
        // fragment already added to its activity.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        try {
            fragment.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            LogUtils.W("no camera app: " + e);
            // With no camera app installed, the fragment is taken out again so it does not stay
            // attached.
            manager.beginTransaction().remove(fragment).commitNow();
        }
    }

    /** Invisible fragment that receives the camera's result. */
    public static class ResultFragment extends Fragment {
        File file;
        ICameraToGameCallBack callBack;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CAMERA) {
                return;
            }
            // The fragment removes itself on its camera result. Allowing state loss lets the
            // removal go through even if the activity has already saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Only RESULT_OK with a non-empty file reaches the callback. A cancel, or a camera
            // that wrote nothing, reports nothing.
            if (resultCode == Activity.RESULT_OK && file != null && file.length() > 0 && callBack != null) {
                callBack.onSuccess(file.getAbsolutePath());
            }
        }
    }
}
