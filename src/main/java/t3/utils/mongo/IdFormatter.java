package t3.utils.mongo;

import org.bson.types.ObjectId;

import t3.utils.StateHolder;

/**
 * Formats a document's _id for titles the way the mongo shell prints it.
 */
public class IdFormatter implements StateHolder
{
    /** E.g. ObjectId("5f...") , "abc" or 42. */
    public String format(Object id)
    {
        if (id instanceof ObjectId) {
            // ObjectIds print in shell form with their hex digits. Strings are wrapped in double
            // quotes as they are. Anything else, null included, goes through String.valueOf.
            return "ObjectId(\"" + ((ObjectId) id).toHexString() + "\")";
        }
        if (id instanceof String) {
            return "\"" + id + "\"";
        }
        return String.valueOf(id);
    }
}
