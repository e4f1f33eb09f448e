package net.syralia.dp.persistent;

import java.util.Date;

/**
 * A bean persisted by PersistencyManagerTest.
 */
public class Gadget {
	private String id;
	private String name;
	private int weight;
	private double price;
	private Date made;
	private long serial;
	/**
	 * Not persisted by version 1; version 2 adds it with the default "grey".
	 */
	private String color;

	public Gadget() {
	}

	public Gadget(String id, String name, int weight, double price, Date made, long serial) {
		this.id = id;
		this.name = name;
		this.weight = weight;
		this.price = price;
		this.made = made;
		this.serial = serial;
	}

	public String getId() { return id; }
	public void setId(String v) { id = v; }
	public String getName() { return name; }
	public void setName(String v) { name = v; }
	public int getWeight() { return weight; }
	public void setWeight(int v) { weight = v; }
	public double getPrice() { return price; }
	public void setPrice(double v) { price = v; }
	public Date getMade() { return made; }
	public void setMade(Date v) { made = v; }
	public long getSerial() { return serial; }
	public void setSerial(long v) { serial = v; }
	public String getColor() { return color; }
	public void setColor(String v) { color = v; }

	/**
	 * Tests compare against this form: made as epoch milliseconds or null, and unset numbers as 0.
	 */
	public String toString() {
		return id + "," + name + "," + weight + "," + price + "," + (made == null ? null : "" + made.getTime()) + ","
				+ serial + "," + color;
	}
}
