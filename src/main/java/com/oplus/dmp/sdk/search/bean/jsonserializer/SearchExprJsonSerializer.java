/*
 * Converts a SearchExpr into JSON with two keys, an "expr" string and a "terms" array. serialize
 * walks the expression items in order, replacing each term with a numbered placeholder $n and
 * appending the term itself to a list, so placeholder n names the n-th element of "terms".
 * toJsonArray and toJsonObject then write each collected SearchTerm field by field.
 */
package com.oplus.dmp.sdk.search.bean.jsonserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.oplus.dmp.sdk.search.bean.CommonTermOperand;
import com.oplus.dmp.sdk.search.bean.FullSearchOperand;
import com.oplus.dmp.sdk.search.bean.NearOperand;
import com.oplus.dmp.sdk.search.bean.Operator;
import com.oplus.dmp.sdk.search.bean.SearchExpr;
import com.oplus.dmp.sdk.search.bean.SearchTerm;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * 用于序列化SearchExpr的对应子类
 *
 */
public final class SearchExprJsonSerializer implements JsonSerializer<SearchExpr> {

    /**
     * Works in two passes: first every term becomes a JsonObject, then they are appended in the
     * same order, which keeps the positions that the $n placeholders point to.
     */
    private JsonArray toJsonArray(List<? extends SearchTerm> list) {
        JsonArray jsonArray = new JsonArray();
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator<? extends SearchTerm> it = list.iterator();
        while (it.hasNext()) {
            arrayList.add(toJsonObject(it.next()));
        }
        Iterator objectIterator = arrayList.iterator();
        while (objectIterator.hasNext()) {
            jsonArray.add((JsonObject) objectIterator.next());
        }
        return jsonArray;
    }

    private JsonObject toJsonObject(SearchTerm searchTerm) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("word", searchTerm.word);
        jsonObject.addProperty("wordWeight", Double.valueOf(searchTerm.wordWeight));
        jsonObject.addProperty("field", searchTerm.field);
        jsonObject.addProperty("boost", Double.valueOf(searchTerm.boost));
        jsonObject.addProperty("isSynonym", Boolean.valueOf(searchTerm.isSynonym));
        jsonObject.addProperty("freq", Integer.valueOf(searchTerm.freq));
        jsonObject.addProperty("isRewriteQuery", Boolean.valueOf(searchTerm.isRewriteQuery));
        SearchTerm.MatchPattern matchPattern = searchTerm.matchPattern;
        // Writes the enum constant name (for example TOTAL_HIT) rather than its SerializedName
        // value (TotalHit), and a null pattern becomes UNKNOWN.
        jsonObject.addProperty("matchPattern", matchPattern == null ? "UNKNOWN" : matchPattern == SearchTerm.MatchPattern.TOTAL_HIT ? "TOTAL_HIT" : matchPattern == SearchTerm.MatchPattern.PREFIX ? "PREFIX" : matchPattern == SearchTerm.MatchPattern.SUFFIX ? "SUFFIX" : matchPattern == SearchTerm.MatchPattern.SUBSTRING ? "SUBSTRING" : "UNKNOWN");
        return jsonObject;
    }

    @Override
    public JsonElement serialize(SearchExpr searchExpr, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();
        // A null expression yields an empty object with neither key.
        if (searchExpr == null) {
            return new JsonObject();
        }
        ArrayList arrayList = new ArrayList();
        StringBuilder sb = new StringBuilder();
        // termIndex counts terms across the whole expression, not per operand, so numbering keeps
        // rising through NEAR groups and matches the order of additions to arrayList.
        int termIndex = 0;
        for (Object obj : searchExpr.getExpr()) {
            if (obj instanceof CommonTermOperand) {
                arrayList.add(((CommonTermOperand) obj).getSearchTerm());
                sb.append("$");
                sb.append(termIndex);
                termIndex++;
            } else if (obj instanceof FullSearchOperand) {
                // The term comes from the shared FullSearchOperand.INSTANCE rather than from the
                // item itself.
                arrayList.add(FullSearchOperand.INSTANCE.getSearchTerm());
                sb.append("$");
                sb.append(termIndex);
                termIndex++;
            } else if (obj instanceof NearOperand) {
                // Example: after one earlier term, a NEAR of terms b and c with keepOrder true and
                // distance 3 appends NEAR($1,$2,true,3). Each placeholder is followed by a comma,
                // which separates the last one from the two settings.
                sb.append("NEAR(");
                NearOperand nearOperand = (NearOperand) obj;
                for (SearchTerm searchTerm : nearOperand.getSearchTerms()) {
                    sb.append("$");
                    sb.append(termIndex);
                    sb.append(",");
                    arrayList.add(searchTerm);
                    termIndex++;
                }
                sb.append(nearOperand.getKeepOrder());
                sb.append(",");
                sb.append(nearOperand.getDistance());
                sb.append(")");
            } else if (obj instanceof Operator) {
                // Operators contribute their toString text, and items of any other type are
                // skipped with no output.
                sb.append(obj.toString());
            }
        }
        jsonObject.addProperty("expr", sb.toString());
        jsonObject.add("terms", toJsonArray(arrayList));
        return jsonObject;
    }
}
