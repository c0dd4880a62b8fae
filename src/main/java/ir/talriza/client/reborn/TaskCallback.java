/*
 * Marker interface with no methods; TaskHolder stores one as listener.
 */
package ir.talriza.client.reborn;

public interface TaskCallback {
}
