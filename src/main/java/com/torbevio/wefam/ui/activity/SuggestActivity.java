/*
 * Lets the user send free-text feedback. initViews resets the text and a live character counter.
 * submitSuggest rejects empty text, posts the content to the feedback endpoint behind a loading
 * dialog, and closes the screen on success.
 */
package com.torbevio.wefam.ui.activity;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.net.http.HttpManager;
import app.net.builder.BodyRequest;
import app.net.builder.RequestBuilder;
import app.net.callback.JsonResponseCallback;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.interfaces.TrimmedTextWatcher;

import java.util.Locale;

import org.json.JSONObject;

public class SuggestActivity extends BaseActivity {
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_suggest;
    }

    private void updateCount(int len) {
        // The total_count string is a format with one integer placeholder, filled with len.
        tvCount.setText(String.format(Locale.getDefault(), getString(R.string.total_count), len));
    }

    @OnClick(R.id.btn_submit)
    void submitSuggest() {
        String suggest = etContent.getText().toString();
        if (TextUtils.isEmpty(suggest)) {
            showToast(R.string.suggest_is_empty);
            return;
        }
        showLoadingDialog(this);
        RequestBuilder builder = HttpManager.newPostBuilder();
        builder.url("http://app-server.example/api/index.php/user/feedback");
        BodyRequest request = (BodyRequest) builder;
        request.addParam("content", suggest);
        request.tag(this);
        request.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject jo, int resultCode, String errorMessage) {
                // The loading dialog is dismissed before branching, so it closes on both success
                // and failure. A nonzero resultCode keeps the text and shows the server's message.
                dismissDialogs();
                if (resultCode == 0) {
                    etContent.setText("");
                    showToast(R.string.thanks_for_suggest);
                    finish();
                } else {
                    showToast(errorMessage);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleResource(R.string.intro_suggest);
        etContent.setText("");
        updateCount(0);
        etContent.addTextChangedListener(new TrimmedTextWatcher() {
            @Override
            public void onTrimmedTextChanged(String content) {
                // The counter follows the length of the string the watcher passes in, which need
                // not equal the raw field text.
                updateCount(content.length());
            }
        });
    }
}
