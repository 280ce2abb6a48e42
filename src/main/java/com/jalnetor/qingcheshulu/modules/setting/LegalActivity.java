/*
 * Legal information page with three rows. A tap on each row only shows a toast naming its topic
 * (laws and regulations agreement, rental contract questions, top-up and withdrawal rules) and
 * opens no content.
 */
package com.jalnetor.qingcheshulu.modules.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_legal)
public class LegalActivity extends BaseActivity {

    /**
     * The injected rows are not read in code; the click handler identifies them by view id.
     */
    @ViewInject(R.id.legal_rules_rl)
    private RelativeLayout legal_rules_rl;
    @ViewInject(R.id.tax_pact_rl)
    private RelativeLayout tax_pact_rl;
    @ViewInject(R.id.recharge_rl)
    private RelativeLayout recharge_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.title_activity_legal));
    }

    @Event({R.id.legal_rules_rl, R.id.tax_pact_rl, R.id.recharge_rl})
    private void viewOnclick(View view) {
        // Each case ends in break, so one tap shows exactly one toast.
        switch (view.getId()) {
            case R.id.legal_rules_rl:
                showToast("法律法规协议");
                break;
            case R.id.tax_pact_rl:
                showToast("租车合同问题");
                break;
            case R.id.recharge_rl:
                showToast("充值提现规则");
                break;
        }
    }
}
