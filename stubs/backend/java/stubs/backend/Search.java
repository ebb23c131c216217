/*
 * Answers backend list requests by filtering, paging and counting facets over JSON items. The
 * constructor turns the facet tree into a map for each facet, from each value to its parent value.
 * With that map, asking for a value also matches items tagged with any of its descendants, and in
 * hierarchical facet counts each value counts toward its ancestors too. A query is split on AND,
 * and every IN clause and free-text clause must match. page sorts the list it is given in place,
 * newest first, before it cuts out the requested page.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filtering, paging and facet counting over the JSON items of the data files. Item fields are
 * the app's @SerializedName keys (Commodity, Geography, ContentType, ...); request keys are
 * matched to them case-insensitively (Code is the symbol's "Symbol" field).
 */
final class Search {
    private static final Pattern IN_CLAUSE = Pattern.compile("(?is)^\\(?\\s*(\\w+)\\s+IN\\s*\\((.*)\\)\\s*\\)?$");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

    /** facet name (lower case) -> value (lower case) -> parent value, from facets.json. */
    private final Map<String, Map<String, String>> parents = new HashMap<>();

    Search(JsonObject facetTree) {
        for (Map.Entry<String, JsonElement> e : facetTree.entrySet()) {
            Map<String, String> map = new HashMap<>();
            walk(e.getValue().getAsJsonObject(), null, map);
            parents.put(e.getKey().toLowerCase(Locale.ROOT), map);
        }
    }

    private static void walk(JsonObject node, String parent, Map<String, String> out) {
        for (Map.Entry<String, JsonElement> e : node.entrySet()) {
            out.put(e.getKey().toLowerCase(Locale.ROOT), parent);
            if (e.getValue().isJsonObject()) {
                walk(e.getValue().getAsJsonObject(), e.getKey(), out);
            }
        }
    }

    /** A value followed by its ancestors in the facet hierarchy. */
    List<String> withAncestors(String facet, String value) {
        Map<String, String> map = parents.getOrDefault(baseFacet(facet), Map.of());
        List<String> chain = new ArrayList<>();
        for (String v = value; v != null && !chain.contains(v); v = map.get(v.toLowerCase(Locale.ROOT))) {
            chain.add(v);
        }
        return chain;
    }

    static String baseFacet(String name) {
        String n = name.trim().toLowerCase(Locale.ROOT);
        return n.endsWith("v1") ? n.substring(0, n.length() - 2) : n;
    }

    /** The item's field by case-insensitive name, as a list of strings (empty if absent). */
    static List<String> values(JsonObject item, String field) {
        String f = field.equalsIgnoreCase("code") ? "symbol" : baseFacet(field);
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            if (!e.getKey().equalsIgnoreCase(f)) {
                continue;
            }
            JsonElement v = e.getValue();
            if (v.isJsonArray()) {
                v.getAsJsonArray().forEach(x -> { if (x.isJsonPrimitive()) out.add(x.getAsString()); });
            } else if (v.isJsonPrimitive()) {
                out.add(v.getAsString());
            }
        }
        return out;
    }

    static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> { if (x.isJsonPrimitive()) out.add(x.getAsString()); });
        } else if (e != null && e.isJsonPrimitive() && !e.getAsString().isBlank()) {
            out.add(e.getAsString());
        }
        return out;
    }

    /**
     * True when the item has, in this field, one of the asked values or a descendant of one
     * (facets.json hierarchy). An empty asked list matches everything.
     */
    boolean matchesAny(JsonObject item, String field, List<String> asked) {
        if (asked.isEmpty()) {
            return true;
        }
        for (String v : values(item, field)) {
            for (String a : withAncestors(field, v)) {
                if (asked.stream().anyMatch(a::equalsIgnoreCase)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A small query language: clauses joined by AND; each clause is "*", field IN ("a","b"),
     * or free text (substring of any string field; quotes and * are ignored).
     */
    boolean matchesQuery(JsonObject item, String query) {
        if (query == null) {
            return true;
        }
        for (String clause : query.replace("\\", "").split("(?i)\\s+AND\\s+")) {
            Matcher m = IN_CLAUSE.matcher(clause.trim());
            if (m.matches()) {
                List<String> asked = new ArrayList<>();
                Matcher q = QUOTED.matcher(m.group(2));
                while (q.find()) {
                    asked.add(q.group(1));
                }
                if (!matchesAny(item, m.group(1), asked) || asked.isEmpty()) {
                    return false;
                }
                continue;
            }
            String text = clause.replace("\"", "").replace("*", "").trim().toLowerCase(Locale.ROOT);
            if (!text.isEmpty() && item.entrySet().stream().noneMatch(e ->
                    strings(e.getValue()).stream().anyMatch(s -> s.toLowerCase(Locale.ROOT).contains(text)))) {
                return false;
            }
        }
        return true;
    }

    /** Sorts newest first by dateField and returns the page as {Items, TotalPages, ...}. */
    static JsonObject page(List<JsonObject> items, String dateField, int page, int pageSize) {
        items.sort(Comparator.comparing((JsonObject o) -> date(o, dateField),
                Comparator.nullsLast(Comparator.reverseOrder())));
        JsonArray out = new JsonArray();
        int from = (page - 1) * pageSize;
        for (int i = from; i >= 0 && i < items.size() && i < from + pageSize; i++) {
            out.add(items.get(i));
        }
        JsonObject r = new JsonObject();
        r.add("Items", out);
        r.addProperty("TotalPages", (items.size() + pageSize - 1) / pageSize);
        r.addProperty("TotalRecordCount", items.size());
        r.addProperty("Page", page);
        r.addProperty("PageSize", pageSize);
        return r;
    }

    static Instant date(JsonObject o, String field) {
        try {
            return o.has(field) && !o.get(field).isJsonNull() ? Dates.parse(o.get(field).getAsString(), false) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * One NewsFacetsResponse per asked name: {Name, Values:[{Count, Value, Child:[...]}]}. With
     * hierarchy, each used value also counts toward its ancestors and is nested under them; the
     * name then gets the "v1" suffix that FacetsPickingViewModel looks for (commodityv1).
     */
    JsonArray facets(List<JsonObject> items, List<String> names, boolean hierarchy) {
        JsonArray out = new JsonArray();
        for (String name : names) {
            String base = baseFacet(name);
            Map<String, Integer> counts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            Map<String, String> parentOf = new HashMap<>();
            for (JsonObject item : items) {
                Set<String> seen = new LinkedHashSet<>();
                for (String v : values(item, base)) {
                    List<String> chain = hierarchy ? withAncestors(base, v) : List.of(v);
                    for (int i = 0; i < chain.size(); i++) {
                        seen.add(chain.get(i));
                        if (i + 1 < chain.size()) {
                            parentOf.put(chain.get(i), chain.get(i + 1));
                        }
                    }
                }
                seen.forEach(v -> counts.merge(v, 1, Integer::sum));
            }
            JsonObject facet = new JsonObject();
            facet.addProperty("Name", hierarchy ? base + "v1" : base);
            facet.add("Values", children(null, counts, parentOf));
            out.add(facet);
        }
        return out;
    }

    private static JsonArray children(String parent, Map<String, Integer> counts, Map<String, String> parentOf) {
        JsonArray arr = new JsonArray();
        counts.forEach((value, count) -> {
            if (java.util.Objects.equals(parentOf.get(value), parent)) {
                JsonObject node = new JsonObject();
                node.addProperty("Count", count);
                node.addProperty("Value", value);
                node.add("Child", children(value, counts, parentOf));
                arr.add(node);
            }
        });
        return arr;
    }
}
