/*
 * Base fragment that builds its view through xUtils annotation injection instead of a hand-written
 * onCreateView, and offers a short toast helper shown on the hosting activity.
 */
package com.jalnetor.qingcheshulu.uibase;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.xutils.x;

public class BaseFragmentV4 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds the @ContentView layout, @ViewInject fields and @Event handlers.
        return x.view().inject(this, inflater, container);
    }

    /**
     * Uses getActivity() as the context, so call it only while the fragment is attached.
     */
    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
