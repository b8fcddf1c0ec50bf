/*
 * Shows the cart items handed over by the calling screen and, on confirm, sends them to the server
 * as one order row, then closes with RESULT_OK. onCreate reads the "tblName" and "cartlist" extras
 * before building the views, because initViews uses the table name to decide whether to add a
 * remark box. setupAdapter uses the same name to pick two tables: a local one used to build the
 * row and a remote one the row is sent to. submitOrder reads both tables, so it relies on
 * setupAdapter having run with "order" or "goodslist".
 */
package com.example.netvmeet.material;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.material.Adapter.CartCommitAdapter;
import com.example.netvmeet.material.entity.FoodDataObj;
import com.example.netvmeet.material.util.CanteenUtil;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

/**
 * 确定订单
 */
public class MaterialCommitActivity extends BaseActivity {

    /**
     * Items to order, from the "cartlist" extra. When the extra is absent this stays null, so
     * setupAdapter shows no list and submitOrder returns without sending.
     */
    private ArrayList<FoodDataObj> cartList;
    /**
     * Remote table the order row is sent to. It stays empty unless tableName is "order" or
     * "goodslist".
     */
    private String orderTableName = "";
    /**
     * Local table passed to CanteenUtil to build the order row; setupAdapter sets it together with
     * orderTableName.
     */
    private String myOrderTableName = "";
    /**
     * Cart kind from the "tblName" extra: "order" selects the canteen order tables and "goodslist"
     * selects the goods order tables.
     */
    private String tableName;

    /**
     * Exists only for "goodslist" carts, where addRemarkFooter creates it, and submitOrder reads
     * it only in that case.
     */
    private EditText remarkEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_material_commit);
        // Extras must be read before initViews, which branches on tableName.
        loadIntentExtras();

        initViews();
    }

    private void loadIntentExtras() {
        // Without an intent, tableName and cartList stay null and setupAdapter leaves the list
        // empty.
        Intent intent = getIntent();
        if (intent == null)
            return;

        tableName = intent.getStringExtra("tblName");
        cartList = intent.getParcelableArrayListExtra("cartlist");
    }

    private void initViews() {

        t_back_text.setText("确定订单");

        ListView listView = findViewById(R.id.commit_listview);
        // The footer is added before setupAdapter sets the adapter, which is the order older
        // ListView versions require for footer views.
        addRemarkFooter(listView);

        RelativeLayout cartBar = findViewById(R.id.commit_cart_bar);
        TextView cartCount = cartBar.findViewById(R.id.fragment_shopping_chart_count);
        Button confirm = cartBar.findViewById(R.id.fragment_shopping_chart_confirm_button);
        ImageView recoderImg = cartBar.findViewById(R.id.fragment_shopping_chart_recoder_img);
        ImageView cartImg = cartBar.findViewById(R.id.fragment_shopping_chart_image);

        // The cart bar layout is reused here with only its confirm button left visible.
        cartImg.setVisibility(View.GONE);
        cartCount.setVisibility(View.GONE);
        recoderImg.setVisibility(View.GONE);

        // The click is handled by this activity's onClick.
        confirm.setOnClickListener(this);

        setupAdapter(listView);
    }

    private void addRemarkFooter(ListView view) {
        if ("goodslist".equals(tableName)) {
            View vi = LayoutInflater.from(this).inflate(R.layout.goods_remark_layout, null);
            view.addFooterView(vi);
            remarkEdit = vi.findViewById(R.id.goods_remark_edit);
        }
    }

    private void setupAdapter(final ListView view) {

        if (TextUtils.isEmpty(tableName))
            return;

        if (cartList == null)
            return;

        // Each known name selects its own pair of tables; for example, "order" sends to
        // canteenorder and builds from myCanteenorder. Any other name leaves both empty while the
        // list is still shown.
        if ("order".equals(tableName)) {
            orderTableName = "canteenorder";
            myOrderTableName = "myCanteenorder";
        } else if ("goodslist".equals(tableName)) {
            orderTableName = "goodsorder";
            myOrderTableName = "myGoodsorder";
        }

        view.setAdapter(new CartCommitAdapter(this, cartList));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        switch (id) {
            case R.id.fragment_shopping_chart_confirm_button:

                // Submitting needs a network connection. Without one only a toast appears, and the
                // screen stays open so the user can try again.
                if (tableName.equals("order") || tableName.equals("goodslist")) {

                    if (NetTools.isNetworkAvailable(this))
                        submitOrder();
                    else
                        Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
                }
        }
    }

    private void submitOrder() {
        if (cartList == null)
            return;

        // The local table is handed to CanteenUtil together with the item string and the current
        // formatted time to build the row.
        Tbl tbl = MyApplication.canteenSet.getTable(myOrderTableName);
        StringBuffer ordersInfo = new StringBuffer();
        for (FoodDataObj foodDataObj : cartList) {
            // Each item is encoded as id_count followed by Separator.item, e.g. id 12 with count 3
            // gives "12_3" plus ITEM. The string keeps a trailing separator, and an empty cart
            // gives "".
            ordersInfo.append(foodDataObj.getId() + "_" + foodDataObj.getCount() + Separator.item);
        }

        Row row;
        if ("goodslist".equals(tableName)) {
            // Goods orders carry the remark typed in the footer, which is an empty string if
            // nothing was entered.
            row = CanteenUtil.createOrderRowWithRemark(tbl, ordersInfo.toString(), DateTool.formatTime(System.currentTimeMillis()),
                    remarkEdit.getText().toString());
        } else {
            row = CanteenUtil.createOrderRow(tbl, ordersInfo.toString(), DateTool.formatTime(System.currentTimeMillis()));
        }

        // The row is sent with updateById under the CANTEEN unit to the remote order table, and
        // the screen closes as soon as this call returns.
        DataTool.sendRowData(InfoType.updateById, PathType.unit, "CANTEEN", orderTableName, row);
        finishWithResult();
    }

    private void finishWithResult() {
        // Returns RESULT_OK with an empty intent so the caller can tell a sent order apart from a
        // back press, which leaves the default canceled result.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
