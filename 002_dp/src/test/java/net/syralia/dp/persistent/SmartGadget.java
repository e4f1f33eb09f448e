package net.syralia.dp.persistent;

/**
 * A persisted subclass of Gadget.
 */
public class SmartGadget extends Gadget {
	/**
	 * Persisted as the subclass's own element; toString appends it, so a SmartGadget read back
	 * differs from a plain Gadget.
	 */
	private String os;

	public String getOs() { return os; }
	public void setOs(String v) { os = v; }

	public String toString() {
		return super.toString() + ",os=" + os;
	}
}
