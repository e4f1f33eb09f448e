package net.syralia.dp.webadmin.custom;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Contains all of the logic for handling anything of importance in the source element.
 * Extends the Element class by using this as its instance if it is a source element.
 * Since this class doesn't extend Element, it is not be subject to the functionality
 * of the Customizer class. 
 *
 */
public class SourceElement 
{
    /**
     * Null if the element is neither a source element nor has a source child; later calls then
     * fail with a NullPointerException.
     */
    protected Element source;
    protected String insert;
    protected String append;
    
    public SourceElement(Element rootElement)
    {
        // A source element is used directly; otherwise its first source child is.
        if (CustomizerConstants.SOURCE_TAG.equals(rootElement.getName()))
        {
            source = rootElement;
        }
        else
        {
            if (rootElement.getChild(CustomizerConstants.SOURCE_TAG) != null)
            {
                source = rootElement.getChild(CustomizerConstants.SOURCE_TAG);
            }
        }
        
        // Insert and append default to empty so they can be concatenated without null checks.
        insert = "";
        append = "";
        if (isInsert())
        {
            insert = source.getAttribute(CustomizerConstants.SOURCE_ATTR_INSERT).getValue(); 
        }
        if (isAppend())
        {
            append = source.getAttribute(CustomizerConstants.SOURCE_ATTR_APPEND).getValue();
        }
    }
    
    // The full-source is given as a String value. If the type is "text",
    // this gives the source text wrapped in insert and append; any other
    // type gives an empty string.
    public String toString()
    {
        // A source without a type attribute throws a NullPointerException here.
        String type = source.getAttribute(CustomizerConstants.SOURCE_ATTR_TYPE).getValue();
        if (CustomizerConstants.SOURCE_TYPE_TEXT.equals(type))
        {
            // Normalize takes precedence over trim when both are "true".
            if (isNormalize())
            {
                return insert + source.getTextNormalize() + append ;
            }
            else if (isTrim())
            {
                return insert + source.getTextTrim() + append;
            }
            else
            {
                return insert + source.getText() + append;
            }
        }
        else if (CustomizerConstants.SOURCE_TYPE_FILE.equals(type))
        {
            // Need to implement method to extract text from file
        }
        
        return "";
    }
    
    
    /**
     * True for a source element or any element that has a direct source child; deeper descendants
     * do not count.
     */
    public static boolean isSource(Element el)
    {
        if (el.getChild(CustomizerConstants.SOURCE_TAG) != null)
        {
            return true;
        }
        if (CustomizerConstants.SOURCE_TAG.equals(el.getName()))
        {
            return true;
        }
        return false;
    }
    
    public boolean isRedirect()
    {
        Attribute att = source.getAttribute(CustomizerConstants.SOURCE_ATTR_TYPE);
        // Only type "tag" means redirect; a missing type attribute is not a redirect.
        if ((att != null) && CustomizerConstants.SOURCE_TYPE_TAG.equals(att.getValue()))
        {
            return true;
        }
        return false;
    }
    
    // The qualified dot-delimited tag is returned. All processing of this tag
    // should happen at the Customizer class level
    public String getRedirectTag()
    {
        Attribute att = source.getAttribute(CustomizerConstants.SOURCE_ATTR_NAME);
        if (att != null)
        {
            return att.getValue();
        }
        // An empty name yields an empty tag path, which Customizer resolves to the root's text.
        return "" ;
    }
    
    private boolean isNormalize()
    {
        return isAttributeTrue(CustomizerConstants.SOURCE_ATTR_NORMALIZE);
    }
    
    private boolean isTrim()
    {
        return isAttributeTrue(CustomizerConstants.SOURCE_ATTR_TRIM);
        
    }
    
    private boolean isInsert()
    {
        return isAttribute(CustomizerConstants.SOURCE_ATTR_INSERT);
    }
    
    private boolean isAppend()
    {
        return isAttribute(CustomizerConstants.SOURCE_ATTR_APPEND);
    }
    
    private boolean isAttribute(String attr)
    {
        Attribute att = source.getAttribute(attr);
        if (att != null)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Only the exact lowercase text "true" counts; "TRUE" or "yes" read as false.
     */
    private boolean isAttributeTrue(String attr)
    {
        Attribute att = source.getAttribute(attr);
        if (att == null)
        {
            return false;
        }
        else if ("true".equals(att.getValue()))
        {
            return true;
        }
        
        return false;
    }
    
    public String getAppend()
    {
        return append;
    }
    
    public String getInsert()
    {
        return insert;
    }
    
    public void setAppend(String txt)
    {
        append = txt;
    }
    
    public void setInsert(String txt)
    {
        insert = txt;
    }
}
