/*
 * Network segment record with a name, description, type and subtype, a list of sub-segments and a
 * list of address control points. It also holds two links to other segments: a parent and a
 * low-level parent. Each link is kept both as an id field and as a registered property. The
 * getters resolve the property for the stored id, and the id setters drop the property held for
 * the old id when the value changes.
 */
package com.braritro.powerpro.network.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.DTOListImpl;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.powerpro.address.client.dto.AddressDTO;

@ServerLoader("PowerPro/NetworkSegmentDTOLoader/local")
public class NetworkSegmentDTO extends HistoryDTO {

    private static final long serialVersionUID = -5861708925592999028L;

	private static final String LOW_LEVEL_PARENT = "lowLevelParent";
	private static final String PARENT_SEGMENT = "parentSegment";

    // Static segment types, following the OSI layers.
    public static final Integer PHYSICAL_SEGMENT = 1;
    /**
     * Each of these evaluates to its multiplier, so after PHYSICAL_SEGMENT's 1 the type values run
     * from 2 to 7.
     */
    public static final Integer LOGICAL_LINK_SEGMENT_LAYER_2 = 1 * 2;
    public static final Integer NETWORK_SEGMENT_LEAYER_3 = 1 * 3;
    public static final Integer TRANSPORT_SEGMENT = 1 * 4;
    public static final Integer PRESENTATION_SEGMENT = 1 * 5;
    public static final Integer SESSION_SEGMENT = 1 * 6;
    public static final Integer APPLICATION_SEGMENT = 1 * 7;
    private String description;
    private String name;
    private Integer segmentType;
    private Integer subType;
    /**
     * Sub-segments go in a list created with only the element class, while the control points
     * below use a list created with this DTO as owner.
     */
    private DTOList<NetworkSegmentDTO, Integer> subSegments = new DTOListImpl<NetworkSegmentDTO, Integer>(NetworkSegmentDTO.class);
    private Integer parentSegmentId;
    private Integer lowLevelParentId;
    private DTOList<AddressDTO, Integer> controlPoints = new DTOListImpl<AddressDTO, Integer>(AddressDTO.class, this, true);

    public NetworkSegmentDTO() {
    	registerProperty(NetworkSegmentDTO.class, PARENT_SEGMENT, false);
    	registerProperty(NetworkSegmentDTO.class, LOW_LEVEL_PARENT, false);
    }

    /**
     * @return control points of this segment
     */
    public DTOList<AddressDTO, Integer> getControlPoints() {
        return controlPoints;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    public NetworkSegmentDTO getLowLevelParent() throws DTOFindException {
    	// Resolves the low-level parent from the registered property, passing the stored id
    	// explicitly.
    	return (NetworkSegmentDTO) getPropertyValue(LOW_LEVEL_PARENT, lowLevelParentId);
    }

    public Integer getLowLevelParentId() {
		return lowLevelParentId;
	}

    /**
     *
     * @return name
     */
    public String getName() {
        return name;
    }


    /**
     *
     * @return parent segment
     */
    public NetworkSegmentDTO getParentSegment() throws DTOFindException {
    	return (NetworkSegmentDTO) getPropertyValue(PARENT_SEGMENT, parentSegmentId);
    }

    /**
     *
     * @return parent segment id
     */
    public Integer getParentSegmentId() {
		return parentSegmentId;
	}

    /**
     * @return segment type
     */
    public Integer getSegmentType() {
        return segmentType;
    }

    /**
     *
     * @return sub segments of this segment
     */
    public DTOList<NetworkSegmentDTO, Integer> getSubSegments() {
        return subSegments;
    }

    /**
     *
     * @return subtype
     */
    public Integer getSubType() {
        return subType;
    }

    /**
     * Set the description of this segment
     * @param description
     */
    public void setDescription(String description) {
        setModified(this.description, description, "description");
        this.description = description;
    }

    public void setLowLevelParentId(Integer lowLevelParentId) {
		// The property is removed only when setModified reports a change. It must be removed
		// before the field is overwritten, because the removal reads the old
		// this.lowLevelParentId. Afterwards, getLowLevelParent resolves the new id.
		if(setModified(this.lowLevelParentId, lowLevelParentId, LOW_LEVEL_PARENT)) {
			removeProperty(LOW_LEVEL_PARENT, this.lowLevelParentId);
		}
		this.lowLevelParentId = lowLevelParentId;
	}

    /**
     * Set the name of this segment
     * @param name
     */
    public void setName(String name) {
        setModified(this.name, name, "name");
        this.name = name;
    }

    public void setParentSegmentId(Integer parentSegmentId) {
    	// Follows the same remove-before-assign order as setLowLevelParentId, this time for the
    	// parent link.
    	if(setModified(this.parentSegmentId, parentSegmentId, PARENT_SEGMENT)) {
    		removeProperty(PARENT_SEGMENT, this.parentSegmentId);
    	}
		this.parentSegmentId = parentSegmentId;
	}

    /**
     * Set the segment type.
     * @param segmentType
     */
    public void setSegmentType(Integer segmentType) {
        setModified(this.segmentType, segmentType, "segmentType");
        this.segmentType = segmentType;
    }

    /***
     * sets the subType of this segment
     * @param subType
     */
    public void setSubType(Integer subType) {
        setModified(this.subType, subType, "subType");
        this.subType = subType;
    }

	@Override
	public String toString() {

		// Fields are joined with no separator between them: name core, type 3 and subtype null
		// give [name:coresegmentType:3subType:null].
		String returnString = "[";
		returnString += "name:" + name;
		returnString += "segmentType:" + segmentType;
		returnString += "subType:" + subType;
		returnString += "]";
		
		return returnString;
	}
}
