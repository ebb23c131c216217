/*
 * Turns a JSON document made of insert operations (an "ops" array) into styled Android text.
 * buildDocument walks the ops in order and resolves mention embeds through resolveMention. It
 * styles each fragment with buildSpannable and buffers the fragments in a line builder until a
 * fragment containing a newline ends the line. At that point it adds a list marker if one is set,
 * copies the line into the document builder and applies paragraph alignment, using
 * getTextDirection on the text built so far. An ordered-list counter and the start offset of the
 * current line are carried across iterations, and failures are logged rather than thrown.
 */
package app.overlay;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DeltaTextBuilder {
    /**
     * Returns the direction of the first character that is strongly left-to-right or
     * right-to-left. Empty text, no such character, or an error gives left-to-right.
     * DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC counts as right-to-left here.
     */
    public static int getTextDirection(SpannableStringBuilder ssb){
        try {
            // getDirectionality is checked per character, so weak and neutral characters such as
            // digits, spaces and punctuation are skipped: for "123 abc" the answer comes from 'a'
            // and is left-to-right.
            for(int i = 0; i < ssb.length(); i++){
                if(Character.getDirectionality(ssb.charAt(i)) == Character.DIRECTIONALITY_LEFT_TO_RIGHT){
                    return Character.DIRECTIONALITY_LEFT_TO_RIGHT;
                }
                else if(Character.getDirectionality(ssb.charAt(i)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                        || Character.getDirectionality(ssb.charAt(i)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC){
                    return Character.DIRECTIONALITY_RIGHT_TO_LEFT;
                }
            }
        }
        catch (Exception e){
            Logger.i("Failed to check string direction " + e.getMessage());
        }

        return Character.DIRECTIONALITY_LEFT_TO_RIGHT;
    }

    /**
     * Wraps str and, when the op has an "attributes" object, applies each attribute that is set as
     * a span over the whole string. The exclusive-exclusive flags keep text added later at either
     * end outside the span. Any exception gives an empty SpannableString, so the caller appends
     * nothing for this fragment.
     */
    public static SpannableString buildSpannable(String str, JSONObject node, String elementId, CtaHolder.CtaListener ctaCallback) {
        try {
            SpannableString spanStr = new SpannableString(str);
            JSONObject attribs = node.optJSONObject("attributes");
            if (attribs != null) {
                if (!attribs.optString("link").isEmpty()) {
                    // The ClickableCta is given spanStr and then configured with id -1, the link
                    // text and elementId as hint; the listener is attached only when a callback is
                    // supplied.
                    ClickableCta clickable = new ClickableCta(spanStr);
                    clickable.setCtaId(-1L);
                    clickable.setCta(attribs.optString("link"));
                    clickable.setHint(elementId);
                    if(ctaCallback != null){
                        clickable.setListener(ctaCallback);
                    }
                }

                if (attribs.optBoolean("bold")) {
                    spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (attribs.optBoolean("italic")) {
                    spanStr.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (attribs.optBoolean("underline")) {
                    spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (!attribs.optString("font").isEmpty()) {
                    // Font errors are caught here on their own, so the size and colour attributes
                    // below are still applied when the typeface fails.
                    try {
                        spanStr.setSpan(new CustomTypefaceSpan(attribs.optString("font")), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    catch (Exception e){
                        Logger.i("failed to set font typeface " + e.getMessage());
                    }
                }

                if (!attribs.optString("size").isEmpty()) {
                    // The single-argument AbsoluteSizeSpan constructor reads the parsed value as
                    // pixels.
                    int fontSize = ViewUtils.parseDimension("fontSize", attribs.optString("size"), 1);
                    spanStr.setSpan(new AbsoluteSizeSpan(fontSize), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The colour is resolved with full alpha (1.0F). A null result skips the span, so
                // an unparseable colour leaves the text uncoloured instead of failing.
                if (!attribs.optString("color").isEmpty() && ViewUtils.getColorWithAlpha(attribs.optString("color"), 1.0F) != null) {
                    spanStr.setSpan(new ForegroundColorSpan(ViewUtils.getColorWithAlpha(attribs.optString("color"), 1.0F)), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            return spanStr;
        }
        catch (Exception e){
            Logger.i("Failed to buildSpannableString " + e.getMessage());
        }

        return new SpannableString("");
    }

    /**
     * docBuilder holds finished lines and lineBuilder holds the fragments of the line being built.
     * lastLineEnd is the offset in docBuilder where the current line starts and is used as the
     * start of its alignment span. If an exception occurs, whatever was built so far is returned.
     */
    public static SpannableStringBuilder buildDocument(JSONObject doc, String elementId, CtaHolder.CtaListener ctaCallback) {
        SpannableStringBuilder docBuilder = new SpannableStringBuilder();
        SpannableStringBuilder lineBuilder = new SpannableStringBuilder();

        try {
            JSONArray ops = doc.optJSONArray("ops");
            int nextOrderedItemNumber = 0;
            int lastLineEnd = 0;
            if (ops != null) {
                for (int i = 0; i < ops.length(); i++) {
                    JSONObject op = ops.getJSONObject(i);
                    String str;
                    // An object insert is an embed. Only a mention embed produces text; any other
                    // embed adds an empty fragment.
                    JSONObject insertObj = op.optJSONObject("insert");
                    if(insertObj != null){
                        JSONObject mention = insertObj.optJSONObject("mention");
                        if(mention != null){
                            str = resolveMention(mention.optString("id"));
                        } else {
                            str = "";
                        }
                    } else{
                        // optString returns "" for a missing insert, so such an op adds nothing
                        // but can still carry attributes.
                        str = op.optString("insert");
                    }

                    // A fragment that starts with a newline and is longer than two characters has
                    // that newline written straight to docBuilder, and numbering restarts. For
                    // example, "\nHello" appends "\n" and continues with "Hello". "\n\n" has
                    // length 2, so it is not split.
                    if (str.startsWith("\n") && str.length() > 2) {
                        docBuilder.append("\n");
                        str = str.substring(1);
                        nextOrderedItemNumber = 0;
                    }

                    // The fragment is appended with its own inline styles, including any newline
                    // characters it holds.
                    lineBuilder.append(buildSpannable(str, op, elementId, ctaCallback));

                    // Any newline in the fragment ends the line. The attributes of this op,
                    // usually a bare "\n" op, are then read as line attributes: list and align.
                    if (str.contains("\n")) {
                        JSONObject attribs = op.optJSONObject("attributes");
                        if (attribs != null) {
                            if (!attribs.optString("list").isEmpty()) {
                                CharSequence prefix = "";
                                if (attribs.optString("list").equals("bullet")) {
                                    // A bullet line resets the counter, so an ordered list that
                                    // follows starts again at 1.
                                    prefix = "\u2022 ";
                                    nextOrderedItemNumber = 0;
                                }
                                else if (attribs.optString("list").equals("ordered")) {
                                    // Pre-increment gives "1.  " for the first ordered item and
                                    // "2.  " for the next. Any line that is neither ordered nor
                                    // part of a list resets the counter to 0.
                                    prefix = ++nextOrderedItemNumber + ".  ";
                                }

                                // The marker takes the newline op's styles, for example bold. If
                                // styling fails and returns empty, the plain prefix is kept; an
                                // unknown list value leaves the prefix as "".
                                SpannableString prefixSpan = buildSpannable(prefix.toString(), op, elementId, ctaCallback);
                                if(prefixSpan.length() > 0) {
                                    prefix = prefixSpan;
                                }

                                docBuilder.append(prefix);
                            }
                            else {
                                nextOrderedItemNumber = 0;
                            }
                            docBuilder.append(lineBuilder);

                            if (!attribs.optString("align").isEmpty()) {
                                // The direction comes from the first strong character of the whole
                                // document built so far, not just from this line.
                                int textDirection = getTextDirection(docBuilder);
                                AlignmentSpan.Standard alignSpan;
                                switch (attribs.optString("align")) {
                                    case "right":
                                        // ALIGN_NORMAL is the side where the text starts, which is
                                        // the right side for right-to-left text. So "right" maps
                                        // to NORMAL there and to OPPOSITE for left-to-right text.
                                        alignSpan = textDirection == Character.DIRECTIONALITY_RIGHT_TO_LEFT ?
                                                 new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL) :
                                                 new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);

                                        // The span runs from lastLineEnd to the end, so it covers
                                        // this line's marker, text and newline.
                                        docBuilder.setSpan(alignSpan, lastLineEnd, docBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        break;
                                    case "left":
                                        alignSpan = textDirection == Character.DIRECTIONALITY_RIGHT_TO_LEFT ?
                                                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE) :
                                                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);

                                        docBuilder.setSpan(alignSpan, lastLineEnd, docBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        break;

                                    case "center":
                                        alignSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                                        docBuilder.setSpan(alignSpan, lastLineEnd, docBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        break;
                                }
                            }
                            // The next line's alignment span will start here.
                            lastLineEnd = docBuilder.length();
                            lineBuilder.clear();
                        }
                        else {
                            // A newline op with no attributes flushes the line without marker or
                            // alignment and restarts list numbering.
                            docBuilder.append(lineBuilder);
                            lastLineEnd = docBuilder.length();
                            lineBuilder.clear();
                            nextOrderedItemNumber = 0;
                        }
                    }
                }

                // Removes the final character, which is the trailing "\n" when the last op ends a
                // line. Text from ops after the last newline stays in lineBuilder and is not part
                // of the result.
                if(docBuilder.length() > 0){
                    docBuilder.delete(docBuilder.length() - 1, docBuilder.length());
                }
            }
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }

        return docBuilder;
    } // buildDocument

    /**
     * Expands expressions in the mention id. An empty or null result becomes a single space, so
     * the mention still takes up room in the line. A result wrapped in single quotes is unwrapped,
     * so "'Bob'" becomes "Bob".
     */
    public static String resolveMention(String text){
        String expanded = ExpressionEvaluator.expandExpressions(text);
        String ret;
        if(TextUtils.isEmpty(expanded)){
            ret = " ";
        } else if(expanded.startsWith("'") && expanded.endsWith("'")){
            ret = expanded.substring(1, expanded.length() - 1);
        } else {
            ret = expanded;
        }

        return ret;
    }


}
