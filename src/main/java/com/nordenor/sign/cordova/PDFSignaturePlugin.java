/*
 * Downloads a contract PDF from a URL that the web layer supplies. It then hands the file to
 * BaseTool.openAnySignPdfFile in either open mode ("2") or signing mode ("-1"). The download runs
 * on a background thread behind a loading dialog. The service replies with JSON whose data field
 * is itself a JSON string holding a file title, an extension and Base64 content. The content is
 * written under the SD card's yqt/video folder. The callback and the file path are kept in fields,
 * so a later activity result reports to the callback of the latest execute call.
 */
package com.nordenor.sign.cordova;

import android.app.Dialog;
import android.content.Intent;

import com.nordenor.sign.R;
import com.nordenor.sign.httpHelper.HttpHelper;
import com.nordenor.sign.tool.BaseTool;
import com.nordenor.sign.tool.FileUtil;
import com.nordenor.sign.tool.SdTool;
import com.nordenor.sign.view.WaitingDialog;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDFSignaturePlugin extends CordovaPlugin {

	private CallbackContext callbackContext;
	private PluginResult mPlugin;
	private String pdfpath;
	private Dialog loadingView;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
		mPlugin.setKeepCallback(true);

		// The two actions differ only in which argument holds the URL and in the module value
		// passed on.
		if (action.equals("openPDF")) {
			openPDF(args);
		}

		if (action.equals("signaturePDF")) {
			signaturePDF(args);
		}

		return true;
	}

	private void signaturePDF(final JSONArray args) throws JSONException {
		String downContractFileUrl = args.getString(1);
		pdfload(downContractFileUrl, "-1", args);
	}

	private void openPDF(final JSONArray args) throws JSONException {
		String downContractFileUrl = args.getString(0);
		pdfload(downContractFileUrl, "2", args);
	}

	@Override
	public Boolean shouldAllowBridgeAccess(String url) {
		return null;

	}

	/**
	 * Every failure reports through the error callback, including exceptions from the request,
	 * JSON parsing, Base64 decoding or the path check; the catch block also closes the dialog.
	 */
	private void pdfload(final String downContractFileUrl, final String module,
			final JSONArray args) {
		loadingView = new Dialog(cordova.getActivity(), R.style.loading_dialog);
		WaitingDialog.createCustomDialog(cordova.getActivity(), loadingView)
				.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String contractUrl = downContractFileUrl;
				String jsonResult;
				try {
					// Cached PDFs are cleared before each download.
					FileUtil.deletepdfcacheFile();
					jsonResult = HttpHelper.request(contractUrl, null);
					// An empty reply is treated as a failed request.
					if (jsonResult.equals("")) {
						loadDialogcancel();
						callbackContext.error("服务器请求失败");
					} else {
						JSONObject jo = new JSONObject(jsonResult);
						String code = jo.getString("code");
						if (code.equals("0000")) {
							// The dialog closes as soon as the code is "0000", before the file is
							// checked or written and before the viewer opens.
							loadDialogcancel();
							JSONObject jobj = new JSONObject(
									jo.getString("data"));
							String pdfDirPath = SdTool.getSDPath() + "/yqt/video/";
							String pdfName = jobj.getString("fileNameTitle")
									+ jobj.getString("format");
							// The file name comes from the server, so it must resolve inside the
							// folder before anything is written.
							if (!isInsideDir(new File(pdfDirPath),
									new File(pdfDirPath + pdfName))) {
								callbackContext.error("pdf文档下载失败");
								return;
							}
							pdfpath = pdfDirPath + pdfName;
							boolean flag = FileUtil.writeFile(pdfpath,
									BaseTool.getFromBASE64Byte(jobj
											.getString("content")));
							if (flag) {
								openAnySignPdfFile(module,args);
							} else {
								callbackContext.error("pdf文档下载失败");
							}
						} else {
							loadDialogcancel();
							callbackContext.error(jo.getString("message"));
						}
					}

				} catch (Exception e) {
					loadDialogcancel();
					e.printStackTrace();
					callbackContext.error("打开失败");
				}
			}
		}).start();
	}
	private void openAnySignPdfFile(final String module,JSONArray args) {
		// Makes this plugin the receiver of the next activity result, which onActivityResult turns
		// into success.
		cordova.setActivityResultCallback(this);
		// The viewer is opened on the UI thread because this code runs on the download thread.
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BaseTool.openAnySignPdfFile(cordova.getActivity(), pdfpath, null, null, null, 1, module);
			}
		});
	}

	/**
	 * Compares canonical paths. For example, with dir /sd/yqt/video, the name "../x.pdf" resolves
	 * to /sd/yqt/x.pdf and fails. The added separator stops /sd/yqt/video2/a.pdf from matching the
	 * prefix /sd/yqt/video.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.startsWith(base);
	}


	/**
	 * Does nothing when no dialog was created or it is already closed, so error paths may call it
	 * more than once.
	 */
	public void loadDialogcancel() {
		if (loadingView != null && loadingView.isShowing()) {
			loadingView.cancel();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackContext.sendPluginResult(mPlugin);
		// Only result code 1 with a true flag gives success; any other result sends nothing beyond
		// the empty keep-callback result.
		if (resultCode == 1) {
			Boolean resultFlag = data.getBooleanExtra("RESULTFLAG", false);
			if (resultFlag) {
				callbackContext.success();
			}
		}
	}
}
