/*
 * Holds a named LLC list with a description, a default policy code and a set of LLC lines. The
 * lines are exposed only through copies and through add or remove calls that record changes.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.IntegerIdDTO;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

@ServerLoader("LLCListLoaderLocal")
public class LLCListDto extends IntegerIdDTO {

	private String name;
	private String description;
	/**
	 * Always a HashSet, set by this initializer or by setLLCLines; the cast in getLLCLines relies
	 * on that.
	 */
	private Set<LlcDto> llcDtoSet = new HashSet<LlcDto>();
	private Integer defaultPolicy;

	public Integer getDefaultPolicy() {
		return defaultPolicy;
	}

	public void setDefaultPolicy(Integer value) {
		setModified(this.defaultPolicy, value);
		this.defaultPolicy = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.setModified(this.name, name);
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.setModified(this.description, description);
		this.description = description;
	}

	public Set<LlcDto> getLLCLines() {
		// Returns a shallow clone, so adding or removing through the result leaves this list
		// unchanged.
		return (Set<LlcDto>) ((HashSet<LlcDto>) llcDtoSet).clone();
	}

	public void setLLCLines(Collection<LlcDto> llcLines) {
		// Copies the given collection and drops duplicates; a null collection makes the HashSet
		// constructor throw NullPointerException.
		this.llcDtoSet = new HashSet<LlcDto>(llcLines);
		this.setModified("llcLines");
	}

	public void removeLLCLine(LlcDto llcDto) {
		if (this.llcDtoSet.remove(llcDto)) {
			this.setModified("llcLines");
		}
	}

	public void addLLCLine(LlcDto llcDto) {
		// A line equal to one already held is ignored and does not mark the list modified.
		if (!this.llcDtoSet.contains(llcDto)) {
			this.setModified("llcLines");
			this.llcDtoSet.add(llcDto);
		}
	}

	public String toString() {
		return name;
	}
}
