/*
 * Shows the device certificates held in the static SDKMobileSSLData.downloadMobileList as a plain
 * list, downloads the tapped one through SEMobileSSLRequestTools.mobileCertDownload and toasts the
 * outcome. The list is read once in onCreate, so it must be filled before this screen starts; a
 * null list gives an empty screen.
 */
package azt.com.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import azt.com.bean.DownloadMobileCert;
import azt.com.data.SDKMobileSSLData;
import azt.com.tools.SEMobileSSLRequestTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device certificates the licence server offers (SDKMobileSSLData.downloadMobileList);
 * a tap creates the device key and downloads that certificate.
 */
public class MobileDownloadListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("证书下载");
        final List<DownloadMobileCert> certs = SDKMobileSSLData.downloadMobileList != null
                ? SDKMobileSSLData.downloadMobileList : new ArrayList<DownloadMobileCert>();
        List<String> names = new ArrayList<>();
        for (DownloadMobileCert cert : certs) {
            // Rows keep the order of certs, so a tap position indexes the same certificate in the
            // lambda below.
            names.add(cert.getAssociaterName() + "（" + cert.getCertAlgm() + "）");
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            DownloadMobileCert cert = certs.get(position);
            // "SM2" in any letter case gives 0. Any other value, null included, gives 1.
            int certAlgm = "SM2".equalsIgnoreCase(cert.getCertAlgm()) ? 0 : 1;
            SEMobileSSLRequestTools.mobileCertDownload(this, cert.getAssociaterId(), certAlgm, (success, msg) ->
                    Toast.makeText(this, success ? "证书下载成功" : msg, Toast.LENGTH_SHORT).show());
        });
        setContentView(list);
    }
}
