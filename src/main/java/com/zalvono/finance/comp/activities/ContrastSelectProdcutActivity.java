/*
 * Lets the user pick a company, a product type and then one product for one slot of a comparison,
 * and stores that product through CompareListUtils under the slot index the caller passed in. The
 * choice buttons also hold the state: each button's tag keeps the selected Company or Dictionary,
 * and choose() reads those tags to reload the product list and preselect its first entry. onCreate
 * must bind the views before initData, because initData writes the default company and type
 * straight into the buttons. Pressing add returns RESULT_OK with the same index, so the caller
 * knows which slot changed.
 */
package com.zalvono.finance.comp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.Dictionary;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.beans.dao.IDictionaryDao;
import com.zalvono.finance.comp.beans.dao.impl.CompanyDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.DictionaryDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.ProductDaoImpl;
import com.zalvono.finance.comp.util.CompareListUtils;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.ViewHelper;

import java.util.Arrays;
import java.util.List;

public class ContrastSelectProdcutActivity extends BaseActivity {

	private Button mBtnAdd;
	private Button mBtnCancel;
	private Button mBtnChooseCompany;
	private Button mBtnChooseType;
	private Button mBtnChooseProduct;
	
	private IDictionaryDao mDictDao;
	private CompanyDaoImpl mCompanyDao;
	private ProductDaoImpl mProductDao;
	
	/**
	 * Product that add will store; it stays null whenever the current company and type yield no
	 * products, and that blocks add.
	 */
	private Product mProduct;
	private List<Company> mCompanyList;
	private List<Product> mProductList;
	private List<Dictionary> mProductTypeList;
	
	/**
	 * Comparison slot taken from the intent and echoed back in the result; it defaults to 0 when
	 * the extra is missing.
	 */
	private int mIndex = 0;
	/**
	 * Used as the dialog context inside anonymous listeners, where this would refer to the
	 * listener instead of the activity.
	 */
	private ContrastSelectProdcutActivity mInstance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_product);
		this.initViews();
		// Must follow initViews, since initData sets text and tags on the buttons that initViews
		// finds.
		this.initData();
		this.initEvents();
	}
	
	private void initData(){
		mInstance = this;
		DBHelper dbHelper = new DBHelper(this);
		mDictDao = new DictionaryDaoImpl(dbHelper);
		mCompanyDao = new CompanyDaoImpl(dbHelper);
		mProductDao = new ProductDaoImpl(dbHelper);
		
		Intent intent = this.getIntent();
		mIndex = intent.getIntExtra(ContrastActivity.CHOOSE_INDEX_KEY, 0);
		
		mCompanyList = mCompanyDao.findAll();
		// Each dictionary entry under this code gives a display name for the type button and a
		// value that filters the product query.
		mProductTypeList = mDictDao.findDictionaryByCode("product_type_gs");
		Company com = null;
		Dictionary dict = null;
		// The first company and type are preselected; with an empty list the tag stays null, so
		// choose() gets null and clears the product.
		if( mCompanyList != null && mCompanyList.size() > 0 ){
			com = mCompanyList.get(0);
			mBtnChooseCompany.setTag(com);
			mBtnChooseCompany.setText( com.getComName() );
		}
		if( mProductTypeList != null && mProductTypeList.size() > 0 ){
			dict = mProductTypeList.get(0);
			mBtnChooseType.setTag(dict);
			mBtnChooseType.setText(dict.getParamName());
		}
		this.choose(com,dict);
	}
	
	/**
	 * Looks up products for the company code and type value, then selects the first one. If
	 * company A and type T give three products, the first is shown and stored; if they give none,
	 * the product button is blanked and mProduct becomes null.
	 */
	public void choose(Company com,Dictionary dict){
		// Without a company or a product type there is nothing to look up
		if( com == null || dict == null ){
			mProductList = null;
		}else{
			mProductList = mProductDao.findProductList(null,com.getComCode(),dict.getParamValue() );
		}
		if( mProductList != null && mProductList.size() > 0 ){
			Product p = mProductList.get(0);
			mBtnChooseProduct.setText(p.getProductAbbName());
			// The company comes from the button tag rather than the com argument; every caller
			// sets the tag before calling, so both refer to the same company.
			Company c = (Company)mBtnChooseCompany.getTag();
			mProduct = p;
			// Attaches the owning company to the product so that later readers of the compare list
			// have it.
			mProduct.setCompanyOwerCom(c);
		}else{
			mBtnChooseProduct.setText("");
			mProduct = null;
		}
	}
	
	private void initViews(){
		mBtnAdd = (Button)this.findViewById(R.id.btn_add);
		mBtnCancel = (Button)this.findViewById(R.id.btn_cancel);
		mBtnChooseCompany = (Button)this.findViewById(R.id.btn_choose_company);
		mBtnChooseType = (Button)this.findViewById(R.id.btn_choose_type);
		mBtnChooseProduct = (Button)this.findViewById(R.id.btn_choose_product);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_add:
				if( mProduct != null ){
					// The product is stored before finishing, so the caller can read it back by
					// the index returned in the result.
					CompareListUtils.putProduct(mIndex, mProduct);
					Intent data = new Intent();
					data.putExtra(ContrastActivity.CHOOSE_INDEX_KEY, mIndex);
					setResult(RESULT_OK, data);
					finish();
				}else{
					ViewHelper.showToast(getApplicationContext(), "无产品数据，请到“设置”中更新");
				}
				break;
			case R.id.btn_cancel:
				finish();
				break;
			}			
		}
		
	};
	
	private void initEvents(){
		mBtnAdd.setOnClickListener(clickListener);
		mBtnCancel.setOnClickListener(clickListener);		
		mBtnChooseCompany.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				final String[] arr = new String[mCompanyList.size()];
				for( int i=0;i<arr.length;i++ ){
					Company c = mCompanyList.get(i);
					arr[i] = c.getComName();
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(mInstance);
				dialog.setTitle("选择公司");
				String str = mBtnChooseCompany.getText().toString();
				// The row matching the button's current text is preselected. With names [A, B, C]
				// and text B, this gives 1; text that is not in the list gives -1, which falls
				// back to 0.
				int checkedItem = Arrays.asList(arr).indexOf(str);
				if( checkedItem < 0 ) checkedItem = 0;
				dialog.setSingleChoiceItems(arr,checkedItem, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mBtnChooseCompany.setText( arr[which] );
						// The tag is updated before choose(), because choose() reads the company
						// back from this tag.
						Company com = mCompanyList.get(which);
						mBtnChooseCompany.setTag(com);
						Dictionary dict = (Dictionary)mBtnChooseType.getTag();
						// Changing the company reloads the products and resets the product choice
						// to the first match.
						choose(com,dict);
						dialog.dismiss();
					}
					
				});
				dialog.show();
			}
			
		});
		mBtnChooseType.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				final String[] arr = new String[mProductTypeList.size()];
				for( int i=0;i<arr.length;i++ ){
					Dictionary dict = mProductTypeList.get(i);
					arr[i] = dict.getParamName();
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(mInstance);
				dialog.setTitle("选择类型");
				String str = mBtnChooseType.getText().toString();
				int checkedItem = Arrays.asList(arr).indexOf(str);
				if( checkedItem < 0 ) checkedItem = 0;
				dialog.setSingleChoiceItems(arr,checkedItem, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mBtnChooseType.setText( arr[which] );
						mBtnChooseType.setTag(mProductTypeList.get(which));

						Company com = (Company)mBtnChooseCompany.getTag();
						// Changing the type also reloads the products against the company held in
						// the company button's tag.
						choose(com,mProductTypeList.get(which));

						dialog.dismiss();
					}
					
				});
				dialog.show();
			}
			
		});
		mBtnChooseProduct.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				// The picker opens only when products exist; otherwise a toast asks the user to
				// update the data.
				if( mProductList != null && mProductList.size() >= 1 ){
					final String[] arr = new String[mProductList.size()];
					for( int i=0;i<arr.length;i++ ){
						Product p = mProductList.get(i);
						arr[i] = p.getProductAbbName();
					}
					AlertDialog.Builder dialog = new AlertDialog.Builder(mInstance);
					dialog.setTitle("选择产品");
					String str = mBtnChooseProduct.getText().toString();
					int checkedItem = Arrays.asList(arr).indexOf(str);
					if( checkedItem < 0 ) checkedItem = 0;
					dialog.setSingleChoiceItems(arr,checkedItem, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mBtnChooseProduct.setText( arr[which] );
							// Picking a product only changes mProduct and its company; the product
							// list is not queried again.
							mProduct = mProductList.get(which);
							Company c = (Company)mBtnChooseCompany.getTag();
							mProduct.setCompanyOwerCom(c);
							dialog.dismiss();
						}
						
					});
					dialog.show();
				}else{
					ViewHelper.showToast(getApplicationContext(), "无产品数据，请到“设置”中更新");
				}
			}
			
		});
	}
	
}
