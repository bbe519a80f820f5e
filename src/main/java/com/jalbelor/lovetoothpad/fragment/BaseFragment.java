/*
 * Base class for this app's fragments. It stores the activity it is attached to and offers helpers
 * that hide or recolor a view with id title in a given layout. It also passes navigation requests
 * to the host when that host is a MainActivity: showing a fragment in the sub or main area,
 * clearing the stack, and going back. Each navigation helper finds the host through getMain and
 * does nothing when that returns null, so call them only while the fragment is attached.
 */
package com.jalbelor.lovetoothpad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalbelor.lovetoothpad.MainActivity;
import com.jalbelor.lovetoothpad.R;

public class BaseFragment extends Fragment {
    /**
     * Set in onAttach and null until then.
     */
    Activity mContext = null;

    public BaseFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Returning null means the base class draws no UI; subclasses override this to inflate their
     * own layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Hides the title view only when it is found and passes the class check against
     * RelativeLayout; otherwise the layout is left unchanged.
     */
    public void hiddenNavBar(View v) {
        View title = v.findViewById(R.id.title);
        if (title != null && title.getClass().isAssignableFrom(RelativeLayout.class)) {
            ((RelativeLayout) title).setVisibility(View.GONE);
        }
        return;
    }

    public void setNavBarBg(View v, int color) {
        View title = v.findViewById(R.id.title);
        if (title != null) {
            title.setBackgroundColor(color);
        }
        return;
    }

    /**
     * Returns the host cast to MainActivity when the class check passes, else null; getActivity is
     * dereferenced directly, so this needs an attached fragment.
     */
    public MainActivity getMain() {
        Activity activity = getActivity();
        MainActivity main = null;
        if (activity.getClass().isAssignableFrom(MainActivity.class)) {
            main = (MainActivity) activity;
        }
        return main;
    }

    public void clearStack() {
        MainActivity main = getMain();
        if (main != null) {
            main.clearStack();
        }
        return;
    }

    /**
     * Shorthand for the two-argument form with isPushStack set to true.
     */
    public void startFragmentOnSub(Fragment fragment) {
        startFragmentOnSub(fragment, true);
    }

    public void startFragmentOnSub(Fragment fragment, boolean isPushStack) {
        MainActivity main = getMain();
        if (main != null) {
            main.showFragmentOnSub(fragment, isPushStack);
        }
    }

    /**
     * Shorthand for the two-argument form with isPushStack set to true.
     */
    public void startFragmentOnMain(Fragment fragment) {
        startFragmentOnMain(fragment, true);
    }

    public void startFragmentOnMain(Fragment fragment, boolean isPushStack) {
        MainActivity main = getMain();
        if (main != null) {
            main.showFragmentOnMain(fragment, isPushStack);
        }
    }
    
    public void back() {
        MainActivity main = getMain();
        if (main != null) {
            main.back();
        }
    }

    /**
     * Returns a new BaseDefaultFragment instance on every call.
     */
    public BaseFragment createDefault() {
        return new BaseDefaultFragment();
    }

}
