/*
 * Runs the identity step of the loan application: the user scans the front of an ID card, takes a
 * liveness face capture, confirms name and ID number, and then moves on to phone authentication.
 * Taps on the card and face areas start IDCardScanActivity and LivenessActivity for a result, and
 * onActivityResult turns their output into uploads sent through the controller. handleMessage
 * receives each reply by its protocol code in msg.arg1, with msg.arg2 of 0 meaning success. The
 * card upload fills the name and number fields, the face upload shows the best frame, and the
 * check on the next button opens AuthPhoneActivity and closes this screen.
 */
package com.soldalix.jmd.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalix.jmd.R;
import com.soldalix.jmd.application.ProjectApplication;
import com.soldalix.jmd.base.BaseActivity;
import com.soldalix.jmd.bean.AuthBean;
import com.soldalix.jmd.bean.LoanBean;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.util.ImageUtil;
import com.soldalix.jmd.util.JsonUtil;
import com.soldalix.jmd.util.StringUtil;
import com.soldalix.jmd.util.TokenUtil;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.util.ConUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 身份证认证、人脸识别
 */
public class AuthCardActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell a liveness result from an ID card scan
	 * result, so the two values must differ.
	 */
	private static final int PAGE_INTO_LIVENESS = 100; // 进入识别界面的标记请求码
	private static final int INTO_IDCARDSCAN_PAGE = 101;// 进入IDCard扫描界面的标记请求码

	/**
	 * Sent to the scanner as the side extra; it stays 0 here, and onActivityResult saves and
	 * uploads an image only when the returned side is 0.
	 */
	private int side = 0; // 身份证正反 0 正 1反
	private boolean isvertical = false;// 是否竖屏识别
	/**
	 * Bytes of the scanned card image from the scanner, decoded to save a local copy and sent as
	 * the file entry of the card upload.
	 */
	private byte[] idcardImg; // 身份证照参数

	public View rlt_title;// 标题栏
	public View rlt_titleleft;
	public TextView tv_titleleft;// title左按钮的文字
	public TextView tv_title;// title文字
	public View rlt_titleright;
	public TextView tv_titleright;// title右按钮的文字

	private View v_identflow; // 认证流程 View
	private View rlt_id_card; // 身份证正面UI 的View
	private View rlt_face; // 人脸识别View
	private View llt_hintid_card;// 身份证正面View 提示语区域View
	private ImageView imgv_id_card;
	private View llt_hintface; // 人脸识别提示语区域View
	private ImageView imgv_face;
	private EditText edt_fullname; // 姓名
	private EditText edt_id_number; // 身份证号码
	private Button btn_last; // 上一步btn
	private Button btn_next; // 下一步btn

	private String uuid;

	private LoanBean loanBean; // 创建贷款对象
	private AuthBean authBean; // 创建认证对象
	private String str_cardPath;
	/**
	 * str_fullname and str_id_number are first filled from the card upload reply, then read back
	 * from the edit fields before the check.
	 */
	private String str_fullname;
	private String str_id_number;

	/**
	 * Starts empty in initContent and is replaced by the Bundle from the liveness result;
	 * showFaceImg reads its image_best entry as a file path.
	 */
	private Bundle bundleImgs; // 从LivenssActivity携带过来的人脸照片的Bundle
	/**
	 * Holds image bytes under keys such as image_best and image_env, which initFaceFile copies
	 * into mapFileImgs under new names.
	 */
	private Bundle bundleByte; // 从LivenssActivity携带过来的人脸照片的Bundle
	private Map<String, byte[]> mapFileImgs; // 保存人脸文件的Map
	/**
	 * Returned by the liveness screen and sent unchanged with the face upload.
	 */
	private String delta;

	private void initCommon() {
		// 初始化参数
		loanBean = (LoanBean) this.getIntent().getSerializableExtra("loanBean");
		authBean = (AuthBean) this.getIntent().getSerializableExtra("authBean");
	}

	private void initTitle() {
		// 初始化Title
		rlt_title = findViewById(R.id.rlt_title);
		rlt_titleleft = findViewById(R.id.rlt_titleleft);// title左按钮
		rlt_titleleft.setOnClickListener(this);
		rlt_titleright = findViewById(R.id.rlt_titleright);// title右按钮
		rlt_titleright.setOnClickListener(this);
		tv_titleleft = (TextView) findViewById(R.id.tv_titleleft);// title左按钮的文字
		tv_title = (TextView) findViewById(R.id.tv_title);// title文字
		tv_titleright = (TextView) findViewById(R.id.tv_titleright);// title右按钮的文字
	}

	/**
	 * Both hint areas start visible and both image views invisible; showCardImg and showFaceImg
	 * swap them once the matching upload succeeds.
	 */
	private void initContent() {

		// 初始化BundleImgs
		bundleImgs = new Bundle();

		// Reused for each face capture; initFaceFile clears it before refilling.
		mapFileImgs = new HashMap<String, byte[]>();

		// 认证流程
		v_identflow = findViewById(R.id.v_identflow);

		// 身份证正面UI区域
		rlt_id_card = findViewById(R.id.rlt_id_card);
		rlt_id_card.setOnClickListener(this);
		// 人脸识别区域
		rlt_face = findViewById(R.id.rlt_face);
		rlt_face.setOnClickListener(this);

		// 初始化Content数据
		llt_hintid_card = findViewById(R.id.llt_hintid_card);
		llt_hintid_card.setVisibility(View.VISIBLE);
		llt_hintface = findViewById(R.id.llt_hintface);
		llt_hintface.setVisibility(View.VISIBLE);

		imgv_id_card = (ImageView) findViewById(R.id.imgv_id_card);
		imgv_id_card.setVisibility(View.INVISIBLE);
		imgv_face = (ImageView) findViewById(R.id.imgv_face);
		imgv_face.setVisibility(View.INVISIBLE);

		edt_fullname = (EditText) findViewById(R.id.edt_fullname);
		edt_id_number = (EditText) findViewById(R.id.edt_id_number);

		// 上一步、下一步按钮
		btn_last = (Button) findViewById(R.id.btn_last);
		btn_last.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
	}

	/**
	 * 上传身份证照片 到远程服务器
	 */
	private void v1IDCardUpload() {
		// The controller gets a map whose mapFiles entry maps the field name file to the card
		// bytes, together with the file suffix.
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		HashMap<String, Object> mapFile = new HashMap<String, Object>();
		mapFile.put("file", idcardImg);
		mapArg.put("mapFiles", mapFile);
		mapArg.put("suffix", ".jpeg");
		// 显示加载框
		showProgressDialog("");
		// The reply arrives in handleMessage under C_AUTH_V1_ID_CARD_UPLOAD, which closes the
		// progress dialog on success and failure.
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_AUTH, ControllerProtocol.C_AUTH_V1_ID_CARD_UPLOAD, mapArg);
	}

	/**
	 * 上传人脸照 到远程服务器
	 */
	private void v1FaceUpload() {
		HashMap<String, Object> mapArg = new HashMap<String, Object>();
		// The map sent holds the renamed face images, the suffix and the delta from the liveness
		// screen.
		mapArg.put("mapFiles", mapFileImgs);
		mapArg.put("suffix", ".jpeg");
		mapArg.put("delta", delta);
		// 显示加载框
		showProgressDialog("");
		controller.sendMessageByParm(ControllerProtocol.CONTROLLER_AUTH, ControllerProtocol.C_AUTH_V1_FACE_UPLOAD, mapArg);
	}

	/**
	 * 显示身份证照
	 */
	private void showCardImg() {
		edt_fullname.setText(str_fullname);
		edt_id_number.setText(str_id_number);
		llt_hintid_card.setVisibility(View.INVISIBLE);
		imgv_id_card.setVisibility(View.VISIBLE);
		ImageUtil.displayImage("file://" + str_cardPath, imgv_id_card);
	}

	/**
	 * 显示人脸
	 */
	private void showFaceImg() {
		llt_hintface.setVisibility(View.INVISIBLE);
		imgv_face.setVisibility(View.VISIBLE);
		// The path comes from the liveness Bundle, not from mapFileImgs, which holds only bytes.
		ImageUtil.displayImage("file://" + bundleImgs.getString("image_best"), imgv_face);
	}

	/**
	 * 初始化人脸文件 以供上传
	 */
	private void initFaceFile() {
		// Clearing first keeps images from an earlier capture out of a new upload.
		mapFileImgs.clear();
		// Keys other than the seven listed are skipped, so a Bundle with only image_best and
		// image_env gives a two-entry map.
		for (String key : bundleByte.keySet()) {
			byte[] byteImg = bundleByte.getByteArray(key);
			if ("image_best".equals(key)) {
				mapFileImgs.put("imageBest", byteImg);
			} else if ("image_env".equals(key)) {
				mapFileImgs.put("imageEnv", byteImg);
			} else if ("image_action1".equals(key)) {
				mapFileImgs.put("imageAction1", byteImg);
			} else if ("image_action2".equals(key)) {
				mapFileImgs.put("imageAction2", byteImg);
			} else if ("image_action3".equals(key)) {
				mapFileImgs.put("imageAction3", byteImg);
			} else if ("image_action4".equals(key)) {
				mapFileImgs.put("imageAction4", byteImg);
			} else if ("image_action5".equals(key)) {
				mapFileImgs.put("imageAction5", byteImg);
			}
		}
		// With no recognised key nothing is uploaded and no dialog is shown.
		if (!mapFileImgs.isEmpty()) {
			v1FaceUpload();
		}

	}

	/**
	 * 人脸检测验证
	 */
	private void v1FaceCheck() {
		// Appending an empty string turns the Editable into a String; values are re-read here so
		// edits made after the card upload are what gets checked.
		str_fullname = edt_fullname.getText() + "";
		str_id_number = edt_id_number.getText() + "";
		// The name is checked before the ID number, so with both empty only the name prompt is
		// shown and nothing is sent.
		if (StringUtil.IsStringNull(str_fullname)) {
			showToast("请填写姓名");
			return;
		} else if (StringUtil.IsStringNull(str_id_number)) {
			showToast("请填写身份证号");
			return;
		} else {
			HashMap<String, Object> mapArg = new HashMap<String, Object>();
			// The current access token goes with the name and number; a success reply opens
			// AuthPhoneActivity from handleMessage.
			mapArg.put("accessToken", TokenUtil.getToken().getAccessToken());
			mapArg.put("fullname", str_fullname);
			mapArg.put("idCardNo", str_id_number);
			// 显示加载框
			showProgressDialog("");
			controller.sendMessageByParm(ControllerProtocol.CONTROLLER_AUTH, ControllerProtocol.C_AUTH_V1_FACE_CHECK, mapArg);

		}
	}

	/**
	 * 网络授权许可
	 */
	private void netWorkWarranty() {
		// The device UUID is read on the main thread and passed to takeLicenseFromNetwork by the
		// worker thread.
		uuid = ConUtil.getUUIDString(this);
		// The license fetch runs off the main thread so onCreate is not blocked; its outcome is
		// only printed and nothing on screen waits for it.
		Thread warrantThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Manager manager = new Manager(AuthCardActivity.this);
				IDCardQualityLicenseManager idcardManager = new IDCardQualityLicenseManager(AuthCardActivity.this);
				manager.registerLicenseManager(idcardManager);

				LivenessLicenseManager livenessManager = new LivenessLicenseManager(AuthCardActivity.this);
				manager.registerLicenseManager(livenessManager);

				manager.takeLicenseFromNetwork(uuid);
				// A positive cached time after the fetch is reported as success, zero or less as
				// failure.
				final long cachedtime = livenessManager.checkCachedLicense();
				if (cachedtime > 0) {
					System.out.println("人脸检测授权成功");
				} else {
					System.out.println("人脸检测授权失败");
				}

			}

		});
		warrantThread.start();
	}

	/** 界面回传值监听 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with any other result code, such as a cancelled screen, are ignored.
		if (requestCode == PAGE_INTO_LIVENESS && resultCode == Activity.RESULT_OK) {

			// The result extra is JSON; its resultcode is compared with the resource id
			// R.string.verify_success, so only that exact id counts as a passed capture.
			HashMap<String, Object> mapFiles = JsonUtil.fromJson(HashMap.class, data.getStringExtra("result"));
			if (Integer.parseInt(mapFiles.get("resultcode") + "") == R.string.verify_success) {
				bundleImgs = data.getBundleExtra("bundleImgs");
				bundleByte = data.getBundleExtra("bundleByte");
				delta = data.getStringExtra("delta");
				initFaceFile();
			} else {
				showToast("人脸检测失败，请您重新检测");
			}
			System.out.println("");

		}
		if (requestCode == INTO_IDCARDSCAN_PAGE && resultCode == Activity.RESULT_OK) {
			// This local side shadows the field and holds what the scanner returned.
			int side = data.getIntExtra("side", 0);
			idcardImg = data.getByteArrayExtra("idcardImg");
			Bitmap idcardBmp = BitmapFactory.decodeByteArray(idcardImg, 0, idcardImg.length);
			// A name from the current time in milliseconds gives each scan its own file.
			String fileName = System.currentTimeMillis() + ".jpeg";
			boolean flag = false;
			if (side == 0) {
				flag = ImageUtil.saveBitmapToSDCard(idcardBmp, ProjectApplication.ALBUM_PATH, fileName);
				// 上传照片
				if (flag) {
					str_cardPath = ProjectApplication.ALBUM_PATH + fileName;
					v1IDCardUpload();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authcard);
		// setContentView must come before the init methods because they look up views by id; the
		// license fetch starts last and runs in the background.
		initCommon();
		initTitle();
		initContent();
		netWorkWarranty();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.arg1 carries the request code and msg.arg2 is 0 on success; on failure msg.obj is
		// shown as toast text.
		switch (msg.arg1) {
		case ControllerProtocol.C_AUTH_V1_ID_CARD_UPLOAD:
			if (msg.arg2 == 0) {// 网络请求成功
				HashMap<String, Object> mapResult = (HashMap<String, Object>) msg.obj;
				// A field missing from the reply keeps its previous value, which showCardImg then
				// writes back into the edit field.
				if (mapResult.containsKey("fullname")) {
					str_fullname = mapResult.get("fullname") + "";
				}
				if (mapResult.containsKey("idCardNo")) {
					str_id_number = mapResult.get("idCardNo") + "";
				}
				showCardImg();
			} else { // 网络请求失败
				Toast.makeText(AuthCardActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
			}
			// The dialog is closed for success and failure alike, matching the one shown before
			// each request.
			hideProgressDialog();
			break;
		case ControllerProtocol.C_AUTH_V1_FACE_UPLOAD:
			if (msg.arg2 == 0) {// 网络请求成功
				showFaceImg();
			} else { // 网络请求失败
				Toast.makeText(AuthCardActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
			}
			hideProgressDialog();
			break;
		case ControllerProtocol.C_AUTH_V1_FACE_CHECK:
			if (msg.arg2 == 0) {// 网络请求成功
				Intent intentIdentPhone = new Intent(this, AuthPhoneActivity.class);
				// finish() removes this screen, so going back from the phone step does not return
				// here.
				intentIdentPhone.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentIdentPhone.putExtra("loanBean", loanBean);
				intentIdentPhone.putExtra("authBean", authBean);
				startActivity(intentIdentPhone);
				finish();
			} else { // 网络请求失败
				Toast.makeText(AuthCardActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
			}
			hideProgressDialog();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rlt_id_card:// 身份证正面拍摄
			// side and isvertical tell the scanner which face of the card to capture and in what
			// orientation; both keep their initial values here.
			intent = new Intent(this, IDCardScanActivity.class);
			intent.putExtra("side", side);
			intent.putExtra("isvertical", isvertical);
			this.startActivityForResult(intent, INTO_IDCARDSCAN_PAGE);
			break;
		case R.id.rlt_face: // 人脸识别

			Intent intentLiveness = new Intent(AuthCardActivity.this, LivenessActivity.class);
			startActivityForResult(intentLiveness, PAGE_INTO_LIVENESS);
			break;
		// The lower back button and the title back button both just close this screen.
		case R.id.btn_last: // 上一步
			this.finish();

			break;
		case R.id.btn_next: // 下一步
			// 人脸检测验证
			v1FaceCheck();
			break;
		case R.id.rlt_titleleft:
			this.finish();
			break;
		}
	}
}
