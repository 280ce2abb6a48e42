/*
 * Lets the logged-in user change their nickname. The field is prefilled from BaseApp.loginUser,
 * and the title-bar right button, labelled save, posts the new nickname as a signed JSON body to
 * the update-user-info endpoint. When the response status equals RESPOND_STATUS_200, the nickname
 * is written into loginUser and saved through the app database manager, and the screen closes.
 * Otherwise the server's msg or a failure toast is shown. A progress dialog covers the request,
 * and the request callbacks dismiss it.
 */
package com.jalnetor.qingcheshulu.modules.personalinfo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_edit_personal_nick_name)
public class EditPersonalNickNameActivity extends BaseActivity {

	@ViewInject(R.id.edit_nick_name)
	private EditText edit_nick_name;
	
	private String nickName;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.set_nick_name));
        // Prefills only when there is a user with a nickname; otherwise the field keeps its layout
        // default.
        if(BaseApp.loginUser != null&&BaseApp.loginUser.nickName!=null){
        	edit_nick_name.setText(BaseApp.loginUser.nickName);
        }
	}
	
	@Override
	protected boolean showRightButton(){
		return true;
	}
	@Override
	protected int getRightButtonText(){
		return R.string.save;
	}
	
	@Override
    protected void clickRightButton() {
		super.clickRightButton();
		nickName = edit_nick_name.getText().toString();
		// Empty input stops here with a prompt, and no request is sent.
		if(nickName==null||"".equals(nickName)){
			showToast("请输入昵称");
		}else{
			// loginUser's userId and sign are read without a null check, so this path expects a
			// logged-in user.
			JsonSignParams requestParams = new JsonSignParams(
					BaseApp.loginUser.userId, BaseApp.loginUser.sign);
			requestParams.setUri(RequestPath
					.getRequestPostPath(RequestPath.updateUserInfo));
			JSONObject bodyJson = new JSONObject();
			try {
				bodyJson.put("userId", BaseApp.loginUser.userId);
				bodyJson.put("nickName", nickName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			requestParams.setBodyContent(bodyJson.toString());
			// The dialog is stored in mProgress so the asynchronous callbacks below can dismiss
			// it.
			mProgress = ProgressDialog.show(EditPersonalNickNameActivity.this,
					null, "保存中...");
			x.http().request(HttpMethod.POST, requestParams,
					new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							String status = null;
							String msg = null;
							if (result == null) {
								showToast("保存失败");
								
							} else {
								JSONObject json = null;
								try {
									// A response that is not valid JSON leaves json null, which
									// leads to the save-failed toast below.
									json = new JSONObject(result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (json != null) {
									try {
										// getString throws if status or msg is absent; the catch
										// only logs it, so no toast appears and nothing is saved.
										status = json.getString("status");
										msg = json.getString("msg");
										if (Constants.RESPOND_STATUS_200.equals(status)) {
											// 记录用户信息
											BaseApp.loginUser.nickName = nickName;
											BaseApp.getDbManager()
											.saveOrUpdate(BaseApp.loginUser);
											EditPersonalNickNameActivity.this.finish();
										}else{
											showToast(msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (DbException e) {
										e.printStackTrace();
									}

								} else {
									showToast("保存失败");
								}
							}
							mProgress.dismiss();
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							showToast("保存失败");
							mProgress.dismiss();
						}

						@Override
						public void onCancelled(Callback.CancelledException cex) {
							mProgress.dismiss();
						}

						@Override
						public void onFinished() {
							mProgress.dismiss();
						}
					});
		}
	}

	/**
	 * Set only in clickRightButton. It holds the save dialog that every callback dismisses.
	 */
	public ProgressDialog mProgress;// 加载Dialog
	
}
