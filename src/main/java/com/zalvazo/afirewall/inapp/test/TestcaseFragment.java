/*
 * Lists the sanity test cases with checkboxes and runs them on demand. initList passes the
 * activity and a static handler to TestcaseModelBase and builds the cases with ids 0, 1 and 2.
 * Rows come from TestcaseModelBase.mTestCaseCursor, and each row's case is found in mTestCaseMap
 * by cursor position. The start button saves the entered own number and restarts every case, and
 * any message sent to the handler redraws the list.
 */
package com.zalvazo.afirewall.inapp.test;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.R;

public class TestcaseFragment extends ListFragment {
  /**
   * Ignores the message content and only redraws, doing nothing until an adapter exists.
   */
  static Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message message) {
      if (mAdapter != null) {
        mAdapter.notifyDataSetChanged();
      }
    }
  };

  Button mOperationButton;
  /**
   * Static so the static handler can reach it; each onCreateView replaces it.
   */
  static ListAdapter mAdapter;

  EditText mMyOwnNumberEditText;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Runs first so the test cases exist before the adapter reads the cursor.
    initList();
    View v = inflater.inflate(R.layout.sanity_test_listview, container, false);
    ListView listView = (ListView) v.findViewById(android.R.id.list);
    mAdapter = new ListAdapter(getActivity(), getCursor());
    setListAdapter(mAdapter);
    listView.setItemsCanFocus(false);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    mOperationButton = (Button)v.findViewById(R.id.export_or_import);
    mOperationButton.setText(R.string.sanity_test_start);
    Button moreFunctions = (Button) v.findViewById(R.id.more);
    moreFunctions.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.sanity_test_desc);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
      }
    });
    mOperationButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        doOperationInBackground();
      }
    });

    setHasOptionsMenu(true);

    // Overrides the false set above, so the row checkboxes can take focus.
    listView.setItemsCanFocus(true);
    mMyOwnNumberEditText = (EditText) v.findViewById(R.id.my_own_number);
    if(!"".equals(TestcaseModelBase.getMyOwnNumber())) {
      mMyOwnNumberEditText.setText(TestcaseModelBase.getMyOwnNumber());
    }

    listView.setAdapter(mAdapter);
    return v;
  }

  /**
   * Shows a toast and starts nothing when the field is empty; otherwise the number is stored
   * before the loop so every case starts with it.
   */
  private void doOperationInBackground() {
    if (TextUtils.isEmpty(mMyOwnNumberEditText.getText().toString())){
      Toast.makeText(getActivity(), R.string.please_input_number, Toast.LENGTH_LONG).show();
    } else {
      TestcaseModelBase.setMyOwnNumber(mMyOwnNumberEditText.getText().toString());
      for (int i = 0; i < getCursor().getCount(); i++) {
        TestcaseModelBase testcaseModelBase = getTestCase(i);
        testcaseModelBase.cancelAsyncTask();
        testcaseModelBase.runTestCaseInBackground();
      }
    }
  }

  /**
   * Clearing first keeps items from being added twice when the menu is rebuilt.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    if (menu != null) {
      menu.clear();
    }
    if (inflater != null) {
      inflater.inflate(R.menu.menu_export_and_import, menu);
    }
  }

  /**
   * Any item in the Menu.NONE group is consumed, but only check-none acts, unchecking every row;
   * items in other groups return false.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    if (item.getGroupId() == Menu.NONE) {
      if(item.getItemId() == R.id.menu_item_check_none) {
        selectAll(false);
      }
      result = true;
    }
    return result;
  }

  /**
   * Becoming visible resets every case's status; the null check covers calls made before
   * onCreateView has built an adapter.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      for (int i = 0; i < getCursor().getCount(); i++) {
        getTestCase(i).resetStatus();
      }
    }
    if(mAdapter != null) {
      mAdapter.notifyDataSetChanged();
    }
  }

  private void selectAll(boolean status) {
    for (int i = 0; i < getCursor().getCount(); i++) {
      getTestCase(i).setIsChecked(status);
      mAdapter.notifyDataSetChanged();
    }
  }

  protected Cursor getCursor() {
    // The static cursor on TestcaseModelBase, so every fragment instance shows the same rows.
    return TestcaseModelBase.mTestCaseCursor;
  }

  private TestcaseModelBase getTestCase(int id) {
    return TestcaseModelBase.mTestCaseMap.get(id);
  }

  /**
   * Ids rise from 0 so they line up with cursor positions; the SMS blocking case is given the send
   * case, which is built first.
   */
  void initList() {
    int id = 0;
    TestcaseModelBase.initTestCaseModel(getActivity(), mHandler);
    TestcaseSmsSend sendsms = new TestcaseSmsSend(id++);
    new TestcaseSmsBlocking(sendsms, id++);
    new TestcaseCallBlocking(id++);
  }

  private class ListAdapter extends CursorAdapter {
    private LayoutInflater mInflater;
    public ListAdapter(Context context, Cursor cursor) {
      // The true flag asks CursorAdapter to requery when the cursor reports a content change.
      super(context, cursor, true);
      mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

      View view = mInflater.inflate(R.layout.testcase_list_item, null);
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.mTestCaseNameView = (TextView) view.findViewById(R.id.testcase_name);
      viewHolder.mIsSelectedView = (CheckBox) view.findViewById(R.id.checkbox);
      viewHolder.mTestResultImageView = (ImageView) view.findViewById(R.id.test_result);
      viewHolder.mTestStatusTextView = (TextView) view.findViewById(R.id.test_status);
      view.setTag(viewHolder);
      return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      ViewHolder views = (ViewHolder) view.getTag();
      if (views != null) {
        // mId is set before setChecked because setChecked can fire the listener from an earlier
        // bind, which reads mId from this holder; since mId is already updated, that listener
        // writes to the right case.
        views.mId = cursor.getPosition();
        TestcaseModelBase testcaseModelBase = getTestCase(views.mId);
        views.mTestCaseNameView.setText(testcaseModelBase.getTestCaseName());
        views.mTestStatusTextView.setText(testcaseModelBase.getTestStatus());
        views.mTestStatusTextView.setVisibility(TextUtils.isEmpty(testcaseModelBase.getTestStatus()) ? View.GONE : View.VISIBLE);
        views.mIsSelectedView.setChecked(testcaseModelBase.getIsCheck());
        views.mTestResultImageView.setImageDrawable(null);
        views.mIsSelectedView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Relies on the checkbox being two levels below the row view that holds the ViewHolder
            // tag.
            View parentView = (View)buttonView.getParent().getParent();
            ViewHolder views = (ViewHolder) parentView.getTag();
            TestcaseModelBase testcaseModelBase = getTestCase(views.mId);
            testcaseModelBase.setIsChecked(isChecked);
          }
        });
      }
    }
  }

  /**
   * Row view cache stored as the tag; mId is the last bound cursor position, used to find the
   * row's case.
   */
  static class ViewHolder {
    TextView mTestCaseNameView;
    CheckBox mIsSelectedView;
    TextView mTestStatusTextView;
    ImageView mTestResultImageView;
    int mId;
  }
}
