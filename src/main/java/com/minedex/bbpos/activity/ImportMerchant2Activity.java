/*
 * Displays the current user's merchant record as read-only text. The MerInfo is fetched from
 * UserServer.getUser() when the activity object is constructed, and InitView copies seven of its
 * fields into text views. Tapping the bank-name view opens a small popup below it repeating that
 * value, and InitProcess sets the title and back button.
 */
package com.minedex.bbpos.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.BaseActivity;
import com.bean.MerInfo;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.UserServer;

/**
 * 导入商户信息2
 */
public class ImportMerchant2Activity extends BaseActivity {

    private TextView t_merchant_name;

    private TextView t_id_no;

    private TextView t_name;

    private TextView t_address;

    private TextView t_bank_account;

    private TextView t_card_hold;

    private TextView t_card_bankold;

    ImportMerchant2Activity activity = this;
    MerInfo merinfo;

    /**
     * Runs before onCreate, so UserServer must already hold a user. If getUser() returns null this
     * throws, and if getMerinfo() returns null, InitView throws later.
     */
    public ImportMerchant2Activity() {
        merinfo=UserServer.getUser().getMerinfo();
    }

    @Override
    public int InitLayout() {
        return R.layout.activity_import_merchant2;
    }

    @Override
    public void InitView() {
        t_merchant_name = (TextView) findViewById(R.id.t_merchant_name);
        t_id_no = (TextView) findViewById(R.id.t_id_no);
        t_name = (TextView) findViewById(R.id.t_name);
        t_address = (TextView) findViewById(R.id.t_address);
        t_bank_account = (TextView) findViewById(R.id.t_bank_account);
        t_card_hold = (TextView) findViewById(R.id.t_card_hold);
        t_card_bankold = (TextView) findViewById(R.id.t_card_bankold);

        // Each TextView gets one MerInfo getter; a null value shows as empty text.
        t_merchant_name.setText(merinfo.getMerName());
        t_id_no.setText(merinfo.getIdNumber());
        t_name.setText(merinfo.getCorpPerson());
        t_address.setText(merinfo.getAddress());
        t_bank_account.setText(merinfo.getAcctCode());
        t_card_hold.setText(merinfo.getAcqName());
        t_card_bankold.setText(merinfo.getAcqBankName());
    }

    @Override
    public void InitListener() {
        // Only the bank-name view gets a click listener.
        t_card_bankold.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });
    }

    @Override
    public void InitProcess() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("商户信息");

        Button buttonBack = (Button) findViewById(R.id.btn_left);
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showPopupWindow(View v) {
        // Inflated with a null root, so the item's own layout params are ignored and the popup
        // sizes itself to WRAP_CONTENT.
        View view = getLayoutInflater().inflate(R.layout.textitem, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_item);
        textView.setText(merinfo.getAcqBankName());

        PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        /**设置点击其他部分隐藏*/
        pop.setOutsideTouchable(true);
        // On older Android versions an outside touch dismisses a PopupWindow only when a
        // background drawable is set, so the empty BitmapDrawable works together with
        // setOutsideTouchable.
        pop.setBackgroundDrawable(new BitmapDrawable());
        /**设置显示位置*/
        pop.showAsDropDown(v);
    }
}
