/*
 * Lets the user photograph three identity images and uploads each one as Base64 to the merchant
 * server. Tapping one of the three image views records its slot, then takePhoto launches the
 * camera. onActivityResult turns the result into a file path or a thumbnail bitmap and passes it
 * to requestNetDate_uploadImage. Each successful upload shows the photo in the tapped view and
 * adds the slot index to temp_array. Once slots 0, 1 and 2 are all present, the user is sent back
 * to MainActivity. The slot, target file, pending path and uploaded slots are saved across
 * recreation, together with the static values the upload request needs.
 */
package com.minedex.bbpos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.AppConfig;
import com.app.BaseActivity;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.minedex.bbpos.DialogPhoto2;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.BASE64;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.User;
import com.minedex.bbpos.utils.UserServer;
import com.minedex.bbpos.utils.BusinessUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthenticationUserInfo_AuthActivity extends BaseActivity implements View.OnClickListener {
    RealNameAuthenticationUserInfo_AuthActivity activity = this;

    private ImageView iv_id_card_and_body;
    private ImageView iv_id_card_front;
    private ImageView iv_id_card_background;
    Button btn_sample;

    /**
     * View id of the tapped image view, kept so the upload callback can find that view again with
     * findViewById.
     */
    private int id_cur = 0;
    /**
     * Slot being photographed: 0 is the card-and-body photo, 1 the card front, 2 the card back. It
     * picks both the temp file name and the upload type.
     */
    private int cur_pos = 0;
    /**
     * Slot indices, as strings, whose upload succeeded. Repeated uploads of one slot add
     * duplicates, which the contains checks tolerate.
     */
    ArrayList<String> temp_array = new ArrayList<String>();

    int CAPTURE_CODE = 1001;
    int IMAGE_CODE = 1002;

    /**
     * Output file handed to the camera through EXTRA_OUTPUT.
     */
    private File file;
    /**
     * Local path of a photo waiting to be uploaded; an empty string means none is pending.
     */
    private String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static fields live outside the Bundle and are lost if the process is recreated while the
        // camera is in front. They are read back here together with the per-screen state.
        if (savedInstanceState != null) {
            UserServer.user = (User) savedInstanceState.getSerializable(
                    "user");
            file = (File) savedInstanceState.getSerializable(
                    "file");
            path = savedInstanceState.getString(
                    "path");
            id_cur = savedInstanceState.getInt(
                    "id_cur");
            cur_pos = savedInstanceState.getInt(
                    "cur_pos");
            temp_array = savedInstanceState.getStringArrayList("temp_array");

            BusinessUtils.server_time = savedInstanceState.getString(
                    "g.server_time");
            BusinessUtils.insCd = savedInstanceState.getString(
                    "g.insCd");
            ApiConfig.SERVER_MERCHANT_HOST = savedInstanceState.getString(
                    "ApiConfig.SERVER_MERCHANT_HOST");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("user",UserServer.user);
        outState.putSerializable("file",file);
        outState.putSerializable("id_cur",id_cur);
        outState.putString("path",path);
        outState.putInt("cur_pos",cur_pos);
        outState.putStringArrayList("temp_array",temp_array);

        outState.putString("g.server_time",BusinessUtils.server_time);
        outState.putString("g.insCd",BusinessUtils.insCd);
        outState.putString("ApiConfig.SERVER_MERCHANT_HOST",ApiConfig.SERVER_MERCHANT_HOST);
    }


    @Override
    public int InitLayout() {
        return R.layout.activity_real_name_authentication_user_info_auth;
    }

    @Override
    public void InitView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("实名认证");
        Button back = (Button) findViewById(R.id.btn_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealNameAuthenticationUserInfo_AuthActivity.this.finish();
                RealNameAuthenticationUserInfo_AuthActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("返回主页面");
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                RealNameAuthenticationUserInfo_AuthActivity.this.startActivity(intent);
            }
        });
        iv_id_card_and_body = (ImageView) findViewById(R.id.iv_id_card_and_body);
        iv_id_card_front = (ImageView) findViewById(R.id.iv_id_card_front);
        iv_id_card_background = (ImageView) findViewById(R.id.iv_id_card_background);
        btn_sample = (Button) findViewById(R.id.btn_sample);

        iv_id_card_and_body.setOnClickListener(this);
        iv_id_card_front.setOnClickListener(this);
        iv_id_card_background.setOnClickListener(this);

    }

    @Override
    public void InitListener() {
        btn_sample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, RealNameAuthenticationUserInfo_SimpleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    @Override
    public void InitProcess() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_id_card_and_body:
                // Each case stores the slot and the view id before takePhoto, because the camera
                // result and the upload callback arrive later and read only these fields.
                cur_pos = 0;
                id_cur = id;
                takePhoto();
                break;
            case R.id.iv_id_card_front:
                cur_pos = 1;
                id_cur = id;
                takePhoto();
                break;
            case R.id.iv_id_card_background:
                cur_pos = 2;
                id_cur = id;
                takePhoto();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the merchant's review status only when all three slots have uploaded during this
        // screen's life.
        if (temp_array.contains("0") && temp_array.contains("1") && temp_array.contains("2")) {
            UserServer.getUser().getMerinfo().setReviewStatus("62");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap img_stream = null;
        // Three result shapes are handled. A content URI is resolved to a file path. A null or empty
        // intent means the camera wrote to the EXTRA_OUTPUT file. An intent with no URI carries only the
        // thumbnail.
        if (requestCode == CAPTURE_CODE) {
            if (resultCode == RESULT_OK) {
                System.out.println(data != null);
                if (data != null && (data.getData() != null || data.getExtras() != null)) {
                    if (data.getData() != null) {
                        path = DialogPhoto2.getPath(this, data.getData());
                    } else {
                        // Only a thumbnail came back. The camera setting is stored as true and the
                        // capture is relaunched with EXTRA_OUTPUT, so the next photo is written
                        // full size to file. The thumbnail is still uploaded below in this same
                        // call.
                        img_stream = (Bitmap) data.getExtras().get("data");
                        UserServer.saveCameraSetting(activity, true);
                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        startActivityForResult(takePicture, CAPTURE_CODE);
                    }
                } else {
                    // With EXTRA_OUTPUT set, the camera returns no data, so the photo is read from
                    // the file chosen in takePhoto.
                    path = file.getPath();
                }
            }
        }
        System.out.println("path: " + path);
        System.out.println("img_stream: " + img_stream);
        // Uploads when either a path or a thumbnail is present. path is cleared after a successful
        // upload and when a new photo is started, so a failed photo is never sent for another
        // slot. A file that cannot be read is not sent.
        if (!path.equals("") && decodeFile(path) == null) path = "";
        if (!path.equals("") || img_stream != null) {
            requestNetDate_uploadImage(path, img_stream);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void takePhoto() {
        boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            // Each slot reuses its own temp file, for example slot 1 writes pic_1.png, so retaking
            // a slot overwrites its earlier photo.
            file = new File(AppConfig.PIC_TEMP_SAVE_PATH, "pic_" + cur_pos + ".png");
            path = "";// 新拍一张，上次没传成的不再上传
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT is only added once the camera setting is on. Without it the camera
            // returns just a thumbnail in the result extras.
            if (UserServer.getCameraSetting(activity)) {
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            }
            startActivityForResult(takePicture, CAPTURE_CODE);
        } else {
            Utils_Dialog.ShowTips(activity, "请插入手机扩展卡");
        }
    }

    /**
     * Decodes image and scales it to reduce memory consumption
     */
    public static Bitmap decodeFile(String path) {
        // Returns null when the file cannot be opened. The first decode reads only the dimensions,
        // and the second decodes with a power-of-two sample size.
        Bitmap bitmap = null;
        try {
            File f = new File(path);
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);
            // Find the correct scale value. It should be the power of 2.

            // Set height/width of recreated image
            final int REQUIRED_SIZE = 320;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Halves both sides while both halves stay above 320. For 3264x2448: 1632x1224 gives
            // scale 2, 816x612 gives 4, then 306 is not above 320, so scale stays 4 and the image
            // decodes at about 816x612. A failed bounds read leaves negative sizes and scale 1.
            while (true) {
                if (width_tmp / 2 > REQUIRED_SIZE && height_tmp / 2 > REQUIRED_SIZE) {
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                } else {
                    break;
                }
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(path), null, o2);
        } catch (FileNotFoundException e) {
        }
        return bitmap;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    void requestNetDate_uploadImage(final String filePath, final Bitmap str_bitmap) {
        Utils.showLoadingDialog(activity, "上传中", false);
        // init builds the POST fields and URL. onComplete handles a response body, and OnError
        // only closes the loading dialog.
        new NetHelperNormal(this) {
            String msg = "";

            @Override
            public void onComplete(String ret) throws JSONException {
                JSONObject jsonObj = new JSONObject(ret);
                JSONObject pagination = jsonObj.getJSONObject("pagination");

                // A pagination code of 0 means success; otherwise the server's result text is
                // shown.
                if (pagination.getInt("code") == 0) {
                    Bitmap bitmap;
                    if (!filePath.isEmpty()) {
                        // The file is decoded again for display, so the view shows the downscaled
                        // image rather than the original.
                        bitmap = decodeFile(filePath);
                    } else {
                        bitmap = str_bitmap;
                    }
                    ImageView iv_pic = (ImageView) findViewById(id_cur);
                    iv_pic.setImageBitmap(bitmap);
                    msg = "上传成功";
                    temp_array.add(cur_pos + "");
                    // Clearing path stops this photo from being sent again by a later activity
                    // result.
                    path = "";
                } else {
                    msg = pagination.getString("result");
                }
                final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage(msg).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
                Utils.dismissLoadingDialog();
                System.gc();

                // With all three slots present, the notice dialog is dropped and MainActivity is
                // brought forward with CLEAR_TOP, which leaves this screen.
                if (temp_array.contains("0") && temp_array.contains("1") && temp_array.contains("2")) {
                    dialog.dismiss();
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    RealNameAuthenticationUserInfo_AuthActivity.this.startActivity(intent);
                }
            }

            @Override
            public String init(ArrayList<BasicNameValuePair> list) {
                Bitmap bitmap;
                // Reads the current path field rather than the filePath argument. An empty path
                // falls back to the thumbnail.
                if (!path.isEmpty()) {
                    bitmap = decodeFile(path);
                } else {
                    bitmap = str_bitmap;
                }
                String type = "01";
                String sign = "";
                // Signature is the upper-case MD5 of token, server time, user name and institution
                // code, concatenated in that order.
                sign = UserServer.getUser().getToken() + BusinessUtils.server_time;
                sign = sign + UserServer.getUser().getUserName();
                sign = sign + BusinessUtils.insCd;
                sign = Md5Util.getMd5Code(sign).toUpperCase();
                // Maps the slot to the server's image type: 0 to 07, 1 to 01, 2 to 02.
                if (cur_pos == 0) {
                    type = "07";
                } else if (cur_pos == 1) {
                    type = "01";
                } else if (cur_pos == 2) {
                    type = "02";
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect on it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();
                String img_stream = BASE64.encode(bytes, 0, bytes.length);


                list.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
                list.add(new BasicNameValuePair("type", type));
                list.add(new BasicNameValuePair("note", ""));
                list.add(new BasicNameValuePair("sign", sign));
                list.add(new BasicNameValuePair("image", img_stream));
                list.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
                return ApiConfig.SERVER_MERCHANT_HOST + "uploadImage";
            }

            @Override
            public void OnError(String StatusCode) {
                Utils.dismissLoadingDialog();
            }
        }.volley_post();
    }
}
