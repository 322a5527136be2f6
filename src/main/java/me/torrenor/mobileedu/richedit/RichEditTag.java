/*
 * Models a self-closing XML tag with string attributes that can be embedded in rich text, writes
 * it back as XML, and parses such tags out of plain text. parseText finds candidate tags with a
 * regex and hands each match to parseXmlNode. parseXmlNode builds the object through createTag,
 * which turns an at tag into a TagAt, and copies the attributes in escaped form. getDisplayContent
 * undoes that escaping for plain-text display, so attribute values stay escaped while held in
 * memory.
 */
package me.torrenor.mobileedu.richedit;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.torrenor.mobileedu.util.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 需要渲染成富控件的标签 继承该类。 增加其他可解析标签时继承该类 并实现其中字段定义的常量
 * {@link me.torrenor.mobileedu.richedit.Tags}
 */
public class RichEditTag {

    public static final String ATTR_ALT = "alt";
    private String tagName;
    /**
     * Values stored here are kept XML-escaped, since getXml writes them unchanged and
     * getDisplayContent unescapes them.
     */
    private Map<String, String> attrs;

    public RichEditTag(String tag) {
        tagName = tag;
        attrs = new HashMap<String, String>();
    }

    public void setAttribute(String attrName, String attrValue) {
        // Setting a name that already exists replaces its old value.
        attrs.put(attrName, attrValue);
    }

    public String getAttribute(String attrName) {
        return attrs.get(attrName);
    }

    public String getXml() {
        StringBuilder xmlSb = new StringBuilder();
        // Example: a tag at with id=5 builds "<at " then "id="5" " then "/>", giving <at id="5"
        // />. Attributes come out in HashMap iteration order, not insertion order.
        xmlSb.append("<").append(tagName).append(' ');
        Set<Map.Entry<String, String>> entrySet = attrs.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            xmlSb.append(entry.getKey()).append("=");
            xmlSb.append('\"');
            xmlSb.append(entry.getValue());
            xmlSb.append('\"');
            xmlSb.append(' ');
        }
        xmlSb.append("/>");
        return xmlSb.toString();
    }

    @Override
    public String toString() {
        return getXml();
    }

    /**
     * 用于作为简单文本显示的内容
     */
    public String getDisplayContent() {
        // Returns the alt text with escapes undone, reversing the escaping applied in parseXmlNode
        // and setContact.
        return StringUtil.unescapeXml(getAttribute(ATTR_ALT));
    }

    /**
     * 根据一个标签xml文本解析成标签对象
     * 
     * @param xmlNode
     */
    public static RichEditTag parseXmlNode(String xmlNode) {
        RichEditTag t = null;
        try {
            // get a factory
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlNode));

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Only the first start tag creates the object; attributes of any later start
                    // tags in the same string are merged into it.
                    if (t == null) {
                        t = createTag(xpp.getName());
                    }

                    int count = xpp.getAttributeCount();
                    for (int i = 0; i < count; i++) {
                        String name = xpp.getAttributeName(i);
                        // The parser has already decoded entities, so values are escaped again to
                        // keep stored attributes in escaped form for getXml.
                        String value = StringUtil.escapeXml(xpp.getAttributeValue(i));
                        if (t != null) {
                            t.setAttribute(name, value);
                        }
                    }
                }
                eventType = xpp.next();
            }
        }
        catch (Exception e) {
            // Malformed input is only logged; the method returns whatever tag was built before the
            // failure, or null.
            e.printStackTrace();
        }

        return t;
    }

    private static RichEditTag createTag(String tagName) {
        if (tagName == null) {
            // A missing name still yields a tag, with an empty name, rather than null.
            return new RichEditTag("");
        }
        if (tagName.equals(Tags.AT)) {
            return new TagAt();
        }

        return new RichEditTag(tagName);
    }

    /**
     * 根据文本解析其中所有可渲染的标签
     * 
     * @param text
     */
    public static RichEditTag[] parseText(String text) {
        // Matches a word, one whitespace, then any characters except angle brackets up to "/>",
        // e.g. <at id="5" name="a" />. <at/> without a space and paired open and close tags do not
        // match.
        String pattern = "<\\w+\\s[^<>]*/>";
        
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(text);
        ArrayList<RichEditTag> tagList = new ArrayList<RichEditTag>();
        while (m.find()) {
            RichEditTag tag = parseXmlNode(m.group());
            // Matches that fail to parse are dropped, so the array can be shorter than the number
            // of regex matches.
            if (tag != null) {
                tagList.add(tag);
            }
        }

        return tagList.toArray(new RichEditTag[tagList.size()]);
    }

}
