/*
 * Holds one medication entry and converts it to and from a pipe-separated line
 * "name|dose|type|taken". For type 0 the taken amount is stored in quarters but written as a
 * decimal.
 */
package com.lanteren.xs.android.stdlib.itemformats.chronosheet.medilist;

public class Drug {

	private String name;
	private String dose;
	private int type = 0;
	/** for type 0 counted in quarters, written as a decimal */
	private int taken = 0;
	
	public Drug(String s) {
		String parts[] = s.split("\\|");
		this.name = parts[0];
		this.dose = parts[1];
		this.type = Integer.parseInt(parts[2]);
		if (this.type == 0) {
			String hours[] = parts[3].split("\\.");
			// The value needs a dot, or hours[1] is missing and this throws. For example, "2.5"
			// gives 4*2 + round(4*0.5) = 10, which toString writes back as 2.5.
			this.taken = 4 * Integer.parseInt(hours[0]) + Math.round(4 * Float.parseFloat("0." + hours[1]));
		} else {
			this.taken = Integer.parseInt(parts[3]);
		}
	}
	
	public Drug(String name, String dose, int type, int taken) {
		this.name = name;
		this.dose = dose;
		this.type = type;
		this.taken = taken;
	}

	public String getDose() {
		return dose;
	}

	public String getName() {
		return name;
	}

	public int getTaken() {
		return taken;
	}

	public int getType() {
		return type;
	}

	public void setDose(String dose) {
		this.dose = dose;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The value is stored as given, so for type 0 it must already be in quarters.
	 */
	public void setTaken(int hours) {
		this.taken = hours;
	}

	public void setType(int ml) {
		this.type = ml;
	}

	@Override
	public String toString() {
		String ret = "";
		ret += name;
		ret += "|";
		ret += dose;
		ret += "|";
		ret += type;
		ret += "|";
		if (type == 0)
			ret += taken / 4f;
		else
			ret += taken;
		return ret;
	}
}
