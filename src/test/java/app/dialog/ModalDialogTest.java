/*
 * Checks that ModalDialog.showBlocking returns once a button click or a cancel ends the dialog,
 * and how TaggedValue prints and compares. Each user action is posted to the main looper before
 * the blocking call, because the test thread cannot act again until that call returns.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.galnemex.hokm.card.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ModalDialogTest extends AppTest {

    /**
     * Builds the dialog in a fresh Robolectric activity with one listener on both buttons, so the
     * listener's whichButton tells which of the two was clicked.
     */
    private AlertDialog dialog(ModalDialog.DismissClickListener listener) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new AlertDialog.Builder(activity).setMessage("Sure?")
                .setPositiveButton("Yes", listener).setNegativeButton("No", listener).create();
    }

    /**
     * Posts what the user does, to happen while showBlocking runs the UI thread's messages.
     */
    private void later(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    @Test
    public void showBlockingReturnsWhenAButtonDismissesTheDialogAndTellsWhichOne() {
        ModalDialog.DismissClickListener listener = new ModalDialog.DismissClickListener(true);
        AlertDialog dialog = dialog(listener);
        // Posted before showBlocking, since that call does not return until this click has
        // dismissed the dialog.
        later(() -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());

        ModalDialog.showBlocking(dialog, false);

        assertEquals(DialogInterface.BUTTON_NEGATIVE, listener.whichButton);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCancelledDialogThrowsUnlessFailingIsAllowed() {
        AlertDialog dialog = dialog(new ModalDialog.DismissClickListener(true));
        later(dialog::cancel);
        try {
            // With failing disallowed, a cancel must surface as CancelledException; the second
            // dialog below, shown with failing allowed, must return normally and end up closed.
            ModalDialog.showBlocking(dialog, false);
            fail("a cancelled dialog must throw");
        } catch (CancelledException expected) {
        }

        AlertDialog second = dialog(new ModalDialog.DismissClickListener(true));
        later(second::cancel);
        ModalDialog.showBlocking(second, true);
        assertFalse(second.isShowing());
    }

    /**
     * The expected strings show the label being used only when the value is null: Score(5) prints
     * as (Integer) 5 but Score(null) as (Score) Not initialized.
     */
    @Core.Label("app.dialog.Score")
    static class Score extends TaggedValue<Integer> {
        Score(Integer value) {
            super(value);
        }
    }

    @Test
    public void aTaggedValueShowsItsTypeAndEqualsByItsValue() {
        assertEquals("(Integer) 5", new Score(5).toString());
        assertEquals("(Score) Not initialized", new Score(null).toString());
        assertEquals("(String) x", new TaggedValue<>("x").toString());
        // Equality is expected to compare the wrapped value alone, so a Score equals a plain
        // TaggedValue or the bare Integer holding the same value, and a Score holding null equals
        // null.
        assertTrue(new Score(5).equals(new TaggedValue<>(5)));
        assertTrue(new Score(5).equals(5));
        assertFalse(new Score(5).equals(new Score(6)));
        assertTrue(new Score(null).equals(null));
    }
}
