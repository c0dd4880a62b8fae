package app.dialog;

/**
 * Thrown by ModalDialog.showBlocking when the dialog was cancelled and failing was not allowed.
 */
public class CancelledException extends RuntimeException {
}
