package t3.utils.document;

/**
 * A MongoDB document as the views show it.
 */
public class Document2 {
}
