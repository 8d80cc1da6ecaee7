package t3.dataman.aggregation.pipeline.model;

/** One stage of an aggregation pipeline: its operator ($match ...), its body and whether it runs. */
public class AggregationStage {
    private final String operator;
    private final String body;
    /**
     * A stage that is switched off stays in the pipeline with its body.
     */
    private final boolean enabled;

    /**
     * All values are fixed at construction; the class has no setters.
     */
    public AggregationStage(String operator, String body, boolean enabled) {
        this.operator = operator;
        this.body = body;
        this.enabled = enabled;
    }

    public String getOperator() {
        return operator;
    }

    /** The stage's argument as typed, e.g. { qty: { $gt: 1 } }. */
    public String getBody() {
        return body;
    }

    /** False for a stage switched off in the pipeline. */
    public boolean isEnabled() {
        return enabled;
    }
}
