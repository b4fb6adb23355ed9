/*
 * Screen that shows the document layout and owns selectedItems, the list DocFragment gives to its
 * adapter, so file selections live on the activity rather than on the fragment. The back button
 * only finishes the activity.
 */
package com.fenmevo.wisdomseal.doc;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.doc.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class DocActivity extends BaseActivity {

    private LinearLayout backButton;
    public List<FileInfo> selectedItems = new ArrayList<FileInfo>();


    private void initBackButton() {
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initBackButton, which looks up backButton with
        // findViewById.
        setContentView(R.layout.act_doc);
        initBackButton();
    }

}
