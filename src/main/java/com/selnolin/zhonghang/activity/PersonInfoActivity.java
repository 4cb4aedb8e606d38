/*
 * Edits the signed-in user's profile: name, phone, company, position, email and avatar. initData
 * fills the fields and the avatar from values saved through SpUtils. Tapping the avatar asks for
 * media, camera and storage permissions, then opens a single-image picker. Luban compresses the
 * picked image, except for small files, and the result arrives in onActivityResult, where it is
 * kept as a Base64 string. Tapping confirm sends the trimmed fields plus that string in one POST,
 * and the screen closes only when the server answers msgcode 1.
 */
package com.selnolin.zhonghang.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.framework.BaseActivity;
import com.selnolin.zhonghang.http.CallServer;
import com.selnolin.zhonghang.http.HttpListener;
import com.selnolin.zhonghang.net.Api;
import com.selnolin.zhonghang.utils.AtyUtils;
import com.selnolin.zhonghang.utils.GetFilePathFromUri;
import com.selnolin.zhonghang.utils.GlideEngine;
import com.selnolin.zhonghang.utils.KeyboardUtil;
import com.selnolin.zhonghang.utils.MyUtils;
import com.selnolin.zhonghang.utils.SpUtils;
import com.selnolin.zhonghang.utils.permission.PermissionUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * 功能：修改个人信息界面
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_commit;
    private ImageView iv_photo;
    private EditText et_fill_name, et_fill_mobile, et_fill_company, et_fill_position, et_fill_email;
    /**
     * Base64 of a newly picked avatar, set in onActivityResult. It stays null until a picture is
     * picked, and in that case commit sends an empty img value.
     */
    private String photoBase64;

    @Override
    public void onCreateThisActivity() {
        View root = View.inflate(mActivity, R.layout.activity_person_info, null);
        setContentView(root);
        setTitlePadding();
        setTitleText("修改个人资料/Edit");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new KeyboardUtil(this, root);
        }
    }

    @Override
    public void initViews() {
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_commit.setText("确定/Confirm & Save");
        tv_commit.setOnClickListener(this);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        et_fill_name = (EditText) findViewById(R.id.et_fill_name);
        et_fill_mobile = (EditText) findViewById(R.id.et_fill_mobile);
        et_fill_company = (EditText) findViewById(R.id.et_fill_company);
        et_fill_position = (EditText) findViewById(R.id.et_fill_position);
        et_fill_email = (EditText) findViewById(R.id.et_fill_email);
        iv_photo.setOnClickListener(this);
    }

    @Override
    public void initData() {
        String url = SpUtils.getString(mActivity, "Picture", "");
        // A stored avatar may be a full URL or a server path; anything not starting with "http"
        // gets Api.BaseUrl in front, so "upload/a.jpg" becomes Api.BaseUrl + "upload/a.jpg".
        if (!url.startsWith("http")) {
            url = Api.BaseUrl + url;
        }
        // The de_avater placeholder is shown while the image loads.
        Glide.with(mActivity)
                .load(url)
                .placeholder(R.drawable.de_avater)
                .into(iv_photo);
        // Each field is filled from the stored profile, or left empty where that key has never
        // been saved.
        et_fill_name.setText(SpUtils.getString(mActivity, "Name", ""));
        et_fill_mobile.setText(SpUtils.getString(mActivity, "mobile", ""));
        et_fill_company.setText(SpUtils.getString(mActivity, "Company", ""));
        et_fill_position.setText(SpUtils.getString(mActivity, "Position", ""));
        et_fill_email.setText(SpUtils.getString(mActivity, "Email", ""));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_commit) {
            commit();
        } else if (id == R.id.iv_photo) {
            // All four permissions are requested together; PermissionUtils then calls onGrant,
            // which opens the picker, or onDenied, which shows a toast.
            List<String> list = new ArrayList<>();
            list.add(Manifest.permission.READ_MEDIA_IMAGES);
            list.add(Manifest.permission.READ_MEDIA_VIDEO);
            list.add(Manifest.permission.CAMERA);
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            PermissionUtils utils = new PermissionUtils(this);
            utils.setCallBack(new PermissionUtils.CallBack() {
                @Override
                public void onGrant() {
                    selectPic();
                }

                @Override
                public void onDenied() {
                    Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
                }
            });
            utils.startPermission(list);
        }
    }

    private void commit() {
        // Every value travels as a form parameter of a single POST to Api.IP, and the action
        // parameter selects the server operation.
        Request mRequest = NoHttp.createStringRequest(Api.IP, RequestMethod.POST);
        try {
            // UserId comes from the saved "user_id". Each text field is trimmed, so "  Ann " is
            // sent as "Ann".
            mRequest.add("action", Api.updateInfo)
                    .add("UserId", SpUtils.getString(mActivity, "user_id", ""))
                    .add("UserName", et_fill_name.getText().toString().trim())
                    .add("UserPhone", et_fill_mobile.getText().toString().trim())
                    .add("CompanyName", et_fill_company.getText().toString().trim())
                    .add("Position", et_fill_position.getText().toString().trim())
                    .add("Email", et_fill_email.getText().toString().trim())
                    .add("img", photoBase64 != null ? photoBase64 : "");
        } catch (Exception e) {
            // If add throws, the error is only printed and the request is still sent with the
            // parameters added before the failure.
            e.printStackTrace();
        }

        MultiValueMap<String, String> params = mRequest.getParamKeyValues();
        // Logs the first value of each parameter, including the whole Base64 image string when one
        // is set.
        for (String key : params.keySet()) {
            MyUtils.log(key + "=" + params.getValue(key, 0));
        }

        CallServer.getRequestInstance().add(mActivity, mRequest, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                MyUtils.log("返回的:" + response.responseCode() + "\n数据：：" + response.get());
                try {
                    // The body must be a JSON object. The msg toast is shown before msgcode is
                    // checked, on success and failure alike, and optString yields empty text when
                    // msg is absent. A body that is not JSON, or one without msgcode, throws
                    // JSONException, which is only printed, so the screen stays open.
                    JSONObject json = new JSONObject(response.get());
                    MyUtils.showToast(mActivity, json.optString("msg"));
                    if (json.getInt("msgcode") == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                // A network failure leaves the form and photoBase64 as they were, so the user can
                // tap confirm again.
                MyUtils.showToast(mActivity, getResources().getString(R.string.neterror));
            }
        }, true);
    }

    /**
     * Single-image picker that returns right after one pick. Its result arrives in
     * onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    public void selectPic() {
        PictureSelector.create(mActivity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectorUIStyle(new PictureSelectorStyle())
                .setCompressEngine(new CompressFileEngine() {
                    @Override
                    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                        // Luban leaves files of 100 KB or less uncompressed (ignoreBy) and reports
                        // a result for each source through call, keyed by the source URI.
                        Luban.with(context).load(source).ignoreBy(100).setCompressListener(new OnNewCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(String source, File compressFile) {
                                if (call != null) {
                                    call.onCallback(source, compressFile.getAbsolutePath());
                                }
                            }

                            @Override
                            public void onError(String source, Throwable e) {
                                if (call != null) {
                                    // When compression fails, null is reported for that source
                                    // instead of a file path.
                                    call.onCallback(source, null);
                                }
                            }
                        }).launch();
                    }
                })
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isDirectReturnSingle(true)
                .setMinSelectNum(1)
                .isMaxSelectEnabledMask(true)
                .setImageSpanCount(4)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result must be PERMISSION_GRANTED. An empty array counts as granted. Only
        // request code 12 opens the picker.
        boolean isVerify = true;
        for (int i : grantResults) {
            // The bitwise & checks every entry. PERMISSION_GRANTED is 0, so for grantResults {0,
            // -1} isVerify turns false at the second entry and stays false.
            isVerify = isVerify & (i == PackageManager.PERMISSION_GRANTED);
        }
        if (isVerify) {
            switch (requestCode) {
                case 12:
                    selectPic();
                    break;
            }
        } else {
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or any result without data, is ignored and the earlier photo is
        // kept.
        if (data == null) {
            return;
        }
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> list = PictureSelector.obtainSelectorList(data);
            // This assumes at least one selected item, since an empty list throws
            // IndexOutOfBoundsException. The picker path (Luban's copy when it compressed one) is
            // turned into a file path before it is read.
            String path = list.get(0).getAvailablePath();
            String obtainedPath = GetFilePathFromUri.getFileAbsolutePath(this, Uri.parse(path));
            // This Base64 string is what commit later sends as img.
            photoBase64 = AtyUtils.imgToBase64(obtainedPath);

            // The preview shows the local file at once; the server copy changes only through
            // commit.
            Glide.with(mActivity)
                    .load(Uri.fromFile(new File(obtainedPath)))
                    .into(iv_photo);
        }
        // REQUEST_CAMERA is handled the same way as CHOOSE_REQUEST, but this class never starts a
        // camera request.
        if (requestCode == PictureConfig.REQUEST_CAMERA) {
            List<LocalMedia> list = PictureSelector.obtainSelectorList(data);
            // Unlike the gallery branch, this one reads getPath rather than getAvailablePath.
            String path = list.get(0).getPath();
            String obtainedPath = GetFilePathFromUri.getFileAbsolutePath(this, Uri.parse(path));
            photoBase64 = AtyUtils.imgToBase64(obtainedPath);

            Glide.with(mActivity)
                    .load(Uri.fromFile(new File(obtainedPath)))
                    .into(iv_photo);
        }
    }

}
