package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * How a CSV export is written: the fields (dotted paths; none means those of the first
 * document), the delimiter and whether a header line comes first.
 */
public class CsvOptions {

    public List<String> fields = new ArrayList<>();
    public String delimiter = ",";
    public boolean header = true;

    /**
     * The fields list is copied, so later changes to the options do not change a map already
     * returned.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("fields", new ArrayList<>(fields));
        map.put("delimiter", delimiter);
        map.put("header", header);
        return map;
    }

    public static CsvOptions fromMap(Map map) {
        CsvOptions options = new CsvOptions();
        // Expects every key toMap writes. A missing "header" fails when the null Boolean is
        // unboxed, and a missing "fields" fails in the ArrayList constructor.
        options.fields = new ArrayList<>((List<String>) map.get("fields"));
        options.delimiter = (String) map.get("delimiter");
        options.header = (Boolean) map.get("header");
        return options;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when fields (in order), delimiter and header match, the same three values hashCode
        // uses.
        return o instanceof CsvOptions && toMap().equals(((CsvOptions) o).toMap());
    }

    @Override
    public int hashCode() {
        return Objects.hash(fields, delimiter, header);
    }
}
