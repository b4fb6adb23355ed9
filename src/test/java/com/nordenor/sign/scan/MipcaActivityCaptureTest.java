package com.nordenor.sign.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nordenor.sign.activity.info.InfoCompanyActivityTest;
import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.scan.camera.CameraManager;
import com.nordenor.sign.scan.decryption.AES;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServer;
import stubserver.Wait;

/** A QR in the camera's frame is decoded and handled by LoginScanActivity. */
@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

    @After
    public void logOut() {
        BaseData.isLogin = false;
    }

    /** The camera delivers a frame showing this text as a QR code; the scan's next screen comes back. */
    private static Intent scan(String text) throws Exception {
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        showQr(capture, text);
        Wait.until(capture::isFinishing);
        return shadowOf(capture).getNextStartedActivity();
    }

    /** The scan screen's preview comes up and the camera delivers a frame showing this text as a QR code. */
    public static void showQr(MipcaActivityCapture capture, String text) throws Exception {
        SurfaceView surface = capture.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        byte[] frame = new byte[400 * 400 * 3 / 2];
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                frame[y * 400 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(400, 400);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void webLoginQrIsConfirmedOnceOnTheServer() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        Intent next = scan("https://uums.signservice.example/QRCodeLogin?uuid=web-test-1");
        assertEquals(LoginScanActivity.class.getName(), next.getComponent().getClassName());

        LoginScanActivity page = Robolectric.buildActivity(LoginScanActivity.class, next).setup().get();
        assertTrue(page.findViewById(R.id.scan_login_btn).isShown());
        Thread.sleep(600); // the app ignores a tap within 500 ms of the last one (the login's)
        page.findViewById(R.id.scan_login_btn).performClick();
        Wait.until(page::isFinishing);
        assertEquals("网页登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(YqtSharedPreferencesTools.getUserId(page), StubServer.get().seals.webLogins.get("web-test-1"));

        Thread.sleep(600);
        LoginScanActivity again = Robolectric.buildActivity(LoginScanActivity.class, scan("QRCodeLogin?uuid=web-test-1")).setup().get();
        again.findViewById(R.id.scan_login_btn).performClick();
        Wait.until(() -> ShadowToast.showedToast("二维码已失效，请刷新网页"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void revokeRemovesTheUsersScanSignRecordOnce() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        String qr = "<softsign>" + AES.jiami(Xmlread.getFromBASE64StringEncode("<azt>DELE:DOC-2026-0001;a;b".getBytes("UTF-8")));
        for (String toast : new String[]{"撤章成功", "签章记录不存在或已撤销"}) {
            LoginScanActivity page = Robolectric.buildActivity(LoginScanActivity.class,
                    new Intent().putExtra("result", qr)).setup().get();
            InfoCompanyActivityTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
            Wait.until(page::isFinishing);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        assertFalse(StubServer.get().seals.scanSigns.containsKey("DOC-2026-0001"));
    }

    @Test
    public void documentCodesShowTheirFieldsOrTheFailure() throws Exception {
        String fields = "1.0^110001^京政办^2026^发^各区^00012^秘密5年^特急^2026-12-01^主动公开^京政办^2026-12-02^x^y";
        LoginScanActivity page = Robolectric.buildActivity(LoginScanActivity.class, new Intent().putExtra("result",
                "<Azt><Segment><Ur>" + AES.jiami("市政府办公厅") + "</Ur>" + AES.jiami(fields) + "</Segment></Azt>")).setup().get();
        assertTrue(page.findViewById(R.id.pdf417Layout).isShown());
        assertEquals("市政府办公厅", text(page, R.id.CreateUnit));
        assertEquals("秘密", text(page, R.id.Classified));
        assertEquals("5年", text(page, R.id.ConfidentialityPeriod));
        assertEquals("x^y", text(page, R.id.CustomFields));

        page = Robolectric.buildActivity(LoginScanActivity.class,
                new Intent().putExtra("result", "<Azt><Segment>not encrypted</Segment></Azt>")).setup().get();
        assertTrue(page.findViewById(R.id.otherLayout).isShown());
        assertEquals("扫描失败", text(page, R.id.scan_result));
    }

    private static String text(LoginScanActivity page, int id) {
        return page.<TextView>findViewById(id).getText().toString();
    }
}
