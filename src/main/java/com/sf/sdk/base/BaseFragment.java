package com.sf.sdk.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sf.sdk.util.ResourceUtil;

/**
 * Base of the SDK screens' fragments. Layouts and views are looked up by name.
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    protected View inflateLayout(LayoutInflater inflater, ViewGroup container, String layoutName) {
        return inflater.inflate(ResourceUtil.getLayout(getActivity(), "R.layout." + layoutName), container, false);
    }

    protected View findView(View root, String idName) {
        return ResourceUtil.findView(root, "R.id." + idName);
    }

    protected String getStringByName(String stringName) {
        return ResourceUtil.getString(getActivity(), "R.string." + stringName);
    }

    /**
     * Sets a click action on the view of that id, if the layout has it.
     */
    protected View onClick(View root, String idName, View.OnClickListener listener) {
        View view = findView(root, idName);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    protected void setVisible(View root, String idName, boolean visible) {
        View view = findView(root, idName);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
