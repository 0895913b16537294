/*
 * Base list screen for export and import. Each row of the subclass's cursor is matched by position
 * to a model from getDataItem, and the row shows that model's name, status, check box and
 * file-exists icon. The operation button asks every model to run, models report progress by
 * messaging this fragment's handler, and the handler refreshes the adapter so rows re-read their
 * status. initList must prepare what getCursor and getDataItem return, because both are used as
 * soon as the view is built.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.app.ListFragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.R;

public abstract class ExportImportViewBaseFragment extends ListFragment {

    Button mOperationButton;

    /**
     * Any message from a model triggers a full rebind, and the message content is ignored.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
    };

    ListAdapter mAdapter;

    protected abstract void initList();

    protected abstract Cursor getCursor();

    protected abstract ExportImportModelBase getDataItem(int position);

    protected abstract String getOperationButtonText();

    protected abstract boolean isShowFileExists();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initList();
        View v = inflater.inflate(R.layout.export_or_import, container, false);
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        mAdapter = new ListAdapter(getActivity(), getCursor());
        setListAdapter(mAdapter);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mOperationButton = (Button) v.findViewById(R.id.export_or_import);
        mOperationButton.setText(getOperationButtonText());

        // The "more" button checks every clickable row.
        Button moreFunctions = (Button) v.findViewById(R.id.more);
        moreFunctions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll(true);
            }
        });

        mOperationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOperationInBackground();
            }
        });

        setHasOptionsMenu(true);
        // Adding a header shifts list positions, but bindView matches rows to models by cursor
        // position, so the header does not offset them.
        View view = inflater.inflate(R.layout.export_and_import_headview, null);
        TextView saved_location = (TextView) view.findViewById(R.id.saved_location);
        saved_location.setText(ExportImportModelBase.AFIREWALL_EXPORT_IMPORT_DIR);
        listView.addHeaderView(view);
        listView.setAdapter(mAdapter);
        return v;
    }

    /**
     * Every model is called, but only checked ones start work, because
     * doExportOrImportInBackground does nothing for unchecked models.
     */
    private void doOperationInBackground() {
        for (int i = 0; i < getCursor().getCount(); i++) {
            ExportImportModelBase dataType = getDataItem(i);
            dataType.doExportOrImportInBackground();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            menu.clear();
        }
        if (inflater != null) {
            inflater.inflate(R.menu.menu_export_and_import, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        // Any item in group 0 is reported as handled, but only the check-none item changes state,
        // unchecking every clickable row.
        if (item.getGroupId() == 0) {
            retval = true;
            final int id = item.getItemId();
            if (id == R.id.menu_item_check_none) {
                selectAll(false);

            }

        }
        return retval;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, every model's status is reset before the redraw below, so
        // rows show the reset status.
        if (isVisibleToUser) {
            for (int i = 0; i < getCursor().getCount(); i++) {
                ExportImportModelBase dataType = getDataItem(i);
                dataType.resetStatus();
            }
        }
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    private void selectAll(boolean flag) {

        for (int i = 0; i < getCursor().getCount(); i++) {
            // Rows whose model is not clickable keep their current check state.
            if (getDataItem(i).isClickable()) {
                getDataItem(i).setIsChecked(flag);
            }
            mAdapter.notifyDataSetChanged();
        }
    }


    private class ListAdapter extends CursorAdapter {


        private LayoutInflater mInflater;

        public ListAdapter(Context context, Cursor cursor) {
            // The third argument turns on auto-requery, so the adapter refreshes when the cursor's
            // content changes.
            super(context, cursor, true);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = ListAdapter.this.mInflater.inflate(R.layout.import_list_item, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mItemTextView = (TextView) view.findViewById(R.id.item_name);
            viewHolder.mItemRecordNumberView = (TextView) view.findViewById(R.id.item_description);
            viewHolder.mIsSelectedView = (CheckBox) view.findViewById(R.id.checkbox);
            viewHolder.mIsFileExistView = (ImageView) view.findViewById(R.id.is_file_exist);
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            ViewHolder views = (ViewHolder) view.getTag();
            if (views != null) {
                // The cursor position is the model index, stored in the holder so the check
                // listener can find the same model later.
                views.mId = cursor.getPosition();
                final ExportImportModelBase aDataType = getDataItem(views.mId);

                views.mItemTextView.setText(aDataType.getDataName());
                views.mItemRecordNumberView.setText(aDataType.getStatus());
                // mId is already updated above, so if a listener from an earlier bind of this
                // reused view fires here, it writes to this row's model and not the old one.
                views.mIsSelectedView.setChecked(aDataType.getIsCheck());
                views.mIsSelectedView.setClickable(aDataType.isClickable());
                // The icon shows available or unavailable depending on whether the model's file
                // exists in the backup directory, and is hidden when isShowFileExists returns
                // false.
                views.mIsFileExistView.setImageDrawable(getResources().getDrawable(aDataType.isFileExisted() ? R.drawable.green_circle_available : R.drawable.green_circle_unavailable));
                views.mIsFileExistView.setVisibility(isShowFileExists() ? View.VISIBLE : View.GONE);
                views.mIsSelectedView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

                        // The holder is found through the check box's parent, so the check box
                        // must sit directly inside the row view that carries the tag.
                        View parentView = (View) arg0.getParent();
                        ViewHolder view = (ViewHolder) parentView.getTag();

                        final ExportImportModelBase aDataType = getDataItem(view.mId);
                        aDataType.setIsChecked(isChecked);
                    }
                });
            }
        }

    }

    static class ViewHolder {
        /**
         * Cursor position of the row currently bound to this view.
         */
        int mId;
        TextView mItemTextView;
        TextView mItemRecordNumberView;

        CheckBox mIsSelectedView;

        ImageView mIsFileExistView;

    }

}
