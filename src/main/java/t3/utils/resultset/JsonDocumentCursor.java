/*
 * Hands out the documents its owning JSON source parses, reading one document ahead so that
 * hasNext can answer without losing it and next can return it paired with its BSON form.
 */
package t3.utils.resultset;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import t3.utils.document.DocumentTree;
import t3.utils.mongo.DocumentConverter;

class JsonDocumentCursor implements DocumentCursor
{
    final JsonDocumentSource owner;
    DocumentTree                nextDocument;

    JsonDocumentCursor(JsonDocumentSource owner)
    {
        this.owner = owner;

        this.nextDocument = null;
    }

    @Override
    public boolean hasNext()
    {
        // The read-ahead is cached, so repeated hasNext calls consume only one document from the
        // source.
        if (nextDocument==null)
            nextDocument = readNextDocument();
        return nextDocument!=null;
    }

    @Override
    public Pair next()
    {
        if (!hasNext())
            throw new IllegalStateException();

        DocumentTree next = nextDocument;
        // Clearing the slot makes the following hasNext pull a fresh document from the source.
        nextDocument = null;
        Document document = DocumentConverter.toDocument(next);
        return new Pair<>(next, document);
    }

    private DocumentTree readNextDocument()
    {
        Pair parsingResult;
        do {
            parsingResult = owner.parseNextDocument();
        } while (parsingResult.getFirst()!=null && !(boolean)parsingResult.getSecond());
        return (DocumentTree)parsingResult.getFirst();
    }

    @Override
    public long getPosition()
    {
        // The position belongs to the source, so every cursor on the same source reports the same
        // value.
        return owner.position;
    }
}
