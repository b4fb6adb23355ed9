/*
 * Shows a recorded video's thumbnail and lets the user play the clip in an external viewer,
 * discard it, or compress and upload it. onCreate takes the video path, thumbnail path, upload URL
 * and user id from the "data" bundle extra. Upload runs in a fixed order: a waiting dialog opens,
 * VideoCompressor converts the clip to compressorPath off the main thread, then uplaodVideo
 * Base64-encodes the compressed clip and the thumbnail and posts them from a worker thread. Worker
 * threads report through myHandler or callback, which close the shared loadDialog and finish the
 * activity with result code 2.
 */
package com.nordenor.sign.video;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.httpHelper.HttpHelper;
import com.nordenor.sign.tool.BaseTool;
import com.nordenor.sign.tool.FileUtil;
import com.nordenor.sign.tool.SdTool;
import com.nordenor.sign.video.compressor.MediaController;
import com.nordenor.sign.view.WaitingDialog;
import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoUploadActivity extends BaseActivity implements View.OnClickListener {
    private ImageView thumbnailIv;
    private ImageView videoplay;
    /**
     * Thumbnail file path; it is shown in onCreate, uploaded alongside the video, and deleted
     * after a discard or a server request.
     */
    private String thumbnailIvPath;
    private LinearLayout button_back;
    /**
     * Recorded source clip; it is the input to compression and is deleted on discard or after the
     * server request.
     */
    private String videoPath;
    private Button rerecording, uploadvideo;

    private String url;
    private String cmd;
    private String userid;
    /**
     * Output of compression and the file actually uploaded; it is derived from videoPath in
     * uploadvideo.
     */
    private String compressorPath;
    /**
     * Replaced with a new dialog by each rerecording or uploadvideo call; the handler and callback
     * cancel whichever one is current.
     */
    private Dialog loadDialog;

    /**
     * Message 1 means the files were discarded; message 2 carries the parsed server reply in its
     * Bundle.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (loadDialog != null) {
                if (loadDialog.isShowing()) {
                    loadDialog.cancel();
                }
            }
            // A discard finishes with RESULTFLAG 2 and no RESULT extra.
            if (msg.what == 1) {
                Intent data = new Intent();
                data.putExtra("RESULTFLAG", 2);
                VideoUploadActivity.this.setResult(2, data);
                finish();
            }

            if (msg.what == 2) {
                Bundle bundle = msg.getData();
                String flag = bundle.getString("code");
                // The server code "0000" counts as success and forwards "data" with flag 0; any
                // other code forwards "message" with flag 1.
                if (flag.equals("0000")) {
                    callback(0, bundle.getString("data"));
                } else {
                    callback(1, bundle.getString("message"));
                }

            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_playupload);
        initView();
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        thumbnailIvPath = bundle.getString("thumbnailIvPath");
        videoPath = bundle.getString("result");
        url = bundle.getString("url");
        userid = bundle.getString("userid");

        // decodeFile returns null if the thumbnail cannot be decoded, and a null bitmap leaves the
        // view empty.
        Bitmap bm = BitmapFactory.decodeFile(thumbnailIvPath);
        thumbnailIv.setImageBitmap(bm);

    }

    public void initView() {
        thumbnailIv = findViewById(R.id.thumbnailIv);
        videoplay = findViewById(R.id.videoplay);
        videoplay.setOnClickListener(this);
        button_back = findViewById(R.id.button_back);
        button_back.setOnClickListener(this);
        rerecording = findViewById(R.id.rerecording);
        rerecording.setOnClickListener(this);
        uploadvideo = findViewById(R.id.uploadvideo);
        uploadvideo.setOnClickListener(this);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoplay:
                videoPlay();
                break;
            // The on-screen back button behaves like re-recording, so both files are deleted
            // before the activity closes.
            case R.id.button_back:
                rerecording();
                break;
            case R.id.rerecording:
                rerecording();
                break;
            case R.id.uploadvideo:
                uploadvideo();
                break;
            default:

        }
    }

    private void videoPlay() {
        if (videoPath == null || videoPath.equals("")) {
            Toast.makeText(VideoUploadActivity.this, "视频路劲不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(videoPath);
        if (!file.exists()) {
            Toast.makeText(VideoUploadActivity.this, "视频不存在", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FileProvider7 builds a content URI for the file, and the read-permission flag lets
            // the receiving viewer open it.
            intent.setDataAndType(FileProvider7.getUriForFile(this, file), "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // If no installed app can play video, the tap does nothing.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {

            }
        }
    }

    /**
     * Deletes the clip and the thumbnail on a background thread, then posts message 1 so the
     * dialog closes and the activity finishes on the main thread.
     */
    private void rerecording() {
        loadDialog = new Dialog(VideoUploadActivity.this, R.style.loading_dialog);
        WaitingDialog.createCustomDialog(VideoUploadActivity.this,loadDialog).show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    File videofile = new File(videoPath);
                    FileUtil.deletesingleFile(videofile);
                    File thumbnailIvfile = new File(thumbnailIvPath);
                    FileUtil.deletesingleFile(thumbnailIvfile);
                    Message msg = myHandler.obtainMessage();
                    msg.what = 1;
                    myHandler.sendMessage(msg);
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Returning true consumes every key event; Back runs the discard path instead of the default
     * close.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            rerecording();
        }
        return true;
    }

    private void uploadvideo() {
        loadDialog = new Dialog(VideoUploadActivity.this, R.style.loading_dialog);
        WaitingDialog.createCustomDialog(VideoUploadActivity.this,loadDialog).show();
        // Every "videotemp" substring is removed, so ".../42/videotempclip.mp4" becomes
        // ".../42/clip.mp4"; a path without it leaves compressorPath equal to videoPath.
        compressorPath=videoPath.replace("videotemp","");
        new VideoCompressor().execute();
    }

    //回调
    public void callback(int flag, String result) {
        if (loadDialog.isShowing()) {
            loadDialog.cancel();
        }
        Intent data = new Intent();
        data.putExtra("RESULT", result);
        data.putExtra("RESULTFLAG", flag);
        VideoUploadActivity.this.setResult(2, data);
        finish();
    }

    public void uplaodVideo(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] videoBytes = FileUtil.readFileByte(path);

                byte[] imageBytes = FileUtil.readFileByte(thumbnailIvPath);
                // This prefix is stripped from the paths to get bare names; with user id 42,
                // ".../yqt/video/42/clip.mp4" gives fileName "clip".
                String sdpath = SdTool.getSDPath() + "/yqt/video/" + userid + "/";
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("format", ".mp4");
                params.put("content", BaseTool.getFromBASE64StringEncode(videoBytes));
                String filename = path.replace(sdpath, "").replace(".mp4", "");
                params.put("fileName", filename);
                params.put("imageFormat", ".jpg");
                params.put("imageContent", BaseTool.getFromBASE64StringEncode(imageBytes));
                String imagefilename = thumbnailIvPath.replace(sdpath, "").replace(".jpg", "");
                params.put("imageName", imagefilename);
                params.put("description", "userid:" + userid + "上传的视频");
                Message msg = myHandler.obtainMessage();
                Bundle data = new Bundle();
                try {
                    // The request is sent before the originals are deleted, and they are deleted
                    // whether or not the reply is empty; the compressed file at path is not
                    // deleted here.
                    String response = HttpHelper.request(url, params);
                    File videofile = new File(videoPath);
                    FileUtil.deletesingleFile(videofile);
                    File thumbnailIvfile = new File(thumbnailIvPath);
                    FileUtil.deletesingleFile(thumbnailIvfile);
                    // An empty reply skips JSON parsing and reports flag 1 directly.
                    if (response.equals("")) {
                        callback(1, "服务器请求失败");
                    } else {
                        JSONObject json = new JSONObject(response);
                        data.putString("code", json.getString("code"));
                        // "data" is read only on success, but "message" is read in every case, so
                        // a reply without "message" ends in the catch block and flag 1.
                        if (json.getString("code").equals("0000")) {
                            data.putString("data", json.getString("data"));
                        }
                        data.putString("message", json.getString("message"));
                        msg.setData(data);
                        msg.what = 2;
                        myHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback(1, "服务器请求失败");
                }

            }
        }).start();
    }

    /**
     * Runs the conversion in doInBackground and receives the result in onPostExecute on the main
     * thread; a successful conversion starts the upload of compressorPath, and a failed one ends
     * with flag 1.
     */
    class VideoCompressor extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return MediaController.getInstance().convertVideo(videoPath, compressorPath);
        }

        @Override
        protected void onPostExecute(Boolean converted) {
            super.onPostExecute(converted);
            if (converted) {
                uplaodVideo(compressorPath);
            } else {
                callback(1, "压缩失败");
            }
        }
    }

}
