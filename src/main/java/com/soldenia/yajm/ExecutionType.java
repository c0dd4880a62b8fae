/*
 * Execution modes a job can take; fromName turns a stored name back into a constant.
 */
package com.soldenia.yajm;

 public enum ExecutionType {
        ONE_OFF, PERIODIC;
        /**
         * Match is exact and case-sensitive: "PERIODIC" returns PERIODIC, while "periodic", an
         * empty string or null throws.
         */
        public static ExecutionType fromName(String name) {
            if (name == null) {
                throw new RuntimeException("String name is null");
            }
            if (!name.isEmpty()) {
                for(ExecutionType value: ExecutionType.values()) {
                    if(value.name().equals(name))
                        return value;
                }
            }
            throw new RuntimeException("Unknown name for execution type provided");
        }
    }
