/*
 * Shows the result of an identity-certification request: fromType 1 (the default) shows the
 * under-review text with the notice visible, and any other value shows the success text with the
 * notice hidden.
 */
package com.jalnetor.qingcheshulu.modules.personalinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 认证结果
 */
@ContentView(R.layout.activity_certificate_result)
public class CertificateResultActivity extends BaseActivity {
	
	@ViewInject(R.id.tv_state)
	private TextView tv_state;
	@ViewInject(R.id.tv_notification)
	private TextView tv_notification;
	
	private int fromType = 1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getResources().getString(R.string.certificate_title));
        
        // An extra of 0 is skipped, so fromType stays 1; any other value is stored, e.g. 2 selects
        // the success branch. A missing extra reads as 1.
        if(getIntent().getIntExtra("fromType", 1)!=0){
        	fromType = getIntent().getIntExtra("fromType", 1);
        }
        if(fromType ==1){
        	tv_state.setText(getText(R.string.certificate_result_approing));
		    tv_notification.setVisibility(View.VISIBLE);
        }else{
        	tv_state.setText(getText(R.string.certificate_result_success));
        	tv_notification.setVisibility(View.GONE);
        }
    }

}
