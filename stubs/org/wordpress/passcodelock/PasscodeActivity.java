/*
 * Stand-in for the passcode lock library's unlock and manage-passcode screens (a customised fork,
 * not served by any registry), one plain screen built in code: a prompt, a field and OK. The mode
 * extra says what it does: unlock the app, turn the passcode on or off, change it, or set the
 * fake passcode.
 */
package org.wordpress.passcodelock;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.R;

public class PasscodeActivity extends Activity {
    public static final String EXTRA_MODE = "passcode_mode";
    public static final int UNLOCK_PASSWORD = 0;
    public static final int ENABLE_PASSWORD = 1;
    public static final int DISABLE_PASSWORD = 2;
    public static final int CHANGE_PASSWORD = 3;
    public static final int CHANGE_FAKE_PASSWORD = 4;

    private int mMode;
    // 0: asks for the current passcode, 1: for the new one, 2: for the new one again.
    private int mStep;
    private String mNewPassword;
    private TextView mPrompt;
    private EditText mPasswordField;
    private DefaultAppLock mLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLock = AppLockManager.getInstance().getCurrentAppLock();
        mMode = getIntent().getIntExtra(EXTRA_MODE, UNLOCK_PASSWORD);
        mStep = (mMode == ENABLE_PASSWORD || mMode == CHANGE_FAKE_PASSWORD) ? 1 : 0;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mPrompt = new TextView(this);
        mPasswordField = new EditText(this);
        mPasswordField.setId(android.R.id.edit);
        mPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPasswordEntered(mPasswordField.getText().toString());
            }
        });
        layout.addView(mPrompt);
        layout.addView(mPasswordField);
        layout.addView(ok);
        setContentView(layout);
        showPrompt(mStep == 0 ? R.string.passcode_enter : R.string.passcode_enter_new);
    }

    private void showPrompt(int textId) {
        mPrompt.setText(textId);
        mPasswordField.setText("");
    }

    private void onPasswordEntered(String password) {
        if (mStep == 0) {
            if (mMode == UNLOCK_PASSWORD ? !mLock.unlock(password) : !mLock.checkPassword(password)) {
                showPrompt(R.string.passcode_wrong);
            } else if (mMode == CHANGE_PASSWORD) {
                mStep = 1;
                showPrompt(R.string.passcode_enter_new);
            } else {
                if (mMode == DISABLE_PASSWORD) {
                    mLock.setPassword(null);
                }
                done();
            }
        } else if (mStep == 1) {
            mNewPassword = password;
            mStep = 2;
            showPrompt(R.string.passcode_confirm);
        } else if (!password.equals(mNewPassword)) {
            mStep = 1;
            showPrompt(R.string.passcode_mismatch);
        } else if (mMode == CHANGE_FAKE_PASSWORD) {
            if (mLock.checkPassword(password)) {
                mStep = 1;
                showPrompt(R.string.passcode_fake_same);
            } else {
                mLock.setFakePassword(password);
                done();
            }
        } else {
            mLock.setPassword(password);
            done();
        }
    }

    private void done() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mMode == UNLOCK_PASSWORD) {
            // The app stays shut: back leaves it instead of showing what lies under the lock.
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
