/*
 * Lets the user pick a quantity for one goods item. The lower bound is the "startNumber" extra,
 * which defaults to 1, and the upper bound is the item's StockNumber from the local database. The
 * minus and plus images step the number, and the text watcher pulls typed values back into range.
 * The watcher also enables each button only where a further step is possible. Submit returns the
 * value as a long "number" extra with RESULT_OK. Tapping the dismiss text or the surrounding
 * container closes the screen without setting a result.
 */
package cn.dorrivex.wst.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.dao.GoodsDetails;
import cn.dorrivex.wst.helper.DBHelper;
import cn.dorrivex.wst.helper.NumberFormatHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class GoodsNumberActivity extends Activity implements TextWatcher {

    @ViewInject(R.id.image_minus)
    private ImageView image_minus;
    @ViewInject(R.id.image_plus)
    private ImageView image_plus;
    @ViewInject(R.id.edit_number)
    private EditText edit_number;
    private GoodsDetails goodsDetails;
    private int startNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_goods_number);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        ViewUtils.inject(this);
        initialize(savedInstanceState);
    }

    private void initialize(Bundle savedInstanceState) {
        String id = getIntent().getStringExtra("id");
        startNumber = getIntent().getIntExtra("startNumber", 1);
        // The item is looked up by the "id" extra, and every stock bound below comes from this
        // record.
        goodsDetails = DBHelper.getGoodsDetails(id);

        // The listener is attached before the first setText, so that call already runs
        // onTextChanged and sets both buttons.
        edit_number.addTextChangedListener(this);
        edit_number.setText(String.valueOf(startNumber));

        // Minus starts disabled because the field begins at the lower bound. Plus is disabled when
        // stock does not exceed the start value, e.g. stock 3 with startNumber 3.
        image_minus.setEnabled(false);
        if (goodsDetails.StockNumber <= startNumber) {
            image_plus.setEnabled(false);
        }
    }

    @OnClick({R.id.text_dismiss, R.id.view_container})
    public void onExitClick(View v) {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @OnClick({R.id.image_minus, R.id.image_plus})
    public void onChangeClick(View v) {
        long number = NumberFormatHelper.parseLong(edit_number.getText().toString());
        switch (v.getId()) {
            case R.id.image_minus:
                // Steps stay within startNumber and StockNumber. For example, with startNumber 1
                // and stock 5, pressing plus at 5 leaves 5. Writing the text back fires
                // onTextChanged, which updates the buttons.
                if (number > startNumber) {
                    number--;
                }
                break;
            case R.id.image_plus:
                if (number < goodsDetails.StockNumber) {
                    number++;
                }
                break;
        }

        edit_number.setText(String.valueOf(number));
    }

    @OnClick(R.id.text_submit)
    public void onSubmitClick(View v) {
        long number = NumberFormatHelper.parseLong(edit_number.getText().toString());

        Intent intent = new Intent();
        intent.putExtra("number", number);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        System.out.println("s = [" + s + "], start = [" + start + "], before = [" + before + "], count = [" + count
                + "]");
        // An out-of-range value is rewritten to the nearest bound, and that setText runs this
        // method again with the bounded text. For example, typing 9 with stock 5 rewrites the
        // field to "5".
        long number = NumberFormatHelper.parseLong(s.toString());

        if (number > goodsDetails.StockNumber) {
            edit_number.setText(String.valueOf(goodsDetails.StockNumber));
        } else if (number < startNumber) {
            edit_number.setText(String.valueOf(startNumber));
        }

        // These lines use the number before it was bounded, but they still give the same state as
        // for the bounded value. For example, 0 with startNumber 1 and stock 5 gives minus off and
        // plus on, exactly as 1 would.
        image_minus.setEnabled(number > startNumber);
        image_plus.setEnabled(number < goodsDetails.StockNumber);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
