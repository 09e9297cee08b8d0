/*
 * Exercises the share plugin's result path directly, without going through the activity's
 * channels. It uses a pending listener from AppStart.pending, the chosen-target broadcast, and
 * ShareResultHandler fed an Outcome. Both tests check that the reply is answered exactly once.
 */
package com.drasanix.netdash_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.share.SharePendingResultListener;
import app.share.ShareResultHandler;
import base.Outcome;
import dev.fluttercommunity.plus.share.SharePlusPendingIntent;
import kotlin.jvm.internal.Ref;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Ui ui = new Ui();

    @Test
    public void pendingListenerAnswersThePickedTargetOnce() {
        Ui.Reply reply = new Ui.Reply();
        SharePendingResultListener listener = AppStart.pending(reply);
        new SharePlusPendingIntent().onReceive(ui.activity, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example", "com.example.Target")));
        // A request code other than 22643 returns false and leaves the reply unanswered.
        assertFalse(listener.onActivityResult(1, Activity.RESULT_OK, null));
        assertTrue(listener.onActivityResult(22643, Activity.RESULT_OK, null));
        // The repeated 22643 result still returns true but does not answer again, as answers stays
        // at 1 below.
        assertTrue(listener.onActivityResult(22643, Activity.RESULT_OK, null));
        // The reply value is the chosen component flattened as "package/class".
        assertEquals("com.example/com.example.Target", reply.value);
        assertEquals(1, reply.answers);
    }

    @Test
    public void failedShareIsReportedAndClosesThePendingListener() {
        Ui.Reply reply = new Ui.Reply();
        Ref.ObjectRef holder = new Ref.ObjectRef();
        holder.element = AppStart.pending(reply);
        new ShareResultHandler(holder, reply).invoke(new Outcome(Outcome.failure(new IllegalStateException("no target"))));
        // The reply text is "Share failed" joined with the exception's message.
        assertEquals("error Share failed no target", reply.text);
        ((SharePendingResultListener) holder.element).onActivityResult(22643, Activity.RESULT_OK, null);
        // The activity result after the failure does not answer a second time.
        assertEquals(1, reply.answers);
        new ShareResultHandler(holder, reply).invoke(new Outcome("done"));
        // A later successful Outcome also leaves the count at 1.
        assertEquals(1, reply.answers);
    }
}
