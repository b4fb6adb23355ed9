/*
 * Wraps the inflated camera layout: inflate creates the root, the private constructor looks each
 * named view up once, and public final fields hand them out so screen code needs no repeated
 * findViewById calls. inflate is the only way to get an instance.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.view.OverCameraView;

/**
 * View binding of layout activity_camera_x (MyCameraXActivity): the root and the views the
 * screen uses, looked up once.
 */
public final class ActivityCameraXBinding {
    /**
     * Kept private and handed out through getRoot as a plain View.
     */
    private final FrameLayout rootView;
    public final PreviewView previewView;
    public final OverCameraView focusRing;
    public final ImageView previewImage;
    public final TextView titleText;
    public final TextView promptText;
    public final ImageView closeButton;
    public final LinearLayout captureLayout;
    public final ImageView takeButton;
    public final Button retakeButton;
    public final Button confirmButton;
    public final LinearLayout resultLayout;
    public final Button reshootButton;
    public final Button cancelButton;
    public final LinearLayout footerLayout;

    /**
     * findViewById returns null for an ID the layout lacks, and no check is made here, so such a
     * field would be null.
     */
    private ActivityCameraXBinding(FrameLayout root) {
        rootView = root;
        previewView = root.findViewById(R.id.preview_view);
        focusRing = root.findViewById(R.id.focus_ring);
        previewImage = root.findViewById(R.id.preview_image);
        titleText = root.findViewById(R.id.title_text);
        promptText = root.findViewById(R.id.prompt_text);
        closeButton = root.findViewById(R.id.close_button);
        captureLayout = root.findViewById(R.id.capture_layout);
        takeButton = root.findViewById(R.id.take_button);
        retakeButton = root.findViewById(R.id.retake_button);
        confirmButton = root.findViewById(R.id.confirm_button);
        resultLayout = root.findViewById(R.id.result_layout);
        reshootButton = root.findViewById(R.id.reshoot_button);
        cancelButton = root.findViewById(R.id.cancel_button);
        footerLayout = root.findViewById(R.id.footer_layout);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityCameraXBinding inflate(LayoutInflater inflater) {
        // With no parent and attachToRoot false, the root's XML layout params are not applied
        // until it joins a container; the cast throws ClassCastException unless the layout's root
        // is a FrameLayout.
        return new ActivityCameraXBinding((FrameLayout) inflater.inflate(R.layout.activity_camera_x, null, false));
    }
}
