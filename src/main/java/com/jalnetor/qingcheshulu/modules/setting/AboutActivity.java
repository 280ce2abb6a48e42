/*
 * Shows the installed app's version name on the About page, read from the package manager for this
 * app's own package.
 */
package com.jalnetor.qingcheshulu.modules.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
    @ViewInject(R.id.version_app_tv)
    private TextView version_app_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.title_activity_about));
        PackageManager pm = this.getPackageManager();
        PackageInfo pi;
        try {
            // If the package lookup fails, the error is only logged and the text view keeps its
            // layout text.
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            String version = pi.versionName;
            version_app_tv.setText(version);
        } catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
    }
}
