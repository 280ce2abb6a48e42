/*
 * Side-menu fragment that shows the user's name, member level and head image above a list of five
 * items. It builds Menu rows from two parallel arrays and routes taps. The first three items and
 * the profile header need a logged-in account; without one they open the login screen. The last
 * two items open directly. Profile text is reloaded from BaseApp.loginUser on creation and on
 * every resume. A LoginEvent sets the name after login, and the head-image broadcast reloads the
 * picture. Receivers registered in onActivityCreated are removed in onDestroy.
 */
package com.jalnetor.qingcheshulu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.event.LoginEvent;
import com.jalnetor.qingcheshulu.modules.help.HelpActivity;
import com.jalnetor.qingcheshulu.modules.illegalrecord.activity.IllegalRecordActivity;
import com.jalnetor.qingcheshulu.modules.personalinfo.PersonalInfoActivity;
import com.jalnetor.qingcheshulu.modules.register.LoginActivity;
import com.jalnetor.qingcheshulu.modules.setting.SettingActivity;
import com.jalnetor.qingcheshulu.modules.trips.activity.TripsActivity;
import com.jalnetor.qingcheshulu.modules.wallet.activity.WalletActivity;
import com.jalnetor.qingcheshulu.uibase.BaseFragmentV4;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.view.HeadCircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("ValidFragment")
@ContentView(R.layout.behind_slidingmenu)
public class MenuFragment extends BaseFragmentV4 {

	@ViewInject(R.id.behind_list_show)
	private ListView listView;
	
	/**
	 * Parallel arrays: entry i of each array forms row i, and i is also the click position. Both
	 * arrays must keep the same length and the order used by the click listener.
	 */
	String menu_tiles[];
	int menu_views[];
	
	/**
	 * The request code sent with every launch of the login screen.
	 */
	private final int startLoginActivity = 1;
	
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	
	@ViewInject(R.id.behind_sliding_person_head)
	private HeadCircleImageView headImage;
	@ViewInject(R.id.behind_personal)
	private LinearLayout personalll;
	@ViewInject(R.id.member_level)
	private TextView member_level;
	
	MenuAdapter adapter;
	
	SetHeadImageReceiver setHeadImageReceiver;
	
	List<Menu> menus = new ArrayList<Menu>();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EventBus.getDefault().register(this);

		// Order matters: position 0 is wallet, 1 trips, 2 illegal records, 3 help and 4 settings,
		// matching the branches in onItemClick.
		menu_tiles = new String[]
		{
				getString(R.string.my_wallet),
				getString(R.string.my_trip),
				getString(R.string.illegal_record),
				getString(R.string.help),
				getString(R.string.setting)
		};
		menu_views = new int[]
		{
				R.mipmap.ic_sliding_item_wallet,
				R.mipmap.ic_sliding_item_trips,
				R.mipmap.ic_sliding_item_illegal_record,
				R.mipmap.ic_sliding_item_help,
				R.mipmap.ic_sliding_item_setting
		};
		initListView();
		
		setHeadImageReceiver = new SetHeadImageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_SET_HEAD_IMAGE); 
		// The receiver is registered on the host activity, so onDestroy must unregister the same
		// instance through getActivity().
		getActivity().registerReceiver(setHeadImageReceiver, filter);
		
		refreshPersonInfo();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshPersonInfo();
	}
	
	
	public void setHeadImage() {
		if(BaseApp.loginUser != null)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			// The image URL is a GET path built from the user id and a fixed fileType of 4. xUtils
			// loads it into the view and shows the default avatar while loading and on failure.
			// With no logged-in user the view is left unchanged; clearHeadImage is what resets it.
			map.put("id",BaseApp.loginUser.userId);
			map.put("fileType",4);
			
	        String url = RequestPath.getRequestGetPath(RequestPath.getUsersFileById,map);
	        ImageOptions imageOptions = new ImageOptions.Builder()
			.setLoadingDrawableId(R.mipmap.ic_user_default)
			.setFailureDrawableId(R.mipmap.ic_user_default).build();
	        x.image().bind(headImage,url,imageOptions);
		}
	}
	
	public void clearHeadImage() {
		headImage.setImageResource(R.mipmap.ic_user_default);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(LoginEvent event) {
		// Only loginState 1 is handled, and other states leave the name view as it is. This path
		// reads getName(), while refreshPersonInfo works through realName, nickName and
		// loginAccount in turn.
		if(event.loginState == 1){//login success
			if( BaseApp.loginUser != null && (BaseApp.loginUser.getName() != null) && !"".equals(BaseApp.loginUser.getName()) )
			{
				tv_name.setVisibility(View.VISIBLE);
				tv_name.setText(BaseApp.loginUser.getName());
			}else{
				tv_name.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
		getActivity().unregisterReceiver(setHeadImageReceiver);
	}
	
	public void initListView()
	{
		int count = menu_tiles.length;
		// The menus list starts empty for each fragment instance, and each call appends one full
		// set of rows.
		for (int i = 0; i < count; i++)
		{
			Menu menu = new Menu(menu_tiles[i], menu_views[i]);
			menus.add(menu);
		}
		adapter = new MenuAdapter(getActivity(), menus);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == 0){
					// A user counts as logged in only when loginUser exists and its loginAccount
					// is non-null and non-empty. The same test guards positions 1 and 2 and the
					// profile header.
					if(BaseApp.loginUser == null || BaseApp.loginUser.loginAccount == null || "".equals(BaseApp.loginUser.loginAccount))
					{
						Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
						startActivityForResult(loginIntent, startLoginActivity);
					}else{
						startActivity(new Intent(getActivity(),WalletActivity.class));
					}
				}else if(position == 1){
					if(BaseApp.loginUser == null || BaseApp.loginUser.loginAccount == null || "".equals(BaseApp.loginUser.loginAccount))
					{
						Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
						startActivityForResult(loginIntent, startLoginActivity);
					}else{
						startActivity(new Intent(getActivity(),TripsActivity.class));
					}
				}
				else if (position == 2) {
					if(BaseApp.loginUser == null || BaseApp.loginUser.loginAccount == null || "".equals(BaseApp.loginUser.loginAccount))
					{
						Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
						startActivityForResult(loginIntent, startLoginActivity);
					}else{
						startActivity(new Intent(getActivity(),IllegalRecordActivity.class));
					}
				}else if (position == 3) {
					// Help and settings open without a login check.
					startActivity(new Intent(getActivity(),HelpActivity.class));
				}else if (position == 4) {
					startActivity(new Intent(getActivity(),SettingActivity.class));
				}
			}
		});
		
	}
	
	
	@Event(value = {R.id.behind_personal})	
	private void onPersonalClick(View view)
	{
		if(BaseApp.loginUser == null || BaseApp.loginUser.loginAccount == null || "".equals(BaseApp.loginUser.loginAccount)){
			Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
			startActivityForResult(loginIntent, startLoginActivity);
		}else{
			startActivity(new Intent(getActivity(),PersonalInfoActivity.class));
		}
	}
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    private void refreshPersonInfo(){
    	// Name fallback order: realName, then nickName, then loginAccount, then the not-logged-in
    	// string. Each one is used only if it is non-null and non-empty; for example, an empty
    	// realName with a set nickName shows the nickName. The view is forced visible because
    	// onMessageEvent may have hidden it.
    	tv_name.setVisibility(View.VISIBLE);
    	if ( BaseApp.loginUser != null && BaseApp.loginUser.realName != null && !"".equals(BaseApp.loginUser.realName) ) {
    		tv_name.setText(BaseApp.loginUser.realName);
        } else if ( BaseApp.loginUser != null && BaseApp.loginUser.nickName != null && !"".equals(BaseApp.loginUser.nickName) ) {
        	tv_name.setText(BaseApp.loginUser.nickName);
        }else if ( BaseApp.loginUser != null && BaseApp.loginUser.loginAccount != null && !"".equals(BaseApp.loginUser.loginAccount) ) {
        	tv_name.setText(BaseApp.loginUser.loginAccount);
        } else {
        	tv_name.setText(getActivity().getString(R.string.not_logged));
        }
    	
    	// The member level is shown only when present; otherwise the view is removed from the
    	// layout.
    	if (BaseApp.loginUser != null && BaseApp.loginUser.memberLevel != null && !"".equals(BaseApp.loginUser.memberLevel)) {
    		member_level.setVisibility(View.VISIBLE);
    		member_level.setText(BaseApp.loginUser.memberLevel);
		} else {
			member_level.setVisibility(View.GONE);
		}
    	
    	// Runs on every resume, so each resume starts a new image request while a user is logged
    	// in.
    	setHeadImage();
    }
    
    class SetHeadImageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Receivers registered this way run on the main thread, so setHeadImage can update the
			// ImageView directly.
			if (intent != null && intent.getAction().equals(Constants.ACTION_SET_HEAD_IMAGE)) {
				setHeadImage();
			}
		}
    	
    }
}
