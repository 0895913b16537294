/*
 * Base list screen for rules (scenes); subclasses supply the rows' cursor, the header text,
 * whether the list holds scheduled rules and what a checkbox click does. onCreateView builds the
 * header and a cursor adapter, and wires the tips button and Add, which creates a scene and opens
 * EditRuleActivity with its id. Each bound row fills its SceneLineView from the scene's columns,
 * and its checkbox calls onRuleChecked, unticking the box when that returns false. The adapter's
 * cursor is released in onDestroyView, and a context-menu remove deletes a scene once the user
 * confirms.
 */
package com.zalvazo.afirewall.inapp.rules;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesCursor;
import com.zalvazo.afirewall.inapp.utils.ShowInformation;

public abstract class RuleBaseFragment extends ListFragment {
    /**
     * Cap on list items that the Add button checks before creating a scene.
     */
    static final int MAX_SCENE_COUNT = 12;
    public static final int MENU_ITEM_REMOVE_SCENE = 0;
    /**
     * Static field that each new view overwrites; mViewAdapter keeps this fragment's own adapter
     * so onDestroyView releases the one it created.
     */
    private static SceneTimeAdapter mAdapter;
    private SceneTimeAdapter mViewAdapter;

    private View mHeadView = null;
    public static final String ID = "scene_id";

    /**
     * Tagged on each row so the checkbox listener can find the rule id currently bound to that
     * row.
     */
    static class ViewHolder {
        SceneLineView mRuleDetailView;
        CheckBox mActivateRuleCheckBoxView;
        long mRuleId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scene_mode, container, false);
        // The third constructor argument turns auto-requery on, so the list follows changes to the
        // scene data.
        mAdapter = new SceneTimeAdapter(getActivity(), getRuleCursor());
        mViewAdapter = mAdapter;
        final ListView listView = (ListView) v.findViewById(android.R.id.list);
        mHeadView = inflater.inflate(R.layout.scene_mode_header_view, null);
        TextView rule_mode_description = (TextView) mHeadView.findViewById(R.id.rule_list_description);
        rule_mode_description.setText(getHeaderViewText());

        ImageView infoImageView = (ImageView) mHeadView.findViewById(R.id.image_view);
        // Round "i" badge drawn as text in the header's info image.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .useFont(Typeface.DEFAULT)
                .bold()
                .endConfig()
                .buildRound("i", 0xFF7BB839);
        infoImageView.setImageDrawable(drawable);

        mHeadView.setClickable(false);
        Button addNewRule = (Button) v.findViewById(R.id.add_new_rule);


        Button moreFunctions = (Button) v.findViewById(R.id.more_functions);
        moreFunctions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the tips page for switching to manual rules.
                ShowInformation.showWebview(getActivity(), "warning_for_switching_to_manual_rule.html", "rule_tips_for_sceneMode", false, false);
            }
        });

        setHasOptionsMenu(true);
        addNewRule.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The limit is judged on the list's item count, header included.
                if (getListView().getCount() < MAX_SCENE_COUNT) {
                    // addScene returns the new row's URI, and its second path segment is parsed as
                    // the id passed to EditRuleActivity as "rule_id"; a path ending in segment 7
                    // gives id 7.
                    Uri uri = SceneHelper.addScene(isScheduledRuleList());
                    String segment = uri.getPathSegments().get(1);
                    int id = Integer.parseInt(segment);
                    startActivity(new Intent(getActivity(), EditRuleActivity.class).putExtra("rule_id", id));

                } else {
                    Toast toast = Toast.makeText(getActivity(), R.string.max_scenes, Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        });

        listView.addHeaderView(mHeadView);
        listView.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mViewAdapter != null) {
            // changeCursor(null) closes the old cursor, so the rule cursor does not outlive the
            // view.
            mViewAdapter.changeCursor(null);
            mViewAdapter = null;
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_REMOVE_SCENE: {
                new AlertDialog.Builder(getActivity())
                        .setTitle(AFirewallApp.mContext.getString(R.string.remove))
                        .setMessage(AFirewallApp.mContext.getString(R.string.delete_scene_confirm))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The scene id is read from the menu item's order, so the code
                                // that builds the context menu has to put the id there.
                                int id = item.getOrder();
                                SceneHelper.deleteScene(id);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                break;
            }
            default:

                break;
        }

        // Returns true for every item, including ones not handled here.
        return true;
    }

    /**
     * True for lists of scheduled rules; the value is passed to addScene when a rule is created.
     */
    protected abstract boolean isScheduledRuleList();

    protected abstract Cursor getRuleCursor();

    protected abstract String getHeaderViewText();

    /**
     * Returning false makes the adapter untick the clicked checkbox.
     */
    protected abstract boolean onRuleChecked(long ruleId, boolean checked);

    @SuppressWarnings("deprecation")
    private class SceneTimeAdapter extends CursorAdapter {
        public SceneTimeAdapter(Context context, Cursor cursor) {
            super(context, cursor, true);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View items = LayoutInflater.from(getActivity()).inflate(R.layout.scene_mode_list_item, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.mActivateRuleCheckBoxView = (CheckBox) items.findViewById(R.id.scencButton);

            vh.mRuleDetailView = (SceneLineView) items.findViewById(R.id.digitalClock);
            items.setTag(vh);
            return items;
        }

        @Override
        public synchronized void bindView(View view, Context context, Cursor cursorTemp) {
            // Wraps the raw cursor, which is already on this row, for typed column getters.
            ScenesCursor cursor = new ScenesCursor(cursorTemp);
            ViewHolder vh = (ViewHolder) view.getTag();
            vh.mRuleId = cursor.getId();

            // System-default rules get a disabled, unclickable checkbox that still shows whether
            // they are enabled.
            vh.mActivateRuleCheckBoxView.setEnabled(!(cursor.getSystemdefault().intValue() == 1));
            vh.mActivateRuleCheckBoxView.setClickable(!(cursor.getSystemdefault().intValue() == 1));
            vh.mActivateRuleCheckBoxView.setChecked(cursor.getEnabled().intValue() == 1);
            // A listener is set on every bind because rows are recycled; it reads the id from the
            // tag instead of capturing it, so it follows the rule the row now shows.
            vh.mActivateRuleCheckBoxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View parent = (View) v.getParent();
                    ViewHolder vh = (ViewHolder) parent.getTag();
                    if (!onRuleChecked(vh.mRuleId, ((CheckBox) v).isChecked())) {
                        ((CheckBox) v).setChecked(false);
                    }
                }
            });
            // The last flag is true for type "0" scenes, the type RuleUtils checks for time
            // clashes; manual rules are type "1".
            vh.mRuleDetailView.init(cursor.getId(),
                    (cursor.getSystemdefault().intValue() == 1), cursor.getAdditional(),
                    cursor.getDaysofweek(), cursor.getDuration(),
                    cursor.getBlockmode(), cursor.getSmsblockmode(), cursor.getHangupmode(),
                    cursor.getHour(), cursor.getMinutes(), cursor.getSceneendhours(),
                    cursor.getSceneendminutes(), "0".equals(cursor.getType()));
        }
    }
}
