package t3.utils.explain;

/** How much an explain command reports. */
public enum ExplainVerbosity {
    /**
     * From least to most detail reported.
     */
    QUERY_PLANNER("queryPlanner"), EXECUTION_STATS("executionStats"), ALL_PLANS_EXECUTION("allPlansExecution");

    private final String value;

    ExplainVerbosity(String value) {
        this.value = value;
    }

    /** The verbosity as the server names it. */
    public String getValue() {
        return value;
    }
}
