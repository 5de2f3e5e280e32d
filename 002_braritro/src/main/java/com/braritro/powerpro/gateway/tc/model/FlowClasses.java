/*
 * Holds a flow's upload and download classes in two lists, each locked on itself. The getters
 * return copies, so callers can iterate while other threads keep adding.
 */
package com.braritro.powerpro.gateway.tc.model;

import java.util.ArrayList;
import java.util.List;

public class FlowClasses {
	private final List<TCClass> uploadClasses = new ArrayList<TCClass>();
	private final List<TCClass> downloadClasses = new ArrayList<TCClass>();

	public void addDownloadClass(TCClass downloadClass) {
		synchronized (downloadClasses) {
			downloadClasses.add(downloadClass);
		}
	}

	public void addUploadClass(TCClass uploadClass) {
		synchronized (uploadClasses) {
			uploadClasses.add(uploadClass);
		}
	}

	public List<TCClass> getDownloadClasses() {
		synchronized (downloadClasses) {
			return new ArrayList<TCClass>(downloadClasses);
		}
	}

	public List<TCClass> getUploadClasses() {
		synchronized (uploadClasses) {
			return new ArrayList<TCClass>(uploadClasses);
		}
	}
}
