package com.prilano.library.model.business;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class FeedParser {
    // Constructor and destructor

    public FeedParser (InputStream inputStream, String itemXPathExpression, Map<String, QName> mapXPathExpressions, boolean isNamespaceAware) {
        if (inputStream == null)
            throw new IllegalArgumentException("FeedParser constructor :: 'inputStream' cannot be null");
        if (TextUtils.isEmpty(itemXPathExpression))
            throw new IllegalArgumentException("FeedParser constructor :: 'itemXpathExpression' cannot be null or empty");
        if (mapXPathExpressions == null || mapXPathExpressions.size() == 0)
            throw new IllegalArgumentException("FeedParser constructor :: 'xpathExpressions' cannot be null or empty");

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setNamespaceAware(isNamespaceAware);
        try {
            Document document = documentBuilderFactory.newDocumentBuilder().parse(inputStream);

            XPath xpath = XPathFactory.newInstance().newXPath();
            NodeList itemNodes = (NodeList) xpath.evaluate(itemXPathExpression, document.getDocumentElement(), XPathConstants.NODESET);

            if (itemNodes != null && itemNodes.getLength() > 0) {
                Node node;

                int numberOfItems = itemNodes.getLength();
                Object value;
                Map<String, Map.Entry<QName, Object>> map = null;
                List<Map<String, Map.Entry<QName, Object>>> list = new LinkedList<Map<String, Map.Entry<QName, Object>>>();
                for (int i = 0; i < numberOfItems; i++) {
                    node = itemNodes.item(i);
                    node.getParentNode().removeChild(node);

                    map = new HashMap<String, Map.Entry<QName, Object>>(mapXPathExpressions.size());
                    for (Map.Entry<String, QName> xpathExpressionQName : mapXPathExpressions.entrySet()) {
                        try {
                            value = xpath.evaluate(xpathExpressionQName.getKey(), node, xpathExpressionQName.getValue());
                            map.put(xpathExpressionQName.getKey(), new AbstractMap.SimpleEntry<QName, Object>(xpathExpressionQName.getValue(), value));
                        }
                        catch (XPathExpressionException exception) {
                            onError(xpathExpressionQName.getKey(), node, xpath, i, numberOfItems, exception);
                        }
                    }
                    list.add(map);
                    
                    onItem(itemXPathExpression, map, node, xpath, i, numberOfItems);
                }
                onComplete(itemXPathExpression, list);
            }
        }
        catch (ParserConfigurationException configurationException) {
            onError(configurationException);
        }
        catch (SAXException saxException) {
            onError(saxException);
        }
        catch (XPathExpressionException xPathExpressionException) {
            onError(xPathExpressionException);
        }
        catch (IOException ioException) {
            onError(ioException);
        }
    }

    // Abstract methods

    /**
     * Invoked every time it is need to parse an item node level.
     * <p>
     * This method is invoked for every item found in the xpath expression.
     *
     * @param xpathExpression String the item xpath expression.
     * @param map             Map<String, Entry<QName, Object>> the resulting item child nodes map
     * @param node            Node Item node element
     * @param xpath           XPath XPath object created from the feed document object
     * @param i               Current iteration (index)
     * @param total           Total items count in the feed document
     */
    public abstract void onItem (String xpathExpression, Map<String, Map.Entry<QName, Object>> map, Node node, XPath xpath, int i, int total);

    /**
     * Invoked every time an exception occurs when parsing an item node level
     *
     * @param xpathExpression
     * @param node
     * @param xpath
     * @param exception
     */
    public abstract void onError (String xpathExpression, Node node, XPath xpath, int i, int total, Exception exception);

    /**
     * Invoked every time an exception occurs during the entire feed parsing.
     * <p>
     * This method is not consequent to a specific currently parsed item level node
     *
     * @param exception
     */
    public abstract void onError (Exception exception);

    /**
     * Invoked at the end of the parsing
     *
     * @param mapItems The list of all item maps
     */
    public abstract void onComplete (String xpathExpression, List<Map<String, Map.Entry<QName, Object>>> mapItems);
}
