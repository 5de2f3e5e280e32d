/*
 * A cbq qdisc whose tc parameters add bandwidth, avpkt, mpu and cell to the base queue text.
 * avpkt, mpu and cell start at 1000, 64 and 8 and can be changed through the setters before
 * parameters are generated.
 */
package com.braritro.powerpro.gateway.tc.model;

public class TCCBQQueue extends TCQueue {
	private String bandwidth;
	private int avpkt = 1000;
	private int mpu = 64;
	private int cell = 8;

	/**
	 * Root form with no parent class.
	 */
	public TCCBQQueue(String intfName, String bandwidth) {
		this(intfName, null, bandwidth);
	}

	public TCCBQQueue(String intfName, TCClass parentClass, String bandwidth) {
		super("cbq", intfName, parentClass);
		this.bandwidth = bandwidth;
	}

	public TCCBQQueue(TCClass parentClass, String bandwidth) {
		super("cbq", parentClass);
		this.bandwidth = bandwidth;
	}

	@Override
	public String generateTCParams() {
		// The bandwidth string is inserted verbatim, so "100Mbit" yields " bandwidth 100Mbit avpkt
		// 1000 mpu 64 cell 8" after the base text.
		return super.generateTCParams() + " bandwidth " + bandwidth + " avpkt " + avpkt + " mpu " + mpu + " cell "
				+ cell;
	}

	public int getAvpkt() {
		return avpkt;
	}

	public String getBandwidth() {
		return bandwidth;
	}

	public int getCell() {
		return cell;
	}

	public int getMpu() {
		return mpu;
	}

	public void setAvpkt(int avpkt) {
		this.avpkt = avpkt;
	}

	public void setBandwidth(String bandwidth) {
		this.bandwidth = bandwidth;
	}

	public void setCell(int cell) {
		this.cell = cell;
	}

	public void setMpu(int mpu) {
		this.mpu = mpu;
	}

}
