package t3.utils.document;

/**
 * A named, typed field/value node of a document.
 */
public class Document3 {
}
