/*
 * Turns mongo shell style text into a document by recursive descent over one string with a shared
 * cursor. parse sets text and pos, then readValue dispatches on the next character to readers for
 * objects, lists, strings, numbers, regular expressions and names, and each reader advances pos
 * past what it consumed. An object whose first key is an extended-JSON key is re-read by the BSON
 * library, and shell constructors are built in construct. Because text and pos are instance state,
 * one parser object must not run two parses at once.
 */
package t3.utils.mongo.json.parser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonBinarySubType;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

import com.mongodb.DBRef;

import t3.utils.document.DocumentTree;
import t3.utils.jsonview.JsonValidationException;
import t3.utils.mongo.DocumentConverter;

/**
 * Parses documents written in mongo shell JSON: plain JSON plus unquoted keys, single-quoted
 * strings, regular expressions, the shell's constructors (ObjectId, ISODate, NumberLong, Long,
 * NumberInt, NumberDecimal, Timestamp, BinData, UUID, MinKey ...) and extended JSON ($oid, $date
 * ...). Errors carry their offset, line and column.
 */
public class DocumentParser
{
    /**
     * Only the first key of a parsed object is checked against this set. A match makes readObject
     * hand the whole raw object to Document.parse, which builds the typed value, so {$oid: ...}
     * becomes an ObjectId rather than a nested document.
     */
    private static final Set<String> EXTENDED_KEYS = Set.of("$oid", "$date", "$numberLong",
        "$numberInt", "$numberDecimal", "$numberDouble", "$binary", "$timestamp",
        "$regularExpression", "$regex", "$minKey", "$maxKey", "$undefined", "$symbol", "$code",
        "$uuid");

    /**
     * The text being parsed and the index of the next unread character. Every reader moves pos
     * forward and none moves it back.
     */
    private String text;
    private int pos;

    /**
     * Parses one document. With partial false the text must hold exactly one document; with
     * partial true text after it is left alone.
     */
    public DocumentTree parse(String text, boolean partial) throws JsonValidationException
    {
        // Starts at offset 0 and drops the end position. In partial mode this returns null when
        // the text holds only white space, separators or comments.
        return parse(text, 0, partial).getSecond();
    }

    /**
     * Parses one document starting at start. Returns the position after the document (and the
     * white space following it) and the document, or the text length and null when only white
     * space remains (partial mode).
     */
    public Pair<Integer, DocumentTree> parse(String text, int start, boolean partial)
        throws JsonValidationException
    {
        // Resetting the cursor lets one parser be reused. For example, with [{a:1},{b:2}] in
        // partial mode, start 0 skips the '[' and returns 7 (the ',' was skipped too). Start 7
        // then reads {b:2}, skips the ']' and returns 13. A third call returns (13, null).
        this.text = text;
        this.pos = start;
        skipSeparators(partial);
        // Only partial mode accepts running out of input here. In full mode empty text falls
        // through, and peek's '\0' produces the '{' error below.
        if (pos >= text.length() && partial) {
            return new Pair<>(pos, null);
        }
        // The top level must be an object, so a bare value such as 5 or [1] is refused before
        // anything is read.
        if (peek() != '{') {
            throw error("Expected '{' to start a document");
        }
        Object doc = readValue();
        // With '{' first, readValue goes to readObject, which can still return a non-Document for
        // extended keys; e.g. {$oid: ...} yields an ObjectId and is refused here, with the error
        // placed at the start.
        if (!(doc instanceof Document)) {
            throw error("Expected a document", start);
        }
        skipSeparators(partial);
        // In full mode anything after the closing brace other than white space and comments is an
        // error. Partial mode instead returns pos so the caller can continue there.
        if (!partial && pos < text.length()) {
            throw error("Unexpected character '" + text.charAt(pos) + "' after the document");
        }
        return new Pair<>(pos, DocumentConverter.toDocument((Document) doc));
    }

    private Object readValue() throws JsonValidationException
    {
        // Dispatch rests on the first character alone. A sign, dot or digit always goes to
        // readNumber, so Infinity reaches readNamed only when unsigned. skipSpace has already
        // consumed comments, so a remaining '/' begins a regular expression.
        skipSpace();
        char c = peek();
        if (c == '{') {
            return readObject();
        }
        if (c == '[') {
            pos++;
            List<Object> list = new ArrayList<>();
            readList(']', list);
            return list;
        }
        if (c == '"' || c == '\'') {
            return readString();
        }
        if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
            return readNumber();
        }
        if (c == '/') {
            return readRegex();
        }
        if (isNameChar(c)) {
            return readNamed();
        }
        // peek gives '\0' at the end, so the position check chooses between the end-of-input and
        // stray-character messages.
        throw error(pos >= text.length() ? "Unexpected end of input" : "Unexpected character '" + c + "'");
    }

    private Object readObject() throws JsonValidationException
    {
        // start is kept so an extended-JSON object can be re-read from its raw text and so errors
        // point at its brace.
        int start = pos;
        pos++;
        Document doc = new Document();
        skipSpace();
        // A trailing comma is accepted: {a:1,} parses, because the comma step skips space and the
        // loop test then sees '}'.
        while (peek() != '}') {
            String key;
            char c = peek();
            if (c == '"' || c == '\'') {
                key = readString();
            }
            else if (isNameChar(c)) {
                // Unquoted keys may hold letters, digits, '_', '$' and '.', so {a.b: 1} stores the
                // one dotted key a.b and $oid needs no quotes.
                key = readName();
            }
            else {
                throw error(pos >= text.length() ? "Unexpected end of input" : "Expected a field name");
            }
            skipSpace();
            expect(':');
            // Document.put replaces an earlier value, so a duplicate key keeps its last value in
            // the position of its first.
            doc.put(key, readValue());
            skipSpace();
            if (peek() == ',') {
                pos++;
                skipSpace();
            }
            else if (peek() != '}') {
                throw error(pos >= text.length() ? "Unexpected end of input" : "Expected ',' or '}'");
            }
        }
        // Steps past '}' so that the substring below includes it.
        pos++;
        // Only the first key decides, so {$oid: ..., x: 1} is still handed to the library whole.
        if (!doc.isEmpty() && EXTENDED_KEYS.contains(doc.keySet().iterator().next())) {
            try {
                // Wrapping the raw text as the value of v lets Document.parse take any extended
                // value and return just that value. The text is passed unchanged, so it is the
                // library's reader that must accept its syntax.
                return Document.parse("{\"v\":" + text.substring(start, pos) + "}").get("v");
            }
            catch (RuntimeException e) {
                // Library failures become positioned errors at the object's opening brace.
                throw error(e.getMessage(), start);
            }
        }
        return doc;
    }

    private void readList(char close, List<Object> list) throws JsonValidationException
    {
        skipSpace();
        // Serves both arrays and argument lists through close. A trailing comma is accepted, so
        // [1,2,] has two elements and [] gives an empty list.
        while (peek() != close) {
            list.add(readValue());
            skipSpace();
            if (peek() == ',') {
                pos++;
                skipSpace();
            }
            else if (peek() != close) {
                throw error(pos >= text.length() ? "Unexpected end of input" : "Expected ',' or '" + close + "'");
            }
        }
        // Consumes the closing bracket or parenthesis.
        pos++;
    }

    private String readString() throws JsonValidationException
    {
        // The opening quote, single or double, is the only character that ends the string, so a
        // double quote inside a single-quoted string needs no escape.
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (pos >= text.length()) {
                throw error("Unterminated string");
            }
            char c = text.charAt(pos++);
            if (c == quote) {
                return sb.toString();
            }
            // Raw line breaks are copied as they are; only a backslash starts an escape.
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (pos >= text.length()) {
                throw error("Unterminated string");
            }
            char e = text.charAt(pos++);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (pos + 4 > text.length()) {
                        throw error("Invalid unicode escape");
                    }
                    try {
                        sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    }
                    catch (NumberFormatException ex) {
                        throw error("Invalid unicode escape");
                    }
                    pos += 4;
                    break;
                // Any other escaped character stands for itself, so \" gives a quote and \/ a
                // slash.
                default: sb.append(e);
            }
        }
    }

    private Object readNumber() throws JsonValidationException
    {
        int start = pos;
        // The sign is consumed first so that -Infinity and +Infinity are recognised here; an
        // unsigned Infinity is read by readNamed.
        if (peek() == '-' || peek() == '+') {
            pos++;
            if (text.startsWith("Infinity", pos)) {
                pos += 8;
                return text.charAt(start) == '-' ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
            }
        }
        // Greedily takes digits, dots, exponent letters and signs with no grammar check. A
        // malformed run such as 1-2 fails both parses below and is reported at the number's start.
        while (pos < text.length() && "0123456789.eE+-".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        String num = text.substring(start, pos);
        try {
            // A dot or an exponent makes a double. Other integers become Integer when they fit in
            // 32 bits and Long otherwise; e.g. 7 gives Integer 7, and 3000000000 gives a Long.
            if (num.indexOf('.') >= 0 || num.indexOf('e') >= 0 || num.indexOf('E') >= 0) {
                return Double.parseDouble(num);
            }
            long l = Long.parseLong(num.startsWith("+") ? num.substring(1) : num);
            return l == (int) l ? (Object) (int) l : (Object) l;
        }
        catch (NumberFormatException e) {
            // An integer beyond the long range falls back to a double; e.g. 99999999999999999999
            // gives about 1.0E20.
            try {
                return Double.parseDouble(num);
            }
            catch (NumberFormatException e2) {
                throw error("Invalid number '" + num + "'", start);
            }
        }
    }

    private Object readRegex() throws JsonValidationException
    {
        // start marks the opening slash so an unterminated error points at it.
        int start = pos++;
        StringBuilder sb = new StringBuilder();
        boolean inClass = false;
        while (true) {
            // A regular expression must close on its own line; a newline or the end of the text
            // before the closing slash is an error.
            if (pos >= text.length() || text.charAt(pos) == '\n') {
                throw error("Unterminated regular expression", start);
            }
            char c = text.charAt(pos++);
            // A slash inside a character class, as in /[/]/, does not end the pattern.
            if (c == '/' && !inClass) {
                break;
            }
            // Escapes are kept with their backslash, and the escaped character is never taken as a
            // closing slash or bracket, so /a\/b/ gives the pattern a\/b.
            if (c == '\\' && pos < text.length()) {
                sb.append(c);
                c = text.charAt(pos++);
            }
            else if (c == '[') {
                inClass = true;
            }
            else if (c == ']') {
                inClass = false;
            }
            sb.append(c);
        }
        // Flags are all letters directly after the closing slash, unchecked; e.g. /x/gi gives
        // options gi.
        int f = pos;
        while (pos < text.length() && Character.isLetter(text.charAt(pos))) {
            pos++;
        }
        return new BsonRegularExpression(sb.toString(), text.substring(f, pos));
    }

    private Object readNamed() throws JsonValidationException
    {
        int start = pos;
        String name = readName();
        // Literal names are checked first; null yields a Java null stored as the field's value.
        switch (name) {
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            case "null": return null;
            case "undefined": return new BsonUndefined();
            case "NaN": return Double.NaN;
            case "Infinity": return Double.POSITIVE_INFINITY;
            default:
        }
        // new is optional, so new Date(0) and Date(0) build the same value; after new, errors
        // point at the constructor name.
        if (name.equals("new")) {
            skipSpace();
            start = pos;
            name = readName();
        }
        skipSpace();
        List<Object> args = new ArrayList<>();
        if (peek() == '(') {
            pos++;
            readList(')', args);
        }
        else if (!name.equals("MinKey") && !name.equals("MaxKey")) {
            throw error("Unexpected name '" + name + "'", start);
        }
        // Casts, null arguments and parse failures inside construct throw runtime exceptions and
        // come back as one positioned error. For example, NumberLong() has a null first argument
        // and ends as "Invalid NumberLong: ...".
        try {
            return construct(name, args);
        }
        catch (RuntimeException e) {
            throw error("Invalid " + name + ": " + e.getMessage(), start);
        }
    }

    private Object construct(String name, List<Object> args) throws JsonValidationException
    {
        // first is null when there are no arguments; ObjectId and Date then create a fresh value,
        // and constructors that need an argument fail.
        Object first = args.isEmpty() ? null : args.get(0);
        switch (name) {
            case "ObjectId":
                return first == null ? new ObjectId() : new ObjectId((String) first);
            case "ISODate":
            case "Date":
                if (first == null) {
                    return new Date();
                }
                // A number is taken as milliseconds since the epoch; anything else must be a date
                // string.
                return first instanceof Number ? new Date(((Number) first).longValue()) : parseDate((String) first);
            case "NumberLong":
            case "Long":
                // Accepts both NumberLong('123') and NumberLong(123); a double argument such as
                // 1.9 is truncated to 1 by longValue.
                return first instanceof String ? Long.parseLong((String) first) : ((Number) first).longValue();
            case "NumberInt":
            case "Int32":
                return first instanceof String ? Integer.parseInt((String) first) : ((Number) first).intValue();
            case "Double":
                return first instanceof String ? Double.parseDouble((String) first) : ((Number) first).doubleValue();
            case "NumberDecimal":
            case "Decimal128":
                // String.valueOf lets string and numeric arguments parse alike, e.g.
                // NumberDecimal('1.5') and NumberDecimal(1.5) both give 1.5.
                return Decimal128.parse(String.valueOf(first));
            case "Timestamp":
                // Timestamp({t: 5, i: 1}) and Timestamp(5, 1) both give seconds 5 and increment 1.
                if (first instanceof Document) {
                    Document t = (Document) first;
                    return new BsonTimestamp(((Number) t.get("t")).intValue(), ((Number) t.get("i")).intValue());
                }
                return new BsonTimestamp(((Number) first).intValue(), ((Number) args.get(1)).intValue());
            case "BinData":
                // BinData takes the subtype first and the base64 data second; createFromBase64
                // below takes the data first, with subtype 0 by default.
                return new Binary(((Number) first).byteValue(), Base64.getDecoder().decode((String) args.get(1)));
            // Reachable because '.' is a name character, so the dotted name reads as one token.
            case "Binary.createFromBase64":
                return new Binary(args.size() > 1 ? ((Number) args.get(1)).byteValue() : 0,
                    Base64.getDecoder().decode((String) first));
            case "HexData":
                // HexData(0, '0a0b') gives the bytes 10 and 11 with subtype 0.
                return new Binary(((Number) first).byteValue(), hex((String) args.get(1)));
            case "UUID":
                // Dashes are dropped before hex decoding, so a 36-character UUID string becomes 32
                // hex digits and 16 bytes with the standard UUID subtype.
                return new Binary(BsonBinarySubType.UUID_STANDARD.getValue(), hex(((String) first).replace("-", "")));
            case "MinKey":
                return new MinKey();
            case "MaxKey":
                return new MaxKey();
            case "Code":
                return new Code((String) first);
            case "RegExp":
                return new BsonRegularExpression((String) first, args.size() > 1 ? (String) args.get(1) : "");
            case "DBRef":
                // The second argument is kept as parsed, so the id may be any value, such as an
                // ObjectId.
                return new DBRef((String) first, args.get(1));
            default:
                // readNamed reports this as "Invalid <name>: unknown function" at the name.
                throw new IllegalArgumentException("unknown function");
        }
    }

    /**
     * Tries a timestamp with an offset, then a date-time read as UTC by appending Z, then a bare
     * yyyy-MM-dd date at UTC midnight. A failure in the last step propagates as a
     * DateTimeParseException, which readNamed reports.
     */
    private static Date parseDate(String s)
    {
        try {
            return Date.from(OffsetDateTime.parse(s).toInstant());
        }
        catch (DateTimeParseException e) {
            try {
                return Date.from(Instant.parse(s + (s.endsWith("Z") ? "" : "Z")));
            }
            catch (DateTimeParseException e2) {
                return Date.from(LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC));
            }
        }
    }

    private static byte[] hex(String s)
    {
        // Reads two hex digits per byte and ignores an odd trailing digit, so abc gives the single
        // byte 0xab.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private String readName()
    {
        int start = pos;
        // Can return an empty string; e.g. new followed by '(' gives the name "", which construct
        // rejects as an unknown function.
        while (pos < text.length() && isNameChar(text.charAt(pos))) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private static boolean isNameChar(char c)
    {
        // Digits count as name characters, so an unquoted key such as 2nd is accepted. A value
        // starting with a digit still goes to readNumber, because readValue checks for numbers
        // first.
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.';
    }

    private char peek()
    {
        // Returns '\0' past the end, which matches none of the characters the readers test for, so
        // their loops stop and fall into the error branches.
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void expect(char c) throws JsonValidationException
    {
        if (peek() != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    /** Skips white space; in partial mode also the brackets and commas of an array of documents. */
    private void skipSeparators(boolean partial)
    {
        skipSpace();
        // Any run of '[', ',' and ']' is skipped in partial mode, so the brackets around a list of
        // documents need not balance.
        while (partial && pos < text.length() && "[,]".indexOf(text.charAt(pos)) >= 0) {
            pos++;
            skipSpace();
        }
    }

    private void skipSpace()
    {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isWhitespace(c)) {
                pos++;
            }
            else if (text.startsWith("//", pos)) {
                // A line comment runs to the next newline or to the end of the text; an unclosed
                // block comment likewise runs to the end without error.
                int nl = text.indexOf('\n', pos);
                pos = nl < 0 ? text.length() : nl + 1;
            }
            else if (text.startsWith("/*", pos)) {
                int endC = text.indexOf("*/", pos + 2);
                pos = endC < 0 ? text.length() : endC + 2;
            }
            else {
                return;
            }
        }
    }

    private JsonValidationException error(String message)
    {
        return error(message, pos);
    }

    private JsonValidationException error(String message, int offset)
    {
        int line = 1;
        int lineStart = 0;
        for (int i = 0; i < offset && i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                line++;
                lineStart = i + 1;
            }
        }
        return new JsonValidationException(message, offset, line, offset - lineStart + 1);
    }
}
