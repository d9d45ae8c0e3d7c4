/*
 * Runs a two-step SMS login: the user types a mobile number, asks for a code, then types the
 * four-digit code, and the activity signs and posts each request. loginClick and the resend tip
 * call sendVerfityCode, which starts a 100-second resend countdown and, when the server accepts,
 * swaps to the code view. The hidden veryET feeds each keystroke into four display slots, and the
 * fourth digit triggers LoginWithVerifyCode. A successful login stores the token and finishes with
 * a success result; back navigation either returns to the phone view or finishes with a result
 * that tells whether a code was ever requested.
 */
package com.talsania.cuotiben.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talsania.cuotiben.R;
import com.talsania.cuotiben.app.Constans;
import com.talsania.cuotiben.entity.ServerCommonBack;
import com.talsania.cuotiben.entity.UserLoginMsg;
import okhttp.callback.JsonCallback;
import com.talsania.cuotiben.net.ServerMsg;
import com.talsania.cuotiben.net.Urls;
import com.talsania.cuotiben.app.MyApplication;
import com.talsania.cuotiben.managers.UserCentreManager;
import com.talsania.cuotiben.storages.ConstantsPS;
import com.talsania.cuotiben.storages.PreferencesStore;
import com.talsania.cuotiben.tools.HMAC;
import com.obbelix.utils.KeyBoardUtils;
import com.obbelix.utils.LogUtils;
import com.talsania.cuotiben.tools.MapSort;
import com.talsania.cuotiben.tools.ParamtersQueryString;
import com.obbelix.utils.StringUtils;
import com.obbelix.utils.ToastUtils;
import okhttp.OkHttpUtils;
import okhttp.callback.StringCallback;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

public class LoginActivity extends BaseActivity implements View.OnClickListener {


	private EditText etLoginPhone;
	private View loginView;
	private ImageView btnOK;// 获取验证码

	// 验证码界面的组建
	private View verifyView;
	private TextView verifyTv1, verifyTv2, verifyTv3, verifyTv4; // 四个验证码数字
	private ImageView verify1, verify2, verify3, verify4; // 四个输入中下滑线白板
	private EditText veryET; // 弹起键盘的暗藏输入框
	private View verifyLayout; // 验证码输入区域，验证失败时摇晃


	/**
	 * Guards against a second login request while one is in flight; it is set after the request is
	 * issued and cleared in both network callbacks.
	 */
	private boolean isLogining = false;

	private TextView tvVerifyTip1, tvVerifyTip2, tvLoginTip; // 登录及验证码界面的提示条
	/**
	 * 登录流程: 点击获取验证码->显示验证码输入界面; 再次点击时号码与上次不同则重新发送验证码，
	 * 相同则直接显示验证码输入界面
	 */

	private String phoneNum; // 记录电话号码
	/**
	 * Number the last code was sent for; loginClick compares it with phoneNum to decide whether a
	 * new code must be sent.
	 */
	private String oldPhoneNum; // 记录之前的电话号码
	/**
	 * Seconds left before a resend is allowed; the runnable counts it down, and setReTryClock
	 * resets it to 100 or parks it at -1.
	 */
	private int time_s = 100; // 重新发送倒计时(秒)
	private boolean isCanFetchVerifyCode = false;// 是否可以重新发送验证码
	private boolean isCancelTimer = false; // 是否要停止计时
	private boolean isClosed = true; // 验证码界面是否已关闭
	/**
	 * Set once a code has been requested; wantBack uses it to choose between the "no login intent"
	 * and "login failure" result codes.
	 */
	private boolean isHasLoginIntention = false; // 是否已请求发送验证码

	Handler handler = new Handler();
	/**
	 * Countdown tick on the main-thread handler: each run shows the remaining seconds and, while
	 * time_s is above zero, reposts itself one second later.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (isCancelTimer) {
				handler.removeCallbacks(this);
			}
			tvVerifyTip2.setText(time_s + "s后可重新发送");
			isCanFetchVerifyCode = false;
			// Starting from 100, the run at time_s 0 comes about 100 seconds later, replaces the
			// text with the resend prompt and sets isCanFetchVerifyCode so a tap on the tip can
			// request a new code.
			if (time_s <= 0) {
				tvVerifyTip2.setText("没有收到?重新发送验证码");
				handler.removeCallbacks(this);
				time_s = 100;
				isCanFetchVerifyCode = true;
			} else {
				handler.postDelayed(this, 1000);
			}
			time_s--;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		verifyViewEvents();
		inputPhoneNumEvents();

		etLoginPhone.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Parks the counter and drops the pending tick so the runnable no longer runs against this
		// activity's views after it is destroyed.
		setReTryClock(false);
		KeyBoardUtils.hideKeybord(etLoginPhone, this);
		KeyBoardUtils.hideKeybord(veryET, this);
	}

	private void initViews() {
		// login Tip
		tvLoginTip = (TextView) findViewById(R.id.login_tv_tip);
		tvVerifyTip1 = (TextView) findViewById(R.id.login_verify_tv_tip1);
		tvVerifyTip2 = (TextView) findViewById(R.id.login_verify_tv_tip2);

		// 登录手机号码输入界面的相关控件
		etLoginPhone = (EditText) findViewById(R.id.login_et_phone);
		loginView = findViewById(R.id.login_ll_input_phone);

		// 验证码输入界面的相关控件
		verifyView = findViewById(R.id.login_verify);
		veryET = (EditText) findViewById(R.id.verify_code_tempEt);
		verifyTv1 = (TextView) findViewById(R.id.skin_register_verify_tv1);
		verifyTv2 = (TextView) findViewById(R.id.skin_register_verify_tv2);
		verifyTv3 = (TextView) findViewById(R.id.skin_register_verify_tv3);
		verifyTv4 = (TextView) findViewById(R.id.skin_register_verify_tv4);
		verify1 = (ImageView) findViewById(R.id.skin_verify_one);
		verify2 = (ImageView) findViewById(R.id.skin_verify_two);
		verify3 = (ImageView) findViewById(R.id.skin_verify_three);
		verify4 = (ImageView) findViewById(R.id.skin_verify_four);
		btnOK = (ImageView) findViewById(R.id.login_iv_ok);
		verifyLayout = findViewById(R.id.login_verify_code_input);
	}

	private void inputPhoneNumEvents() {
		etLoginPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-validating on every edit keeps phoneNum current and switches the OK image
				// between its enabled and disabled looks.
				if (checkoutPhoneNumber()) {
					btnOK.setImageResource(R.drawable.icon_login_btn_ok_available);
				} else {
					btnOK.setImageResource(R.drawable.icon_login_btn_ok_disabled);
				}
			}
		});
	}

	/**
	 * 验证码界面的点击、按键和输入事件
	 */
	private void verifyViewEvents() {
		findViewById(R.id.verify_one).setOnClickListener(this);
		findViewById(R.id.verify_two).setOnClickListener(this);
		findViewById(R.id.verify_three).setOnClickListener(this);
		findViewById(R.id.verify_four).setOnClickListener(this);

		// 按左方向键时保持光标在末尾
		veryET.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				LogUtils.e("keyCode=" + keyCode);
				// Keeps the cursor at the end of the hidden field so typed digits always append in
				// slot order.
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					String text = veryET.getText().toString();
					if (text != null) {
						veryET.setSelection(text.length());
					} else {
						veryET.setSelection(0);
					}
				}
				// Returning false leaves the key event unconsumed, so normal handling still
				// follows.
				return false;
			}
		});

		// 验证码输入完自动登录注册
		veryET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String newVery = s.toString();
				// The tag holds the text from the previous change; comparing lengths tells typing
				// apart from deleting, because the watcher only sees the new text.
				Object tagObj = veryET.getTag();
				String lastText = "";
				if (tagObj != null) {
					lastText = (String) tagObj;
				}
				veryET.setTag(newVery);

				// An empty field (after startShakeAnimation clears it, or after deleting the last
				// digit) clears all four slots at once.
				if (newVery.length() == 0) {
					inputVerifyNum(newVery);
				} else if ((lastText == null ? 0 : lastText.length()) < newVery
						.length()) {// 输入的时候
					inputVerifyNum(newVery);
					// Reaching four characters submits right away; submitSimCode still checks that
					// all four are digits.
					if (newVery.length() == 4) {
						submitSimCode(newVery);
					}
				} else {// 删除的时候
					delVerifyNum(newVery);
				}
			}
		});

		// 点击从新发送验证码
		tvVerifyTip2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until the countdown has reached zero.
				if (isCanFetchVerifyCode) {
					sendVerfityCode();
				}
			}
		});
	}

	/**
	 * 当验证码输入结束时验证其是否正确 并提交到服务器
	 */
	private void submitSimCode(String newVery) {
		if (checkoutVerifyCode(newVery)) {
			LogUtils.e("Loading--->");
			// A code completed while a request is pending only shows a toast instead of sending a
			// duplicate login.
			if (!isLogining) {
				LoginWithVerifyCode(newVery);
				isLogining = true;
			} else {
				ToastUtils.showCenter("正在登录中");
			}
		} else {
			ToastUtils.showCenter("验证码输入有误");
		}
	}

	/**
	 * 删除验证码的时候
	 */
	private void delVerifyNum(CharSequence s) {
		// The length after a deletion names the slot to clear: deleting from "123" leaves length
		// 2, so slot 3 is emptied. Lengths outside 0–3 change nothing.
		int len = s.length();
		switch (len) {
		case 0:
			verifyTv1.setText(null);
			verify1.setSelected(false);
			break;
		case 1:
			verifyTv2.setText(null);
			verify2.setSelected(false);
			break;
		case 2:
			verifyTv3.setText(null);
			verify3.setSelected(false);
			break;
		case 3:
			verifyTv4.setText(null);
			verify4.setSelected(false);
			break;
		}
	}

	/**
	 * 输入验证码的时候
	 */
	private final void inputVerifyNum(CharSequence s) {
		// Only the newest character is written, into the slot matching the new length: "12"
		// becoming "123" puts "3" into verifyTv3 and marks its underline selected. Lengths above 4
		// match no case.
		int len = s.length();
		switch (len) {
		case 0:
			verifyTv1.setText(null);
			verifyTv2.setText(null);
			verifyTv3.setText(null);
			verifyTv4.setText(null);
			verify1.setSelected(false);
			verify2.setSelected(false);
			verify3.setSelected(false);
			verify4.setSelected(false);
			break;
		case 1:
			verifyTv1.setText(s.subSequence(len - 1, len));
			verify1.setSelected(true);
			break;
		case 2:
			verifyTv2.setText(s.subSequence(len - 1, len));
			verify2.setSelected(true);
			break;
		case 3:
			verifyTv3.setText(s.subSequence(len - 1, len));
			verify3.setSelected(true);
			break;
		case 4:
			verifyTv4.setText(s.subSequence(len - 1, len));
			verify4.setSelected(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify_one:
		case R.id.verify_two:
		case R.id.verify_three:
		case R.id.verify_four:
			// Tapping any of the four visible slots opens the keyboard for the hidden field that
			// actually receives the digits.
			KeyBoardUtils.showKeybord(this.veryET, this);
			break;
		}
	}

	// 下一步按钮的响应事件
	public void loginClick(View view) {

		switch (view.getId()) {
		case R.id.login_iv_ok:
			// checkoutPhoneNumber also copies the trimmed input into phoneNum, which the
			// comparisons below and every request rely on.
			if (checkoutPhoneNumber()) {
				// A new code is sent when none was sent before or when the number changed; the
				// same number just reopens the code view, so the running countdown is kept.
				if (StringUtils.isEmpty(oldPhoneNum)) {
					sendVerfityCode();
				} else if (!phoneNum.equals(oldPhoneNum)) {
					sendVerfityCode();
				} else {
					gotoVerifyCodeView();
				}
			} else {
				ToastUtils.showCenter("您输入的手机号不合理,请重新输入");
			}

			break;
		}
	}

	/**
	 * 验证验证码是否是四位数字
	 */
	private boolean checkoutVerifyCode(String verifyCode) {
		boolean ret = false;
		if (verifyCode.matches("\\d{4}"))
			ret = true;
		return ret;
	}

	private void LoginSuccess() {

		setResult(Constans.RESULT_CODE_LOGIN_SUCCEED);
		finish();
	}

	/**
	 * Only sets the result; the activity stays open so the user can retry.
	 */
	private void Loginfailure(boolean isNetError) {
		if (isNetError) {
			ToastUtils.showCenter("你的网络出现异常,请重试");
		}
		setResult(Constans.RESULT_CODE_LOGIN_FAILURE);

	}

	/**
	 * 用验证码请求服务器登录
	 */
	private void LoginWithVerifyCode(String verifyCode) {
		// The parameters are put through MapSort.sortMapByKeyDesc and built into a query string,
		// and that string is HMAC-signed. The server presumably checks the signature against the
		// same ordering, so changing the keys or their order changes the signature.
		Map<String, String> params = new TreeMap<>();
		params.put("captcha", verifyCode);
		params.put("phoneNo", phoneNum);
		params.put("unixTime", System.currentTimeMillis() + "");
		params.put("version", "1000000");
		params.put("device", "android");
		params = MapSort.sortMapByKeyDesc(params);
		String dataStr = ParamtersQueryString.buildQueryString(params);
		String signature = HMAC.encryptHMAC(dataStr,
				"YOUR_HMAC_SECRET");
		// The signature is added after signing, so it is not part of the signed string.
		params.put("signature", signature);
		OkHttpUtils.post().url(Urls.checkVerfityCode()).params(params).build
				().execute(new JsonCallback<UserLoginMsg>(UserLoginMsg.class) {
			@Override
			public void onError(Call call, Exception e) {
				LoginActivity.this.Loginfailure(true);
				// Clearing the flag lets the user retry after a network error.
				isLogining = false;
			}

			@Override
			public void onResponse(UserLoginMsg response) {

				// Status 0 with a non-empty token stores the token, mobile number and logged-in
				// flag, updates the mail if one came back, and finishes with success. A status-0
				// reply without a token shakes the code area and sets a failure result.
				if (response.getStatus() == 0) {

					String token = response.getResponse().getToken();
					String mail = response.getResponse().getMail();
					if (StringUtils.isNotEmpty(token)) {
						PreferencesStore.getInstance(MyApplication.getContext(), ConstantsPS.CONFIG_TYPE_USER)
								.save(ConstantsPS.USER_TOKEN, token)
								.save(ConstantsPS.USER_MOBILE, phoneNum)
								.save(ConstantsPS.USER_ISLOGIN, true).update();
						if (StringUtils.isNotEmpty(mail))
							UserCentreManager.updateMail(mail);
						LoginActivity.this.LoginSuccess();
					} else {
						ToastUtils.showCenter("服务异常");
						LoginActivity.this.startShakeAnimation(verifyLayout);
						LoginActivity.this.Loginfailure(false);
					}
				} else if (response.getStatus() == 2001) {

					// A wrong code (2001) shakes and clears the input but leaves the result code
					// untouched, so the user can simply type again.
					ToastUtils.showCenter("验证码输入错误,请重试");
					LoginActivity.this.startShakeAnimation(verifyLayout);

				} else {
					LoginActivity.this.startShakeAnimation(verifyLayout);
					ServerMsg.showStatusMsg(response.getStatus());
					LoginActivity.this.Loginfailure(false);
				}
				// Reached after every status branch, so a new attempt is possible unless the
				// activity has finished.
				isLogining = false;

			}
		});
	}

	/**
	 * 发送验证码
	 */
	private void sendVerfityCode() {

		// The countdown starts before the request goes out, so resending stays blocked for 100
		// seconds even if this request fails.
		setReTryClock(true);
		isHasLoginIntention = true;
		Map<String, String> params = new TreeMap<>();
		params.put("phoneNo", phoneNum);
		params.put("unixTime", System.currentTimeMillis() + "");
		params.put("version", "1000000");
		params.put("device", "android");
		params = MapSort.sortMapByKeyDesc(params);
		String dataStr = ParamtersQueryString.buildQueryString(params);
		String signature = HMAC.encryptHMAC(dataStr,
				"YOUR_HMAC_SECRET");
		params.put("signature", signature);
		OkHttpUtils.post().url(Urls.sendSMS()).params(params).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						e.printStackTrace();
						LoginActivity.this.Loginfailure(true);
					}

					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						ServerCommonBack commonBack = gson.fromJson(response,
								ServerCommonBack.class);
						// Only status 0 opens the code view; status 1002 shows the server's own
						// message, and any other status shows the mapped status text and sets a
						// failure result.
						if (commonBack.getStatus() == 0) {
							ToastUtils.showCenter("验证码发送成功请查收");
							LoginActivity.this.gotoVerifyCodeView();
						} else if (commonBack.getStatus() == 1002) {
							ToastUtils.showCenter(commonBack.getMsg());
						} else {
							ServerMsg.showStatusMsg(commonBack.getStatus());
							LoginActivity.this.Loginfailure(false);
						}
					}

				});

	}

	/**
	 * true restarts the countdown from 100 with an immediate first tick, removing any pending tick
	 * first so two chains never run. false sets time_s to -1 and drops the pending tick.
	 */
	private void setReTryClock(boolean isStart) {
		if (isStart) {

			handler.removeCallbacks(runnable);
			time_s = 100;
			handler.post(runnable);
		} else {

			time_s = -1;
			handler.removeCallbacks(runnable);
		}

	}

	/**
	 * 验证电话号码
	 */
	private boolean checkoutPhoneNumber() {
		boolean ret = false;
		phoneNum = etLoginPhone.getText().toString().trim();
		// Accepts exactly eleven digits starting with 1, e.g. "13800000000"; surrounding spaces
		// were trimmed above.
		if (phoneNum.matches("1\\d{10}")) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 返回按钮点击
	 */
	public void btnLoginBack(View view) {
		wantBack();
	}

	/**
	 * 按键返回
	 */
	@Override
	public void onBackPressed() {
		wantBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			wantBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void wantBack() {
		// The result is set before either branch, so closing the code view already records it for
		// the later finish.
		if (!isHasLoginIntention) {
			setResult(Constans.RESULT_CODE_USER_NOT_HAS_LOGIN_INTENT);
		} else {
			setResult(Constans.RESULT_CODE_LOGIN_FAILURE);
		}
		// With the code view open, back returns to the phone view instead of leaving the activity.
		if (isClosed) {
			finish();
		} else {
			gotoInputPhoneNumView();
		}
	}

	/**
	 * 跳转到验证码界面
	 */
	private void gotoVerifyCodeView() {
		verifyView.setVisibility(View.VISIBLE);
		loginView.setVisibility(View.GONE);
		// 如果是相同的号码不必再刷新重试按钮
		if (!phoneNum.equals(oldPhoneNum)) {
			// Shown only when the number differs from the last one used; the same number keeps its
			// current countdown text.
			tvVerifyTip1.setText("验证码已发送到" + phoneNum);
			tvVerifyTip2.setText("100s后可重新发送");
			isCancelTimer = false;
		}
		isClosed = false;
		// Recording the number here makes the next loginClick with the same number skip resending.
		oldPhoneNum = phoneNum;
		KeyBoardUtils.showKeybord(veryET, this);
		veryET.requestFocus();
	}

	/**
	 * 跳转到输入电话号码界面
	 */
	private void gotoInputPhoneNumView() {
		loginView.setVisibility(View.VISIBLE);
		verifyView.setVisibility(View.GONE);
		// Refills the phone field and puts the cursor at its end so the user can edit the number
		// right away.
		isCancelTimer = true;
		if (StringUtils.isNotEmpty(phoneNum)) {
			etLoginPhone.setText(phoneNum);
		}
		isClosed = true;
		KeyBoardUtils.showKeybord(etLoginPhone, this);
		etLoginPhone.setSelection(etLoginPhone.getText().toString().length());
		etLoginPhone.requestFocus();
	}

	/**
	 * 验证码验证失败的时候摇晃界面
	 */
	private void startShakeAnimation(View view) {
		// Clearing the hidden field fires its watcher with empty text, which blanks all four slots
		// before the shake plays.
		veryET.setText("");
		Animation shakeAnimation = AnimationUtils.loadAnimation(this,
				R.anim.shake);
		view.startAnimation(shakeAnimation);
	}
}
