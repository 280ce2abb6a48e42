/*
 * Sets up shared process-wide state when the app starts. onCreate makes sure the storage root
 * folder exists, starts xUtils, builds the database helper and loads the server host and port from
 * saved config. It then turns the saved login account into the logged-in User by looking up that
 * id in the local database. Static fields hold state shared by all screens: the current location,
 * the logged-in user, a layout inflater and an activity list. getDbManager opens the database
 * lazily, so x.Ext.init must run before its first call.
 */
package com.jalnetor.qingcheshulu;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;

import com.baidu.location.BDLocation;
import com.jalnetor.qingcheshulu.beans.User;
import com.jalnetor.qingcheshulu.db.BaseDbHelper;
import com.jalnetor.qingcheshulu.modules.register.LoginProperty;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 *	单例模式 继承application
 */
public class BaseApp extends Application 
{
	private static BaseApp sInstance;
	
	private static DbManager mDbManager;
	private static BaseDbHelper mBaseDbHelper;
	
	public static List<Activity> activityList = new LinkedList<Activity>();
	
	public static BDLocation mCurrentLocation;
	
	public static User loginUser;
	
	public static LayoutInflater mLayoutInflater;
	
	public BaseApp() 
	{
	}
	
    public static BaseApp getInstance() 
    {
        if (sInstance==null) 
        {
        	sInstance=new BaseApp();
		}        
        return sInstance;
    }
    
    public void onCreate() 
    {
    	super.onCreate();
    	creatRootFolder();
    	// After this assignment, getInstance returns the instance the framework created; the
    	// inflater set up at the end of onCreate relies on that.
    	sInstance = this;
    	
    	//xutils3
		x.Ext.init(this);
		
		initCrashHandler();
		initDbHelper();
		
		// A null account means no saved login, so loginUser stays null. Otherwise the account is
		// parsed as an int and used as the userId key. findFirst returns null when no row matches,
		// and loginUser is then left unchanged.
		String userID = LoginProperty.getAppConfig(this).getLoginAccount();
		GlobleVar.hostIp=LoginProperty.getAppConfig(this).getHostIp();
		GlobleVar.hostPort=LoginProperty.getAppConfig(this).getHostPort();
		
		if (userID!=null) 
		{
			try 
			{
				int uid = Integer.valueOf(userID);
				User user = getDbManager().selector(User.class).where("userId", "=", uid).findFirst();
				if (user!=null) 
				{
					loginUser = user;
				}
			} 
			catch (DbException e) 
			{
				e.printStackTrace();
			}
		}
		
		mLayoutInflater = LayoutInflater.from(getInstance());
	}
    
	/**
	 * 返回数据库操作类
	 * @return
	 */
	public static DbManager getDbManager()
	{
		// The database is opened once and then cached. If getDb throws, the field stays null and
		// returns null, and the next call tries again.
		if (mDbManager == null) 
		{
			try {
				mDbManager = x.getDb(BaseDbHelper.getmDaoConfig());
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return mDbManager;
	}
	
	public static BaseDbHelper initDbHelper()
	{
		if ( mBaseDbHelper== null) 
		{
			mBaseDbHelper = new BaseDbHelper(Constants.SDPATH,"Base.db");
		}
		return mBaseDbHelper;
	}
	
	private void initCrashHandler() {
		
	}
	
	
	private void creatRootFolder() 
	{
		String sdpath=Constants.SDPATH;
		try 
		{
			File rootFolder = new File(sdpath);
			if (!rootFolder.exists()) 
			{
				rootFolder.mkdirs();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void setNewLocation(BDLocation mCurrentLocation)
	{
		BaseApp.mCurrentLocation = mCurrentLocation;
	}
}
