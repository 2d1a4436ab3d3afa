/*
 * Shows the user's favourite products in a grid, loaded from the favourites table 20 at a time,
 * and reloads the first page on every resume. A long press toggles an item's remove button and
 * records that state on the Product. A tap hides a visible remove button, or else loads the full
 * product record by its code and opens the detail page. A fling that reaches the end of the grid
 * appends the next page. onResume, the listeners and the paging Runnable all share mProductList,
 * mProductAdapter and isLoadAll, and onCreate must create the DAOs and grid before onResume uses
 * them.
 */
package com.zalvono.finance.comp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.adapter.VProductAdapter;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.beans.dao.IFavoritesDao;
import com.zalvono.finance.comp.beans.dao.IProductDao;
import com.zalvono.finance.comp.beans.dao.impl.FavoritesDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.ProductDaoImpl;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.ViewHelper;

import java.util.List;

/**
 * 收藏列表
 */
public class FavoriteListActivity extends BaseActivity {

	/**
	 * Rows per page. It is used both as the query limit and to decide whether more rows may
	 * remain.
	 */
	private final int PAGE_SIZE = 20;

	private DBHelper mDbHelper;
	private VProductAdapter mProductAdapter;
	private IFavoritesDao mFavoriteDao;
	private IProductDao mProductDao;
	private List<Product> mProductList;
	private GridView mGvProducts;
	/**
	 * 已经加载全部数据
	 */
	private boolean isLoadAll = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume, including the return from the detail page, replaces the list with page one
		// and drops any pages appended earlier, so the end-of-list flag is reset too.
		mProductList = mFavoriteDao.queyForPage(0, PAGE_SIZE);
		isLoadAll = false;
		mProductAdapter = new VProductAdapter(this, mProductList, null);
		mGvProducts.setAdapter(mProductAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_product_list);
		initDB();
		initViews();
		initEvents();
	}

	/*
	 * 初始化视图
	 */
	private void initViews() {
		mGvProducts = (GridView) findViewById(R.id.gv_products);

	}

	private void initEvents() {

		mGvProducts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ImageButton btnRemove = (ImageButton) view.findViewById(R.id.btn_remove);
				// The item is read through the grid's adapter, while the tap handler reads it from
				// mProductList by the same position.
				Product p = (Product) mGvProducts.getAdapter().getItem(position);
				if (btnRemove.getVisibility() == View.VISIBLE) {
					Log.d("", "btnRemove->gone");
					btnRemove.setVisibility(View.GONE);
					// The remove state is kept on the Product as well as the view so that the tap
					// handler can check it.
					p.setRemoveVisible(false);
				} else {
					Log.d("", "btnRemove->visible");
					btnRemove.setVisibility(View.VISIBLE);
					p.setRemoveVisible(true);
				}
				// Keeps the button from taking focus away from the grid cell, so item clicks still
				// reach the grid.
				btnRemove.setFocusable(false);
				// Returning true consumes the long press, so no item click fires after it.
				return true;
			}
		});

		mGvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IndexActivity.closeSettingDialog();
				// A non-null message means the login has expired. The user sees the message and is
				// sent to payment instead of opening anything.
				String expiredTips = LoginConstant.isExpired(getApplicationContext());
				if (expiredTips != null) {
					ViewHelper.showToast(FavoriteListActivity.this, expiredTips);
					ViewHelper.forwardPay(FavoriteListActivity.this);
				} else {
					Product p = mProductList.get(position);
					// While the remove button is showing, a tap only hides it and does not open
					// the product.
					if (p.isRemoveVisible()) {
						ImageButton btnRemove = (ImageButton) view.findViewById(R.id.btn_remove);
						btnRemove.setVisibility(View.GONE);
						p.setRemoveVisible(false);
					} else {
						// Replaces the favourites row with the product record stored under the
						// same product code, and passes that record to the detail page.
						p = mProductDao.findProductByProductCode(p.getProductCode());
						// 跳转到产品详情
						Intent intent = new Intent();
						intent.setClass(FavoriteListActivity.this, ProductDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("t_product", p);
						intent.putExtras(bundle);
						startActivityForResult(intent, 100);
					}
				}
			}

		});

		mGvProducts.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItem;
			private Handler handler = new Handler();

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging starts only on a fling whose last visible position equals the item count.
				// For example, with 20 items, first visible 14 and 6 visible, lastItem is 20,
				// which matches the count.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
						&& lastItem == mProductAdapter.getCount() && !isLoadAll) {
					// 滑到底部时加载下一页
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// lastItem equals the current count here, so it serves as the offset.
							// After 20 items, rows 20 to 39 are requested.
							List<Product> productList = mFavoriteDao.queyForPage(lastItem,
									PAGE_SIZE);
							// A short page marks the end. If the total is an exact multiple of 20,
							// the flag stays false until one more fling returns an empty page.
							if (productList.size() == PAGE_SIZE) {
								isLoadAll = false;
							} else {
								isLoadAll = true;
							}
							mProductList.addAll(productList);
							mProductAdapter.setProducts(mProductList);
							mProductAdapter.notifyDataSetChanged();
						}
					}, 1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Records the position one past the last visible cell, for the fling check above.
				this.lastItem = firstVisibleItem + visibleItemCount;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back leaves through the helper to the home screen rather than the default finish().
		ViewHelper.backHomeScreen(FavoriteListActivity.this);
	}

	private void initDB() {
		// Both DAOs share this one helper.
		mDbHelper = new DBHelper(this);
		mFavoriteDao = new FavoritesDaoImpl(mDbHelper);
		mProductDao = new ProductDaoImpl(mDbHelper);
	}

}
