package com.zalvazo.afirewall.inapp.sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.R;

/**
 * One message of a conversation: its text (with the subject of an MMS), its date and the saved
 * parts of an MMS. Sent messages lean right, received ones left.
 */
public class MessageListItem extends LinearLayout {
    private TextView mBodyTextView;
    private TextView mDateView;
    private MmsFileListLayout mAttachmentList;

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBodyTextView = (TextView) findViewById(R.id.text_view);
        mDateView = (TextView) findViewById(R.id.date_view);
        mAttachmentList = (MmsFileListLayout) findViewById(R.id.attachment_list);
    }

    public void bind(MessageItem msgItem) {
        String body = msgItem.mBody == null ? "" : msgItem.mBody;
        mBodyTextView.setText(TextUtils.isEmpty(msgItem.mSubject) ? body : msgItem.mSubject + "\n" + body);
        mDateView.setText(DateUtils.formatDateTime(getContext(), msgItem.mDate,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));
        setGravity(msgItem.isOutgoing() ? Gravity.RIGHT : Gravity.LEFT);
        mAttachmentList.setAdapter(new MmsAttachmentListAdapter(getContext(), msgItem));
        mAttachmentList.setVisibility(msgItem.isSms() ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the first link of the message, if it has one.
     */
    public void onMessageListItemClick() {
        URLSpan[] spans = mBodyTextView.getUrls();
        if (spans.length > 0) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(spans[0].getURL())));
        }
    }
}
