/*
 * Shows the text a scan passed in through the "result" intent extra, choosing how to display it
 * from its wrapper tags. Text wrapped in <Azt> is decrypted with CryptoUtils.decryptString, after
 * first splitting off a leading <Ur> part when there is one, which holds a separately encrypted
 * creating unit. Text wrapped in <Segment>, either inside <Azt> or on its own, goes to setSegment,
 * which splits it on '^' into labelled fields of the pdf417 layout. Anything else goes to the
 * plain scanResult view. onCreate must bind every view before the helpers run, and scanerror
 * replaces the display with a failure message when decryption fails.
 */
package azt.com.scan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import app.util.CryptoUtils;

/**
 * 移动SDK
 * 显示客户端扫描二维码的结果：
 * 对加密内容做解密处理，对分段数据按字段进行结构化的显示
 */
public class MobileSSIDScanResultActivity  extends Activity implements View.OnClickListener {

     private TextView title;

    private RelativeLayout button_back;
    private TextView rightfunction;

    private TextView Units;
    private TextView PracticeOrTitle;//撰稿人或标题
    private TextView LordSendUnit;//主送单位
    private TextView Classified;//密级
    private TextView ReleaseLevel;//发布层级
    private TextView ProductionUnit;//制作单位
    private TextView ProductionDate;//制作日期
    private TextView CustomFields;//自定义字段

    private TextView DateWritten;//成文日期
    private TextView ApprovalDocumentOrIssue;//核稿人或签发人
    private TextView UrgencyDegree;//紧急程度
    private TextView TheFileHeader;
    private TextView ConfidentialityPeriod;//保密期限
    private TextView CreateUnit;
    private TextView CodeVersion;//版本
    private TextView CodeNumber;//编号
    /**
     * otherLayout (plain text) and pdf417Layout (structured fields) are kept mutually exclusive:
     * whenever one is made VISIBLE the other is set to GONE.
     */
    private LinearLayout otherLayout;
    private LinearLayout pdf417Layout;
    private TextView scanResult;
    private TextView infoTv;
    /**
     * The NotSegment views show the creating unit on the non-segment <Ur> path, while cuText with
     * CreateUnit show it on the segment <Ur> path.
     */
    private TextView NotSegmentCreateUnit,cuText,NotSegmentcuText;

    private LinearLayout infoLin;
    /**
     * One listener serves both header views and dispatches on the view id: rightfunction opens a
     * fixed web address in whatever app handles ACTION_VIEW, and the back button closes this
     * activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rightfunction) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("http://www.vendor.example/");
            intent.setData(content_url);
            startActivity(intent);
        }
        if (v.getId() == R.id.button_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by its resource name at run time rather than through a generated
        // R constant.
        setContentView(getResources().getIdentifier("scanresult", "layout", getPackageName()));
        title = findViewById(R.id.title);
        title.setText("扫描结果");
        button_back = findViewById(R.id.button_back);
        button_back.setOnClickListener(this);
        rightfunction = findViewById(R.id.rightfunction);
        rightfunction.setOnClickListener(this);
        cuText = findViewById(R.id.cuText);
        NotSegmentcuText = findViewById(R.id.NotSegmentcuText);
        infoLin = findViewById(R.id.scan_result_lin);
        infoTv = findViewById(R.id.scan_result_info);
        otherLayout = findViewById(R.id.otherLayout);
        pdf417Layout = findViewById(R.id.pdf417Layout);
        // Starts in the plain layout; only setSegment switches to pdf417Layout, and only when
        // enough fields are present.
        otherLayout.setVisibility(View.VISIBLE);
        pdf417Layout.setVisibility(View.GONE);
        scanResult = findViewById(R.id.scanResult);
        CreateUnit = findViewById(R.id.CreateUnit);
        NotSegmentCreateUnit = findViewById(R.id.NotSegmentCreateUnit);
        CodeVersion= findViewById(R.id.CodeVersion);
        CodeNumber = findViewById(R.id.CodeNumber);
        Units= findViewById(R.id.Units);
        PracticeOrTitle= findViewById(R.id.PracticeOrTitle);
        ApprovalDocumentOrIssue= findViewById(R.id.ApprovalDocumentOrIssue);
        LordSendUnit= findViewById(R.id.LordSendUnit);
        TheFileHeader= findViewById(R.id.TheFileHeader);
        Classified= findViewById(R.id.Classified);
        ConfidentialityPeriod= findViewById(R.id.ConfidentialityPeriod);
        UrgencyDegree= findViewById(R.id.UrgencyDegree);
        DateWritten= findViewById(R.id.DateWritten);
        ReleaseLevel= findViewById(R.id.ReleaseLevel);
        ProductionUnit= findViewById(R.id.ProductionUnit);
        ProductionDate= findViewById(R.id.ProductionDate);
        CustomFields= findViewById(R.id.CustomFields);
        String result = getIntent().getExtras().getString("result");

        // Strings that are not wrapped this way are never decrypted.
        if(result.startsWith("<Azt>")&&result.endsWith("</Azt>")){
            try {
                // Example: "<Azt><Segment><Ur>U</Ur>D</Segment></Azt>" becomes "<Ur>U</Ur>D" once
                // the wrappers are stripped; splitting on "</Ur>" gives ["<Ur>U", "D"], so index 1
                // is the encrypted payload and index 0, minus "<Ur>", is the encrypted unit.
                // replace removes every occurrence of a tag, not only the outer pair.
                if(result.startsWith("<Azt><Segment>")&&result.endsWith("</Segment></Azt>")){
                    result = result.replace("<Azt><Segment>", "");
                    result = result.replace("</Segment></Azt>", "");
                    if(result.startsWith("<Ur>")&&result.indexOf("</Ur>")>0){
                         // A null from CryptoUtils.decryptString counts as a failed scan.
                         String data = CryptoUtils.decryptString(result.split("</Ur>")[1]);
                        if(data==null){
                            scanerror();
                            return;
                        }
                        // The payload fields are filled before the unit is decrypted. If the unit
                        // then fails to decrypt, scanerror switches back to the plain layout even
                        // though the segment fields were already set.
                        setSegment(data);
                        data = CryptoUtils.decryptString(result.split("</Ur>")[0].replace("<Ur>",""));
                        if(data==null){
                            scanerror();
                            return;
                        }
                        cuText.setVisibility(View.VISIBLE);
                        CreateUnit.setVisibility(View.VISIBLE);
                        CreateUnit.setText(data);
                    }else{
                        String data = CryptoUtils.decryptString(result);
                        if(data==null){
                            scanerror();
                            return;
                        }
                        setSegment(data);
                    }

                }else{
                    // A non-segment payload is shown as free text rather than split into fields.
                    result = result.replace("<Azt>", "");
                    result = result.replace("</Azt>", "");
                    if(result.startsWith("<Ur>")&&result.indexOf("</Ur>")>0){
                        String data = CryptoUtils.decryptString(result.split("</Ur>")[1]);
                        if(data==null){
                            scanerror();
                            return;
                        }
                        scanResult.setText(data);
                        String unit = CryptoUtils.decryptString(result.split("</Ur>")[0].replace("<Ur>",""));
                        if(unit==null){
                            scanerror();
                            return;
                        }
                        NotSegmentcuText.setVisibility(View.VISIBLE);
                        NotSegmentCreateUnit.setVisibility(View.VISIBLE);
                        NotSegmentCreateUnit.setText(unit);
                         // When a unit is present, the decrypted text moves to infoTv inside
                         // infoLin. INVISIBLE hides scanResult but keeps the space it takes in the
                         // layout.
                         scanResult.setVisibility(View.INVISIBLE);
                         infoLin.setVisibility(View.VISIBLE);
                        infoTv.setText(data);
                    }else{
                        String data = CryptoUtils.decryptString(result);
                        if(data==null){
                            scanerror();
                            return;
                        }
                        scanResult.setText(data);
                    }

                }
            }catch (Exception ex){
                scanerror();
            }
        }else if(result.startsWith("<Segment>")&&result.endsWith("</Segment>")){
            result = result.replace("<Segment>", "");
            result = result.replace("</Segment>", "");
            setSegment(result);
        }else{
            // Unrecognised content is shown exactly as scanned.
            scanResult.setText(result);
        }

    }
    /**
     * Restores the plain layout and hides the views filled by the non-segment <Ur> path before
     * showing the failure text in scanResult; cuText and CreateUnit are left as they are.
     */
    public void scanerror(){
        otherLayout.setVisibility(View.VISIBLE);
        pdf417Layout.setVisibility(View.GONE);
        NotSegmentcuText.setVisibility(View.GONE);
        NotSegmentCreateUnit.setVisibility(View.GONE);
        infoLin.setVisibility(View.GONE);
        scanResult.setText("扫描失败");
    }



    /**
     * Expects '^'-separated fields in a fixed order: version, number, units, writer or title,
     * reviewer or issuer, main recipient, file header, classification plus period, urgency, date
     * written, release level, production unit, production date, and then optional custom fields.
     * String.split drops trailing empty strings, so empty trailing fields can leave fewer than 13
     * parts.
     */
    public void  setSegment(String format){

        String[]  strs = format.split("\\^");

        if(strs.length>=13){
            otherLayout.setVisibility(View.GONE);
            pdf417Layout.setVisibility(View.VISIBLE);
            CodeVersion.setText(strs[0]);
            CodeNumber.setText(strs[1]);
            Units.setText(strs[2]);
            PracticeOrTitle.setText(strs[3]);
            ApprovalDocumentOrIssue.setText(strs[4]);
            LordSendUnit.setText(strs[5]);
            TheFileHeader.setText(strs[6]);
            // 密级与保密期限合在同一字段中
            String tempStr = strs[7];
            if (tempStr == "" && tempStr.length() == 0) {
                Classified.setText("");
                ConfidentialityPeriod.setText("");
            } else if (tempStr.startsWith("无")) {
                Classified.setText(tempStr.substring(0, 1));
                if (tempStr.length() > 1) {
                    ConfidentialityPeriod.setText(tempStr.substring(1, tempStr.length()));
                } else {
                    ConfidentialityPeriod.setText("");
                }
            } else if (tempStr.length() >= 2) {
                Classified.setText(tempStr.substring(0, 2));
                if (tempStr.length() > 2) {
                    ConfidentialityPeriod.setText(tempStr.substring(2, tempStr.length()));
                } else {
                    ConfidentialityPeriod.setText("");
                }
            } else {
                // A single character is the classification only.
                Classified.setText(tempStr);
                ConfidentialityPeriod.setText("");
            }

            UrgencyDegree.setText(strs[8]);
            DateWritten.setText(strs[9]);
            ReleaseLevel.setText(strs[10]);
            ProductionUnit.setText(strs[11]);
            ProductionDate.setText(strs[12]);
            // Custom fields are everything after the 13th '^', with their own separators kept: for
            // "a^b^c^d^e^f^g^h^i^j^k^l^m^x^y" the rebuilt prefix "a^…^m^" is removed, leaving
            // "x^y".
            if(strs.length>=14){
                String sourceTemp = "";
                for(int i=0;i<13;i++){
                    sourceTemp = sourceTemp+strs[i]+"^";
                }
                String customFields = format.replace(sourceTemp, "");
                CustomFields.setText(customFields);
            }else{
                CustomFields.setText("");
            }
        }else{
            // With fewer than 13 parts the input is shown unchanged as plain text in the plain
            // layout.
            otherLayout.setVisibility(View.VISIBLE);
            pdf417Layout.setVisibility(View.GONE);
            scanResult.setText(format);
        }

    }

}
