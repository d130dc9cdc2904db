/*
 * Fills the profile form from the shared UserInfo. On save, it sends the edited fields with the
 * user's id, and a good reply is written back into UserInfo.
 */
package com.galnovik.wireless.emptycave.module.more;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.entity.UserInfo;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人资料：昵称、性别、邮箱、手机号，右上角保存
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_personal);
		mQ.id(R.id.NavigateTitle).text(R.string.more_personal);
		mQ.id(R.id.Navigateleft).visibility(View.VISIBLE).clicked(this);
		mQ.id(R.id.Navigateright).text(R.string.more_personal_save).visibility(View.VISIBLE).clicked(this);

		UserInfo info = UserInfo.getInstance();
		mQ.id(R.id.personal_account).text(info.getAccountNo());
		mQ.id(R.id.per_name).text(info.getNickName());
		mQ.id(R.id.per_mail).text(info.getEmail());
		mQ.id(R.id.per_phone).text(info.getPhone());
		// 0 女，其他为男
		mQ.id(info.getGender() == 0 ? R.id.female : R.id.male).checked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Navigateleft:
			finish();
			break;
		case R.id.Navigateright:
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Id", UserInfo.getInstance().getId());
			// Fields are trimmed and sent without checks, so an empty field is sent as an empty
			// string.
			params.put("NickName", mQ.id(R.id.per_name).getText().toString().trim());
			// This mirrors the loading rule: a checked female button sends 0, and anything else
			// sends 1.
			params.put("Gender", mQ.id(R.id.female).isChecked() ? 0 : 1);
			params.put("Email", mQ.id(R.id.per_mail).getText().toString().trim());
			params.put("Phone", mQ.id(R.id.per_phone).getText().toString().trim());
			sendRequestWithDialog(UrlSource.getEditUserInfo(), params, "modifyResult");
			break;
		default:
			break;
		}
	}

	public void modifyResult(String url, JSONObject result, AjaxStatus status) {
		if (result == null) {
			MakeToast("网络不给力！");
		} else if (result.optInt("Code") == 1 && result.optJSONObject("Result") != null) {
			UserInfo.getInstance().fill(result.optJSONObject("Result"));
			MakeToast(getString(R.string.modify_success));
		} else {
			MakeToast(getString(R.string.modify_fail));
		}
	}
}
