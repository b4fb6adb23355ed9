package com.baidu.orc_interface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import stubserver.Wait;

/**
 * An ID card photo and a business licence photo are read by the identity gateway of the
 * stand-in server, and the company is verified against the licence read.
 */
@RunWith(RobolectricTestRunner.class)
public class AZTCapureIdCardTest {

    private static final String SERVICE = "https://yxd-sdk.example";

    @Before
    public void server() {
        StubServer.get();
    }

    /** A small PNG whose printed text the gateway reads: one tEXt chunk a field. */
    private static byte[] picture(String... fields) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] plain = png.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(plain, 0, 33); // signature and IHDR
        DataOutputStream data = new DataOutputStream(out);
        for (int i = 0; i < fields.length; i += 2) {
            byte[] body = (fields[i] + '\0' + fields[i + 1]).getBytes(StandardCharsets.UTF_8);
            byte[] type = "tEXt".getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(type);
            crc.update(body);
            data.writeInt(body.length);
            data.write(type);
            data.write(body);
            data.writeInt((int) crc.getValue());
        }
        out.write(plain, 33, plain.length - 33);
        return out.toByteArray();
    }

    private static List<Object> collect(List<Object> to, boolean ok, String message, String data) {
        to.add(ok);
        to.add(message);
        to.add(data);
        return to;
    }

    private static DetectBean bean(String password) {
        DetectBean bean = new DetectBean();
        bean.setServiceUrl(SERVICE);
        bean.setAccount("13800138000");
        bean.setPassword(password);
        return bean;
    }

    @Test
    public void idCardAndLicenceAreReadAndTheCompanyVerifies() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // the camera screen is asked for the front side and writes the photo where it was told
        AZTCapureIdCard.takePhotoIdCard(activity, 0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("IDCardFront", request.intent.getStringExtra("contentType"));
        try (FileOutputStream out = new FileOutputStream(request.intent.getStringExtra("outputFilePath"))) {
            out.write(picture("name", "张三", "idNo", "11010519491231002X"));
        }
        List<Object> photo = new ArrayList<>();
        AZTCapureIdCard.setTakePhotoIdCardResult(activity, request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("contentType", "IDCardFront"), (ok, side, image) -> {
                    photo.add(side);
                    photo.add(image);
                });
        assertEquals(0, photo.get(0));

        List<Object> idCard = new ArrayList<>();
        DetectBean front = bean("Sign2026");
        front.setIdcardFrontImg((String) photo.get(1));
        AZTCapureIdCard.detectIdCardImage(front, (ok, message, data) -> collect(idCard, ok, message, data));
        Wait.until(() -> idCard.size() == 3);
        assertEquals(true, idCard.get(0));
        JsonObject person = JsonParser.parseString((String) idCard.get(2)).getAsJsonObject();
        assertEquals("张三", person.get("name").getAsString());
        assertEquals("11010519491231002X", person.get("idNo").getAsString());

        // a wrong password is refused with the server's message
        idCard.clear();
        DetectBean wrong = bean("Sign2025");
        wrong.setIdcardFrontImg((String) photo.get(1));
        AZTCapureIdCard.detectIdCardImage(wrong, (ok, message, data) -> collect(idCard, ok, message, data));
        Wait.until(() -> idCard.size() == 3);
        assertEquals(List.of(false, "账号或密码错误"), idCard.subList(0, 2));

        // the licence: read, then the company as read verifies and another legal person does not
        List<Object> licence = new ArrayList<>();
        DetectBean licenceBean = bean("Sign2026");
        licenceBean.setProjectNo("P-001");
        licenceBean.setLicenseImg(android.util.Base64.encodeToString(picture("companyName", "示例科技有限公司",
                "creditCode", "91350100M000100Y43", "legalPerson", "张三"), android.util.Base64.DEFAULT));
        AZTCapureIdCard.detectBusinessLicense(licenceBean, (ok, message, data) -> collect(licence, ok, message, data));
        Wait.until(() -> licence.size() == 3);
        assertEquals(true, licence.get(0));
        assertEquals("91350100M000100Y43", JsonParser.parseString((String) licence.get(2)).getAsJsonObject().get("creditCode").getAsString());

        List<Object> verify = new ArrayList<>();
        DetectBean company = new DetectBean();
        company.setServiceUrl(SERVICE);
        company.setCompanyAuthType("2");
        company.setLicenseJson("{\"companyName\":\"示例科技有限公司\",\"creditCode\":\"91350100M000100Y43\",\"legalPerson\":\"张三\"}");
        AZTCapureIdCard.authBusinessLicense(company, (ok, message, data) -> collect(verify, ok, message, data));
        Wait.until(() -> verify.size() == 3);
        assertEquals(List.of(true, "", "示例科技有限公司"), verify);

        verify.clear();
        company.setCompanyAuthType("1");
        company.setLicenseJson("{\"companyName\":\"示例科技有限公司\",\"creditCode\":\"91350100M000100Y43\",\"legalPerson\":\"李四\"}");
        AZTCapureIdCard.authBusinessLicense(company, (ok, message, data) -> collect(verify, ok, message, data));
        Wait.until(() -> verify.size() == 3);
        assertEquals(List.of(false, "企业信息不一致", ""), verify);

        // an empty field never reaches the server
        verify.clear();
        company.setLicenseJson("");
        AZTCapureIdCard.authBusinessLicense(company, (ok, message, data) -> collect(verify, ok, message, data));
        assertEquals(List.of(false, "传入参数有误"), verify.subList(0, 2));
    }
}
