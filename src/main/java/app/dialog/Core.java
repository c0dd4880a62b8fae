package app.dialog;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Shared pieces of the dialog code; dismissTarget binds to the main looper when the class loads,
 * so loading it needs no looper on the current thread.
 */
public class Core {
	/**
	 * The target of the dismiss messages that end ModalDialog's loop; they are taken from the queue
	 * before they are dispatched.
	 */
	public static final Handler dismissTarget = new Handler(Looper.getMainLooper());

	/**
	 * Names the type that TaggedValue shows for a class whose value is not set.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface Label {
		/**
		 * Runtime retention lets the label be read by reflection while the app runs.
		 */
		String value();
	}

	/**
	 * A callback whose messages ModalDialog's loop re-posts instead of running them.
	 */
	public interface MessageCallback extends Runnable {
	}
}
