/*
 * Shows the imported junk-call list in a filterable list and lets the user start or repeat the
 * import, clear the list, open settings, or search. onCreate fills the adapter with a first query
 * capped at 100 rows, then an AsyncQueryHandler replaces that cursor with the whole table. Later
 * the status broadcast and the filter provider swap in new cursors the same way. The receiver
 * registered in onCreate refreshes the size and date texts from ParameterHelper. onDestroy
 * unregisters it and detaches the adapter from the query handler, so that a late query result is
 * closed instead of bound.
 */
package com.zalvazo.afirewall.inapp.hongkong;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatWithActionBarActivity;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.utils.ShowInformation;

public class HkJunkcallBlackList extends AFirewallBaseAppCompatWithActionBarActivity {

    /**
     * Empty-list message: BlackListAdapter.getCount switches its visibility, and it shows the wait
     * text once a download is started.
     */
    TextView mEmptyView = null;
    static ListView mListView;
    BlackListAdapter mAdapter;
    TextView mDatabaseSizeView;
    TextView mUpateDateView;
    LinearLayout mIntroductionView;
    /**
     * Runs the full-table query off the main thread; it is kept so the receiver can run it again
     * and onDestroy can detach its adapter.
     */
    private QueryHandler mQueryHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hkjunkcall_black_list);
        // Read once; the title and button labels below are chosen from it, with English as the
        // fallback when it is neither "zh-rtw" nor "zh-rcn".
        final String preferLang = AFirewallSettingsUtils.getPreferLanguage();
        setTitle(getString(R.string.get_blacklist_from_hkjunkcall_en));
        if ("zh-rtw".equals(preferLang)) {
            setTitle(getString(R.string.get_blacklist_from_hkjunkcall_cn_rtw));
        } else if ("zh-rcn".equals(preferLang)) {
            setTitle(getString(R.string.get_blacklist_from_hkjunkcall_cn_rcn));
        }

    	mEmptyView = (TextView)findViewById(R.id.empty_for_blacklist);
        mListView = (ListView) findViewById(android.R.id.list);
        // Loads the rows with the lowest 100 ids synchronously, so the list and the button label
        // have data at once; the async query at the end of onCreate replaces this cursor. The
        // limit is carried inside the sort string, so it depends on the provider putting that
        // string into its SQL.
        Cursor _cursor = getContentResolver().query(DatabaseHandler.CONTENT_URI, null, null, null, " _id " + " ASC limit 100");

        // Set two buttons
        Button _importButton = (Button)findViewById(R.id.add_number_and_wildcard);
        Button _moreFunctions = (Button)findViewById(R.id.more_functions);
        
        // A non-empty table means a list was imported before, so the button reads "update" instead
        // of "import".
        if ((_cursor != null) && (_cursor.getCount() > 0)) {
        	_importButton.setText(getString(R.string.update_en));
        	if ("zh-rtw".equals(preferLang)) {
        		_importButton.setText(getString(R.string.update_zh_rtw));
	        } else if ("zh-rcn".equals(preferLang)) {
	        	_importButton.setText(getString(R.string.update_zh_rcn));
	        }
        } else {
        	_importButton.setText(getString(R.string.import_en));
        	if ("zh-rtw".equals(preferLang)) {
        		_importButton.setText(getString(R.string.import_zh_rtw));
	        } else if ("zh-rcn".equals(preferLang)) {
	        	_importButton.setText(getString(R.string.import_zh_rcn));
	        }
        }

        _importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Check the updating period
            	final long updateDate = Long.valueOf(ParameterHelper.getValue("importted_date", "0"));
            	// 2678400000 ms is 31 days (31 × 86,400,000). Older imports download again at
            	// once. An import made 10 days ago (864,000,000 ms) is under the limit and gets
            	// the confirmation dialog first.
            	if ((System.currentTimeMillis() - updateDate) > Long.valueOf("2678400000")) {
            		mEmptyView.setText(R.string.please_wait);
                	// Nothing here waits on the service; the screen is refreshed only when the
                	// status broadcast handled by mImportStatusUpdateReceiver arrives.
                	startService(new Intent(HkJunkcallBlackList.this, DownloadService.class));
            	} else {
            		final String _preferLang = AFirewallSettingsUtils.getPreferLanguage();
	            	String _updateToWarning = AFirewallApp.mContext.getString(R.string.update_warning_en);
	            	if ("zh-rtw".equals(_preferLang)) {
	            		_updateToWarning = AFirewallApp.mContext.getString(R.string.update_warning_zh_rtw);
	    	        } else if ("zh-rcn".equals(_preferLang)) {
	    	        	_updateToWarning = AFirewallApp.mContext.getString(R.string.update_warning_zh_rcn);
	    	        }
		            new AlertDialog.Builder(HkJunkcallBlackList.this)
					.setTitle(R.string.warning)
					.setMessage(_updateToWarning)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mEmptyView.setText(R.string.please_wait);
				        	startService(new Intent(HkJunkcallBlackList.this, DownloadService.class));
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.create().show();
            	}
            }
        });
        
        _moreFunctions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Both buttons lead to the same menu, the one built in onCreateOptionsMenu.
            	openOptionsMenu();
            }
        });

    	// Paired with unregisterReceiver in onDestroy; the action string must match the one the
    	// import side broadcasts.
    	this.registerReceiver(mImportStatusUpdateReceiver, new IntentFilter("com.zalvazo.afirewall.library.status.update"));
    	mIntroductionView = (LinearLayout) findViewById(R.id.introduction);
    	mDatabaseSizeView = (TextView) findViewById(R.id.database_size);
    	mUpateDateView = (TextView) findViewById(R.id.update_date);
    	mAdapter = new BlackListAdapter(this, _cursor);
    	mListView.setFastScrollEnabled(true);
		// Holds the row count of the last import as a decimal string. Zero, from a fresh install
		// or after clearing, hides the size and date panel until the receiver shows it again.
		int _importNumber = Integer.valueOf(ParameterHelper.getValue("importted_number", "0"));
		if (_importNumber > 0) {
			mDatabaseSizeView.setText(getDatabaseSizeString(_importNumber));
			mUpateDateView.setText(getUpdateDateString());
		} else {
			mIntroductionView.setVisibility(View.GONE);
		}
		mListView.setAdapter(mAdapter);
		mQueryHandler = new QueryHandler(this, mAdapter);
		// With no selection or sort this loads every row and replaces the 100-row cursor from
		// above; token and cookie are ignored by onQueryComplete.
		mQueryHandler.startQuery(0, null, DatabaseHandler.CONTENT_URI, null, null, null, null);
		mAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// Substring match on the number column: "852" becomes "%852%". An empty constraint
				// gives "%%", which matches every row with a non-null number, so filtering with ""
				// restores the full list.
				return getContentResolver().query(DatabaseHandler.CONTENT_URI, null, "number like ?", new String[] { "%" + constraint.toString() + "%" }, null);
			}
		});
    }
    
   /**
    * Puts the count into the format string for the current language; 1500 is passed as "1500".
    */
   private String getDatabaseSizeString(int importNumber) {
	   final String _preferLang = AFirewallSettingsUtils.getPreferLanguage();
	   String _databaseSize = AFirewallApp.mContext.getString(R.string.database_size_en, 
				String.valueOf(importNumber));
	   if ("zh-rtw".equals(_preferLang)) {
			_databaseSize = AFirewallApp.mContext.getString(R.string.database_size_zh_rtw, 
					String.valueOf(importNumber));
        } else if ("zh-rcn".equals(_preferLang)) {
        	_databaseSize = AFirewallApp.mContext.getString(R.string.database_size_zh_rcn, 
					String.valueOf(importNumber));
        }
	   return _databaseSize;
   }
   
   /**
    * Formats the stored import time as a date only; with the default "0" that is the epoch date.
    */
   private String getUpdateDateString() {
	   final String _preferLang = AFirewallSettingsUtils.getPreferLanguage();
	   long updateDate = Long.valueOf(ParameterHelper.getValue("importted_date", "0"));
	   String dateTimeString = DateUtils.formatDateRange(AFirewallApp.mContext, updateDate, updateDate, 
               DateUtils.FORMAT_SHOW_DATE);
	   String _updateDate = getString(R.string.import_date_en, dateTimeString);
	   if ("zh-rtw".equals(_preferLang)) {
		   _updateDate = getString(R.string.import_date_zh_rtw, dateTimeString);
       } else if ("zh-rcn".equals(_preferLang)) {
    	   _updateDate = getString(R.string.import_date_zh_rcn, dateTimeString);
       }
	   return _updateDate;
   }
   
	private BroadcastReceiver mImportStatusUpdateReceiver = 
			new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Update the database size and import date views
			mIntroductionView.setVisibility(View.VISIBLE);
			// The extra must hold a decimal string; if it is missing or not numeric,
			// Integer.valueOf throws here.
			int importtedNumber = Integer.valueOf(intent.getStringExtra("importted_number"));
			mDatabaseSizeView.setText(getDatabaseSizeString(importtedNumber));
			mUpateDateView.setText(getUpdateDateString());
			// Queries again so the list shows the newly imported rows.
			mQueryHandler.startQuery(0, null, DatabaseHandler.CONTENT_URI, null, null, null, null);
		}
	};
	
	/**
	 * Static, so it keeps no reference to the activity, only to the adapter that onDestroy clears.
	 */
	private static final class QueryHandler extends AsyncQueryHandler {

		private CursorAdapter mAdapter;

	    public QueryHandler(Context context, CursorAdapter adapter) {
	        super(context.getContentResolver());
	        mAdapter = adapter;
	    }

	    @Override
	    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
	        // Once onDestroy has nulled the adapter, a result that arrives late is closed here
	        // instead of bound. changeCursor closes the previous cursor, so each swap releases the
	        // one before.
	        if (mAdapter != null) {
		        mAdapter.changeCursor(cursor);
		        mAdapter.notifyDataSetChanged();
	        } else if (cursor != null) {
		        cursor.close();
	        }
	    }
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final String preferLang = AFirewallSettingsUtils.getPreferLanguage();
    	menu.add(0, 0, 0, R.string.tips).setIcon(android.R.drawable.ic_menu_help);
        menu.add(0, 1, 0, R.string.settings).setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(0, 2, 0, R.string.clear_the_list).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        // Below API 14 search is a plain item that opens a dialog in onOptionsItemSelected; from
        // API 14 on, the item carries a SearchView whose listener filters directly.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	menu.add(0, 3, 0, android.R.string.search_go).setIcon(android.R.drawable.ic_menu_search);
        }else {
			final View searchView = new SearchView(getSupportActionBar().getThemedContext());
			if (searchView != null) {
				((SearchView) searchView).setOnQueryTextListener(queryTextListener);
				if ("zh-rtw".equals(preferLang)) {
					((SearchView) searchView).setQueryHint(getString(R.string.number_zh_rtw));
				} else if ("zh-rcn".equals(preferLang)) {
					((SearchView) searchView).setQueryHint(getString(R.string.number_zh_rcn));
				} else {
					((SearchView) searchView).setQueryHint(getString(R.string.number_en));
				}
				// Both branches use item id 3, so onOptionsItemSelected tells the two cases apart
				// by checking the API level again.
				menu.add(0, 3, 0, android.R.string.search_go).setIcon(android.R.drawable.ic_menu_search).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			}
		}
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		final int _menuId = aItem.getItemId();
		// These ids match the items added in onCreateOptionsMenu: 0 tips, 1 settings, 2 clear, 3
		// search.
		switch (_menuId) {
		case 0:
			final String preferLang = AFirewallSettingsUtils.getPreferLanguage();
			
			if ("zh-rtw".equals(preferLang)) {
				ShowInformation.showTips(HkJunkcallBlackList.this, R.string.tips_for_hkjunkcall_list_zh_rtw); 
	        } else if ("zh-rcn".equals(preferLang)) {
	        	ShowInformation.showTips(HkJunkcallBlackList.this, R.string.tips_for_hkjunkcall_list_zh_rcn); 
	        } else {
	        	ShowInformation.showTips(HkJunkcallBlackList.this, R.string.tips_for_hkjunkcall_list_en); 
	        }

			return true;
		case 1:
			// Uses the same API 14 split as the menu to pick which settings screen opens.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Intent _intent = new Intent(HkJunkcallBlackList.this, HKJunkcallSettingsOld.class); 
				startActivity(_intent); 
			} else {
				Intent _intent = new Intent(HkJunkcallBlackList.this, HKJunkcallSettings.class); 
				startActivity(_intent); 
			}
			return true;
		case 2:
			new AlertDialog.Builder(HkJunkcallBlackList.this)
			.setTitle(R.string.warning)
			.setMessage(R.string.clear_the_list_warning)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Order: empty the table, reset the stored count so the next onCreate hides
					// the panel, hide the panel now, notify the content URI so observers query
					// again, then call HKJunkcallListCache.init.
					new DatabaseHandler(HkJunkcallBlackList.this).clearHkjunkcallList();
					ParameterHelper.setValue(HKJunkCallSaxParserHandler.IMPORTTED_NUMBER, "0");
					mIntroductionView.setVisibility(View.GONE);
					getContentResolver().notifyChange(DatabaseHandler.CONTENT_URI, null);
					HKJunkcallListCache.init();
					Toast.makeText(AFirewallApp.mContext, R.string.done, Toast.LENGTH_LONG).show();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create().show();
			break;
		case 3:
			// The text-entry dialog is shown only below API 14. On newer versions this item is
			// served by the SearchView listener.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Set up an alert dialog
				LayoutInflater _inflater = LayoutInflater.from(this);
				final View _textEntryView = _inflater.inflate(R.layout.edit_layout, null);
				new AlertDialog.Builder(HkJunkcallBlackList.this)
				.setTitle(android.R.string.search_go)
				.setView(_textEntryView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText _editText = (EditText)_textEntryView.findViewById(R.id.edit_text_id);
						String _inputString = _editText.getText().toString();
						// An empty entry filters with "", which brings back the full list rather
						// than an empty one.
						if (!TextUtils.isEmpty(_inputString)) {
							if (mAdapter != null) {
								mAdapter.getFilter().filter(_inputString);
							}
						} else {
							if (mAdapter != null) {
								mAdapter.getFilter().filter("");
							}
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mAdapter != null) {
							mAdapter.getFilter().filter("");
						}
					}
				})
				.create().show();
			}
			break;
		}
		return false;
	}
    
	final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextChange(String newText) {
			// Clearing the box restores the full list at once; any other typing has no effect
			// until it is submitted.
			if (TextUtils.isEmpty(newText)) {
				if (mAdapter != null) {
					mAdapter.getFilter().filter("");
				}
			}
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			if (mAdapter != null) {
				mAdapter.getFilter().filter(query);
			}
			return true;
		}
	};

    public void onDestroy() {
    	super.onDestroy();
    	this.unregisterReceiver(mImportStatusUpdateReceiver);
    	if (mQueryHandler != null) {
    		// With the adapter detached, a pending async result closes its own cursor;
    		// changeCursor(null) closes the cursor currently shown.
    		mQueryHandler.mAdapter = null;
    	}
    	if (mAdapter != null) {
    		mAdapter.changeCursor(null);
    	}
    }

    static class ViewHolder {
		TextView mNumberView;
		TextView mLabelView;
		TextView mLevelView;
		TextView mCompanyTypeView;
		TextView mResponseTypeView;
    }
    
    /**
     * The true flag makes the adapter query its cursor again when that cursor reports a content
     * change.
     */
    public class BlackListAdapter extends CursorAdapter {
		private LayoutInflater mInflater;

		public BlackListAdapter(Context context, Cursor c) {
			super(context, c, true);
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View view = mInflater.inflate(R.layout.hkjunkcall_black_list_item, null);
			return view;
		}

		@Override
		public int getCount() {
			// Also switches the empty state: the list calls getCount on each data change, so the
			// empty message follows the current cursor. A null cursor counts as 0 and leaves the
			// visibility unchanged.
			int count = 0;
			if (getCursor() != null) {
				if (getCursor().getCount() == 0) {
					mEmptyView.setVisibility(View.VISIBLE);
				} else {
					mEmptyView.setVisibility(View.GONE);
				}
				count = getCursor().getCount();
			}
			return count;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Columns are read by position from the provider's full projection (1 label, 2 number,
			// 3 response category, 4 level, 5 company category), so any change in column order
			// would put these fields in the wrong views.
			String _label = cursor.getString(1);
			String _number = cursor.getString(2);
			int _k_hk_junkcall_level = cursor.getInt(4);
			int _k_hk_junkcall_cat = cursor.getInt(3);
			int _k_hk_junkcall_ccat = cursor.getInt(5);
			
			// A new holder is built on every bind and stored as the tag, so the views are looked
			// up again each time.
			ViewHolder holder = new ViewHolder();
			holder.mNumberView = (TextView) view.findViewById(R.id.number);
			holder.mLabelView = (TextView) view.findViewById(R.id.desc);
			holder.mLevelView = (TextView) view.findViewById(R.id.level);
			holder.mCompanyTypeView = (TextView) view.findViewById(R.id.ccat);
			holder.mResponseTypeView = (TextView) view.findViewById(R.id.cat);
			
			holder.mNumberView.setText(_number);
			holder.mLabelView.setText(_label);
			holder.mCompanyTypeView.setText(DatabaseHandler.getCompanyType(_k_hk_junkcall_ccat));
			holder.mResponseTypeView.setText(DatabaseHandler.getResponseType(_k_hk_junkcall_cat));
			holder.mLabelView.setText(_label);
			holder.mLevelView.setText(DatabaseHandler.getLevelString(_k_hk_junkcall_level));
			// Every text view in the row takes the level colour from getHKTextColor.
			holder.mNumberView.setTextColor(getHKTextColor(_k_hk_junkcall_level));
			holder.mLabelView.setTextColor(getHKTextColor(_k_hk_junkcall_level));
			holder.mLevelView.setTextColor(getHKTextColor(_k_hk_junkcall_level));
			holder.mCompanyTypeView.setTextColor(getHKTextColor(_k_hk_junkcall_level));
			holder.mResponseTypeView.setTextColor(getHKTextColor(_k_hk_junkcall_level));
			view.setTag(holder);
		}
	}
	
	// Text color for a junk call level; white for unknown levels
	private int getHKTextColor(int level) {
		// Colours are ARGB at full alpha: level 1 red, 2 orange, 3 yellow, 4 blue.
		int color = 0xffffffff;
		switch(level){
			case 1: 
				color = 0xffff0000;
				break;
			case 2:
				color = 0xffff7f00;
				break;
			case 3:
				color = 0xffffff00;
				break;
			case 4:
				color = 0xff0000ff;
				break;
		}
		return color;
	}

}
