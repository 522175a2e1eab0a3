/*
 * Guides the user through photographing identity documents for a withdrawal, uploading each photo,
 * then confirming the withdrawal with the merchant server. Tapping one of three image views
 * records its slot in cur_pos and its view id in id_cur, then takePhoto starts the camera.
 * onActivityResult turns the result into a file path or a thumbnail bitmap and hands it to
 * requestNetDate_uploadImage. That method posts it as Base64 PNG and, on success, shows it in the
 * tapped view. The submit button sends the traceNo from the launching Intent to confirmWithdraw,
 * and photo state plus several static globals go through the saved instance state so they survive
 * recreation while the camera is in front.
 */
package com.minedex.bbpos.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.AppConfig;
import com.app.BaseActivity;
import com.app.dialog.DialogLoading_sina;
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

public class MyWithDrawRealNameAuthentication_AuthActivity  extends BaseActivity implements OnClickListener {


     Button btn_left;
     Button btn_right;
    Button btn_submit;

    private ImageView iv_id_card_and_body,iv_id_card_front,iv_id_card_background;
    MyWithDrawRealNameAuthentication_AuthActivity activity = this;

    /**
     * View id of the slot being filled; the upload callback looks it up with findViewById to show
     * the accepted picture, so it must be set before takePhoto runs.
     */
    private int id_cur = 0;
    /**
     * 当前图片位置, 0 手持证件 1 证件正面 2 第三张证件照
     */
    private int cur_pos = 0;
    /**
     * Slots, as cur_pos strings, whose upload the server accepted; uploading a slot twice adds it
     * twice.
     */
    ArrayList<String> temp_array = new ArrayList<>();
    /**
     * Read from the launching Intent in InitProcess; sent as note with each upload and as traceNo
     * when confirming.
     */
    String traceNo = "";
    int CAPTURE_CODE = 1001;
    int IMAGE_CODE = 1002;
    /**
     * Path of the photo awaiting upload; an empty string means nothing is pending, and both
     * takePhoto and a successful upload reset it.
     */
    private String path = "";
    /**
     * Camera output file for the current slot, created by takePhoto and saved across recreation
     * because the camera may write to it while this activity is gone.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static fields such as UserServer.user and BusinessUtils.server_time start out empty
        // again when the process is recreated, so they are restored from the bundle written in
        // onSaveInstanceState together with the photo state.
        if (savedInstanceState != null){
            UserServer.user = (User)savedInstanceState.getSerializable("user");
            file = (File)savedInstanceState.getSerializable("file");
            path = savedInstanceState.getString("path");
            traceNo = savedInstanceState.getString("traceNo");
            cur_pos = savedInstanceState.getInt("cur_pos");
            id_cur = savedInstanceState.getInt("id_cur");
            BusinessUtils.server_time = savedInstanceState.getString("g.server_time");
            BusinessUtils.insCd = savedInstanceState.getString("g.insCd");
            ApiConfig.SERVER_MERCHANT_HOST = savedInstanceState.getString("ApiConfig.SERVER_MERCHANT_HOST");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        System.out.println("onSaveInstanceState()");
        super.onSaveInstanceState(outState);

        outState.putSerializable("user",UserServer.user);
        outState.putSerializable("file",file);
        outState.putString("path",path);
        // Saves the trace number from the Intent rather than the field, so the value stays
        // whatever the launcher passed.
        outState.putString("traceNo",getIntent().getStringExtra("traceNo"));
        outState.putInt("cur_pos",cur_pos);
        outState.putInt("id_cur",id_cur);
        outState.putString("g.server_time",BusinessUtils.server_time);
        outState.putString("g.insCd",BusinessUtils.insCd);
        outState.putString("ApiConfig.SERVER_MERCHANT_HOST",ApiConfig.SERVER_MERCHANT_HOST);

    }

    @Override
    public int InitLayout() {
        return R.layout.activity_my_with_draw_real_name_authentication;
    }

    @Override
    public void InitView() {
        ((TextView) findViewById(R.id.tv_title)).setText("上传证件照");
        btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
            }
        });

        btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("返回主界面");

        iv_id_card_and_body = (ImageView) findViewById(R.id.iv_id_card_and_body);
        iv_id_card_front = (ImageView) findViewById(R.id.iv_id_card_front);
        iv_id_card_background = (ImageView) findViewById(R.id.iv_id_card_background);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        // All three image views share this activity's onClick, which tells them apart by view id.
        iv_id_card_and_body.setOnClickListener(this);
        iv_id_card_front.setOnClickListener(this);
        iv_id_card_background.setOnClickListener(this);

    }

    @Override
    public void InitListener() {
        btn_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
            }
        });
        btn_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, MainActivity.class);
                // When MainActivity is already in the task, CLEAR_TOP finishes the activities
                // above it, this one included, instead of stacking a new copy.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        btn_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends no image data; the upload requests already carried the same traceNo in
                // their note field.
                requestNetDate_confirmWithdraw();
            }
        });
    }

    @Override
    public void InitProcess() {
        traceNo = getIntent().getStringExtra("traceNo");
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each view maps to a fixed slot 0, 1 or 2, which later picks the temp file name and the
        // upload type.
        switch(id){
            case R.id.iv_id_card_front:
                cur_pos = 1;
                id_cur = id;
                takePhoto();
                break;
            case R.id.iv_id_card_and_body:
                cur_pos = 0;
                id_cur = id;
                takePhoto();
                break;
            case R.id.iv_id_card_background:
                cur_pos = 2;
                id_cur = id;
                takePhoto();
                break;
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap img_stream = null;
        // Three outcomes. A returned Uri is resolved to a path. No Uri means only a thumbnail in
        // extras. No data, or
        // an empty intent, means the camera wrote straight into file.
        if(requestCode == CAPTURE_CODE && resultCode == RESULT_OK){
            System.out.println(data!=null);
            if(data != null && (data.getData() != null || data.getExtras() != null)){
                if(data.getData() != null){
                    // DialogPhoto2.getPath turns the returned Uri into a file path; the
                    // readability check below clears it if decoding yields nothing.
                    path = DialogPhoto2.getPath(this, data.getData());
                }else{
                    //没有返回Uri时取缩略图, 并改用输出文件重新拍照
                    img_stream = (Bitmap) data.getExtras().get("data");
                    // Stores that this camera needs EXTRA_OUTPUT, so later takePhoto calls pass
                    // the output file from the start.
                    UserServer.saveCameraSetting(activity,true);
                    Intent takePictureFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(file));
                    // The thumbnail in img_stream is still uploaded further down in this same
                    // call; the full-size retake comes back here again under CAPTURE_CODE as a
                    // separate result.
                    startActivityForResult(takePictureFromCameraIntent, CAPTURE_CODE);
                }
            }else{
                // file was set by takePhoto before the camera started, or restored from saved
                // state if the activity was recreated meanwhile.
                path = file.getPath();
            }
        }
        // Runs for every request code; the path or thumbnail decides whether anything is sent. A
        // file that cannot be read is not sent.
        if(!path.equals("") && decodeFile(path) == null) path = "";
        if(!path.equals("") || img_stream != null){
            requestNetDate_uploadImage(path, img_stream);
        }
		super.onActivityResult(requestCode, resultCode, data); 
	} 
	
	private void takePhoto() {  
        // The camera only starts when external storage reports MEDIA_MOUNTED; otherwise a tip is
        // shown and cur_pos and id_cur keep the values just set.
        boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在  

        if(sdcardExist){
            try{
                // One file per slot: slot 1 writes pic_1.png, so retaking a slot overwrites its
                // earlier photo.
                file = new File(AppConfig.PIC_TEMP_SAVE_PATH, "pic_"+cur_pos+".png");
                path = "";// 新拍一张，上次没传成的不再上传
                Intent takePictureFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Whether EXTRA_OUTPUT is added follows the stored camera setting, which
                // onActivityResult switches on when a camera returns only a thumbnail.
                if(UserServer.getCameraSetting(activity)){
                    takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(file));
                }
                startActivityForResult(takePictureFromCameraIntent, CAPTURE_CODE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{  
        	Utils_Dialog.ShowTips(activity, "请插手机扩展卡");
        } 
    } 
	
	/**
	 * Returns null when the file cannot be opened; BitmapFactory can also return null for
	 * undecodable data, which onActivityResult uses to drop unreadable paths.
	 */
	public static Bitmap decodeFile(String uri) {		
		try {
			//Decode image size	
			File f = new File(uri);
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        // The first pass fills only outWidth and outHeight, without allocating pixels.
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeStream(new FileInputStream(f),null,o);
	        
	        //Find the correct scale value. It should be the power of 2.
	        int  width_tmp = o.outWidth,height_tmp = o.outHeight;
			// Halves while both halves stay above 320. Example: 1280x960 gives 640x480 and scale
			// 2, then 320 is not above 320 so it stops; 4000x3000 gives scale 8 and a 500x375
			// bitmap. Unreadable bounds leave outWidth at -1 and scale at 1.
			int scale = 1;
			while (true)
			{
				if (width_tmp / 2 > 320 && height_tmp / 2 > 320) // 按比例多次缩小到不能再小了
				{
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				} else {
					break; /* 表示循环的跳出*/
				}
			}
	        
	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;// inSampleSize=n时,得到一张原图n的平方分之一的图片
			// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, halving the decoded
			// photo's memory.
			o2.inPreferredConfig = Bitmap.Config.RGB_565;
			o2.inPurgeable = true; // 当系统内存不够时候图片自动被回收
			o2.inInputShareable = true;// 多引用指向同一个BITMAP
	        // A fresh stream is needed because the bounds pass already consumed the first one.
	        return BitmapFactory.decodeStream(new FileInputStream(uri), null, o2);      
	    } catch (FileNotFoundException e) {
	    }
	    return null;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig);

	}

    /**
     * 上传图片
     *
     */
	void requestNetDate_uploadImage(final String filePath,final Bitmap imageBitmap){
        Utils.showLoadingDialog(activity,"上传中", false);
        new NetHelperNormal(this){
			@Override
			public void onComplete(String result)
					throws JSONException {
                // Status sits in a pagination object: code 0 means accepted, any other code
                // carries the message in result.
                JSONObject obj = new JSONObject(result);
				JSONObject jo = obj.getJSONObject("pagination");
				int code = jo.getInt("code");
				String msg = "";
				if(code == 0){
                    Bitmap bitmap = null;
                    if(!filePath.isEmpty()){
                        // The preview is decoded again from the file, falling back to the
                        // thumbnail when no path was given.
                        bitmap = decodeFile(filePath);
                    }else{
                        bitmap = imageBitmap;
                    }
                    // id_cur and cur_pos are read when the reply arrives, so they must still name
                    // the slot that was uploaded.
                    ImageView imageView = (ImageView) findViewById(id_cur);
                    imageView.setImageBitmap(bitmap);
                    msg = "上传成功";
                    //已上传的图片列表
                    temp_array.add(cur_pos+"");
                    //填充完就置空  防止数据混乱
                    path = "";
				}else{
					msg = jo.getString("result");
				}
                Utils_Dialog.ShowTips(activity, msg);

                Utils.dismissLoadingDialog();
                System.gc();
			}
			
			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
                Bitmap bitmap = null;
                // Uses the field path; onActivityResult passes that same value as filePath, and a
                // thumbnail-only result leaves it empty so imageBitmap is sent.
                if(!path.isEmpty()){
                    bitmap = decodeFile(path);
                }else{
                    bitmap = imageBitmap;
                }

                String token = UserServer.getUser().getToken();
                // Upper-case MD5 of token, server time, user name and institution code
                // concatenated in that order; confirmWithdraw builds it the same way.
                String sign = Md5Util.getMd5Code(token+BusinessUtils.server_time+UserServer.getUser().getUserName()+BusinessUtils.insCd).toUpperCase();
                String type = "26";
                // Slot 0 sends type 27; slots 1 and 2 both keep the default 26.
                if( cur_pos == 1){
                    type = "26";
                }else if( cur_pos == 0){
                    type = "27";
                }
                ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                // PNG is lossless and ignores the quality value, so the Base64 size depends on the
                // decoded dimensions, already reduced by decodeFile.
                bitmap.compress(Bitmap.CompressFormat.PNG,100,bStream);
                byte[] bytes=bStream.toByteArray();
                String img_stream = BASE64.encode(bytes,0, bytes.length);
                 map.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
                 map.add(new BasicNameValuePair("type",type));
                 map.add(new BasicNameValuePair("insCode",BusinessUtils.insCd));
                 map.add(new BasicNameValuePair("note",traceNo));
                 map.add(new BasicNameValuePair("sign",sign));
                 map.add(new BasicNameValuePair("image",img_stream));

				return ApiConfig.SERVER_MERCHANT_HOST+"uploadImage";
			}
			
			@Override
			public void OnError(String StatusCode) {			
                // Only the dialog is dismissed on error; path keeps its value until the next
                // takePhoto clears it.
                Utils.dismissLoadingDialog();
			}
		}.volley_post();
	}

    /**
     * 确认提现
     */
	void requestNetDate_confirmWithdraw(){
        Utils.showLoadingDialog(activity,"上传中", false);
        new NetHelperNormal(this){
			@Override
			public void onComplete(String result)
					throws JSONException {
                JSONObject obj = new JSONObject(result);
				JSONObject jo = obj.getJSONObject("pagination");
				int code = jo.getInt("code");
				// Unlike the upload, result is read for every code, so the server must send it on
				// success too or JSONException is thrown.
				String msg = jo.getString("result");
				if(code == 0){
                    Intent intent = new Intent(activity, MyWithDrawActivity.class);
                    // CLEAR_TOP returns to an existing MyWithDrawActivity and removes the screens
                    // above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
				}else{
                    ShowToast(msg);
				}
				// DoFinish runs on success, on a server failure code and, through OnError, on a
				// network error alike.
				DoFinish();
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {

                String token = UserServer.getUser().getToken();
                String sign = Md5Util.getMd5Code(token+BusinessUtils.server_time+UserServer.getUser().getUserName()+BusinessUtils.insCd).toUpperCase();

                 map.add(new BasicNameValuePair("userType", "0"));
                 map.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
                 map.add(new BasicNameValuePair("insCode",BusinessUtils.insCd));
                 map.add(new BasicNameValuePair("traceNo",traceNo));
                 map.add(new BasicNameValuePair("sign",sign));

				return ApiConfig.SERVER_MERCHANT_HOST+"confirmWithdraw";
			}

			@Override
			public void OnError(String StatusCode) {
                DoFinish();
			}
            void DoFinish(){
                DialogLoading_sina.dismissLoadingDialog();
            }
		}.volley_post();
	}
}
