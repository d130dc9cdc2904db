/*
 * Screen for writing a comment on the topic whose id arrives in the "topicId" extra. The left
 * navigation button closes it, and the right one reads the edit field and rejects blank text. It
 * then posts the topic id, text and current user id through sendRequestWithDialog, naming
 * responseAddComment as the callback. On a success code the activity finishes with result 458.
 */
package com.galnovik.wireless.emptycave.module.hotspot;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.entity.UserInfo;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;
import com.galnovik.wireless.emptycave.module.base.MyQuery;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener{
    private String topicId;
    /**
     * Set just before each request and compared in the callback, so only a response to this url is
     * handled.
     */
    private String AddCommentUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_comment);
        topicId = getIntent().getStringExtra("topicId");
        intViews();
    }

    private void intViews() {
        mQ.id(R.id.NavigateTitle).text("评论");
        mQ.id(R.id.Navigateleft).visibility(View.VISIBLE);
        mQ.id(R.id.Navigateleft).clicked(this);
        mQ.id(R.id.Navigateright).background(R.drawable.post_save);
        mQ.id(R.id.Navigateright).visibility(View.VISIBLE);
        mQ.id(R.id.Navigateright).clicked(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Navigateleft:
                finish();
                break;
            case R.id.Navigateright:
                String comment = mQ.id(R.id.commentEdit).getText().toString();
                // Trimmed only for this check; the untrimmed text is what gets sent.
                if (TextUtils.isEmpty(comment.trim())) {
                    MakeToast("评论不能为空");
                    break;
                }
                AddCommentUrl = UrlSource.postAddTopicCommentUrl();
                requestAddComment(comment);
                break;
            default:
                break;
        }
    }

    private void requestAddComment(String comment) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("TopicId", topicId);
        params.put("Details", comment);
        params.put("CreateUserId", UserInfo.getInstance().getId());
        sendRequestWithDialog(AddCommentUrl, params, "responseAddComment");
    }

    public void responseAddComment(String url, JSONObject result, AjaxStatus stat) {
        // A null result and a different url both fall through to the network-error toast.
        if (url.equals(AddCommentUrl) && result != null) {

            try {
                int resultCode = result.getInt("Code");
                // Code 0 shows the failure message and 1 closes the screen. Any other code is
                // silently ignored, and a missing or non-integer Code is caught and only logged.
                switch (resultCode) {
                    case 0:
                        MakeToast(getString(R.string.comment_fail));
                        break;
                    case 1:
                        // result code telling the caller to refresh its comments
                        setResult(458);
                        finish();

                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MakeToast("网络不给力！");
        }
    }

}
