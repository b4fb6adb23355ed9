/*
 * Backs a BaseAdapter list of java.io.File entries for a file browser. getView builds each row
 * from a File, showing folders with a child count and files with their size, date and three action
 * views. A per-row FileItemClickHandler records which row's menu button was clicked and then runs
 * the chosen menu item: info, delete, open with another app, pick for moving, move here, or move
 * to a fixed target directory. Moves go through moveFile and copyDirectory, which rename entries
 * on disk, and successes are reported to the SelectionListener. Every notifyDataSetChanged
 * re-sorts the list with the comparator chosen by sortType, so positions refer to the sorted order
 * after each refresh.
 */
package ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import app.files.FileComparators;
import app.files.FileTypeUtils;
import app.seal.cert.IconRes;
import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;
import app.util.FileOpener;
import app.util.FileSizeUtils;
import app.util.FileUtils;

public class FileBrowserAdapter extends BaseAdapter {
    /**
     * Receives action 1 from the size view and action 3 from the action view; it must be set
     * through setActionListener before those views are clicked.
     */
    ActionListener actionListener;
    /**
     * Replaced with a new instance on every getView call; the newest instance is attached to that
     * row's menu button.
     */
    FileItemClickHandler handler;
    /**
     * Told after each successful move-here or move-to-target, so it must be set before either menu
     * item is chosen.
     */
    SelectionListener selectionListener;
    Activity activity;

    ArrayList files;
    /**
     * Absolute path picked by selectForMove for the move-here item; it is reset only after that
     * move succeeds.
     */
    private String pathToMove = "";
    /** Order of the list, see FileComparators.of. */
    private int sortType;
    /**
     * Fixed destination for the move-to-target menu item, given at construction.
     */
    String targetDir;

    // Counts the child directories and the children of kind 0.
    public void setDisplayMode(int sortType) {
        // The new order takes effect at the next sortFiles call, that is, the next setFiles or
        // notifyDataSetChanged.
        this.sortType = sortType;
    }

    /**
     * Gives 0 for a plain file and for a directory whose listing fails; for example, a folder with
     * two subfolders, one kind-0 file and one other file gives 3.
     */
    private int countVisibleChildren(File file) {
        int count = 0;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (FileTypeUtils.kindOf(children[i].getAbsolutePath()) == 0 || children[i].isDirectory()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public FileBrowserAdapter(Activity activity, ArrayList files, String targetDir) {
        this.activity = activity;
        this.files = files;
        this.targetDir = targetDir;
        this.handler = new FileItemClickHandler();
    }

    public static AlertDialog showConfirmDialog(Activity activity, String title, String content, DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
        // onOk is attached to the negative button and onCancel to the positive one; a null
        // listener just closes the dialog.
        AlertDialog show = new AlertDialog.Builder(activity).setTitle(title).setMessage(content).setNegativeButton("确定", onOk).setPositiveButton("取消", onCancel).show();
        // Changed after show(): width is 95% of the display width, centred.
        Window win = show.getWindow();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = win.getAttributes();
        // For example, a display 1080 pixels wide gives a dialog 1026 pixels wide; the cast drops
        // any fraction.
        lp.width = (int) (((double) display.getWidth()) * 0.95d);
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);
        return show;
    }

    private void sortFiles() {
        Collections.sort(this.files, FileComparators.of(sortType));
    }

    public void confirmDelete(int position) {
        // The File is captured now, so the confirm action deletes this entry even if the list is
        // re-sorted before the user answers.
        final File selectedFile = (File) this.files.get(position);
        showConfirmDialog(this.activity, "提醒", "你确认删除" + selectedFile.getName() + "吗(不可逆)?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                FileUtils.deleteRecursively(selectedFile);
                // The entry is removed by object, not by index, and the following notify re-sorts
                // the remaining list before redrawing.
                FileBrowserAdapter.this.files.remove(selectedFile);
                FileBrowserAdapter.this.notifyDataSetChanged();
                FileBrowserAdapter.this.showToast(selectedFile.getName() + " 删除成功");
            }
        }, null);
    }

    public class FileItemClickHandler implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        /**
         * Row index taken from the tag of the clicked menu button; it is null until onClick runs,
         * so onMenuItemClick needs a prior onClick on this same instance.
         */
        Integer position;

        private void openWithApp() {
            FileOpener.open(FileBrowserAdapter.this.activity, (File) FileBrowserAdapter.this.files.get(this.position.intValue()));
        }

        @Override
        public void onClick(View v) {
            // getView tags each menu button with its row position as an Integer.
            this.position = (Integer) v.getTag();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (menuItem.getItemId() == IdRes.menuInfo) {
                FileBrowserAdapter.this.onItemClicked(this.position.intValue());
            } else if (menuItem.getItemId() == IdRes.menuDelete) {
                FileBrowserAdapter.this.confirmDelete(this.position.intValue());
            } else if (menuItem.getItemId() == IdRes.menuOpen) {
                openWithApp();
            } else if (menuItem.getItemId() == IdRes.menuSelectMove) {
                FileBrowserAdapter.this.selectForMove(this.position.intValue());
            } else if (menuItem.getItemId() == IdRes.menuMoveHere) {
                File fileToMove = new File(FileBrowserAdapter.this.pathToMove);
                // Moving the picked entry onto itself is refused with a toast; otherwise the
                // clicked row is the destination directory.
                if (!FileBrowserAdapter.this.pathToMove.equals(((File) FileBrowserAdapter.this.files.get(this.position.intValue())).getAbsolutePath().toString())) {
                    // Folders go through copyDirectory, which recreates the folder under the
                    // destination and deletes the source; plain files are renamed by moveFile.
                    if (fileToMove.isDirectory()) {
                        if (FileBrowserAdapter.this.copyDirectory(FileBrowserAdapter.this.pathToMove, ((File) FileBrowserAdapter.this.files.get(this.position.intValue())).getAbsolutePath().toString())) {
                            FileBrowserAdapter.this.selectionListener.onFilesChanged(FileBrowserAdapter.this.files);
                            // The pick is cleared only on success, so after a failed move the same
                            // pick is still in place.
                            FileBrowserAdapter.this.pathToMove = "";
                        }
                    } else if (FileBrowserAdapter.this.moveFile(FileBrowserAdapter.this.pathToMove, ((File) FileBrowserAdapter.this.files.get(this.position.intValue())).getAbsolutePath().toString())) {
                        FileBrowserAdapter.this.selectionListener.onFilesChanged(FileBrowserAdapter.this.files);
                        FileBrowserAdapter.this.pathToMove = "";
                    }
                } else {
                    Toast toast = Toast.makeText(FileBrowserAdapter.this.activity, "目录未发生改变，无法移动", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else if (menuItem.getItemId() == IdRes.menuMoveToTarget) {
                // Here the clicked entry itself is the source, and it is moved under targetDir as
                // a folder or as a file.
                if (new File(((File) FileBrowserAdapter.this.files.get(this.position.intValue())).getAbsolutePath().toString()).isDirectory()) {
                    if (FileBrowserAdapter.this.copyDirectory(((File) FileBrowserAdapter.this.files.get(this.position.intValue())).getAbsolutePath().toString(), FileBrowserAdapter.this.targetDir)) {
                        FileBrowserAdapter.this.selectionListener.onFilesChanged(FileBrowserAdapter.this.files);
                    }
                } else if (FileBrowserAdapter.this.moveFile(((File) FileBrowserAdapter.this.files.get(this.position.intValue())).getAbsolutePath().toString(), FileBrowserAdapter.this.targetDir)) {
                    FileBrowserAdapter.this.selectionListener.onFilesChanged(FileBrowserAdapter.this.files);
                }
            }
            // Every menu item counts as handled, even an id that matches none of the branches.
            return true;
        }
    }

    /**
     * Called by the info menu item with the clicked row position.
     */
    public void onItemClicked(int position) {
    }

    public void openFile(int position) {
        // Opens the entry at this position with FileOpener; a file row's type view calls this.
        FileOpener.open(this.activity, (File) this.files.get(position));
    }

    @Override
    public int getCount() {
        return this.files.size();
    }

    @Override
    public Object getItem(int position) {
        return this.files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is re-sorted.
        return position;
    }

    public void selectForMove(int position) {
        // Only the path is stored; nothing on disk changes until move-here is chosen on a
        // destination row.
        this.pathToMove = ((File) this.files.get(position)).getAbsolutePath().toString();
        Toast toast = Toast.makeText(this.activity, "请选择需要移动至的文件夹", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // Moves the directory's contents below dest and then deletes the source directory.
    public boolean copyDirectory(String src, String dest) {
        File src_f = new File(src);
        if (!src_f.exists() || !src_f.isDirectory()) {
            return false;
        }
        File dest_f = new File(dest);
        if (!dest_f.exists()) {
            dest_f.mkdirs();
        }
        File dir = src_f;
        if (src_f.isDirectory()) {
            // For example, src /a/docs with dest /b gives /b/docs; files inside are renamed into
            // it, and subfolders recurse with /b/docs as their dest.
            dir = new File(dest + File.separator + src_f.getName());
            dir.mkdirs();
            if (!dir.exists()) {
                return false;
            }
        }
        File[] children = src_f.listFiles();
        if (children == null) {
            return false;
        }
        // The results of the per-child moves are not checked; success is decided only by the final
        // delete.
        for (File c : children) {
            if (c.isFile()) {
                moveFile(c.getAbsolutePath(), dir.getAbsolutePath());
            } else if (c.isDirectory()) {
                copyDirectory(c.getAbsolutePath(), dir.getAbsolutePath());
            }
        }
        // File.delete removes a directory only when it is empty, so this returns false if any
        // child stayed behind, while children already moved stay at the destination.
        return src_f.delete();
    }

    public boolean moveFile(String src, String dest) {
        File src_f = new File(src);
        // Returns false when src is missing or is a directory; folders go through copyDirectory
        // instead.
        if (!src_f.exists() || !src_f.isFile()) {
            return false;
        }
        File dest_f = new File(dest);
        // The destination directory is created when missing.
        if (!dest_f.exists()) {
            dest_f.mkdirs();
        }
        // For example, moveFile("/a/x.txt", "/b") renames the file to /b/x.txt, and the boolean
        // from renameTo is the result.
        return src_f.renameTo(new File(dest + File.separator + src_f.getName()));
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FileViewHolder viewHolder;
        File child = (File) this.files.get(position);
        this.handler = new FileItemClickHandler();
        // Rows are recycled: a new view gets a FileViewHolder stored in its tag, and a reused view
        // gives its holder back.
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(LayoutRes.fileItem, (ViewGroup) null);
            viewHolder = new FileViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FileViewHolder) view.getTag();
        }
        // Each branch sets the same fields, because a recycled view keeps the visibility and
        // content of whatever row it showed last.
        if (child.isDirectory()) {
            viewHolder.typeText.setVisibility(View.GONE);
            viewHolder.sizeText.setVisibility(View.GONE);
            viewHolder.actionText.setVisibility(View.GONE);
            viewHolder.icon.setImageDrawable(FileBrowserAdapter.this.activity.getDrawable(IconRes.iconFolder));
            viewHolder.kindText.setText("文件夹");
            viewHolder.countText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.typeText.setVisibility(View.VISIBLE);
            viewHolder.sizeText.setVisibility(View.VISIBLE);
            viewHolder.actionText.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageDrawable(FileBrowserAdapter.this.activity.getDrawable(IconRes.iconFile));
            // For files, the kind view shows the formatted size rather than a kind name.
            viewHolder.kindText.setText(FileSizeUtils.formatFileSize(child));
            viewHolder.countText.setVisibility(View.GONE);
        }
        // FileItemClickHandler.onClick reads this tag as the row position.
        viewHolder.moreButton.setTag(Integer.valueOf(position));
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        viewHolder.nameText.setText(child.getName());
        viewHolder.dateText.setText(dateFormat.format(new Date(child.lastModified())));
        viewHolder.moreButton.setOnClickListener(this.handler);
        // Computed for every row but shown only for folders, where it lists the directory on disk
        // at each bind; files count 0.
        viewHolder.countText.setText(Integer.toString(countVisibleChildren(child)));
        viewHolder.sizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These three views are visible only for files: the size view sends action 1, the
                // type view opens the file, and the action view sends action 3, each with the
                // position captured at this bind.
                FileBrowserAdapter.this.actionListener.onAction(1, position);
            }
        });
        viewHolder.typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileBrowserAdapter.this.openFile(position);
            }
        });
        viewHolder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileBrowserAdapter.this.actionListener.onAction(3, position);
            }
        });
        return view;
    }

    public static class FileViewHolder {
        ImageView icon;
        TextView nameText;
        TextView kindText;
        TextView countText;
        TextView dateText;
        ImageButton moreButton;
        TextView sizeText;
        TextView typeText;
        TextView actionText;

        public FileViewHolder(View view) {
            this.icon = view.findViewById(IdRes.fileIcon);
            this.nameText = view.findViewById(IdRes.fileName);
            this.kindText = view.findViewById(IdRes.fileKind);
            this.countText = view.findViewById(IdRes.fileCount);
            this.dateText = view.findViewById(IdRes.fileDate);
            this.moreButton = view.findViewById(IdRes.fileMore);
            this.sizeText = view.findViewById(IdRes.fileSize);
            this.typeText = view.findViewById(IdRes.fileType);
            this.actionText = view.findViewById(IdRes.fileAction);
        }
    }

    public void onItemLongPressed(int position) {
    }

    public File[] getAllFiles() {
        // Copies the list into a new array in its current order; an empty list gives an empty
        // array.
        int size = this.files.size();
        File[] allFiles = new File[size];
        for (int i = 0; i < size; i++) {
            allFiles[i] = (File) this.files.get(i);
        }
        return allFiles;
    }

    public File[] setFiles(ArrayList files) {
        // The new list is kept as passed and sorted in place, then notifyDataSetChanged sorts it
        // again, so the returned array is in sorted order.
        this.files = files;
        sortFiles();
        notifyDataSetChanged();
        int size = this.files.size();
        File[] allFiles = new File[size];
        for (int i = 0; i < size; i++) {
            allFiles[i] = (File) this.files.get(i);
        }
        return allFiles;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh sorts first, so a change of setDisplayMode appears on the next
        // notify.
        sortFiles();
        super.notifyDataSetChanged();
    }

    public interface ActionListener {
        void onAction(int actionType, int position);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface SelectionListener {
        /**
         * Receives the adapter's own list object after a move; the move code does not add or
         * remove entries in that list.
         */
        void onFilesChanged(ArrayList arrayList);
    }

    public void showToast(String message) {
        Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
    }
}
