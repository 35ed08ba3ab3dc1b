/*
 * Shows the signed-in account's name, type and avatar, and embeds a details fragment chosen by
 * account type. The fragment owns the save logic: its listener is wired to the title bar's save
 * menu, and then the fragment is committed into the layout container.
 */
package cn.dorrivex.wst.activity.self.account_center;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.ImageLoaderHelper;
import cn.dorrivex.wst.widget.CircleImageView;

import com.lidroid.xutils.view.annotation.ViewInject;

public class AccountInfoActivity extends BaseActivity {

	@ViewInject(R.id.image_head)
	private CircleImageView image_head;
	@ViewInject(R.id.text_user_name)
	private TextView text_user_name;
	@ViewInject(R.id.text_user_type)
	private TextView text_user_type;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_account_info;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);

		setTitleText(R.string.titlebar_account_info).showBackButton();
		// The transaction is opened here but committed only once the fragment has been chosen
		// below.
		FragmentTransaction transaction = manager.beginTransaction();

		text_user_name.setText(application.account.UserName);
		AccountFragment fragment;

		// user type 2 is a company account, everything else a personal one
		switch (application.account.UserType) {
		case 2:
			text_user_type.setText("企业用户");
			fragment = new CompanyInfoFragment();
			break;

		default:
			text_user_type.setText("个人用户");
			fragment = new UserInfoFragment();
			break;
		}

		// The save menu calls the chosen fragment's listener, so saving works the same way for
		// either account type.
		showTextMenu(R.string.label_save, fragment.getSaveListener());
		transaction.replace(R.id.layout_account_info, fragment);
		// commitAllowingStateLoss does not throw if the activity's state was already saved; in
		// that case the fragment change may not survive a restore.
		transaction.commitAllowingStateLoss();

		image_head.setDefaultImageResId(R.drawable.head_default);
		image_head.setImageUrl(application.account.Avatar, ImageLoaderHelper.getInstance());
	}
}
