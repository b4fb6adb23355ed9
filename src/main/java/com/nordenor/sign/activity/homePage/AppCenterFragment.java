/*
 * Builds the app-center screen: a grid of feature tiles chosen by account type, plus badges that
 * count contracts waiting to be sealed and signed. onActivityCreated first parses the stored login
 * info, then initView wires views and listeners, and initData sets which layouts are visible.
 * initData also opens any pending third-party PDF and fills the badges, either from the server or
 * from counts cached in shared preferences. getContractInfo fetches the counts, updates both
 * badges and writes the same counts back to preferences; pull-to-refresh and onResume (when
 * DataCache.appcenterIsRefresh is set) run it again. onClick dispatches on a view's tag (a tile
 * label) and then on its id, and permission-guarded actions go through the PermissionsDispatcher
 * helper.
 */
package com.nordenor.sign.activity.homePage;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.BaseBean;
import com.nordenor.sign.activity.contract.ContractListActivity;
import com.nordenor.sign.activity.contract.ContractSortAllListActivity;
import com.nordenor.sign.activity.contract.QueryDataActivity;
import com.nordenor.sign.activity.info.AssistantSealActivity;
import com.nordenor.sign.activity.info.LocalFileSignActivity;
import com.nordenor.sign.activity.setting.YqtSettingActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.base.BaseDataURL;
import com.nordenor.sign.base.BaseFrg;
import com.nordenor.sign.constant.DataCache;
import com.nordenor.sign.data.ActionItem;
import com.nordenor.sign.data.ContractBackData;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.rollviewpager.adapter.StaticPagerAdapter;
import com.nordenor.sign.scan.MipcaActivityCapture;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BaseTool;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import com.nordenor.sign.tool.PDFFileTool;
import com.nordenor.sign.tool.SdTool;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.tool.maintool.EventBadgeItem;
import com.nordenor.sign.view.TitlePopup;
import com.nordenor.sign.view.listview.RefreshLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.io.File;
import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class AppCenterFragment extends BaseFrg implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private RelativeLayout toSealRelat, toSignRelat;
	private TextView toSealNumber, toSignNumber;
	private EditText etSearch;
	private ImageView settingImg, addImg;
	private ImageView mViewPager;
	private TitlePopup titlePopup;
	private LoginSuccessInfo loginSuccessInfo;
	private RefreshLayout swipe_layout;
	private LinearLayout personLin, orgLin, otherLin;
	private ViewGroup Enterpriselayout, PersonalLayout, OtherLayout;
	/**
	 * Read from the "logincome" argument. When true, initData fetches counts from the server
	 * instead of showing the cached ones.
	 */
	private Boolean logincome=false;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.appcenterfragment, container, false);
		// Records "1" as the current fragment id in shared preferences each time the view is
		// created.
		YqtSharedPreferencesTools.saveFrgId(getActivity(),"1");
		if (getArguments()!=null){
			logincome = getArguments().getBoolean("logincome",false);
		}

		return view;
	}

	/**
	 * The argument is ignored and no Bundle is set, so a fragment created here always has
	 * logincome false.
	 */
	public static AppCenterFragment newInstance(String arg) {
		return new AppCenterFragment();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before initView and initData, because initData, getContractInfo and onClick all
		// read loginSuccessInfo.
		loginSuccessInfo = gsonUtil.getInstance().json2Bean(YqtSharedPreferencesTools.getsaveLogininfo(getActivity()), LoginSuccessInfo.class);
		initView();
		initData();
	}

	private void initView() {
		// Views are looked up through the host activity rather than the inflated fragment view,
		// which works here because the fragment's view is already attached when onActivityCreated
		// runs.
		toSealRelat = getActivity().findViewById(R.id.center_contract_to_seal);
		toSignRelat = getActivity().findViewById(R.id.center_contract_to_sign);
		toSealNumber = getActivity().findViewById(R.id.center_contract_to_seal_number);
		toSignNumber = getActivity().findViewById(R.id.center_contract_to_sign_number);
		swipe_layout = getActivity().findViewById(R.id.swipe_layout);
		personLin = getActivity().findViewById(R.id.center_person_lin);
		orgLin = getActivity().findViewById(R.id.center_org_lin);
		otherLin = getActivity().findViewById(R.id.center_other_lin);

		etSearch = getActivity().findViewById(R.id.etSearch);
		Enterpriselayout = getActivity().findViewById(R.id.layout_enterprise);
		PersonalLayout = getActivity().findViewById(R.id.layout_personal);
		OtherLayout = getActivity().findViewById(R.id.layout_other);


		swipe_layout.setOnRefreshListener(this);

		// fillViews adds children into OtherLayout, Enterpriselayout and PersonalLayout, so those
		// three must be looked up before this call.
		initLayout();
		initvp();
		initTopClick();
		toSealRelat.setOnClickListener(this);
		toSignRelat.setOnClickListener(this);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action triggers the search, and a blank or whitespace-only key is
				// ignored. Returning false leaves the default handling of the action in place.
				String key = v.getText().toString().trim();
				if (!TextUtils.isEmpty(key)) {
					Intent intent = new Intent(getActivity(), QueryDataActivity.class);
					intent.putExtra("key", key);
					startActivity(intent);
				}
				return false;
			}
		});
	}

	private void initLayout()
	{
		// Each label array pairs with its icon array by index. The labels are also set as view
		// tags and matched as strings in onClick, so renaming a label here changes what a tap on
		// it does.
		String[] OtherlebelName = {"钉钉"};
		Integer[] OtherIcons = {R.drawable.dd};
		fillViews(OtherLayout, OtherlebelName, OtherIcons);

		// 应用中心模块加载(企业版)
		String[] entertpriselebelName = {"合同管理", "印模助手", "本地签署"};
		Integer[] entertpriseIcons = {R.drawable.center_contract_logo, R.drawable.center_seal_logo, R.drawable.center_local_org_logo};
		fillViews(Enterpriselayout, entertpriselebelName, entertpriseIcons);

		// 应用中心模块加载(个人版)
		String[] personallebelName = {"合同管理", "印模助手", "本地签署"};
		Integer[] personalIcons = {R.drawable.center_contract_logo,  R.drawable.center_seal_logo, R.drawable.center_local_person_logo};
		fillViews(PersonalLayout, personallebelName, personalIcons);
	}

	private void initTopClick() {
		settingImg = getActivity().findViewById(R.id.settingImageView);
		addImg = getActivity().findViewById(R.id.addImageView);
		titlePopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		settingImg.setOnClickListener(this);
		addImg.setOnClickListener(this);
		// This is the only action added, so it is position 0 in the listener below.
		titlePopup.addAction(new ActionItem(getActivity(), "扫一扫", R.drawable.title_btn_qrcode_normal));

		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {

				switch (position) {
					case 0:
						// 二维码
						Intent intent = new Intent();
						intent.setClass(getActivity(), MipcaActivityCapture.class);
						startActivity(intent);

						break;
					default:
						break;
				}

			}
		});
	}

	private void initData() {

		// Type 2 shows the enterprise section, while types 3 and 4 show the personal one. Any
		// other type leaves visibility as the layout defines it.
		if (loginSuccessInfo.getUserType() == 2) {
			personLin.setVisibility(View.GONE);
			PersonalLayout.setVisibility(View.GONE);
			orgLin.setVisibility(View.VISIBLE);
			Enterpriselayout.setVisibility(View.VISIBLE);
		} else if (loginSuccessInfo.getUserType() == 3) {
			personLin.setVisibility(View.VISIBLE);
			PersonalLayout.setVisibility(View.VISIBLE);
			orgLin.setVisibility(View.GONE);
			Enterpriselayout.setVisibility(View.GONE);
		}else if(loginSuccessInfo.getUserType()==4) {
			personLin.setVisibility(View.VISIBLE);
			PersonalLayout.setVisibility(View.VISIBLE);
			orgLin.setVisibility(View.GONE);
			Enterpriselayout.setVisibility(View.GONE);
		}

		if (BaseData.thirtpartyfilepath!=null){
			File file= new File(BaseData.thirtpartyfilepath);
			String copypdfFilePath = SdTool.getSDPath() + "/yqt/" + "localPDF/"+YqtSharedPreferencesTools.getUserId(getActivity()).trim()+"/" + file.getName();
			boolean  isadd = PDFFileTool.writeFile(getActivity(), BaseData.thirtpartyfilepath,  copypdfFilePath);
			if (isadd == true) {
				BaseData.thirtpartyfilepath=null;
				BaseTool.openAnySignPdfFile(getActivity(),copypdfFilePath,null, null, null, 4, null);
			}
		}

		// Right after login the counts come from the server. Otherwise the cached counts are
		// shown: an empty cache leaves a badge as it is, "0" hides it, and above 99 shows "99+" in
		// smaller text. For example, "150" gives "99+" while "42" gives "42". A non-numeric cached
		// value would make parseInt throw NumberFormatException.
		if (logincome==true){
			getContractInfo();
		}else {
			if (!TextUtils.isEmpty(YqtSharedPreferencesTools.getMaintotal(getActivity()))) {
				if (!YqtSharedPreferencesTools.getMaintotal(getActivity()).equals("0")) {
					toSealNumber.setVisibility(View.VISIBLE);
					if (Integer.parseInt(YqtSharedPreferencesTools.getMaintotal(getActivity())) > 99){
						toSealNumber.setText("99+");
						toSealNumber.setTextSize(10);
					}else{
						toSealNumber.setText(YqtSharedPreferencesTools.getMaintotal(getActivity()));
					}
				} else {
					toSealNumber.setVisibility(View.GONE);
				}
			}
			if (!TextUtils.isEmpty(YqtSharedPreferencesTools.getMaintotal1(getActivity()))) {
				if (!YqtSharedPreferencesTools.getMaintotal1(getActivity()).equals("0")) {
					toSignNumber.setVisibility(View.VISIBLE);
					if (Integer.parseInt(YqtSharedPreferencesTools.getMaintotal1(getActivity())) > 99){
						toSignNumber.setText("99+");
						toSignNumber.setTextSize(10);
					}else{
						toSignNumber.setText(YqtSharedPreferencesTools.getMaintotal1(getActivity()));
					}
				} else {
					toSignNumber.setVisibility(View.GONE);
				}
			}
		}
		// Posts "0" only when both DataCache counters equal "0", and "1" in every other case.
		if (DataCache.contractNumber.equals("0") && DataCache.sysNumber.equals("0")) {
			EventBadgeItem.getInstance().post("0");
		} else {
			EventBadgeItem.getInstance().post("1");
		}
	}

	private void initvp() {
		mViewPager = getActivity().findViewById(R.id.view_pager);
	}

	private void getContractInfo() {
		// Counts are fetched only when the audit state is "1". Otherwise both caches are set to
		// "0", both badges are hidden and the refresh spinner is stopped.
		if (loginSuccessInfo.getAuditstate().equals("1")) {
			swipe_layout.setRefreshing(true);
			JSONObject json = new JSONObject();
			// If put throws, the exception is only printed, and the request is still sent with
			// whatever fields were added before the failure.
			try {
				String token = YqtSharedPreferencesTools.getToken(getActivity());
				String userId = YqtSharedPreferencesTools.getUserId(getActivity());
				// The token is passed through AES.jiami before it is sent, while userId is sent as
				// stored.
				json.put("token", AES.jiami(token));
				json.put("userId", userId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpSender httpSender = new HttpSender(BaseDataURL.getContractURL("queryIndexContract"), "合同签章和签收数量", Xmlread.getFromBASE64ByteEncode(json.toString()), getActivity(), new OnHttpResListener() {
				@Override
				public void onSuccess(String result) {
					ContractBackData contractBackData = gsonUtil.getInstance().json2Bean(result, ContractBackData.class);
					String message = contractBackData.getMessage();
					String code = contractBackData.getCode();
					// Code "0" means the counts are present, "9999" triggers getrelogin, and any
					// other code shows the server's message.
					if (code.equals("0")) {
						Gson gson = new Gson();
						// The data field is turned back into a string and parsed as a list of
						// BaseBean. State "1" drives the seal badge and saveMaintotal, and state
						// "2" drives the sign badge and saveMaintotal1, which are the same keys
						// initData reads. Entries with any other state are ignored, and if a state
						// repeats, the last entry wins.
						List<BaseBean> contractData = gson.fromJson(contractBackData.getData().toString(), new TypeToken<List<BaseBean>>() {
						}.getType());
						for (BaseBean baseBean : contractData) {
							if (baseBean.getState().equals("1")) {
								if (!baseBean.getNumber().equals("0")) {
									toSealNumber.setVisibility(View.VISIBLE);
									YqtSharedPreferencesTools.saveMaintotal(getActivity(), baseBean.getNumber());
									if (Integer.parseInt(baseBean.getNumber()) > 99){
										toSealNumber.setText("99+");
										toSealNumber.setTextSize(10);
									}else {
										toSealNumber.setText(baseBean.getNumber());
									}

								} else {
									toSealNumber.setVisibility(View.GONE);
									YqtSharedPreferencesTools.saveMaintotal(getActivity(), "0");
								}
							}
							if (baseBean.getState().equals("2")) {
								if (!baseBean.getNumber().equals("0")) {
									toSignNumber.setVisibility(View.VISIBLE);
									YqtSharedPreferencesTools.saveMaintotal1(getActivity(), baseBean.getNumber());
									if (Integer.parseInt(baseBean.getNumber()) > 99){
										toSignNumber.setText("99+");
										toSignNumber.setTextSize(10);
									}else {
										toSignNumber.setText(baseBean.getNumber());
									}
								} else {
									toSignNumber.setVisibility(View.GONE);
									YqtSharedPreferencesTools.saveMaintotal1(getActivity(), "0");
								}
							}
						}
					} else if (code.equals("9999")) {
						getrelogin(getActivity());
					} else {
						ToastTool.showToast(getActivity(), message);
					}

				}

				// Errors and cancellation are not reported here. The flag reset and spinner stop
				// rely on onFinished.
				@Override
				public void onError(Throwable throwable, boolean isOnCallback) {

				}

				@Override
				public void onCancelled(Callback.CancelledException e) {

				}

				@Override
				public void onFinished(String name) {
					// Clearing the flag means onResume will not fetch again until some other code
					// sets DataCache.appcenterIsRefresh.
					DataCache.appcenterIsRefresh=false;
					swipe_layout.setRefreshing(false);
				}
			}, false);
			httpSender.send(HttpSender.HttpMode.Update);
		} else {
			YqtSharedPreferencesTools.saveMaintotal(getActivity(), "0");
			YqtSharedPreferencesTools.saveMaintotal1(getActivity(), "0");
			toSealNumber.setVisibility(View.GONE);
			toSignNumber.setVisibility(View.GONE);
			swipe_layout.setRefreshing(false);
		}

	}

    @Override
    public void onResume() {
			// The refetch is started before super.onResume when another screen has set the refresh
			// flag.
			if (DataCache.appcenterIsRefresh) {
				onRefresh();
			}
        super.onResume();
    }

    @Override
    public void onRefresh() {
        getContractInfo();
    }

    /**
     * Reached through toLocalFileActivityWithCheck, so the storage permissions are requested
     * first. isAdmin is passed on as an extra, and the only call in onClick passes false.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void toLocalFileActivity(boolean isAdmin) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LocalFileSignActivity.class);
        intent.putExtra("isAdmin", isAdmin);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher run the pending guarded method once the
        // permissions are granted.
        AppCenterFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void toScan() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MipcaActivityCapture.class);
        startActivity(intent);
    }

    /**
     * Lays labels out in rows of three, with rows = ceil(length / 3), so 3 labels give 1 row and 4
     * give 2. Each row's children are tile, line, tile, line, tile, line, which is why tiles are
     * read at child indices 0, 2 and 4. Unused slots in the last row stay as inflated tiles with
     * no tag or listener. Icons must be at least as long as info, or the lookup by index throws.
     */
    private void fillViews(ViewGroup viewGroup, String[] info, Integer[] Icons) {
        // A horizontal line goes above the first row, and another is added after every row.
        View.inflate(getActivity(), R.layout.home_line_horizonal, viewGroup);
        int rows = info.length / 3;
        if (info.length % 3 != 0)
            rows++;
        for (int i = 0; i < rows; i++) {
            int column1 = i * 3;
            int column2 = i * 3 + 1;
            int column3 = i * 3 + 2;

            LinearLayout columnLayout = new LinearLayout(getActivity());
            /* 第一列 */
            View.inflate(getActivity(), R.layout.home_item, columnLayout);
            /* 第一条竖线 */
            View.inflate(getActivity(), R.layout.home_line_vertical, columnLayout);
            /* 第二列 */
            View.inflate(getActivity(), R.layout.home_item, columnLayout);
            /* 图标多于一个时显示竖线，否则显示白色竖线 */
            if (Icons.length > 1)
                View.inflate(getActivity(), R.layout.home_line_vertical, columnLayout);
            else
                View.inflate(getActivity(), R.layout.home_line_vertical_white, columnLayout);
            /*第三列*/
            View.inflate(getActivity(), R.layout.home_item, columnLayout);
            // The line colour depends on the total icon count, not on each row. With the single
            // "钉钉" label, both the second and third separators are white.
            if (Icons.length > 2)
                View.inflate(getActivity(), R.layout.home_line_vertical, columnLayout);
            else
                View.inflate(getActivity(), R.layout.home_line_vertical_white, columnLayout);

            liearlayoutJia(viewGroup, columnLayout);

            /* 添加完一行之后 添加横线 */
            View.inflate(getActivity(), R.layout.home_line_horizonal, viewGroup);
            // A state set with no states matches every state, so the icon shows the same drawable
            // whether or not it is pressed.
            if (column1 < info.length) {
                String infos1 = info[column1];
                StateListDrawable logo = new StateListDrawable();
                logo.addState(new int[]{}, getResources().getDrawable(Icons[column1]));

                View view1 = columnLayout.getChildAt(0);// 获取第一个
                // The tag is the label text that onClick switches on.
                view1.setTag(infos1);
                view1.setOnClickListener(this);
                view1.setBackground(getResources().getDrawable(R.drawable.home_layout_selecter));

                TextView item_text = view1.findViewById(R.id.text_title);
                item_text.setText(infos1);
                ImageView item_image = view1.findViewById(R.id.image_icon);
                item_image.setImageDrawable(logo);
            }
            if (column2 < info.length) {
                String infos2 = info[column2];
                StateListDrawable logo1 = new StateListDrawable();
                logo1.addState(new int[]{}, getResources().getDrawable(Icons[column2]));

                View view2 = columnLayout.getChildAt(2);
                view2.setTag(infos2);
                view2.setOnClickListener(this);
                view2.setBackground(getResources().getDrawable(R.drawable.home_layout_selecter));

                TextView item_text = view2.findViewById(R.id.text_title);
                item_text.setText(infos2);
                ImageView item_image = view2.findViewById(R.id.image_icon);
                item_image.setImageDrawable(logo1);
            }
            if (column3 < info.length) {

                String infos3 = info[column3];
                StateListDrawable logo2 = new StateListDrawable();
                logo2.addState(new int[]{}, getResources().getDrawable(Icons[column3]));

                View view3 = columnLayout.getChildAt(4);
                view3.setTag(infos3);
                view3.setOnClickListener(this);
                view3.setBackground(getResources().getDrawable(R.drawable.home_layout_selecter));

                TextView item_text = view3.findViewById(R.id.text_title);
                item_text.setText(infos3);
                ImageView item_image = view3.findViewById(R.id.image_icon);
                item_image.setImageDrawable(logo2);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tag switch and the id switch both run for every click and share one Intent. Grid
        // tiles have tags, while the badges and top icons have no tag and are handled by id.
        Intent intent = new Intent();
        Object tag = view.getTag();
        if (tag != null) {
            String infoName = (String) tag;
            switch (infoName) {
                case "合同管理":
                    intent.setClass(getActivity(), ContractListActivity.class);
                    startActivity(intent);
                    break;
                case "印模助手":
                    // The seal assistant is opened only for audit state "1", and the string is
                    // compared on the constant side.
                    if ("1".equals(loginSuccessInfo.getAuditstate())) {
                        intent.setClass(getActivity(), AssistantSealActivity.class);
                        intent.putExtra("sealType","2");
                        startActivity(intent);
                    } else {
                        ToastTool.showToast(getActivity(), "未实名认证，请先实名认证");
                    }
                    break;
                case "本地签署":
                    AppCenterFragmentPermissionsDispatcher.toLocalFileActivityWithCheck(this, false);
                    break;
            }
        }
        switch (view.getId()) {
            case R.id.center_contract_to_seal: {
                intent.setClass(getActivity(), ContractSortAllListActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
            break;
            case R.id.center_contract_to_sign: {

                intent.setClass(getActivity(), ContractSortAllListActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);

            }
            break;
            case R.id.addImageView: {
                AppCenterFragmentPermissionsDispatcher.toScanWithCheck(this);
                break;
            }
            case R.id.settingImageView: {
                intent.setClass(getActivity(), YqtSettingActivity.class);
                startActivity(intent);
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 is handled. It shows a long toast with a legend of status codes plus
        // the PdfFilePath and signStatus extras, and it reads those extras without checking data
        // for null.
        if (resultCode == 1) {

            StringBuilder sb = new StringBuilder();
            sb.append("-1 打开文档失败 1签章成功").append("   2撤章成功 3打开文档成功")
                    .append("   默认 为 3   ").append("\n");
            sb.append("文件路径::" + data.getExtras().getString("PdfFilePath"))
                    .append(",签章状态::" + data.getExtras().getString("signStatus"));
            Toast.makeText(getActivity(), sb.toString(), Toast.LENGTH_LONG).show();
        }

    }

    private void liearlayoutJia(ViewGroup view, LinearLayout child) {
        view.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private class ImageNormalAdapter extends StaticPagerAdapter {
        /**
         * The banner drawables are listed in page order: getView uses the position directly as an
         * index, and getCount returns the array length, so positions stay in range.
         */
        int[] imgs = new int[]{R.drawable.app_center_ad, R.drawable.home_banner,
                R.drawable.home_banner,};

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setImageResource(imgs[position]);
            return view;
        }

        @Override
        public int getCount() {
            return imgs.length;
        }
    }

}
