/*
 * Base receiver that gathers string items, such as scheduled job ids, into a list created on first
 * add. It also exposes a loaded flag that starts false.
 */
package ir.talriza.client.reborn;

import java.util.ArrayList;
import java.util.List;

public abstract class ParamListBase extends AdReceiver {

    private List<String> items;
    protected boolean loaded = false;

    public ParamListBase(String intentFilterId) {
        super(intentFilterId);
    }

    protected void addItem(String item) {
        // The list stays null until the first item arrives; duplicates are kept.
        if (items == null) {
            items = new ArrayList<String>();
        }
        items.add(item);
    }

    /**
     * Keeps the id of a job scheduled for this task.
     */
    protected void registerJob(String jobId) {
        addItem(jobId);
    }
}
