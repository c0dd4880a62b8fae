/*
 * Possible outcomes of a job run; fromName restores one from the name stored in a bundle.
 */
package com.soldenia.yajm;

public enum JobResult {
    /**
     * UNKNOWN marks a job that has not reported yet; executeJob throws if a job returns it.
     */
    SUCCESS, RESCHEDULE, FAILURE, UNKNOWN;
    public static JobResult fromName(String name) {
        if (name == null) {
            throw new RuntimeException("String name is null");
        }
        if (!name.isEmpty()) {
            for(JobResult value: JobResult.values()) {
                if(value.name().equals(name))
                    return value;
            }
        }
        throw new RuntimeException("Unknown name for JobResult type provided");
    }
}
