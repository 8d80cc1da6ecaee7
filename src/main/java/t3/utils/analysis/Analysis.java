package t3.utils.analysis;

/**
 * A schema analysis of a collection.
 */
public class Analysis {
}
