/*
 * Shows a help screen, and tapping its image returns to the previous screen through the base
 * class's back helper. onResume and onPause report the page's start and end to Umeng analytics
 * under the same page name.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalbelor.lovetoothpad.R;
import com.umeng.analytics.MobclickAgent;

public class CheckHelpFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the layout's root are not applied. The
        // fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.activity_check_help, null);
        initControls(view);
        return view;
    }

    private void initControls(View view) {
        ImageView mImageView = (ImageView) view.findViewById(R.id.check_help_imageview);
        mImageView.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                // Delegates to MainActivity.back through the base class and does nothing if the
                // host is not a MainActivity.
                back();
            }
        });
    }
    
    // Umeng设置
    @Override
    public void onResume() {
        super.onResume();
        // This name must match the one passed to onPageEnd so that Umeng pairs the two calls into
        // one page visit.
        MobclickAgent.onPageStart("CheckHelpFragment"); // 统计页面
    }
    
    // Umeng设置
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CheckHelpFragment");
    }
}
