/*
 * Holds optional profile values, with -1 marking an unset int and NaN an unset Double. The
 * package-private constructor limits creation to this package.
 */
package com.lanteren.xs.triggeralgorithm.impl.model;

public class UserData {

	private Double age = Double.NaN;
	private int gender = -1;
	private Double height = Double.NaN;
	private int sensorLocation = -1;
	private Double weight = Double.NaN;

	UserData() {

	}

	public Double getAge() {
		return age;
	}

	public int getGender() {
		return gender;
	}

	public Double getHeight() {
		return height;
	}

	public int getSensorLocation() {
		return sensorLocation;
	}

	public Double getWeight() {
		return weight;
	}

	public boolean isEmpty() {
		// This is true only while every field still holds its unset marker. If age, weight or
		// height was set to null, unboxing it here throws NullPointerException.
		return gender == -1 && sensorLocation == -1 && Double.isNaN(weight) && Double.isNaN(height) && Double.isNaN(age);
	}

	public void setAge(Double age) {
		this.age = age;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setHeight(Double height) {
		this.height = height;
	}

	public void setSensorLocation(int sensorLocation) {
		this.sensorLocation = sensorLocation;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

}
