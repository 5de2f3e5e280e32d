package com.braritro.powerpro.gateway.tc.model;

import com.braritro.powerpro.lan.mserver.HFSCServiceCurve;

/**
 * Service curves of an HFSC class: one "sc" curve, or "rt" and "ls" curves, each with an upper limit "ul".
 */
public class HFSCClassDescriptor {
	private HFSCServiceCurve sc;
	private HFSCServiceCurve rt;
	private HFSCServiceCurve ls;
	private HFSCServiceCurve ul;

	/**
	 * Each constructor sets one form only, so sc never appears together with rt and ls.
	 */
	public HFSCClassDescriptor(HFSCServiceCurve sc, HFSCServiceCurve ul) {
		this.sc = sc;
		this.ul = ul;
	}

	public HFSCClassDescriptor(HFSCServiceCurve rt, HFSCServiceCurve ls, HFSCServiceCurve ul) {
		this.rt = rt;
		this.ls = ls;
		this.ul = ul;
	}

	/**
	 * Null curves are left out; the order is always sc, rt, ls, ul, and the result starts with a
	 * space, e.g. " rt A ls B ul C".
	 */
	public String generateParamsString(TCHFSCClass hfscClass) {
		StringBuilder buf = new StringBuilder();
		if (sc != null)
			buf.append(" sc ").append(sc);
		if (rt != null)
			buf.append(" rt ").append(rt);
		if (ls != null)
			buf.append(" ls ").append(ls);
		if (ul != null)
			buf.append(" ul ").append(ul);
		return buf.toString();
	}
}
