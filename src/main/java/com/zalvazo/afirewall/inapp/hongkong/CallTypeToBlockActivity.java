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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;

public class CallTypeToBlockActivity extends ListActivity {

	/**
	 * Rows are indexed by call type, and that index is the key passed to HKJunkcallSettingsUtils,
	 * so reordering rows changes which saved selection each row shows. Columns follow mLangIndex:
	 * 0 English, 1 for "zh-rtw", 2 for "zh-rcn".
	 */
	static String[][] RESPONSE_TYPE_TO_STRING = {
		{"White List",   "White List", "白名单"},
		{"Cold Call",    "Cold Call",  "冷打 "},
		{"Warm Call",    "Warm Call",  "暖打"},
		{"Record Ad",    "錄音訊息",     "录音讯息"},
		{"Silent call, call-back playing recorded message", "來電無聲, 回撥聽錄音",  "来电无声, 回拨听录音"},
		{"Silent call, call-back barrier",  "來電無聲, 回撥不通", "来电无声, 回拨不通"},
		{"Questionnaire / Market Research", "問卷/市場調查", "问卷/市场调查"},
		{"Alert",  "提高警覺", "提高警觉"},
		{"Call Center",  "外判推銷", "外判推销"},
		{"ToBeConfirm",  "有待確認", "待确认"},
		{"Promotion use of personal info. From unknown sources",  "使用不明來歷個人資料作推銷", "使用不明来历个人资料作推销"},
		{"Junk message broadcasted in Apps", "Apps 訊息推銷", "Apps 讯息推销"},
	};
	
	/**
	 * Must have at least as many rows as RESPONSE_TYPE_TO_STRING and in the same order, because
	 * getView reads both tables with the same position. An empty entry hides the summary line.
	 */
	static String[][] RESPONSE_TYPE_SUMMARY_TO_STRING = {
		{"",  "",  ""},
		{"randomly selected phone no",  "隨機抽出電話號碼",  ""},
		{"company's customers",  "你是該公司的現有客戶",  ""},
		{"illegal recorded sales calls",  "來電只播錄音推銷訊息，如你已經登記拒收名單，對方已經可能遺法",  ""},
		{"", "來電聲, 回撥聽錄音推銷訊息，如你已經登記拒收名單，對方已經可能遺法",  ""},
		{"" , "可能對方打錯電話，也可能是由電腦隨機抽出電話號碼，試探是否有人搞聽，一會兒便會有人來電推銷",  ""},
		{"" , "「懵仔Call」問卷內容可疑，主要目的是取得你的個人資料，可能用作販賣用途。他們已經可能遺反個人私隱條例",  ""},
		{"",  "不良銷售個案, 不良求職個案",  ""},
		{"", "一些外判推銷商，為客戶進行電話推銷",  ""},
		{"", "有待確認電話號碼，未肯定是否屬於電話推銷",  ""},
		{"", "你不是該公司的客戶，但知道你的姓氏。他們已經可能遺反個人私隱條例",  ""},
		{"",  "各智能手機系統 Apps 訊息推銷", "各智能手机系统 Apps 讯息推销"},
	};
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lang = AFirewallSettingsUtils.getPreferLanguage();
        if ("zh-rtw".equals(lang)) {
        	setTitle(R.string.block_call_type_zh_rtw);
        } else if ("zh-rcn".equals(lang)) {
        	setTitle(R.string.block_call_type_zh_rcn);
        } else {
        	setTitle(R.string.block_call_type_en);
        }
        

        // Custom adapter mapping each call type to a checkable row
        ListAdapter adapter = new IndustriesAdapter(this);
        setListAdapter(adapter);
        
        ListView listView = getListView();
		listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
    
    
    static class ViewHolder {
    	TextView mTitleView;
    	TextView mSummaryView;
    	CheckBox mCheckboxView;
    	int      mPosition;
    }

    public class IndustriesAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Any other language preference, including null, falls back to column 0 (English).
         */
        int mLangIndex = 0;

        public IndustriesAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            String lang = AFirewallSettingsUtils.getPreferLanguage();
            if ("zh-rtw".equals(lang)) {
            	mLangIndex = 1;
            } else if ("zh-rcn".equals(lang)) {
            	mLangIndex = 2;
            }
        }

        /**
         * The number of items in the list is determined by the number of call types
         * in our array.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return RESPONSE_TYPE_TO_STRING.length;
        }

        /**
         * Since the data comes from an array, just returning the index is
         * sufficient to get at the data.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        /**
         * Use the array index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every call; convertView is not reused.
                convertView = mInflater.inflate(R.layout.multiple_select_list_item, null);

                // Creates a ViewHolder and store references to the child views
                // we want to bind data to.
                ViewHolder holder = new ViewHolder();
                holder.mTitleView = (TextView) convertView.findViewById(R.id.title);
                holder.mSummaryView = (TextView) convertView.findViewById(R.id.summary);
                holder.mCheckboxView = (CheckBox) convertView.findViewById(R.id.is_checked);
                holder.mTitleView.setText(RESPONSE_TYPE_TO_STRING[position][mLangIndex]);
                holder.mPosition = position;
                
                if (!TextUtils.isEmpty(RESPONSE_TYPE_SUMMARY_TO_STRING[position][mLangIndex])) {
                	holder.mSummaryView.setText(RESPONSE_TYPE_SUMMARY_TO_STRING[position][mLangIndex]);
                } else {
                	// A row is never reused, so a hidden summary never has to be made visible
                	// again.
                	holder.mSummaryView.setVisibility(View.GONE);
                }
                
                // The saved state is applied before the listener is attached, so this initial
                // setChecked is not written back to settings.
                holder.mCheckboxView.setChecked(HKJunkcallSettingsUtils.getCallTypeSelection(position));
                holder.mCheckboxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// This relies on the CheckBox being a direct child of the inflated row,
						// whose tag is the ViewHolder. Any other parent has no such tag and the
						// cast would give null.
						View v = (View ) buttonView.getParent();
						ViewHolder h = (ViewHolder ) v.getTag();
						HKJunkcallSettingsUtils.setCallTypeSelection(h.mPosition, isChecked);
					}
                });
                // The tag is set before any user toggle can reach the listener above.
                convertView.setTag(holder);

            return convertView;
        }
    }
}
