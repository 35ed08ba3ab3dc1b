/*
 * Base for the fragments. onCreateView inflates the subclass layout and injects annotated fields.
 * Once the activity is created, the application is stored and initialize runs, so subclass setup
 * can use both the views and the application.
 */
package cn.dorrivex.wst.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;

/**
 * Base for the fragments: like BaseActivity, subclasses supply the layout through
 * getLayoutResource, annotated fields are bound from it, and setup goes in initialize.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Null until onActivityCreated, so it cannot be used in onCreateView.
	 */
	public BaseApplication application;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		View view = inflater.inflate(getLayoutResource(), container, false);
		// Injection happens before initialize, so annotated views are ready there.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Assumes the app's Application class is a BaseApplication.
		application = (BaseApplication) getActivity().getApplication();
		initialize(savedInstanceState);
	}

	/**
	 * An empty hook; subclasses put their setup here.
	 */
	protected void initialize(Bundle savedInstanceState) {
	}

	/**
	 * Shown by the host screen, which keeps one dialog for all its fragments.
	 */
	public void showNetworkFailureDialog() {

		// Does nothing if the host is not a BaseActivity.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showNetworkFailureDialog();
		}
	}

	/**
	 * The layout inflated in onCreateView.
	 */
	public abstract int getLayoutResource();
}
