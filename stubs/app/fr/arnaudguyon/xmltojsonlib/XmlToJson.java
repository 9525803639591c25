// Stand-in for fr.arnaudguyon.xmltojsonlib.XmlToJson (XML-to-JSON converter library, not served by
// the registry); written from the app's calls.
package fr.arnaudguyon.xmltojsonlib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML converted to JSON: the root element becomes {"tag": value}. An element with neither
 * attributes nor child elements becomes its trimmed text; otherwise an object with the attributes
 * and child elements as keys (names kept with their prefixes, e.g. "env:Envelope"), repeated
 * child tags gathered in an array, and any text under "content". All values are strings.
 */
public class XmlToJson {

    private static final String CONTENT = "content";

    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    /**
     * The JSON text, without indentation.
     */
    @Override
    public String toString() {
        return json.toString();
    }

    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        /**
         * Parses the XML. Throws IllegalArgumentException when it is null or not well formed.
         */
        public XmlToJson build() {
            if (xml == null) {
                throw new IllegalArgumentException("XML nulo.");
            }
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(new InputSource(new StringReader(xml)));
                Element root = document.getDocumentElement();
                JSONObject json = new JSONObject();
                json.put(root.getNodeName(), convert(root));
                return new XmlToJson(json);
            } catch (Exception e) {
                throw new IllegalArgumentException("XML invalido: " + e.getMessage(), e);
            }
        }

        private static Object convert(Element element) throws JSONException {
            NamedNodeMap attributes = element.getAttributes();
            NodeList children = element.getChildNodes();
            StringBuilder text = new StringBuilder();
            boolean hasChildElements = false;
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                short type = child.getNodeType();
                if (type == Node.ELEMENT_NODE) {
                    hasChildElements = true;
                } else if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
                    text.append(child.getNodeValue());
                }
            }
            String content = text.toString().trim();

            if (!hasChildElements && (attributes == null || attributes.getLength() == 0)) {
                return content;
            }

            JSONObject object = new JSONObject();
            if (attributes != null) {
                for (int i = 0; i < attributes.getLength(); i++) {
                    Node attribute = attributes.item(i);
                    object.put(attribute.getNodeName(), attribute.getNodeValue());
                }
            }
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                String name = child.getNodeName();
                Object value = convert((Element) child);
                Object existing = object.opt(name);
                if (existing == null) {
                    object.put(name, value);
                } else if (existing instanceof JSONArray) {
                    ((JSONArray) existing).put(value);
                } else {
                    JSONArray array = new JSONArray();
                    array.put(existing);
                    array.put(value);
                    object.put(name, array);
                }
            }
            if (!content.isEmpty()) {
                object.put(CONTENT, content);
            }
            return object;
        }
    }
}
