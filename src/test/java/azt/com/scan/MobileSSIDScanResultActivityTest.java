package azt.com.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.nordenor.sign.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The scan result screen decrypts a scanned code and shows its fields, or says the scan failed. */
@RunWith(RobolectricTestRunner.class)
public class MobileSSIDScanResultActivityTest {

    /** A code as its generator makes it: the text, ";" and "i" up to whole AES blocks, AES/CBC with the app's key, Base64. */
    private static String qr(String text) throws Exception {
        StringBuilder plain = new StringBuilder(text).append(';');
        while (plain.toString().getBytes("GBK").length % 16 != 0) plain.append('i');
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"),
                new IvParameterSpec("AES_IV_16_BYTES_".getBytes()));
        return Base64.encodeToString(cipher.doFinal(plain.toString().getBytes("GBK")), Base64.NO_WRAP);
    }

    private static Activity show(String result) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileSSIDScanResultActivity.class).putExtra("result", result);
        return Robolectric.buildActivity(MobileSSIDScanResultActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void encryptedSegmentsAreShownFieldByFieldAndABrokenCodeFails() throws Exception {
        String fields = "V1^No.2026-17^示例公司^张三^李四^总部^红头^机密5年^特急^2026-12-17^一级^制作部^2026-12-16^备注1^备注2";
        Activity segment = show("<Azt><Segment><Ur>" + qr("发文单位")
                + "</Ur>" + qr(fields) + "</Segment></Azt>");
        assertEquals(View.VISIBLE, segment.findViewById(R.id.pdf417Layout).getVisibility());
        assertEquals("No.2026-17", text(segment, R.id.CodeNumber));
        assertEquals("机密", text(segment, R.id.Classified));
        assertEquals("5年", text(segment, R.id.ConfidentialityPeriod));
        assertEquals("2026-12-16", text(segment, R.id.ProductionDate));
        assertEquals("备注1^备注2", text(segment, R.id.CustomFields));
        assertEquals("发文单位", text(segment, R.id.CreateUnit));

        // too few fields: the text as it is
        Activity plain = show("<Segment>V1^No.1^示例公司</Segment>");
        assertEquals(View.GONE, plain.findViewById(R.id.pdf417Layout).getVisibility());
        assertEquals("V1^No.1^示例公司", text(plain, R.id.scanResult));

        // an encrypted body that is cut off does not decrypt
        Activity broken = show("<Azt><Ur>" + qr("发文单位") + "</Ur></Azt>");
        assertEquals("扫描失败", text(broken, R.id.scanResult));

        broken.findViewById(R.id.rightfunction).performClick();
        Intent web = shadowOf(broken).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor.example/", web.getDataString());
    }

    @Test
    public void aOneCharacterClassificationGivesNoPeriod() throws Exception {
        Activity segment = show("<Azt><Segment>" + qr("V1^No.2026-18^示例公司^张三^李四^总部^红头^秘^特急^2026-12-17^一级^制作部^2026-12-16") + "</Segment></Azt>");
        assertEquals("秘", text(segment, R.id.Classified));
        assertEquals("", text(segment, R.id.ConfidentialityPeriod));
    }
}
