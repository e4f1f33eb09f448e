/*
 * String-to-String store of resolved tag lookups; every method locks the instance, so lookups,
 * stores and flushes do not interleave.
 */
package net.syralia.dp.webadmin.custom;

import java.util.HashMap;

public class CustomizerCallCache 
{
    protected HashMap theCache;
    
    public CustomizerCallCache()
    {
        if (theCache == null)
        {
          theCache = new HashMap();
        }
    }
    
    public synchronized void cache(String key, String value)
    {
        theCache.put(key, value);
    }
    
    public synchronized void flush()
    {
        theCache.clear();
    }
    
    public synchronized String getValue(String key)
    {
        // Returns null both for an absent key and for a key stored with null, so callers check
        // isCached first.
        return (String) theCache.get(key);
    }
    
    public synchronized boolean isCached(String key)
    {
        return theCache.containsKey(key); 
    }
    
}
