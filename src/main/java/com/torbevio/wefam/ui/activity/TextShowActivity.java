/*
 * Shows a passed-in string under a blank title: start puts it in the text_content extra, and
 * initViews reads it back into tv_content, showing nothing if the extra is absent.
 */
package com.torbevio.wefam.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.torbevio.wefam.R;

public class TextShowActivity extends BaseActivity {
    public static void start(Context context, String content) {
        Intent intent = new Intent(context, TextShowActivity.class);
        intent.putExtra("text_content", content);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_text;
    }

    @Override
    protected void initViews() {
        setTitleText("");
        String content = getIntent().getStringExtra("text_content");
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setText(content);
    }
}
