/*
 * Collects free-text feedback on a layout whose button and text field are bound by xUtils
 * annotations. Tapping submit with an empty field shows a warning toast and keeps the screen open.
 * Non-empty text is shown back in a toast and the screen closes; here the text is not used for
 * anything beyond that toast.
 */
package com.jalnetor.qingcheshulu.modules.help;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends BaseActivity {
    @ViewInject(R.id.submit_btn_feedback)
    private Button submit_btn_feedback;
    @ViewInject(R.id.content_edt)
    private EditText content_edt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.title_activity_feed_back));
    }

    @Event({R.id.submit_btn_feedback})
    private void viewOnClick(View view){
        switch (view.getId()){
            case R.id.submit_btn_feedback:
                // TextUtils.isEmpty rejects only a zero-length string, so whitespace such as "  "
                // counts as content and is accepted.
                if (TextUtils.isEmpty(content_edt.getText().toString())){
                    Toast.makeText(this, "提交内容不能为空", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(this, content_edt.getText().toString(), Toast.LENGTH_SHORT).show();
                    // The toast is queued before finish, so the echoed text still appears as the
                    // screen closes.
                    finish();
                }
                break;
        }
    }
}
