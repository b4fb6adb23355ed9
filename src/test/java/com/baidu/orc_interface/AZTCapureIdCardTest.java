package com.baidu.orc_interface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.baidu.ocr.ui.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AZTCapureIdCardTest {

    @Test
    public void idCardPhotoComesBackAsBase64OfTheSavedFileWithItsSide() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AZTCapureIdCard.takePhotoIdCard(activity, 1);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("IDCardBack", request.intent.getStringExtra("contentType"));
        String output = request.intent.getStringExtra("outputFilePath");

        byte[] photo = {1, 2, 3, 4, 5};
        try (FileOutputStream out = new FileOutputStream(output)) {
            out.write(photo);
        }
        final List<Object> answer = new ArrayList<>();
        Intent data = new Intent().putExtra("contentType", "IDCardBack");
        AZTCapureIdCard.setTakePhotoIdCardResult(activity, request.requestCode, Activity.RESULT_OK, data,
                (success, side, image) -> {
                    answer.add(success);
                    answer.add(side);
                    answer.add(image);
                });

        assertEquals(3, answer.size());
        assertEquals(true, answer.get(0));
        assertEquals(1, answer.get(1));
        assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), answer.get(2));
    }
}
