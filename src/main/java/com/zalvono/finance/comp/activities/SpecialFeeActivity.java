/*
 * Shows a product's special fee table as an expandable list. It reads the "amount" tags for the
 * product code passed in the intent and splits each tag's comma-separated values into one row of a
 * grid. It then pivots that grid: every value after the first in the first tag becomes a group
 * title, and the other tags supply that group's "label:value" children. The groups go to
 * SpecialFeeAdapter, and the first group opens expanded.
 */
package com.zalvono.finance.comp.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.adapter.SpecialFeeAdapter;
import com.zalvono.finance.comp.beans.ProductTag;
import com.zalvono.finance.comp.beans.dao.impl.ProductTagDaoImpl;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.ViewHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SpecialFeeActivity extends BaseActivity {
    private ExpandableListView mElv;
    private SpecialFeeAdapter mAdapter;
    private Button mBtnBack;

    /**
     * One group in the list: a title plus the child lines shown beneath it.
     */
    public class Entry {

        public String title;

        public String[] content;
    }

    private List<ProductTag> mList;
    private ProductTagDaoImpl mTagDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.special_fee);
        ViewHelper.initBackButton(this);

        Intent intent = getIntent();
        String productCode = intent.getStringExtra("product_code");

        DBHelper h = new DBHelper(SpecialFeeActivity.this);
        mTagDao = new ProductTagDaoImpl(h);
        try {
            // If the query fails, an empty list is used, so the screen shows no groups instead of
            // failing.
            mList = mTagDao.query("amount", productCode);
        } catch (SQLException e) {
            e.printStackTrace();
            mList = new ArrayList<ProductTag>();
        }
        List<Entry> list = new ArrayList<SpecialFeeActivity.Entry>();

        // One row per tag and one column per comma-separated field; column 0 of each row holds
        // that tag's label.
        String[][] dd = new String[mList.size()][];
        for (int i = 0; i < mList.size(); i++) {
            dd[i] = mList.get(i).getSetValues().split(",");
        }

        // 第一个标签的取值作为分组标题，其余标签按“名称:取值”作为子项
        int col = dd.length;
        // The group count comes from the first tag alone, so every other tag needs at least as
        // many values. Example: "A,1,2" and "B,x,y" give two groups, titled "1" with child "B:x"
        // and "2" with child "B:y".
        int row = col > 0 ? dd[0].length : 0;
        // Starts at 1 because column 0 holds labels, not values.
        for (int x = 1; x < row; x++) {
            Entry en = new Entry();
            Vector<String> ve = new Vector<String>();

            for (int y = 0; y < col; y++) {
                // Row 0 gives the group title and never adds a child, so each group lists only the
                // other tags.
                if (y == 0) {
                    en = new Entry();
                    en.title = dd[y][x];
                    ve = new Vector<String>();

                } else {
                    ve.add(dd[y][0] + ":" + dd[y][x]);
                }
            }

            String[] objs = new String[ve.size()];
            ve.copyInto(objs);

            en.content = objs;
            list.add(en);

        }

        mAdapter = new SpecialFeeAdapter(list, this);

        mElv = (ExpandableListView) findViewById(R.id.elv);

        mElv.setDividerHeight(0);
        mElv.setChildDivider(new ColorDrawable(0x666666));
        mElv.setAdapter(mAdapter);
        if (mList.size() > 0) {
            mElv.expandGroup(0);
        }

        mBtnBack = (Button) findViewById(R.id.btn_back2);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
