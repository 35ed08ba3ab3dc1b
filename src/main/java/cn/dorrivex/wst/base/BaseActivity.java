/*
 * A base activity that puts a shared custom title bar above each subclass's layout and offers
 * chained calls to show a back button, title, text or image menu, or search box in it. onCreate
 * requests the window feature, sets the content layout and then the title bar, in that order. It
 * injects views and fills the application and fragment manager fields before calling the
 * initialize hook, which onNewIntent calls again. Pausing hides the soft keyboard.
 */
package cn.dorrivex.wst.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.activity.home.GlobalGoodsSearchActivity;
import cn.dorrivex.wst.activity.home.GlobalMarketSearchActivity;
import cn.dorrivex.wst.constant.Type;
import cn.dorrivex.wst.helper.DialogHelper;
import cn.dorrivex.wst.widget.SearchEditText;
import cn.dorrivex.wst.widget.SearchEditText.OnSearchClickListener;

import com.lidroid.xutils.ViewUtils;
import com.testin.agent.TestinAgent;

public abstract class BaseActivity extends FragmentActivity {

	public BaseApplication application;
	public FragmentManager manager;

	private ImageView image_back;
	private ImageView image_menu;
	private TextView text_title;
	private TextView text_menu;
	private SearchEditText edit_search;

	/**
	 * Created on the first network-failure call and reused afterwards, so repeated failures show
	 * the same dialog instead of stacking new ones.
	 */
	private AlertDialog networdDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The custom title feature must be requested before any content is set, because Android
		// rejects feature requests once content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.setContentView(getReslayoutResID());
		// Applied after the content view, this puts view_titlebar into the title area; the title
		// bar methods below find their views there by id.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar);

		ViewUtils.inject(this);

		TestinAgent.init(this);

		manager = getSupportFragmentManager();
		application = (BaseApplication) getApplication();

		// Runs last, so subclass code can already use application, manager and the injected views.
		initialize(savedInstanceState);
	}

	/**
	 * Hook for subclass setup that receives null when onNewIntent calls it again, so overrides
	 * must not rely on the bundle.
	 */
	protected void initialize(Bundle savedInstanceState) {
	};

	public BaseActivity showBackButton() {
		return showBackButton(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	/**
	 * Each title bar method looks its view up again by id, stores it in a field and returns this,
	 * so calls chain as showBackButton().setTitleText(title).
	 */
	public BaseActivity showBackButton(OnClickListener listener) {

		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setVisibility(View.VISIBLE);
		image_back.setOnClickListener(listener);

		return this;
	}

	public BaseActivity setTitleText(String title) {

		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setVisibility(View.VISIBLE);
		text_title.setText(title);

		return this;
	}

	public BaseActivity setTitleText(int titleId) {

		return setTitleText(getString(titleId));
	}

	public BaseActivity showTextMenu(String menu, OnClickListener listener) {

		// The menu container is made visible first because showSearchEdit and hideAllView set it
		// to GONE.
		findViewById(R.id.layout_menu).setVisibility(View.VISIBLE);

		text_menu = (TextView) findViewById(R.id.text_menu);
		text_menu.setVisibility(View.VISIBLE);
		text_menu.setText(menu);
		text_menu.setOnClickListener(listener);

		return this;
	}

	public BaseActivity showTextMenu(int menuId, OnClickListener listener) {

		return showTextMenu(getString(menuId), listener);
	}

	public BaseActivity showImageMenu(int menuId, OnClickListener listener) {

		findViewById(R.id.layout_menu).setVisibility(View.VISIBLE);

		image_menu = (ImageView) findViewById(R.id.image_menu);
		image_menu.setVisibility(View.VISIBLE);
		image_menu.setImageResource(menuId);
		image_menu.setOnClickListener(listener);

		return this;
	}

	public BaseActivity showSearchEdit(final Type type,
			final boolean isOverseas) {

		return showSearchEdit(type,
				new OnSearchClickListener() {

					@Override
					public void onSearch(View v, String content) {

						Intent intent = new Intent();

						// Commodity opens the goods search and passes isOverseas, Market and Shop
						// share the market search, and any other type leaves the intent without a
						// target class.
						switch (type) {
						case Commodity:
							intent.setClass(BaseActivity.this,
									GlobalGoodsSearchActivity.class);
							intent.putExtra("isOverseas", isOverseas);
							break;

						case Market:
						case Shop:
							intent.setClass(BaseActivity.this,
									GlobalMarketSearchActivity.class);
							break;

						default:
							break;
						}

						// type and keywords are added whatever the branch, so both search screens
						// receive the same two extras.
						intent.putExtra("type", type);
						intent.putExtra("keywords", content);

						startActivity(intent);
						
						
					}
				});
	}
	
	public BaseActivity showSearchEdit(final Type type){
		
		return showSearchEdit(type, false);
	}
	

	public BaseActivity showSearchEdit(Type type, OnSearchClickListener listener) {

		// The menu area is hidden so the search box takes its place; calling a menu method
		// afterwards shows both.
		findViewById(R.id.layout_menu).setVisibility(View.GONE);

		findViewById(R.id.layout_search).setVisibility(View.VISIBLE);
		edit_search = (SearchEditText) findViewById(R.id.edit_search);
		edit_search.setVisibility(View.VISIBLE);
		edit_search.setFocusable(true);

		switch (type) {
		case Commodity:
			edit_search.setHint(R.string.hint_commodity);
			break;

		case Market:
			edit_search.setHint(R.string.hint_market);
			break;

		case Shop:
			edit_search.setHint(R.string.hint_shop);
			break;

		default:
			break;
		}

		edit_search.setSearchListener(listener);

		return this;
	}

	/**
	 * Only the title bar's children and their direct children are set to GONE; deeper views keep
	 * their own visibility but are hidden along with their parent.
	 */
	public BaseActivity hideAllView() {

		ViewGroup layout = (ViewGroup) findViewById(R.id.titlebar_layout);

		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			child.setVisibility(View.GONE);

			if (child instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) child;
				for (int j = 0; j < group.getChildCount(); j++) {
					group.getChildAt(j).setVisibility(View.GONE);
				}
			}
		}

		return this;
	}

	public void hideTextMenu() {

		// INVISIBLE keeps the menu's space in the title bar, unlike the GONE used by the other
		// hide methods.
		findViewById(R.id.text_menu).setVisibility(View.INVISIBLE);
	}

	public BaseActivity goneBackButton() {

		findViewById(R.id.image_back).setVisibility(View.GONE);

		return this;
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// The new intent replaces the stored one before initialize runs again, so getIntent inside
		// initialize returns the new extras.
		setIntent(intent);
		initialize(null);
	}

	public void showNetworkFailureDialog() {

		try {

			if (networdDialog == null) {
				networdDialog = DialogHelper.showPrompt(this,
						R.string.toast_netword_failure, null);

			} else {
				networdDialog.show();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public SearchEditText getSearchEdit() {

		return (SearchEditText) findViewById(R.id.edit_search);
	}

	public BaseActivity getActivity() {
		return this;
	}

	public abstract int getReslayoutResID();

	@Override
	protected void onPause() {

		super.onPause();

		hideKeyboard();
	}

	private void hideKeyboard() {

		// The whole softInputMode value is compared, so the keyboard is left alone only when the
		// mode equals SOFT_INPUT_STATE_HIDDEN exactly; a focused view is needed for its window
		// token, and HIDE_NOT_ALWAYS leaves a keyboard the user forced open.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}
}
