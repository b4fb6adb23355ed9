package com.nordenor.sign.adapt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenor.sign.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 本地文件列表：文件夹在前，按名称（1）、大小（5）或修改时间（9）排序；可删除
 */
public class FileAdapter extends BaseAdapter {

    public interface FleshDataListener {
        void fleshDataListener(ArrayList<File> arrayList);
    }

    private final Context context;
    private ArrayList<File> data;
    private int sortWay = 1;
    private FleshDataListener fleshDataListener;

    public FileAdapter(Context context, ArrayList<File> data, String rootPath) {
        this.context = context;
        this.data = data;
    }

    public void setSortWay(int sortWay) {
        this.sortWay = sortWay;
        setfiledata();
    }

    public void setmfleshDataListener(FleshDataListener listener) {
        this.fleshDataListener = listener;
    }

    /** 按当前排序方式重排 */
    public File[] setfiledata() {
        Collections.sort(data, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                if (sortWay == 5) {
                    return Long.compare(a.length(), b.length());
                } else if (sortWay == 9) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        notifyDataSetChanged();
        return data.toArray(new File[0]);
    }

    /** 换成新的文件列表并排序 */
    public File[] setfiledata(ArrayList<File> files) {
        this.data = files;
        return setfiledata();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.local_file_item, parent, false);
        }
        final File file = data.get(position);
        ImageView icon = convertView.findViewById(R.id.local_file_icon);
        TextView name = convertView.findViewById(R.id.local_file_name);
        TextView info = convertView.findViewById(R.id.local_file_info);
        icon.setImageResource(file.isDirectory() ? R.drawable.local_folder_icon : R.drawable.local_pdf_icon);
        name.setText(file.getName());
        String time = DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()).toString();
        info.setText(file.isDirectory() ? time : time + "  " + Formatter.formatFileSize(context, file.length()));
        convertView.findViewById(R.id.local_file_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(file);
            }
        });
        return convertView;
    }

    private void confirmDelete(final File file) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage("确定删除“" + file.getName() + "”？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(file);
                        data.remove(file);
                        notifyDataSetChanged();
                        if (fleshDataListener != null) {
                            fleshDataListener.fleshDataListener(data);
                        }
                    }
                }).show();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
