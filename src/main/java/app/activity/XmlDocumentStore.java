/*
 * Base for data kept in an XML file. Subclasses fill a new DOM in buildDocument and read a parsed
 * DOM in parseDocument, while this class writes and parses the file and keeps a modified flag.
 * save and loadFromFile are synchronized on the instance, so a save and a load never overlap;
 * appendTextElement and getTagText help the subclass code.
 */
package app.activity;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XmlDocumentStore
{
    private boolean modified = false;

    public boolean isModified()
    {
        return modified;
    }

    /**
     * Stores the flag and returns it, so the result always equals value.
     */
    public boolean setModified(boolean value)
    {
        if (this.modified != value)
        {
            this.modified = value;
        }
        return modified;
    }
    
    /**
     * Creates elementName holding the text value under parent and returns it. Returns null when
     * the DOM raises DOMException, for example for a name with characters that XML does not allow.
     */
    public Element appendTextElement(Document document, Element parent,
            String elementName, String value)
    {
        Element element = null;
        try
        {
            element = document.createElement(elementName);
            parent.appendChild(element);
            
            element.appendChild(document.createTextNode(value));
            return element;
        }
        catch (DOMException de)
        {
        }
        return null;
    }

    
    /**
     * When the element itself has tagName, returns the value of its first child; otherwise it
     * finds the first descendant with that tag in document order and reads it the same way. For a
     * holding b with text x, getTagText(a, "b", "d") gives "x"; an empty b, or no b at all, gives
     * "d".
     */
    public String getTagText(Element element, String tagName,
            String defaultValue)
    {
        if (element.getTagName().equals(tagName))
        {
            Node child = element.getFirstChild();
            if (child != null)
            {
                return child.getNodeValue();
            }
        }
        else
        {
            NodeList list = element.getElementsByTagName(tagName);
            if (list.getLength() > 0)
            {
                Node node = list.item(0);
                if (node instanceof Element)
                {
                    return getTagText((Element) node, tagName, defaultValue);
                }
            }
        }
        return defaultValue;
    }

    protected abstract boolean buildDocument(Document doc);

    protected abstract boolean parseDocument(Document doc) ;
    
    private boolean saveToFile(File xmlFileName)
    {
        try
        {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            // When buildDocument returns false, nothing is written and save returns false.
            if (buildDocument(doc))
            {
                TransformerFactory transFactory = TransformerFactory.newInstance();
                Transformer transformer = transFactory.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                FileOutputStream output = new FileOutputStream(xmlFileName);
                try
                {
                    DOMSource source = new DOMSource(doc);
                    StreamResult result = new StreamResult(output);
                    transformer.transform(source, result);
                }
                finally
                {
                    // The file is closed before AppHelper.copyDatabase receives its path.
                    output.close();
                }

                AppHelper.copyDatabase(xmlFileName.getAbsolutePath());
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized boolean loadFromFile(File xmlFileName)
    {
        try
        {
            // File.length returns 0 for an empty file and for a missing one, so both return false
            // without any parsing.
            if (xmlFileName.length() != 0)
            {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                // keep document type declarations and external entities out of the parse
                try
                {
                    docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                }
                catch (ParserConfigurationException pce)
                {
                    // setFeature throws ParserConfigurationException when the parser does not
                    // support that feature; entity references are then left unexpanded instead.
                    docFactory.setExpandEntityReferences(false);
                }
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                Document doc = docBuilder.parse(xmlFileName);
                // The result is whatever parseDocument reports; parse errors are caught below and
                // give false.
                return parseDocument(doc);
            }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
        return false;
    }    
    
    public synchronized boolean save(File xmlFileName)
    {
        return saveToFile(xmlFileName);
    }
}
