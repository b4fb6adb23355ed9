package app.seal.cert;

import com.nordenor.sign.R;

/** File and folder icons of the SDK file browser. */
public final class IconRes {
    public static final int iconFile = R.drawable.yxd_ic_file;
    public static final int iconFolder = R.drawable.yxd_ic_folder;
}
