/*
 * Shows a grid of five settings shortcuts and opens the matching screen when one is tapped. Taps
 * are dispatched by item title: wifi, location and bluetooth open the system settings pages for
 * those, update opens the in-app ZGJPlatformUpdate screen, and AppSetting opens the main system
 * settings. The back icon closes the screen.
 */
package com.fenmevo.wisdomseal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.bean.PlatformSettingBean;

import java.util.ArrayList;
import java.util.List;

import ui2.PlatformAdapter;
import ui2.SpacingDecoration;

public class ZGJPlatformSetting extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private PlatformAdapter adapter;
    private List<PlatformSettingBean> list;
    private ImageView iv_return;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zgj_activity_platform_setting);

        // initViews must run before initAdapter because it assigns recyclerView.
        initViews();

        initAdapter();
    }

    /**
     * List order is grid order, and each title must match exactly the string tested in the click
     * listener below, or tapping that item does nothing.
     */
    private void initAdapter() {
        list = new ArrayList<>();
        list.add(new PlatformSettingBean("wifi", R.drawable.icon_wifi));
        list.add(new PlatformSettingBean("location", R.drawable.icon_location));
        list.add(new PlatformSettingBean("blue", R.drawable.icon_blue));
        list.add(new PlatformSettingBean("update", R.drawable.icon_update));
        list.add(new PlatformSettingBean("AppSetting", R.drawable.icon_setting));
        adapter = new PlatformAdapter(this, list);
        // With six columns, all five items fit in a single row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        recyclerView.addItemDecoration(new SpacingDecoration("right_decoration", 40));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setPlatformListener(new PlatformAdapter.PlatformClickListener() {
            @Override
            public void onPlatformClick(int position, PlatformSettingBean item) {
                // Position is ignored and only the title decides the action; a title matching none
                // of the branches is ignored.
                if (item.getTitle().equals("wifi")) {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                } else if (item.getTitle().equals("location")) {
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } else if (item.getTitle().equals("blue")) {
                    startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
                } else if (item.getTitle().equals("update")) {
                    // Unlike the other items, update opens a screen inside the app rather than a
                    // system settings page.
                    Intent intent = new Intent(ZGJPlatformSetting.this, ZGJPlatformUpdate.class);
                    startActivity(intent);
                } else if (item.getTitle().equals("AppSetting")) {
                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                }
            }
        });
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rlv_platform);
        iv_return = findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so it is the only case handled.
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
        }
    }
}
