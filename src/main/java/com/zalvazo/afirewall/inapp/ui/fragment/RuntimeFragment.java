package com.zalvazo.afirewall.inapp.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.Runtime;

/**
 * The runtime status as a dialog: the rows of the Runtime screen (version, monitoring state, rule
 * in force, its call and SMS block modes, hang-up mode).
 */
public class RuntimeFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the app's themes leave the window title out: this dialog's theme shows it
        setStyle(STYLE_NORMAL, R.style.AppDialogWithTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.runtime);
        View view = inflater.inflate(R.layout.runtime, container, false);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setDivider(getResources().getDrawable(R.drawable.optimize_line));
        listView.setClickable(false);
        listView.setAdapter(new Runtime.InfoItemAdapter(getActivity()));
        return view;
    }
}
