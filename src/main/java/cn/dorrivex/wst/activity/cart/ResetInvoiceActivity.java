/*
 * Edits invoice settings and hands them back to the caller as radio positions. The incoming extras
 * invoiceType and invoiceContent are child indexes into their radio groups. invoiceTitle selects
 * the personal option when it equals the label_invoices_personal string, and otherwise the company
 * option, with the title shown in edit_company. Saving reads each group's checked position and
 * returns the same three extras with RESULT_OK, replacing the title with the personal label when
 * the first head option is checked. Checked-change handling shows the company field only for the
 * second head option, and hides the type and head sections when the no-invoice option is picked.
 */
package cn.dorrivex.wst.activity.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.helper.DialogHelper;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

public class ResetInvoiceActivity extends BaseActivity {
	@ViewInject(R.id.radio_invoice_type)
	private RadioGroup radio_invoice_type;
	@ViewInject(R.id.radio_invoice_head)
	private RadioGroup radio_invoice_head;
	@ViewInject(R.id.edit_company)
	private EditText edit_company;
	@ViewInject(R.id.radio_invoice_content)
	private RadioGroup radio_invoice_content;

	private String invoiceTitle;
	private int invoiceType;
	private int invoiceContent;
	private String personal;

	@Override
	public int getReslayoutResID() {
		return R.layout.activity_reset_invoice;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		setTitleText(R.string.title_invoice).showBackButton()
				.showTextMenu(R.string.label_save, getSaveListener());

		// A missing extra gives 0, the first child; an index past the group's child count makes
		// getChildAt return null and getId fail.
		invoiceType = getIntent().getIntExtra("invoiceType", 0);
		invoiceTitle = getIntent().getStringExtra("invoiceTitle");
		invoiceContent = getIntent().getIntExtra("invoiceContent", 0);
		personal = getString(R.string.label_invoices_personal);

		edit_company.setText(invoiceTitle);
		radio_invoice_type.check(radio_invoice_type.getChildAt(invoiceType)
				.getId());
		// With no invoiceTitle extra, personal.equals(null) is false, so the company option is
		// checked and edit_company is given a null text.
		radio_invoice_head.check(radio_invoice_head.getChildAt(
				personal.equals(invoiceTitle) ? 0 : 1).getId());
		radio_invoice_content.check(radio_invoice_content
				.getChildAt(invoiceContent).getId());
	}

	private View.OnClickListener getSaveListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int invoiceTypePosition = getCheckedRadioButtonPosition(radio_invoice_type);
				int invoiceTitlePosition = getCheckedRadioButtonPosition(radio_invoice_head);
				int invoiceContentPosition = getCheckedRadioButtonPosition(radio_invoice_content);

				String company = edit_company.getText().toString();

				// The company option (position 1) needs a non-empty company name, e.g. an empty
				// field only shows a prompt and nothing is returned.
				if (invoiceTitlePosition == 1 && "".equals(company)) {
					DialogHelper.showPrompt(ResetInvoiceActivity.this,
							R.string.label_company_space, null);
				} else {
					// Position 0 sends the personal label as the title, whatever was typed in
					// edit_company.
					company = invoiceTitlePosition == 0 ? personal : company;

					Intent intent = new Intent();
					intent.putExtra("invoiceType", invoiceTypePosition);
					intent.putExtra("invoiceTitle", company);
					intent.putExtra("invoiceContent", invoiceContentPosition);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		};
	}

	@OnRadioGroupCheckedChange({ R.id.radio_invoice_head,
			R.id.radio_invoice_content })
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.radio_invoice_head:
			// INVISIBLE hides the company field but keeps its layout space.
			edit_company
					.setVisibility(radio_invoice_head.getChildAt(1).getId() == checkedId ? View.VISIBLE
							: View.INVISIBLE);
			break;
		case R.id.radio_invoice_content:
			switch (checkedId) {
			// Choosing no invoice hides the type and head sections; any other content option shows
			// them again.
			case R.id.radio_not_invoices:
				findViewById(R.id.text_invoice_type).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.radio_invoice_type).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.text_reset_invoice_title).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.layout_radio_invoice_head).setVisibility(
						View.INVISIBLE);
				
				break;
			default:
				findViewById(R.id.text_invoice_type).setVisibility(
						View.VISIBLE);
				findViewById(R.id.radio_invoice_type).setVisibility(
						View.VISIBLE);
				findViewById(R.id.text_reset_invoice_title).setVisibility(
						View.VISIBLE);
				findViewById(R.id.layout_radio_invoice_head).setVisibility(
						View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Returns the checked child's index, or -1 when nothing is checked or the checked id belongs
	 * to no direct child.
	 */
	public int getCheckedRadioButtonPosition(RadioGroup group) {
		int checkedId = group.getCheckedRadioButtonId();
		if (checkedId != -1) {
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i).getId() == checkedId) {
					return i;
				}
			}
			return -1;
		} else
			return -1;

	}
}
