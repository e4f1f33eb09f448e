/*
 * Holds one parsed XML customization document in a single shared instance and answers dotted
 * tag-path lookups against it. load must run before get or set, since both use the parsed document
 * and the cache that load creates. The static get overloads walk child elements down from the
 * root, follow source redirects through SourceElement, and keep each result in a
 * CustomizerCallCache keyed by the joined path. set changes an element's text and, like load,
 * store and flushCache, clears the whole cache. Lookups return bad-path and other error messages
 * as their result instead of throwing.
 */
package net.syralia.dp.webadmin.custom;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 *  There are two types of requests that are serviced by this class: get and set.  This
 * class implements a call caching facility and handles tag redirecting. 
 * <p>
 *
 */
public class Customizer 
{

    /**
     * Created lazily by getInstance; all state below lives on this one instance.
     */
    private static Customizer instance = null;
    
    /**
     * Parsed by load(String); toXml and writeXml output no document while it is null.
     */
    private Document customizerDoc;
    /**
     * Remembered so store writes back to the same file; it is reassigned even when the parse that
     * follows fails.
     */
    private String customizerFile; 
    
    /**
     * Created on the first load and kept across reloads; maps joined tag paths to resolved text.
     */
    private CustomizerCallCache callCache;
    
    // It is important that we're in Singleton mode so we can handle
    // all the synchronized methods.
    private Customizer()
    {   // Only created through getInstance()
    }
    
    public static Customizer getInstance()
    {
        if (instance == null)
        {
            instance = new Customizer();
        }
        
        return instance;
    }   
    
    // Load with the default path/filename
    public void load() throws Exception
    {
        // Builds <home>/tomcat/webapps/webadmin/customize/customize.xml with the platform
        // separator, e.g. /opt/app/tomcat/webapps/webadmin/customize/customize.xml on Unix.
        String platform = System.getProperty("embrace.application.home");
        String ss = System.getProperty("file.separator");
        customizerFile =  platform
                          + ss + "tomcat"
                          + ss + "webapps"
                          + ss + "webadmin"
                          + ss + "customize"
                          + ss + "customize.xml";

        // The synchronized overload does the parsing and sets customizerFile again to the same
        // value.
        getInstance().load(customizerFile);
    }
    
    
    public static void flushCache()
    {
        // Static entry point so callers need no instance; locking happens in _flushCache.
        getInstance()._flushCache();
    }
    
    private synchronized void _flushCache()
    {
        if (callCache != null)
        {
            callCache.flush();
        }
    }
    
    // Load with a custom path/filename
    public synchronized void load(String pathFile) throws Exception
    {
        customizerFile = pathFile;
                
        // A missing file or a parse error throws here, before the cache is touched, so the
        // previous document and cached values stay in place.
        FileReader xmlIn = new FileReader(customizerFile); 
        SAXBuilder saxBuilderIn = new SAXBuilder(); 
        customizerDoc = saxBuilderIn.build(xmlIn);
        
        System.out.println("Customizer loading file: " + customizerFile);
        
        // The cache is made once and flushed on every successful load, so no value from the old
        // document survives.
        if (callCache == null)
        {
          callCache = new CustomizerCallCache();
        }
        
        callCache.flush();
    }
    
    // Store in .xml file
    public synchronized void store() throws Exception
    {
        // Nothing has been loaded, so there is no file to write back to.
        if (customizerFile == null)
        {
            return;
        }
        
        XMLOutputter xmlOut = new XMLOutputter(); 
        // Opening the writer truncates the file before the document is written into it.
        FileWriter fileOut = new FileWriter(customizerFile);
        if ((customizerDoc != null) && (fileOut != null))
        {
            xmlOut.output(customizerDoc, fileOut);
        }
        fileOut.close();
        
        if (callCache != null)
        {
            // Cleared after a store, as it also is by set, load and flushCache.
            callCache.flush();
        }
    }
    
    // Execute customize sequence
    public static void customize()
    {
        // Passing null makes _customize start from the root element.
        getInstance()._customize(null);
    }
    
    // Prints the tag path of every leaf element below the given element
    private void _customize(Element element)
    {
        if (element == null)
        {
            element = customizerDoc.getRootElement();
        }
        
        List kids = element.getChildren();
        for (Element kid : (List<Element>) kids)
        {
            // Elements with children recurse; only leaves are printed, so an element with both
            // text and children prints nothing for itself.
            if (!kid.getChildren().isEmpty())
            {
                _customize(kid);
            }
            else
            {
                System.out.println(getPath(kid));
            }
        }
    }
    
    private String getPath(Element element)
    {
        StringBuffer tagPath = new StringBuffer();
        
        // Prepends '.name' for each element up to but not including the root, then drops the
        // leading dot; e.g. leaf c under root, a, b yields ".c", ".b.c", ".a.b.c", then "a.b.c".
        while (true)
        {
            tagPath.insert(0, '.' + element.getName());
            element = element.getParentElement();
            
            if (element.isRootElement())
            {
                break;
            }
        }
        tagPath.delete(0, 1);
        
        return tagPath.toString();
    }
    
    // Get a String representation of this DOM
    public String toXml()
    {
        XMLOutputter xmlOut = new XMLOutputter(); 
        if (customizerDoc != null)
        {
            return xmlOut.outputString(customizerDoc);
        }
        // An empty string, not null, when nothing is loaded.
        return "";
    }
    
    public void writeXml(Writer soa) throws Exception
    {
        XMLOutputter xmlOut = new XMLOutputter(); 
        if ((customizerDoc != null) && (soa != null))
        {
            xmlOut.output(customizerDoc, soa);
        }       
    }
    
    /**
     * Resolves a tag path under the instance lock, checking the cache first; a single argument is
     * split on dots, so get("a.b") and get("a","b") share the cache key "a.b".
     */
    private synchronized String getElement(String[] args)
    {  
        try
        {
            String result = " ";
            Element current;
            
            if (args == null)
            {
                return result;  // Single blank instead of empty text
            }
            
            String[] ara = (String[]) args;
            if (ara.length == 1)
            {
                 ara = toArgsArray(ara[0]);
            }
            
            String key = getCacheKey(ara);
            if (callCache.isCached(key))
            {
                return callCache.getValue(key); 
            }
            
            // The walk starts below the root, so paths never name the root itself; the first
            // missing child stops it with a message marking where.
            current = customizerDoc.getRootElement();
            
            for (int i = 0; i < ara.length; i++)
            {
                current = current.getChild(ara[i]);
                if (current == null)
                {
                    throw new MalformedIndexException(formatBadIndex(ara, i));
                }
            }
            
            result = handleElement(current);
            
            // Only successful lookups are stored; error messages are built again on each call.
            callCache.cache(key, result);
            
            return result;
            
        }   
        catch (MalformedIndexException e)
        {   // If customize.xml invalid, return exception message
            return e.getMessage();  
        }
        catch (Exception e)     // Other exception return message instead of text
        {   // No matter what happens, we don't throw any exceptions to clients
            return e.getMessage();
        }
        
    }    
    
    /**
     * Takes a dotted path such as "a.b.c"; a missing segment throws MalformedIndexException and
     * leaves the document and cache unchanged.
     */
    public static void set(String qualStrTag, String value) throws Exception
    {
        getInstance()._setElement(qualStrTag, value);
    }
    
    private synchronized void _setElement(String qualStrTag, String value) throws Exception
    {
        String[] ara = toArgsArray(qualStrTag);
        
        Element current = customizerDoc.getRootElement();
        
        for (int i = 0; i < ara.length; i++)
        {
            current = current.getChild(ara[i]);
            if (current == null)
            {
                throw new MalformedIndexException(formatBadIndex(ara, i));
            }
        }
        // Cached values may reach this text through a redirect, so the whole cache is flushed.
        current.setText(value);
        if (callCache != null)
        {
            callCache.flush();
        }
        
        
    }
    
    
    // If the current tag directly references a source element, this gets the
    // full-source. This may be redirected by the <source> attributes. Redirects
    // are followed until the full-source is found.
    private String handleElement(Element element)
    {
        // isSource holds for a source element itself or an element with a source child;
        // SourceElement picks whichever applies.
        if (SourceElement.isSource(element))
        {
            SourceElement source = new SourceElement(element);
            if (source.isRedirect())
            {
                // Re-entering getElement is allowed because the lock is reentrant; the target is
                // resolved and cached under its own path, and any error message it returns is
                // wrapped with insert and append like normal text.
                String result = getElement(toArgsArray(source.getRedirectTag()));
                return source.getInsert() + result + source.getAppend();
            }
            else
            {
                return source.toString();
            }
        }
        else
        {
            return element.getText();
        }
    }
    
    private String[] toArgsArray(String strTag)
    {
        // Empty segments vanish: "a..b" and ".a.b" both give {"a","b"}, and an empty string gives
        // a zero-length array, which resolves to the root element.
        StringTokenizer st = new StringTokenizer(strTag, ".");
        String[] ara = new String[st.countTokens()];
        int index = 0;
        while (st.hasMoreTokens())
        {
            ara[index] = st.nextToken();
            index++;
        }
        
        return ara;
    }
    
    private String formatBadIndex(String[] ara, int index)
    {
        // Example: {"a","b","c"} with index 1 gives "a>>>b.c<<<", marking b as the first segment
        // not found.
        StringBuffer strBuff = new StringBuffer();
        
        int i = 0;
        for (i = 0; i < index; i++)
        {
            strBuff.append(ara[i]);
            if (i + 1 < index)
            {
                strBuff.append(".");
            }
        }
        
        strBuff.append(">>>");
        
        for (i = index; i < ara.length; i++)
        {
            strBuff.append(ara[i]);
            if (i + 1 < ara.length)
            {
                strBuff.append(".");
            }
        }
        
        strBuff.append("<<<");
        
        return strBuff.toString();
    }
        
    private String getCacheKey(String[] ara)
    {
        // A null array gives "."; otherwise segments are joined with dots, e.g. {"a","b"} gives
        // "a.b".
        if (ara == null)
        {
            return ".";
        }
        else
        {
            StringBuffer strBuff = new StringBuffer();
            for (int i = 0; i < ara.length; i++)
            {
                strBuff.append(ara[i]);
                if (i != ara.length - 1)
                {
                    strBuff.append(".");
                }
            }
            return strBuff.toString();
        }
    }
    
    public static String get(String tag1)
    {
        // This form may carry a full dotted path; the longer overloads use each argument as one
        // element name without splitting it.
        return getInstance().getElement(new String[]{tag1});
    }
    
    public static String get(String tag1, String tag2)
    {
        return getInstance().getElement(new String[]{tag1, tag2});
    }
    
    public static String get(String tag1, String tag2, String tag3)
    {
        return getInstance().getElement(new String[]{tag1, tag2, tag3});
    }
    
    public static String get(String tag1, String tag2, String tag3, String tag4)
    {
        return getInstance().getElement(new String[]{tag1, tag2, tag3, tag4});
    }
    
    public static String get(String tag1, String tag2, String tag3, String tag4, String tag5)
    {
        return getInstance().getElement(new String[]{tag1, tag2, tag3, tag4, tag5});
    }
    
    public static String get(String tag1, String tag2, String tag3, String tag4, String tag5, String tag6)
    {
        return getInstance().getElement(new String[]{tag1, tag2, tag3, tag4, tag5, tag6});
    }
    
    public static String get(String tag1, String tag2, String tag3, String tag4, String tag5, String tag6,
                                String tag7)
    {
        return getInstance().getElement(new String[]{tag1, tag2, tag3, tag4, tag5, tag6, tag7});
    }
    
    public static String get(String tag1, String tag2, String tag3, String tag4, String tag5, String tag6,
                                String tag7, String tag8)
    {
        return getInstance().getElement(new String[]{tag1, tag2, tag3, tag4, tag5, tag6, tag7, tag8});
    }
    
    public static String get(String tag1, String tag2, String tag3, String tag4, String tag5, String tag6,
                                String tag7, String tag8, String tag9)
    {
        return getInstance().getElement(new String[]{tag1, tag2, tag3, tag4, tag5, tag6, tag7, tag8, tag9});
    }
    
    /**
     * Paths of more than ten segments must use the single dotted-string form.
     */
    public static String get(String tag1, String tag2, String tag3, String tag4, String tag5, String tag6,
                                String tag7, String tag8, String tag9, String tag10)
    {
        return getInstance().getElement(new String[]{tag1, tag2, tag3, tag4, tag5, tag6, tag7, tag8, tag9, tag10});
    }
}
