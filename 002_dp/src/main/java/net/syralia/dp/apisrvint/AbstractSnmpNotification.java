package net.syralia.dp.apisrvint;

import java.util.ArrayList;
import java.util.List;

/**
 * Superclass for a notification that adds setters for the notification
 * attributes.
 */
public abstract class AbstractSnmpNotification implements SnmpNotification {

    private String snmpTrapOID;
    private long   systemUpTime;

    private ArrayList vbs;

    /**
     * Constructor that creates an empty array of variables to populate.
     */
    public AbstractSnmpNotification() {
        // The list is raw, so it accepts any object; only the accessors below cast elements back
        // to VariableBinding, and a wrong type surfaces as a ClassCastException on read.
        vbs = new ArrayList();
    }

    /**
     * Constructor that creates a notification with the given OID and uptime.
     * @param SNMPTrapOID The OID of the trap.
     * @param SysUpTime The system uptime at the time of trap.
     */
    public AbstractSnmpNotification(long SysUpTime, String SNMPTrapOID) {
        // Delegating first guarantees the binding list exists before the fields are set.
        this();
        systemUpTime = SysUpTime;
        snmpTrapOID = SNMPTrapOID;
    }


    /**
     * @return The system uptime at the time this trap occurred.
     */
    public long getSystemUpTime() {
        return systemUpTime;
    }

    /**
     * Set the system uptime for this trap.
     * @param sysUptime The new system uptime.
     */
    public void setSystemUptime(long sysUptime) {
        this.systemUpTime = sysUptime;
    }

    /**
     * @return The OID of this trap.
     */
    public String getSnmpTrapOID() {
        return snmpTrapOID;
    }

    /**
     * Set the trap OID.
     * @param newID The oid of the trap.
     */
    public void setSnmpTrapOID(String newID) {
        snmpTrapOID = newID;
    }

    /**
     * @return The variable binding at the specified index.
     * @param index the position in the pdu of the variable binding to return.
     */
    public VariableBinding getVariableBinding(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0..size-1; there is no null return
        // for a missing slot.
        return  (VariableBinding) vbs.get(index);
    }

    /**
     * Set the specified variable binding at the given index.
     * @param index the position in the pdu to insert the variable binding.
     * @param binding the variable binding to set.
     */
    public void setVariableBinding(int index, VariableBinding binding) {
        // Replaces an existing slot only and cannot grow the list; use addVariableBinding to
        // append.
        vbs.set(index, binding);
    }

    /**
     * Add a variable binding to the pdu.
     * @param binding The variable binding to add.
     */
    public void addVariableBinding(VariableBinding binding) {
        vbs.add(binding);
    }

    /**
     * Remove all the variable bindings in this trap.
     */
    public void clearVariableBindings() {
        vbs.clear();
    }

    /**
     * Get a list of all the variable bindings in the trap.
     * @return a clone of the list of variable bindings.
     */
    public List getVariableBindings() {
        // Returns a shallow copy so callers can change the list without changing this trap, but
        // the bindings themselves are shared.
        return new ArrayList(vbs);
    }

    /**
     * Insert a variable binding into the trap.
     * @param index The index to place the variable binding.
     * @param binding The new variable binding to insert.
     */
    public void addVariableBinding(int index, VariableBinding binding) {
        // Shifts later bindings up by one; an index equal to the size appends, and a larger one
        // throws.
        vbs.add(index, binding);
    }

    /**
     * Default method to send to the default NMS.
     * @throws SnmpException  if no SNMP manager is available.
     */
    public void sendNotification() throws SnmpException {
        // The manager is looked up on every send, so a manager registered after this object was
        // built is still used.
        SnmpManager man =
            (SnmpManager) net.syralia.dp.apicomp.ServerInfo.getInstance().getExtension("SnmpManager");
        if (man != null) {
            man.sendNotification(this); // pass up the stack
        } else {
            // A missing manager is an error rather than a silent drop, so callers always learn the
            // trap was not sent.
            throw new SnmpException("No SNMP Manager is available");
        }
    }

    /**
     * Sending to a named NMS is not supported.
     *
     * @param host The hostname of the NMS to send the notification to.
     * @throws SnmpException  always.
     */
    public void sendNotification(String host) throws SnmpException {
        // Always throws regardless of host, so callers must use the no-argument form.
        throw new SnmpException("Named SNMP NMS Targets are not yet supported");
    }

    /**
     * Inner class representing a single variable binding pair.
     */
    public class Vbs implements VariableBinding {

        public String oid;
        public Object value;

        /**
         * Constructor
         * @param oid The oid
         * @param value The new variable binding value.
         */
        public Vbs(String oid, Object value) {
            // Vbs is a non-static inner class, so each instance holds a reference to its enclosing
            // notification.
            this.oid = oid;
            this. value = value;
        }

        /**
         * Get this variable binding's oid.
         * @return the oid.
         */
        public String getOid() {
            return oid;
        }

        /**
         * Set this variable binding's oid.
         * @param oid The new oid.
         */
        public void setOid(String oid) {
            this.oid = oid;
        }

        /**
         * Get the object value associated with this variable binding.
         * @return the object value.
         */
        public Object getValue () {
            return value;
        }

        /**
         * Set the value on this binding.
         * @param newValue The new value.
         */
        public void setValue(Object newValue) {
            value = newValue;
        }

    }
}
