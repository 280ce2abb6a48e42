/*
 * Shows the logged-in user's profile: display name, member level, points, avatar and
 * identity-verification state. onResume re-reads all of it from BaseApp.loginUser each time. A
 * receiver registered in onCreate and unregistered in onDestroy reloads the avatar when an
 * ACTION_SET_HEAD_IMAGE broadcast arrives. One @Event handler serves the title, the verification
 * row and the logout button. The verification row picks a destination screen by authStatus. Logout
 * posts a signed request and, on success, clears the user and the stored login account, closes the
 * screen and broadcasts ACTION_USER_LOGOUT.
 */
package com.jalnetor.qingcheshulu.modules.personalinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.register.LoginProperty;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.http.BaseRequestXutils;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.http.XutilsRequestCallBack;
import com.jalnetor.qingcheshulu.utils.view.HeadCircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal_info)
public class PersonalInfoActivity extends BaseActivity {
	@ViewInject(R.id.person_name_tv)
	private TextView person_name_tv;
	@ViewInject(R.id.person_reputation_tv)
	private TextView person_reputation_tv;
	@ViewInject(R.id.person_head_imv)
	private HeadCircleImageView headImage;
	@ViewInject(R.id.auth_notice_tv)
	private TextView auth_notice_tv;
	@ViewInject(R.id.real_user_rl)
	private RelativeLayout realUser;
	@ViewInject(R.id.real_flag_iv)
	private ImageView real_flag_iv;
	@ViewInject(R.id.member_level)
	private TextView member_level;
	@ViewInject(R.id.real_name_tv)
    private TextView real_name_tv;
	
	/**
	 * Kept as a field so onDestroy unregisters the same instance that onCreate registered.
	 */
	SetHeadImageReceiver setHeadImageReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCommonTitle(getString(R.string.personal_info));
		setHeadImageReceiver = new SetHeadImageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_SET_HEAD_IMAGE);
		// Registered for the whole activity lifetime rather than only while resumed, so avatar
		// changes broadcast while another screen is on top still reload the image.
		registerReceiver(setHeadImageReceiver, filter);
	}

	@Override
	public void onResume() {
		// The name falls back in order: realName, then nickName, then loginAccount, each used only
		// when non-null and non-empty. For example, an empty realName with nickName "abc" shows
		// "abc". With no user, the not-logged string is shown.
		person_name_tv.setVisibility(View.VISIBLE);
		if (BaseApp.loginUser != null&&BaseApp.loginUser.realName!=null&&!"".equals(BaseApp.loginUser.realName)) {
			person_name_tv.setText(BaseApp.loginUser.realName);
		}else if(BaseApp.loginUser != null&&BaseApp.loginUser.nickName!=null&&!"".equals(BaseApp.loginUser.nickName)){
			person_name_tv.setText(BaseApp.loginUser.nickName);
		}else if(BaseApp.loginUser != null&&BaseApp.loginUser.loginAccount!=null&&!"".equals(BaseApp.loginUser.loginAccount)){
			person_name_tv.setText(BaseApp.loginUser.loginAccount);
		}else {
			person_name_tv.setText(getString(R.string.not_logged));
		}
		// Level and points are set only when present; otherwise the views keep their previous or
		// layout text.
		if(BaseApp.loginUser!= null&&BaseApp.loginUser.memberLevel!=null){
			member_level.setText(BaseApp.loginUser.memberLevel);
		}
		if(BaseApp.loginUser!= null&&BaseApp.loginUser.totalIntegral!=null){
			person_reputation_tv.setText(BaseApp.loginUser.totalIntegral);
		}
		setHeadImage();
		// authStatus codes: "1" verified, "0" under review, "2" rejected, anything else (or no user)
		// unverified. clickButtonInfo branches on the same codes, so keep both in step.
		if(BaseApp.loginUser!= null&&BaseApp.loginUser.authStatus.equals("1")){
			auth_notice_tv.setVisibility(View.GONE);
			real_flag_iv.setImageResource(R.mipmap.certificate_result_pic);
			real_name_tv.setText("已认证");
		} else if(BaseApp.loginUser!= null&&BaseApp.loginUser.authStatus.equals("0")){
			auth_notice_tv.setVisibility(View.GONE);
			real_flag_iv.setImageResource(R.mipmap.certificate_result_pic);
			real_name_tv.setText("审核中");
		} else if(BaseApp.loginUser!= null&&BaseApp.loginUser.authStatus.equals("2")){
			// Unlike the "1" and "0" branches, the rejected and unverified branches leave
			// auth_notice_tv's visibility as it already is.
			real_flag_iv.setImageResource(R.drawable.personal_attestation);
			real_name_tv.setText("认证未通过");
		} else{
			real_flag_iv.setImageResource(R.drawable.personal_attestation);
			real_name_tv.setText("未认证");
		}
		// super.onResume runs only after all the views above are updated.
		super.onResume();
	}
	
	/**
	 * Builds a GET URL for the user-file lookup with the user's id and fileType 4, then binds it
	 * to the avatar view with the xUtils image loader. The default user icon shows while loading
	 * and on failure. Does nothing when no user is logged in.
	 */
	public void setHeadImage(){
		if (BaseApp.loginUser != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id",
					BaseApp.loginUser.userId);
			map.put("fileType", 4);
			String url = RequestPath.getRequestGetPath(
					RequestPath.getUsersFileById,
					map);
			ImageOptions imageOptions = new ImageOptions.Builder()
					.setLoadingDrawableId(R.mipmap.ic_user_default)
					.setFailureDrawableId(R.mipmap.ic_user_default)
					.build();
			x.image().bind(headImage, url, imageOptions);
		}		
	}

	/**
     * 按钮事件
     * @param view
     */
    @Event({R.id.common_title_title,R.id.real_user_rl,R.id.logout_btn})
    private void clickButtonInfo(View view) {
        switch (view.getId()) {
            case R.id.common_title_title:
                //编辑个人信息
                startActivity(new Intent(this, EditPersonalInfoActivity.class));
                break;
            // The "1" and "2" codes both open AuthResultActivity, "0" opens
            // CertificateResultActivity, and any other code opens CertificateEditActivity to start
            // verification. authStatus is read without a null check, so this path expects a
            // logged-in user.
            case R.id.real_user_rl:
            	//实名认证
            	if(BaseApp.loginUser.authStatus.equals("1")){
            		Intent mainIntent = new Intent(PersonalInfoActivity.this, AuthResultActivity.class);
            		startActivity(mainIntent);
            	}else if(BaseApp.loginUser.authStatus.equals("0")){
            		Intent toIntent=new Intent(PersonalInfoActivity.this, CertificateResultActivity.class);
					// fromType 1 makes CertificateResultActivity show the under-review text with
					// its notice visible.
					toIntent.putExtra("fromType", 1);
					startActivity(toIntent);
            	}else if(BaseApp.loginUser.authStatus.equals("2")){
            		Intent mainIntent = new Intent(PersonalInfoActivity.this, AuthResultActivity.class);
            		startActivity(mainIntent);
            	} else{
            		startActivity(new Intent(this, CertificateEditActivity.class));
            	}
                break;
            case R.id.logout_btn://退出登录
            	// With no logged-in user, the logout button does nothing.
            	if (BaseApp.loginUser != null) {
            		JsonSignParams requestParams = new JsonSignParams(
							BaseApp.loginUser.userId, BaseApp.loginUser.sign);
					requestParams.setUri(RequestPath
							.getRequestPostPath(RequestPath.logOutApp));
					JSONObject bodyJson = new JSONObject();
					try {
						bodyJson.put("userId", BaseApp.loginUser.userId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					requestParams.setBodyContent(bodyJson.toString());
					BaseRequestXutils.request(HttpMethod.POST, 
							requestParams, this, true, true, "正在退出登录...", new XutilsRequestCallBack<String>(){
						@Override
						public void onSuccess(String result) {
							String status = null;
							String msg = null;
							if (result == null) {
								showToast("服务器连接失败");
								
							} else {
								JSONObject json = null;
								try {
									json = new JSONObject(result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (json != null) {
									try {
										// A missing status or msg throws here; the catch only logs
										// it, so the user stays logged in with no toast.
										status = json.getString("status");
										msg = json.getString("msg");
										if (Constants.RESPOND_STATUS_200.equals(status)) {
											// The in-memory user and the saved login account are
											// cleared before the broadcast, so anything reacting
											// to ACTION_USER_LOGOUT already sees the logged-out
											// state.
											BaseApp.loginUser = null;
											LoginProperty
											.getAppConfig(PersonalInfoActivity.this)
											.removeLoginAccount();
											// finish only schedules closing the screen, so the
											// broadcast and the toast below still run.
											finish();
											//发送退出登录广播
											Intent intentSend=new Intent(Constants.ACTION_USER_LOGOUT);
											PersonalInfoActivity.this.sendBroadcast(intentSend);
											showToast("成功退出登录");
										}else{
											showToast(msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									} 

								} else {
									showToast("服务器连接失败");
								}
							}
						}
					});
            	}
            	break;
            default:
            	break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; the activity registers the receiver
        // only there.
        unregisterReceiver(setHeadImageReceiver);
    }

    class SetHeadImageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the avatar only for ACTION_SET_HEAD_IMAGE, the one action in the filter it
			// was registered with.
			if(intent != null&&intent.getAction().equals(Constants.ACTION_SET_HEAD_IMAGE)){
				setHeadImage();
			}
		}
    	
    }
	
}
