/*
 * A conversation-list row showing the sender with a message count, subject, date, attachment and
 * error markers, and a selection check box. bind stores the header, picks the read or unread
 * background, anchors the attachment and subject left of the error marker or date, and restores
 * the check box from the header's number-status object. The check box listener writes back to that
 * same object, marking the row position and adding or removing the conversation's numbers.
 * onUpdate rebuilds the sender text on the view's handler thread.
 */
package com.zalvazo.afirewall.inapp.sms;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.apicontroller.ApiController;
import com.zalvazo.afirewall.inapp.contacts.Contact;

public class ConversationHeaderView extends RelativeLayout {
    private static final String TAG = "ConversationHeaderView";
    
    private static final boolean DEBUG = false;

    /**
     * Loaded once by the first two-argument construction and shared by all instances.
     */
    private static Drawable sDefaultContactImage;

    private ConversationHeader mConversationHeader;

    private TextView mSubjectView;
    private TextView mFromView;
    private TextView mDateView;

    private View mAttachmentView;
    /**
     * Created on the thread that builds the view, so runnables posted by onUpdate run there.
     */
    private Handler mHandler = new Handler();

    private View mErrorIndicator;
    
    private CheckBox mCheckBoxView;

    private static final StyleSpan STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    
    private Context mContext;

    /**
     * Leaves mContext null; bind reads mContext, so it needs the two-argument constructor, the one
     * used when inflating from a layout.
     */
    public ConversationHeaderView(Context context) {
        super(context);
    }

    public ConversationHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (sDefaultContactImage == null) {
            sDefaultContactImage = context.getResources().getDrawable(R.drawable.ic_contact_picture);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mFromView = (TextView) findViewById(R.id.from);
        mSubjectView = (TextView) findViewById(R.id.subject);
        mDateView = (TextView) findViewById(R.id.date);
        mAttachmentView = findViewById(R.id.attachment);
        mErrorIndicator = findViewById(R.id.error);
        
        mCheckBoxView = (CheckBox) findViewById(R.id.checkbox);
        
        // Reads mConversationHeader, so a header must be bound before the box changes; bind sets
        // the header before calling setChecked, which also fires this listener.
        mCheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConversationHeader.getNumberStatusObject().setCheckedStatusOfPos(mConversationHeader.getPosition(), isChecked);
                
                if(isChecked) {
                    mConversationHeader.getNumberStatusObject().addSelectedNumbers(mConversationHeader.getContacts().getNumbers());
                } else {
                    mConversationHeader.getNumberStatusObject().deleteUnSelectedNumbers(mConversationHeader.getContacts().getNumbers());
                }
            }
        });
    }

    public ConversationHeader getConversationHeader() {
        return mConversationHeader;
    }
    
    private void setConversationHeader(ConversationHeader header) {
        mConversationHeader = header;
        
    }
    
    public void bind(final String from, final String explain) {
        mFromView.setText(from);
        mSubjectView.setText(explain);
    }
    
    /**
     * Example: from "Ann" with 3 messages gives "Ann (3) "; a count of 1 or less adds nothing.
     * When unread, the whole text, count included, is bold.
     */
    private CharSequence formatMessage(ConversationHeader ch) {
        final String from = ch.getFrom();
        SpannableStringBuilder buf = new SpannableStringBuilder(from);
        
        if(ch.getMessageCount() > 1) {
            buf.append(" (" + ch.getMessageCount() + ") ");

        }
        
        if(!ch.isRead()) {
            buf.setSpan(STYLE_BOLD, 0, buf.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        
        return buf;
    }
    
    private void updateFromView() {
        ConversationHeader ch = mConversationHeader;
        ch.updateRecipients();
        mFromView.setText(formatMessage(ch));
    }
    
    public void onUpdate(Contact updated) {
        // Rebuilds from the stored header rather than from the passed contact, on the handler's
        // thread.
        mHandler.post(new Runnable() {
            public void run() {
                updateFromView();
            }
        });
    }

    /**
     * Only used for header binding.
     */
    public final void bind(Context context, final ConversationHeader ch) {
        // Must come first: setChecked near the end fires the check box listener, which reads this
        // header.
        setConversationHeader(ch);

        Drawable background;
        if(ch.isRead()) {
            background = mContext.getResources().getDrawable(R.drawable.conversation_item_background_read);
        } else {
            background = mContext.getResources().getDrawable(R.drawable.conversation_item_background_unread);
        }

        ApiController.setBackground(this, background);

        // addRule sets the LEFT_OF slot of the existing params, so rebinding a recycled view
        // replaces the previous anchor instead of adding a second one.
        RelativeLayout.LayoutParams attachmentLayout =
                (RelativeLayout.LayoutParams)mAttachmentView.getLayoutParams();
        boolean hasError = ch.hasError();
        if (hasError) {
            attachmentLayout.addRule(RelativeLayout.LEFT_OF, R.id.error);
        } else {
            attachmentLayout.addRule(RelativeLayout.LEFT_OF, R.id.date);
        }

        final boolean hasAttachment = ch.hasAttachment();
        mAttachmentView.setVisibility(hasAttachment ? VISIBLE : GONE);

        mDateView.setText(ch.getDate());
        mFromView.setText(formatMessage(ch));
        mSubjectView.setText(ch.getSubject());

        // Transmission error indicator.
        RelativeLayout.LayoutParams subjectLayout =
                (RelativeLayout.LayoutParams)mSubjectView.getLayoutParams();
        int subjectRule = RelativeLayout.LEFT_OF;
        int subjectRight;
        // The subject sits left of the attachment when there is one, else left of the error marker
        // if there is an error, else left of the date.
        if (hasAttachment) {
            subjectRight = R.id.attachment;
        } else {
            subjectRight = hasError ? R.id.error : R.id.date;
        }
        subjectLayout.addRule(subjectRule, subjectRight);
        mErrorIndicator.setVisibility(hasError ? VISIBLE : GONE);
        
        // Restores the checked state stored for this row's position.
        mCheckBoxView.setChecked(ch.getNumberStatusObject().getCheckedStatusOfPos(ch.getPosition()));
        
        // The check box is only shown for the full SMS log type.
        if(mConversationHeader.getNumberStatusObject().getLogType() != 255) {
            mCheckBoxView.setVisibility(GONE);
        }
    }

    /**
     * Does nothing; the view holds no resource to release.
     */
    public final void unbind() {
    }
}
