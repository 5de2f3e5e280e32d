/*
 * PowerProException subtype that carries a task name and a map from operation id to a text
 * description; the thrower fills it through setTaskName and addNotExecutedOperation, and the
 * catcher reads it back through the getters.
 */
package com.braritro.powerpro.billingservice.client.exception;

import com.braritro.powerpro.client.PowerProException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CollisionDetectException extends PowerProException {
	private String taskName;
	private Map<Integer, String> infoMap = new HashMap<Integer, String>();

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskName() {
		return this.taskName;
	}

	/**
	 * Putting an id that is already present replaces its earlier text, so each id keeps only its
	 * last description.
	 */
	public void addNotExecutedOperation(Integer operationId, String opInfo) {
		this.infoMap.put(operationId, opInfo);
	}

	public Set<Integer> getOperationsSet() {
		// Returns a new set, so callers may change it without touching the map.
		return new HashSet<Integer>(this.infoMap.keySet());
	}

	public String getOperationInfo(Integer operationId) {
		return this.infoMap.get(operationId);
	}

}
