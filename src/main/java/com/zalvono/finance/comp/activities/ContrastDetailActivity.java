/*
 * Shows a side-by-side comparison of up to three insurance products taken from a serialized
 * comparison record in the launching intent. init collects the non-null products into mVector, and
 * getData turns them into one group per label in mStrings, with one child string per product. A
 * shared binder fills the expandable list's group and child rows, using mVector's size to hide the
 * third column and to pick which cells become calculate buttons through initCalFeeBtn. A header
 * button collapses or expands every group, the index view is shown or hidden by touch position,
 * and a share button saves a screenshot and sends it as a multimedia message.
 */
package com.zalvono.finance.comp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.beans.CompareHistory;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.control.Group;
import com.zalvono.finance.comp.control.VExpandAdapter;
import com.zalvono.finance.comp.control.VExpandAdapter.Bind;
import com.zalvono.finance.comp.control.VExpandableListView;
import com.zalvono.finance.comp.util.MediaMessageUtils;
import com.zalvono.finance.comp.util.SysUtils;
import com.zalvono.finance.comp.util.Utils;
import com.zalvono.finance.comp.util.ViewHelper;
import com.zalvono.finance.comp.view.IndexView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 产品对比详情
 * 
 */
public class ContrastDetailActivity extends BaseActivity
{
	/**
	 * Products in the order product1, product2, product3, with nulls skipped. Index 0 to 2 maps to
	 * header columns A to C and to cells tv_cell1 to tv_cell3, so its size (at most 3) is read by
	 * every binding.
	 */
	private Vector<Product> mVector;
	private CompareHistory mCompare;
	private VExpandableListView<String, String> elv;
	/**
	 * Whether all groups are expanded; starts true and is flipped only by the header button, not
	 * by the list's real state.
	 */
	private boolean visible = true;
	/**
	 * Mirrors the index view's visibility and is also returned by the group click listener, so it
	 * decides whether group taps are consumed.
	 */
	private boolean indexViewVisible = true;
	private IndexView indexView;
	private VExpandAdapter<String, String> vAdapter;
	/**
	 * Row labels in display order; getData builds one group per entry, the index view gets the
	 * same array, and getData and the binder match labels by exact text, so renaming an entry
	 * changes which data or button that row gets.
	 */
	private String[] mStrings = new String[] { "所属公司", "产品分类", "性别", "投保年龄",
			"保险期间", "缴费年期", "保额", "保费", "产品特色", "领取方式", "职业类别", "档次", "责任类型" };

	private Button mBtnShare;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contrastdetailactivity);
		init();
	}

	public void init()
	{
		ViewHelper.initBackButton(this);

		mBtnShare = (Button) findViewById(R.id.btn_pic_share);
		mBtnShare.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sharing sends an MMS, so without a SIM only a toast is shown; the file path
				// written here and the file URI passed to sendMMS must name the same file.
				if(SysUtils.isSimAvailable(getApplicationContext()))
				{
					Bitmap bitmap = ViewHelper.getFullScreen(mBtnShare);
					ViewHelper.savePic(bitmap, Bitmap.CompressFormat.PNG, 100, "/sdcard/zalvono/contrast.png");
					MediaMessageUtils.sendMMS(ContrastDetailActivity.this, "对比结果", "您的对比结果", "file:///sdcard/zalvono/contrast.png", "");
				}
				else
				{
					ViewHelper.showToast(getApplicationContext(), "没有sim卡，彩信无法转发");
				}
			}
		});
		
		Intent intent = getIntent();
		// The extra must hold a CompareHistory; if it is absent mCompare is null and the next line
		// throws.
		mCompare = (CompareHistory) intent.getSerializableExtra("t_compare_history");
		Product p1 = mCompare.getProduct1();
		Product p2 = mCompare.getProduct2();
		Product p3 = mCompare.getProduct3();

		// Example: with only product1 and product3 set, the vector is [p1, p3], so p3 fills column
		// B and column C is hidden.
		mVector = new Vector<Product>();
		if (p1 != null)
			mVector.add(p1);
		if (p2 != null)
			mVector.add(p2);
		if (p3 != null)
			mVector.add(p3);
		List<Group<String, String>> data = getData(mVector);
		View header = getLayoutInflater().inflate(R.layout.contrast_result_header, null);
		TextView tv_product_name_A = (TextView) header.findViewById(R.id.tv_product_name_A);
		TextView tv_product_name_B = (TextView) header.findViewById(R.id.tv_product_name_B);
		TextView tv_product_name_C = (TextView) header.findViewById(R.id.tv_product_name_C);
		TextView tv_company_A = (TextView) header.findViewById(R.id.tv_company_A);
		TextView tv_company_B = (TextView) header.findViewById(R.id.tv_company_B);
		TextView tv_company_C = (TextView) header.findViewById(R.id.tv_company_C);
		// Header labels past the vector's size keep their layout text.
		for (int j = 0; j < mVector.size(); j++)
		{
			Product p = mVector.get(j);
			String productName = p.getProductAbbName();
			String productCompanyName = p.getCompanyOwerCom().getComName();
			if (j == 0)
			{
				tv_product_name_A.setText(productName);
				tv_company_A.setText(productCompanyName);
			}
			else if (j == 1)
			{
				tv_product_name_B.setText(productName);
				tv_company_B.setText(productCompanyName);
			}
			else if (j == 2)
			{
				tv_product_name_C.setText(productName);
				tv_company_C.setText(productCompanyName);
			}
		}
		View ll_product_3 = header.findViewById(R.id.ll_product3);
		// The binder hides tv_cell3 in every row under the same condition, keeping rows aligned
		// with the header.
		ll_product_3.setVisibility((mVector.size() < 3) ? View.GONE : View.VISIBLE);

		final Button btnTrriger = (Button) header.findViewById(R.id.btn_trriger);
		btnTrriger.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles from the visible flag alone, so a manual expand or collapse of single
				// groups does not change what the next press does.
				if (visible)
				{
					visible = false;
					elv.collapseAll();
					btnTrriger.setBackgroundResource(R.drawable.btn_contrast_detail_open);
				}
				else
				{
					visible = true;
					elv.expandAll();
					btnTrriger.setBackgroundResource(R.drawable.btn_contrast_detail_close);
				}
			}
		});

		// Data is built before the adapter, which calls binder for every group and child row.
		vAdapter = new VExpandAdapter<String, String>(this, data, R.layout.contrast_list_group_item, R.layout.contrast_list_child_item, binder);

		elv = new VExpandableListView<String, String>(this, vAdapter, header, onChildClickListener, onGroupClickListener);
		LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		elv.setLayoutParams(param);
		elv.setHeaderDividersEnabled(true);
		// One 1-pixel drawable serves as both group and child divider.
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.compare_table_spliter_color));
		elv.setDivider(colorDrawable);
		elv.setDividerHeight(1);
		elv.setChildDivider(colorDrawable);
		elv.setGroupIndicator(null);
		elv.setCacheColorHint(Color.TRANSPARENT);

		indexView = (IndexView) findViewById(R.id.indexView);
		// The index view gets the list and the same labels, so its entries line up with group
		// positions.
		indexView.setLv(elv);
		indexView.setData(mStrings);

		elv.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Touches with x above 370 pixels show the index view and all others hide it; the
				// flag skips repeated setVisibility calls, and returning false lets the list still
				// scroll and click.
				if (event.getX() > 370)
				{
					if (!indexViewVisible)
					{
						indexView.setVisibility(View.VISIBLE);
						indexViewVisible = true;
					}
				}
				else
				{
					if (indexViewVisible)
					{
						indexView.setVisibility(View.GONE);
						indexViewVisible = false;
					}
				}

				return false;
			}
		});

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		LinearLayout ll_content = (LinearLayout) findViewById(R.id.ll_content);
		// Index 0 puts the list before any other children of ll_content.
		ll_content.addView(elv, 0, params);

	}

	private OnGroupClickListener onGroupClickListener = new OnGroupClickListener()
	{
		@Override
		public boolean onGroupClick(ExpandableListView parent, final View v, int groupPosition, long id)
		{
			// Returning true consumes the click, so a tap expands or collapses a group only while
			// the index view is hidden.
			return indexViewVisible;
		}
	};

	private OnChildClickListener onChildClickListener = new OnChildClickListener()
	{
		@Override
		public boolean onChildClick(final ExpandableListView parent, final View v, int groupPosition, int childPosition, long id)
		{
			// False leaves child clicks unhandled here; calculate buttons set their own listeners.
			return false;
		}
	};

	private Bind<String, String> binder = new Bind<String, String>()
	{
		@Override
		public void bindGroupView(View groupItemView, Group<String, String> groupData, int position)
		{
			TextView group = (TextView) groupItemView.findViewById(R.id.tv_lab);
			group.setText(groupData.getGroup());
			View tv_cell3 = groupItemView.findViewById(R.id.tv_cell3);
			tv_cell3.setVisibility((mVector.size() < 3) ? View.GONE : View.VISIBLE);
		}

		@Override
		public void bindChildView(View childItemView, Group<String, String> groupData, int position)
		{
			// getDimension returns pixels, which is why initCalFeeBtn applies it with
			// COMPLEX_UNIT_PX.
			float childTextSize = getResources().getDimension(R.dimen.compare_table_child_text_size);

			TextView left = (TextView) childItemView.findViewById(R.id.tv_cell1);
			TextView center = (TextView) childItemView.findViewById(R.id.tv_cell2);
			TextView right = (TextView) childItemView.findViewById(R.id.tv_cell3);
			right.setVisibility((mVector.size() < 3) ? View.GONE : View.VISIBLE);

			// Each column decides on its own: a product with calcType "amountToFee" gets a button
			// in the 保费 row, any other calcType, null included, in the 保额 row. Example: A is
			// "amountToFee" and B is not, so in the 保费 row A is a button and B text, and the
			// reverse in the 保额 row.
			boolean isButton = false;
			List<String> childItemData = groupData.getChildren();
			if (mVector.size() > 0)
			{
				String calcType = mVector.get(0).getCalcType();
				if ("amountToFee".equals(calcType))
				{
					isButton = "保费".equals(groupData.getGroup());
				}
				else
				{
					isButton = "保额".equals(groupData.getGroup());
				}
				// childItemData holds one entry per product, so each get is guarded by the
				// matching size check.
				initCalFeeBtn(left, isButton, childTextSize, childItemData.get(0));
			}

			if (mVector.size() > 1)
			{
				String calcType = mVector.get(1).getCalcType();
				if ("amountToFee".equals(calcType))
				{
					isButton = "保费".equals(groupData.getGroup());
				}
				else
				{
					isButton = "保额".equals(groupData.getGroup());
				}
				initCalFeeBtn(center, isButton, childTextSize, childItemData.get(1));
			}

			if (mVector.size() > 2)
			{
				String calcType = mVector.get(2).getCalcType();
				if ("amountToFee".equals(calcType))
				{
					isButton = "保费".equals(groupData.getGroup());
				}
				else
				{
					isButton = "保额".equals(groupData.getGroup());
				}
				initCalFeeBtn(right, isButton, childTextSize, childItemData.get(2));
			}
		}
	};
	
	private void initCalFeeBtn(final TextView btnCal, boolean isButton, float childTextSize, String text)
	{
		Product p = null;
		// Maps the cell id to a product index; an unlisted id leaves product null.
		switch (btnCal.getId())
		{
			case R.id.tv_cell1:
				p = mVector.get(0);
				break;
			case R.id.tv_cell2:
				p = mVector.get(1);
				break;
			case R.id.tv_cell3:
				p = mVector.get(2);
				break;
		}

		final Product product = p;
		if (isButton)
		{
			// Button mode: text is cleared and an image shown; a click toasts when the base number
			// is "formula_no", otherwise opens the fee calculator with the product and its company
			// name.
			btnCal.setText("");
			btnCal.setBackgroundResource(R.drawable.btn_contrast_calculate);
			btnCal.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if ("formula_no".equals(product.getBaseNum()))
					{
						ViewHelper.showToast(ContrastDetailActivity.this, "该产品没有费率");
					}
					else
					{
						ViewHelper.forwardCalFee(ContrastDetailActivity.this, product, product.getCompanyOwerCom().getComName());
					}
				}
			});
		}
		else
		{
			// Clears any drawable background before applying the table colour, so a button image
			// does not stay under plain text.
			btnCal.setTextSize(TypedValue.COMPLEX_UNIT_PX, childTextSize);
			btnCal.setBackgroundResource(0);
			btnCal.setBackgroundColor(getResources().getColor(R.color.compare_table_child_background_color));
			// "formula_no" shows 无, "formula_m" shows a link that opens SpecialFeeActivity with
			// the product code, and any other text is shown as is.
			if ("formula_no".equals(text))
			{
				btnCal.setText("无");
			}
			else if ("formula_m".equals(text))
			{
				btnCal.setText("点击查看");
				btnCal.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(ContrastDetailActivity.this, SpecialFeeActivity.class);
						intent.putExtra("product_code", product.getProductCode());
						startActivity(intent);
					}
				});
			}
			else
			{
				btnCal.setText(text);
			}
		}
	}
	

	/**
	 * Returns one group per label in mStrings, each with one child string per product in vector
	 * order, so child j lines up with column j.
	 */
	private List<Group<String, String>> getData(Vector<Product> vector)
	{
		List<Group<String, String>> dataList = new ArrayList<Group<String, String>>();

		for (int i = 0; i < mStrings.length; i++)
		{
			String key = mStrings[i];
			Group<String, String> group = new Group<String, String>();
			group.setGroup(key);
			List<String> values = new ArrayList<String>();
			for (int j = 0; j < vector.size(); j++)
			{
				Product p = vector.get(j);
				String cellValue = "";
				// 保额 and 保费 both take getBaseNum, which is how the "formula_no" and "formula_m"
				// markers reach initCalFeeBtn.
				if ("保额".equals(key))
				{
					cellValue = p.getBaseNum();
				}
				else if ("保费".equals(key))
				{
					cellValue = p.getBaseNum();
				}
				else if ("产品特色".equals(key))
				{
					cellValue = p.getProductCharacter();
				}
				else if ("性别".equals(key))
				{
					cellValue = p.getGender();
				}
				else if ("所属公司".equals(key))
				{
					cellValue = p.getCompanyOwerCom().getComName();
				}
				else
				{
					// List-valued rows; a label matching none of these leaves list null and the
					// cell empty.
					List<String> list = null;
					if ("保险期间".equals(key))
					{
						list = p.getPeriodList();
					}
					else if ("缴费年期".equals(key))
					{
						list = p.getPayPeriodList();
					}
					else if ("产品分类".equals(key))
					{
						list = p.getTypeStrList();
					}
					else if ("投保年龄".equals(key))
					{
						list = p.getAgeList();
					}
					else if ("职业类别".equals(key))
					{
						list = p.getOccupationList();
					}
					else if ("责任类型".equals(key))
					{
						list = p.getBenefitTypeList();
					}
					else if ("档次".equals(key))
					{
						list = p.getGradeList();
					}
					else if ("领取方式".equals(key))
					{
						list = p.getPayList();
					}

					int k = 0;
					StringBuilder sb = new StringBuilder();
					// Joins with "~" for 投保年龄, "、" for 档次 and a newline otherwise, never after the
					// last item; e.g. grades ["A","B","C"] give "A、B、C".
					while (list != null && k < list.size())
					{
						sb.append(list.get(k));
						if (k < list.size() - 1)
						{
							if ("投保年龄".equals(key))
							{
								sb.append("~");
							}
							else
							{
								if ("档次".equals(key))
								{
									sb.append("、");
								}
								else
								{
									sb.append("\n");
								}
							}
						}
						k++;
					}

					// Orders the age range: only the first two parts are kept, a part containing 天
					// or 日 counts as 0, and others are parsed by Utils.getIntFromStr. Example:
					// "60~18" becomes "18~60", while "30天~65" gives 0 < 65 and stays as is.
					if ("投保年龄".equals(key))
					{
						String[] arr = sb.toString().split("~");
						if (arr.length > 1)
						{
							sb.setLength(0);
							int ageMin = 0;
							if(arr[0].indexOf("天") != -1 || arr[0].indexOf("日") != -1)
							{
								ageMin = 0;
							}
							else
							{
								ageMin = Utils.getIntFromStr(arr[0]);
							}
							
							int ageMax = 0;
							if(arr[1].indexOf("天") != -1 || arr[1].indexOf("日") != -1)
							{
								ageMax = 0;
							}
							else
							{
								ageMax = Utils.getIntFromStr(arr[1]);
							}
							
							if (ageMin < ageMax)
							{
								sb.append(arr[0] + "~" + arr[1]);
							}
							else
							{
								sb.append(arr[1] + "~" + arr[0]);
							}
						}
					}
					cellValue = sb.toString();
				}
				// Turns each literal backslash-n pair in the text into a real line break.
				if(!TextUtils.isEmpty(cellValue))
				{
					cellValue = cellValue.replaceAll("\\\\n", "\n");
				}
				values.add(cellValue);
			}
			group.setChildren(values);
			dataList.add(group);
		}
		return dataList;
	}
}
