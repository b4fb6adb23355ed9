package com.nordenor.sign.picShow;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nordenor.sign.R;

/** 显示图片：extra "data" 中的 path 为本地图片路径，点击图片关闭 */
public class PicShowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_show_activity);
        ImageView imageView = findViewById(R.id.pic_show_img);
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null && data.getString("path") != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(data.getString("path")));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
