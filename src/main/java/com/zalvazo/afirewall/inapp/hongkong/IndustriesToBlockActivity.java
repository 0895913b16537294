/*
 * Shows a multiple-choice list of industry categories and saves each checkbox state as soon as it
 * changes. The screen title and the text column both follow the preferred language. The adapter
 * uses the row position as the shared key into two parallel tables (name and optional summary) and
 * into the stored selection in HKJunkcallSettingsUtils. Reordering or inserting rows therefore
 * changes which saved choice each category shows.
 */
package com.zalvazo.afirewall.inapp.hongkong;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;

public class IndustriesToBlockActivity extends ListActivity{
	/**
	 * Each row holds English, traditional and simplified Chinese text, in that order, indexed by
	 * mLangIndex. The row count sets the list length.
	 */
	static final String [][] COMPANY_TYPE_TO_STRING = new String[][] {
		{"Financing","財務借貸","财务借贷"},
		{"Telecommunications and broadcasting","電訊廣播","电讯广播"},
		{"Investment Banking","銀行投資","银行投资"},
		{"Beauty center","美容瘦身","美容瘦身"},
		{"Consumer Membership","會籍消費","会籍消费"},
		{"Education","教育機構請你報他們的課程","教育"},
		{"Insurance Companies","保險","保险"},
		{"Other industries","其他行業","其他"},
		{"Unknown","不詳","不详"},
		{"Alert","提高警覺","提高警觉"},
		{"Ignored","無聽","无听"},
		{"Blocked","被軟件攔截","被软件拦截"},
		{"Call Center","外判推銷","外判推销"}
	};
	
	/**
	 * Parallel to COMPANY_TYPE_TO_STRING and must keep the same row count, or getView indexes past
	 * the end. An empty entry hides the summary line, so the simplified Chinese column currently
	 * shows no summaries.
	 */
	static final String [][] COMPANY_TYPE_SUMMARY_TO_STRING = new String[][] {
		{"Loan Companies","借貸公司",""},
		{"internet cable companies, pay TV , Long Distance phone companies","寬頻網絡、電訊公司、收費電視、長途電話",""},
		{"Finance and investment companies, 401K","投資理財分析、投資公司、MPF",""},
		{"Beauty , Weight-loss companies, cosmetic industry","美容業、瘦身公司、化妝品行業",""},
		{"hotel , special club membership","飲食業、酒店業、高消費類、特殊會籍等",""},
		{"Educational institution","",""},
		{"","",""},
		{"","",""},
		{"Sales Calls only","不詳(未有資料確認為甚麼行業，只知道是推銷)",""},
		{"","不良銷售個案, 不良求職個案",""},
		{"","",""},
		{"","",""},
		{"outsourcing salesman , sales call","外判推銷商，為客戶進行電話推銷",""}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any value other than the two Chinese codes falls back to English, the same rule the
		// adapter uses for its column.
		String lang = AFirewallSettingsUtils.getPreferLanguage();
		if("zh-rtw".equals(lang)) {
			setTitle(R.string.industries_to_block_zh_rtw);
		} else if("zh-rcn".equals(lang)) {
			setTitle(R.string.industries_to_block_zh_rcn);
		} else {
			setTitle(R.string.industries_to_block_en);
		}
		
		IndustriesAdapter itemAdapter = new IndustriesAdapter(this);
		setListAdapter(itemAdapter);
        ListView lv = getListView();
        lv.setItemsCanFocus(false);
        // Multiple choice mode lets several rows be checked at once. The stored state, not the
        // ListView's checked set, is what gets persisted.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	public class IndustriesAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * 0: english
		 * 1: traditional chinese
		 * 2: simplified chinese
		 */
		int mLangIndex;

		public IndustriesAdapter(Context context) {
			mLangIndex = 0;
			mInflater = LayoutInflater.from(context);
			// For example, "zh-rcn" selects column 2, and an empty or unknown code keeps column 0.
			String lang = AFirewallSettingsUtils.getPreferLanguage();
			if("zh-rtw".equals(lang)) {
				mLangIndex = 1;
			} else if("zh-rcn".equals(lang)) {
				mLangIndex = 2;
			}
		}

		public int getCount() {
			return COMPANY_TYPE_TO_STRING.length;
		}

		/**
		 * The position itself is returned, since all row data comes from the static tables by
		 * index.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = mInflater.inflate(R.layout.multiple_select_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mPosition = position;
			holder.mTitleView = (TextView) convertView.findViewById(R.id.title);
			holder.mSummaryView = (TextView) convertView.findViewById(R.id.summary);
			holder.mCheckboxView = (CheckBox) convertView.findViewById(R.id.is_checked);
			holder.mTitleView.setText(COMPANY_TYPE_TO_STRING[position][mLangIndex]);
			// Hiding with GONE removes the summary's space, so titles without summaries sit alone
			// in the row.
			if(!TextUtils.isEmpty(COMPANY_TYPE_SUMMARY_TO_STRING[position][mLangIndex])) {
				holder.mSummaryView.setText(COMPANY_TYPE_SUMMARY_TO_STRING[position][mLangIndex]);
			} else {
				holder.mSummaryView.setVisibility(View.GONE);
			}
			// Setting the saved state before the listener is attached keeps this initial update
			// from being written back to settings.
			holder.mCheckboxView.setChecked(HKJunkcallSettingsUtils.getIndustriesSelection(position));
			
			holder.mCheckboxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The position is recovered through the parent's tag, so the checkbox must be
					// a direct child of the inflated row, which is tagged before the view is
					// returned.
					View item = (View) buttonView.getParent();
					ViewHolder holder = (ViewHolder) item.getTag();
					HKJunkcallSettingsUtils.setIndustriesSelection(holder.mPosition, isChecked);
				}
			});
			convertView.setTag(holder);
			return convertView;
		}
	}
	
	/**
	 * Holds one row's views and the position used to save its checkbox state.
	 */
	static class ViewHolder {
		int mPosition;
		TextView mTitleView;
		TextView mSummaryView;
		CheckBox mCheckboxView;
	}
}
