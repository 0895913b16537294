package com.zalvazo.afirewall.inapp.call.firewall;

import static com.zalvazo.afirewall.inapp.TestSupport.settle;
import static com.zalvazo.afirewall.inapp.TestSupport.startApp;
import static com.zalvazo.afirewall.inapp.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesContentValues;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The first blocked call of a new process. A class of its own, so it runs in a JVM of its own
 * (surefire starts one a class), where no earlier test has loaded what the hang-up thread loads.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstBlockedCallTest {
    static final String BLACK = "+12025550123";

    @Test
    public void ringAndHangUpRestoresTheRinger() throws Exception {
        AFirewallApp app = startApp();
        ScenesContentValues values = new ScenesContentValues();
        values.putHangupmode(SceneHelper.HangupMode.RING_AND_HANGUP.ordinal());
        values.putRingtime(100);
        values.update(app.getContentResolver(), new ScenesSelection().systemdefault(1));
        NumberListHelper.updateNumber(BLACK, 0, new BlockType(BlockType.BLOCKTYPE_CALL_AND_MESSAGE), "",
                NumberListHelper.NumberFormat.CLASSIC, false);
        settle();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, BLACK);
        // After the ring time the hang-up thread ends the call and sets the alarm that restores the ringer.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                if (intent.getComponent() != null
                        && PostProcess.class.getName().equals(intent.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        // The next call goes off-hook.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
    }
}
