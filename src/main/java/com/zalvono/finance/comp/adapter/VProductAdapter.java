/*
 * Lists products with name, company, a hot-sale mark, a remove button and a calculate button; the
 * adapter itself handles clicks on both buttons, which carry their row position in the tag.
 * Calculate shows a toast when the product has no rate formula; otherwise it disables the button,
 * hands it to ProductListActivity, saves the search keyword and checks login expiry, then either
 * forwards to payment or opens the fee calculation and increases the product's hit count. Remove
 * asks for confirmation, then deletes the favorite and drops the row, or hides the remove button
 * on cancel.
 */
package com.zalvono.finance.comp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.activities.ProductListActivity;
import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.beans.dao.IFavoritesDao;
import com.zalvono.finance.comp.beans.dao.IProductDao;
import com.zalvono.finance.comp.beans.dao.impl.FavoritesDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.ProductDaoImpl;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.ViewHelper;
import com.zalvono.finance.vview.VDialog;

import java.util.List;

public class VProductAdapter extends BaseAdapter implements OnClickListener {

	private Context context;
	private List<Product> list;
	private LayoutInflater mInflater;
	private String mCompanyName;
	private IFavoritesDao mFavoriteDao;
	private IProductDao mProductDao;

	public VProductAdapter(Context context, List<Product> list, String comapnyName) {
		super();
		this.context = context;
		this.list = list;
		mCompanyName = comapnyName;
		mInflater = LayoutInflater.from(context);
		// One DBHelper is shared by the product and favorites DAOs.
		DBHelper db = new DBHelper(context);
		mProductDao = new ProductDaoImpl(db);
		mFavoriteDao = new FavoritesDaoImpl(db);
	}

	/**
	 * Neither setter calls notifyDataSetChanged; the caller must do that after replacing the list
	 * or company.
	 */
	public void setProducts(List<Product> list) {
		this.list = list;
	}

	public void setmCompanyName(String mCompanyName) {
		this.mCompanyName = mCompanyName;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Product getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.product_listview_item, null);
		}
		// A position past the end of the list leaves the row unbound and returns it as is.
		if (list.size() > position) {
			TextView tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			TextView tv_com_name = (TextView) convertView.findViewById(R.id.tv_company_name);
			Button btn_calculate = (Button) convertView.findViewById(R.id.btn_calculate);
			ImageButton btnRemove = (ImageButton) convertView.findViewById(R.id.btn_remove);
			ImageButton btnHotSale = (ImageButton) convertView.findViewById(R.id.btn_hot_sale);
			Product product = list.get(position);
			tv_product_name.setText(product.getProductAbbName());
			Company com = product.getCompanyOwerCom();
			if (com != null) {
				tv_com_name.setText(com.getComName());
			} else {
				// A product without a company shows the adapter's company name; unlike onClick, a
				// company with an empty name is still shown here.
				tv_com_name.setText(mCompanyName);
			}
			if (product.isRemoveVisible()) {
				btnRemove.setVisibility(View.VISIBLE);
			} else {
				btnRemove.setVisibility(View.GONE);
			}

			// Only the exact literal shown marks a hot seller; the button is made non-focusable so
			// it does not take focus away from the list row.
			if ("是".equals(product.getHotSales())) {
				btnHotSale.setVisibility(View.VISIBLE);
				btnHotSale.setFocusable(false);
				btnHotSale.setFocusableInTouchMode(false);
			} else {
				btnHotSale.setVisibility(View.GONE);
			}
			// The position is stored in each button's tag so onClick can find the product, since
			// one listener serves every row.
			btn_calculate.setTag(position);
			btnRemove.setTag(position);
			btn_calculate.setOnClickListener(this);
			btnRemove.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public void onClick(final View v) {
		// The index comes from the tag set in getView and is used both to look up the product and,
		// on confirmed removal, to remove the row.
		final int index = (Integer) v.getTag();
		final Product product = list.get(index);
		switch (v.getId()) {
		case R.id.btn_calculate:
			// "formula_no" in the base number means no rate exists; the toast is shown before the
			// button is disabled, so it stays enabled.
			if ("formula_no".equals(product.getBaseNum())) {
				ViewHelper.showToast(context, "该产品没有费率");
				break;
			}
			// The clicked button is disabled and stored in ProductListActivity's static
			// calculateView field.
			v.setEnabled(false);
			ProductListActivity.calculateView = v;
			if (context instanceof ProductListActivity) {
				ProductListActivity act = (ProductListActivity) context;
				act.saveKeyword();
			}
			// isExpired returns a message when the login has expired and null otherwise; on a
			// message the user is sent to payment, and neither the fee calculation nor the hit
			// count runs.
			String expireTime = LoginConstant.isExpired(context);
			if (expireTime != null) {
				ViewHelper.showToast(context, expireTime);
				ViewHelper.forwardPay(context);
				break;
			}
			// The product's own company name wins (a keyword search lists every company);
			// otherwise the adapter's company name is used.
			String comABBName = mCompanyName;
			Company com = product.getCompanyOwerCom();
			if (com != null && !TextUtils.isEmpty(com.getComName())) {
				comABBName = com.getComName();
			}
			ViewHelper.forwardCalFee(context, product, comABBName);
			// The hit count is increased only after the fee calculation screen has been requested.
			mProductDao.increaseHitNum(product.getProductCode());
			break;
		case R.id.btn_remove:
			String msg = context.getResources().getString(R.string.alert_remove_msg);
			VDialog dialog = new VDialog(context, msg);
			dialog.setVDialogOnClickListener(new VDialog.VDialogClickListener() {

				@Override
				public void onConfirmListener() {
					String productCode = product.getProductCode();
					mFavoriteDao.deleteFavorites(productCode);
					// Removes from the same list object the adapter was given, using the index
					// captured when the button was clicked.
					list.remove(index);
					VProductAdapter.this.notifyDataSetChanged();
				}

				@Override
				public void onCancelListener() {
					// v is the clicked remove button, so findViewById matches v itself by its own
					// id.
					ImageButton btnRemove = (ImageButton) v.findViewById(R.id.btn_remove);
					// Clearing the flag on the product keeps the button hidden when getView
					// rebinds this row.
					product.setRemoveVisible(false);
					btnRemove.setVisibility(View.GONE);
					VProductAdapter.this.notifyDataSetChanged();
				}
			});
			dialog.show();
			break;
		default:
			break;
		}

	}

}
