/*
 * Caches the CustomAttr table as nested maps from ism to entity to attribute name to Item, loaded
 * lazily and reloaded after invalidate. Readers enter through getReadAccess, which blocks while
 * the cache is invalid. The first reader to find it invalid performs the reload itself while the
 * others wait on the monitor. reload takes write access by waiting until the reader count drops to
 * zero, then relWriteAccess marks the cache valid and wakes the waiting threads. Public lookups
 * test or copy under read access and release it before returning.
 */
package net.syralia.dp.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import net.syralia.util.log.Log;

/**
 * Cache for Custom Attributes
 */
public class CustomAttrCache {
    /**
     * False until a reload completes. invalidate only clears it, so the actual reload happens on
     * the next reader.
     */
    private boolean valid = false;
    private boolean reloading = false;
    private int readers = 0;
    /**
     * Replaced whole on each reload; readers only see it after valid is set.
     */
    private HashMap isms = null;

    private static CustomAttrCache instance = null;

    private CustomAttrCache() {
    }

    public static CustomAttrCache getInstance() {
        if (instance == null)
            instance = new CustomAttrCache();

        return instance;
    }

    public synchronized void invalidate() {
        valid=false;
    }

    /**
     * True when the ism has a map for the entity. Such maps are created only when an attribute is
     * added, so true means at least one attribute other than "id".
     */
    public boolean isDefined(String entity, String ism) {
        boolean defined = false;
        getReadAccess();

        HashMap entityHash = getEntity(entity, ism);
        defined = (entityHash != null);

        relReadAccess();
        return defined;
    }

    public Iterator getElements(String entity, String ism) {
        HashMap entityCopy = null;
        getReadAccess();
        HashMap entityHash = getEntity(entity, ism);
        if (entityHash != null) {
            // The map is copied under read access, so the returned iterator does not depend on the
            // live map. The Items themselves are shared, not copied. The method returns null for
            // an unknown ism or entity.
            entityCopy = new HashMap(entityHash);
        }
        relReadAccess();

        if (entityCopy == null)
            return null;

        return entityCopy.values().iterator();
    }

    // Rebuilds the cache from the CustomAttr table while holding write
    // access, so no reader is inside the cache during the reload.
    // Attributes named "id" are skipped.
    private void reload() {
        Item item;

        getWriteAccess();

        isms = new HashMap();

        ConfigDB db = new ConfigDB();
        String querystr ="SELECT ism, entity, name, type, reptype FROM CustomAttr";
        boolean loaded = false;

        try {
            ResultSet rs = db.executeQuery(querystr);
            while (rs.next()) {
                String ism = rs.getString(1).trim();
                String entity = rs.getString(2).trim();
                String name = rs.getString(3).trim();
                String type = rs.getString(4).trim();
                int reptype = rs.getInt(5);

                if (name.equals("id")) {
                    continue;
                }
                item = new Item(ism, entity, name, type, reptype);
                addRecord(isms, item);
            }
            loaded = true;
        }
        catch (SQLException e) {
            e.printStackTrace();
            String msg = "CustomAttrCache: "+e.toString();
            Log.log(this, msg, 8, 16);
            throw (new RuntimeException(msg));
        }
        finally {
            db.close();
            // Cleared in finally so a failed reload lets a later reader retry; only a complete
            // reload marks the cache valid.
            reloading = false;
            if (loaded) {
                relWriteAccess();
            } else {
                synchronized (this) {
                    notifyAll();
                }
            }
        }
    }


    private synchronized void getReadAccess() {
        while (!valid) {
            // testAndSetReload lets exactly one thread reload per invalid period while the others
            // wait. The loop re-checks valid after each wake-up, including after a failed reload
            // that only notified.
            if (testAndSetReload()) {
                reload();
                reloading = false;
            }
            else {
                try {wait();} catch (InterruptedException e) {}
            }
        }
        readers++;
    }

    private synchronized void relReadAccess() {
        readers--;
        // notifyAll wakes a reloader blocked in getWriteAccess, which waits for the reader count
        // to reach zero.
        notifyAll();
    }

    private synchronized void getWriteAccess() {
        valid = false;
        while (readers > 0) {
            try {wait();} catch (InterruptedException e) {}
        }
    }

    private synchronized void relWriteAccess() {
        valid = true;
        notifyAll();
    }

    private void addRecord (HashMap root, Item item) {
        HashMap ism = (HashMap)root.get(item.ism);

        if (ism == null) {
            ism = new HashMap();
            root.put(item.ism, ism);
        }

        HashMap entity = (HashMap)ism.get(item.entity);
        if (entity == null) {
            entity = new HashMap();
            ism.put(item.entity, entity);
        }

        // A repeated ism, entity and name triple aborts the reload. The RuntimeException leaves
        // loaded false, so the finally block wakes waiting threads without marking the cache
        // valid. The exception then reaches the reader that triggered the reload.
        if (entity.get(item.name) != null) {
            String msg = "CustomAttrCache found duplicate Custom Attribute "
                +item.ism+", "+item.entity+", "+item.name;
            Log.log(this, msg, 8, 16);
            throw (new RuntimeException(msg));
        }
        entity.put(item.name, item);
    }

    private HashMap getEntity(String entity, String ism) {
        HashMap retval = null;

        HashMap ismHash = (HashMap)isms.get(ism);
        if (ismHash == null)
            return retval;
        return (HashMap)ismHash.get(entity);
    }

    private synchronized boolean testAndSetReload() {
        if (!reloading) {
            reloading=true;
            return true;
        }
        return false;
    }

    public class Item {
        public String ism;
        public String entity;
        public String name;
        public String type;
        public int reptype;
        public Item(String ism, String entity, String name, String type, int rept) {
            this.ism = ism;
            this.entity = entity;
            this.name = name;
            this.type = type;
            this.reptype = rept;
        }
    }
}
