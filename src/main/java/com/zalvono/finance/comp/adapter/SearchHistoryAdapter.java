/*
 * Shows stored search history in a list backed by a database cursor. newView inflates a row and
 * puts a ProductViews holder in its tag with only the product name view set, and bindView reads
 * the name from the cursor and writes it through that holder. runQueryOnBackgroundThread builds a
 * fresh cursor over the whole search history table through the ORMLite DAO and does not use the
 * filter text.
 */
package com.zalvono.finance.comp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.StatementBuilder;
import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.beans.SearchHistory;
import com.zalvono.finance.comp.util.DBHelper;

import java.sql.SQLException;

public class SearchHistoryAdapter extends CursorAdapter {

	private LayoutInflater flater;
	private DBHelper odb;
	private View view;
	private ProductViews sViews;

	public SearchHistoryAdapter(Context context, Cursor c, DBHelper db) {
		super(context, c);
		this.odb = db;
		flater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The view field is overwritten on every call, so it only ever holds the most recently
		// inflated row.
		view = flater.inflate(R.layout.searchable_item, null);
		ProductViews sViews = new ProductViews();
		sViews.tv_productname = (TextView) view.findViewById(R.id.tv_productname);
		view.setTag(sViews);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String productName = cursor.getString(3);//搜索历史记录表第四列保存产品名称
		// Relies on newView having set the holder as the tag; the sViews field is reused for each
		// bind.
		sViews = (ProductViews) view.getTag();
		sViews.tv_productname.setText(productName);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cur = null;
		try {
			// The query has no where clause, so every search history row is selected.
			PreparedQuery<SearchHistory> preparedQuery = odb.getDao(SearchHistory.class).queryBuilder().prepare();
			AndroidCompiledStatement stmt = (AndroidCompiledStatement) preparedQuery.compile(odb.getConnectionSource()
					.getReadWriteConnection(), StatementBuilder.StatementType.SELECT);
			cur = stmt.getCursor();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null is returned when building or compiling the query throws SQLException.
		return cur;
	}

}
