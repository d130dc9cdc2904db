/*
 * One activity switches between a login layout and a register layout by calling setContentView
 * again, and mRegister records which one is showing so the back button either returns to login or
 * closes the screen. Both forms validate their fields and then send a form request, whose reply
 * arrives at loginResult or registerResult. A successful login fills the shared UserInfo and sets
 * the stored login flag. A successful registration rebuilds the login layout and fills in the name
 * kept in mRegisterName.
 */
package com.galnovik.wireless.emptycave.module.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.entity.UserInfo;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录，右上角进入注册；注册成功后回到登录页并填好用户名
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/** 当前显示的是注册页 */
	private boolean mRegister = false;
	/**
	 * Trimmed user name from the last registration attempt, kept so registerResult can put it into
	 * the login field.
	 */
	private String mRegisterName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLogin();
	}

	private void initLogin() {
		mRegister = false;
		// setContentView replaces the whole view tree, so each click listener below has to be
		// bound again after every switch.
		setContentView(R.layout.layout_login);
		mQ.id(R.id.NavigateTitle).text(R.string.login_btn_text);
		mQ.id(R.id.Navigateleft).visibility(View.VISIBLE).clicked(this);
		// Only the login layout binds the right-hand button, so on the register screen it does
		// nothing.
		mQ.id(R.id.Navigateright).text(R.string.register_title).visibility(View.VISIBLE).clicked(this);
		mQ.id(R.id.btn_login).clicked(this);
	}

	private void initRegister() {
		mRegister = true;
		setContentView(R.layout.layout_register);
		mQ.id(R.id.NavigateTitle).text(R.string.register_title);
		mQ.id(R.id.Navigateleft).visibility(View.VISIBLE).clicked(this);
		mQ.id(R.id.regbtn).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Navigateleft:
			if (mRegister) {
				initLogin();
			} else {
				finish();
			}
			break;
		case R.id.Navigateright:
			initRegister();
			break;
		case R.id.btn_login:
			// The name is trimmed but the password is not, so spaces typed in the password are
			// sent.
			String name = mQ.id(R.id.login_name).getText().toString().trim();
			String password = mQ.id(R.id.login_password).getText().toString();
			if (TextUtils.isEmpty(name)) {
				MakeToast(getString(R.string.login_name_hint));
				return;
			}
			if (TextUtils.isEmpty(password)) {
				MakeToast(getString(R.string.login_password_hint));
				return;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("UserName", name);
			params.put("Password", password);
			sendRequestWithDialog(UrlSource.getLoginUrl(), params, "loginResult");
			break;
		case R.id.regbtn:
			mRegisterName = mQ.id(R.id.register_user_name).getText().toString().trim();
			String regPassword = mQ.id(R.id.register_password).getText().toString();
			if (TextUtils.isEmpty(mRegisterName)) {
				MakeToast(getString(R.string.register_user_name_error));
				return;
			}
			if (TextUtils.isEmpty(regPassword)) {
				MakeToast(getString(R.string.register_password_error));
				return;
			}
			Map<String, Object> regParams = new HashMap<String, Object>();
			regParams.put("UserName", mRegisterName);
			regParams.put("Password", regPassword);
			regParams.put("Email", mQ.id(R.id.register_mail).getText().toString().trim());
			sendRequestWithDialog(UrlSource.getRegisterUrl(), regParams, "registerResult");
			break;
		default:
			break;
		}
	}

	public void loginResult(String url, JSONObject result, AjaxStatus status) {
		if (result == null) {
			MakeToast("网络不给力！");
		} else if (result.optInt("Code") == 1 && result.optJSONObject("Result") != null) {
			// UserInfo is filled before the stored login flag is set, so the flag is set only
			// after the user data is in place.
			UserInfo.getInstance().fill(result.optJSONObject("Result"));
			KApplication.s_preferences.setUserloginState(true);
			MakeToast(getString(R.string.login_success));
			finish();
		} else {
			MakeToast(getString(R.string.login_password_error));
		}
	}

	public void registerResult(String url, JSONObject result, AjaxStatus status) {
		if (result == null) {
			MakeToast("网络不给力！");
		} else if (result.optInt("Code") == 1) {
			MakeToast(getString(R.string.register_success));
			// initLogin must run first, because login_name exists only after the login layout has
			// been set again.
			initLogin();
			mQ.id(R.id.login_name).text(mRegisterName);
		} else {
			// 用户名已被占用等，显示服务器的说明
			MakeToast(getString(R.string.register_code_fail) + "：" + result.optString("Message"));
		}
	}
}
