/*
 * Shows an AlertDialog and makes the caller wait for it by running a nested message loop on the
 * calling thread's own queue. showBlocking attaches a dismiss message carrying a private token,
 * shows the dialog, then runLoopUntilDismissed pulls messages through reflection on
 * MessageQueue.next and dispatches them until that token message comes back. The static fields
 * showing, dialogRef and cancelled are shared by showBlocking, the cancel listener and
 * DismissClickListener, so only one dialog runs at a time. A call made while showing or busy is
 * set returns at once.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import app.dialog.Core.MessageCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ModalDialog {
	/**
	 * Records the pressed button and, with dismissOnClick, dismisses whatever dialog dialogRef
	 * holds, so it only works while showBlocking is running.
	 */
	public static class DismissClickListener implements DialogInterface.OnClickListener {
		/**
		 * Stays BUTTON_NEUTRAL until a click reaches this listener.
		 */
		public int whichButton = DialogInterface.BUTTON_NEUTRAL;
		private boolean dismissOnClick;

		public DismissClickListener(boolean dismissOnClick) { this.dismissOnClick = dismissOnClick; }

		@Override
		public void onClick(DialogInterface dialog, int which) {
			whichButton = which;
			if (dismissOnClick) {
				AlertDialog d = dialogRef.get();
				d.dismiss();
			}
		}
	}

	private static WeakReference<AlertDialog> dialogRef;
	/**
	 * Identity marker: the nested loop stops only on a message whose obj is this exact object.
	 */
	private static Object token = new Object();
	private static boolean showing;
	private static boolean cancelled = false;
	public static boolean busy = false;

	/**
	 * Shows the dialog and plays the events in the message queue
	 * until the dialog is dismissed, without blocking the UI.
	 */
	public static void showBlocking(AlertDialog aDialog, boolean allowFail) {
		if (showing) {
			return;
		}

		try {
			if (busy) {
				return;
			} else {
				cancelled = false;
			}

			// Android sends this message when the dialog is dismissed, and the loop recognises it
			// by the token.
			Message m = Message.obtain();
			m.setTarget(Core.dismissTarget);
			m.obj = token;
			aDialog.setDismissMessage(m);
			aDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelled = true;
				}
			});
			// Set before show() so that clicks arriving during the loop can reach the dialog
			// through dialogRef.
			showing = true;
			dialogRef = new WeakReference<AlertDialog>(aDialog);
			aDialog.show();
			runLoopUntilDismissed(false);
			// cancelled is set only by the cancel listener above.
			if (cancelled && !allowFail) {
				throw new CancelledException();
			}
		} finally {
			// Reset in finally so that an exception does not leave later calls returning early.
			showing = false;
			dialogRef = null;
		}
	}

	private static Method queueNextMethod;
	private static Field whenField;
	private static Field flagsField;
	private static Method recycleMethod;

	static {
		try {
			queueNextMethod = MessageQueue.class.getDeclaredMethod("next");
			queueNextMethod.setAccessible(true);
			whenField = Message.class.getDeclaredField("when");
			whenField.setAccessible(true);

			// flags and recycleUnchecked are optional: if either lookup fails, the inner catch
			// leaves the later one null, and the code falls back to public recycle() and skips the
			// flag clearing.
			flagsField = null;
			try {
				flagsField = Message.class.getDeclaredField("flags");
				flagsField.setAccessible(true);
				recycleMethod = Message.class.getDeclaredMethod("recycleUnchecked");
				recycleMethod.setAccessible(true);
			} catch (Exception e) { }
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Uses recycleUnchecked when it was found, otherwise Message.recycle().
	 */
	private static void recycleMessage(Message msg) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		if (recycleMethod != null) {
			recycleMethod.invoke(msg);
		} else {
			msg.recycle();
		}
	}

	/**
	 * showBlocking passes false, so only messages whose callback is a MessageCallback are
	 * re-posted.
	 */
	private static void runLoopUntilDismissed(boolean dispatchAll) {
		try {
			MessageQueue queue = Looper.myQueue();

			while (true) {
				// next() waits until a message is due, and a null result just polls again.
				Message msg = (Message)queueNextMethod.invoke(queue);
				if (msg == null) {
					continue;
				}

				// The token message is not dispatched to its target. It is recycled and ends the
				// loop.
				if (msg.obj == token) {
					recycleMessage(msg);
					break;
				}

				// own callbacks and, if requested, messages 100..150 without a Drawable are re-posted instead of run
				if ((msg.getCallback() != null && msg.getCallback() instanceof MessageCallback) ||
					(dispatchAll && (msg.obj == null || !(msg.obj instanceof Drawable)) &&
						msg.what >= 100 && msg.what <= 150)) {
					dispatchAsap(msg);
				} else {
					// Ordinary messages run on their handler and are recycled afterwards.
					msg.getTarget().dispatchMessage(msg);
					recycleMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The dialog is still open, so showBlocking must not return as if it was dismissed.
			throw new RuntimeException(e);
		}
	}

	private static void dispatchAsap(Message msg) throws IllegalArgumentException, IllegalAccessException {
			whenField.set(msg, 0);
			if (flagsField != null) {
				// clear the in-use flag so the message can be sent again
				int flags = flagsField.getInt(msg);
				flagsField.setInt(msg, flags & ~1);
			}

			// Re-queues the same Message object on its own handler instead of running it inside
			// the nested loop.
			msg.getTarget().sendMessage(msg);
	}
}
