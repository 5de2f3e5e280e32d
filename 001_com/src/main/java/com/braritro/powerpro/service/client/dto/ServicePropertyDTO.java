/*
 * Serializable value that pairs an OperationPropertyDTO with a task operation id; equality is
 * based on both fields.
 */
package com.braritro.powerpro.service.client.dto;

import java.io.Serializable;

public class ServicePropertyDTO implements Serializable {

    /**
     * Int codes 0, 1 and 2 for short, medium and large configurations; nothing in this class reads
     * them.
     */
    public static final int SHORT_CONFIG = 0;
    public static final int MEDIUM_CONFIG = 1;
    public static final int LARGE_CONFIG = 2;

    private OperationPropertyDTO property;
    private Integer taskOperationId;

    /**
     * Creates a new ServicePropertyDTO object.
     */
    public ServicePropertyDTO() {
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ServicePropertyDTO && o != null) {
            ServicePropertyDTO p = (ServicePropertyDTO) o;
            // taskOperationId is compared null-safely: two nulls match, and a single null does
            // not. The property is then compared through this object's property.equals.
            return (p.taskOperationId == null ? this.taskOperationId == null
                    : p.taskOperationId.equals(this.taskOperationId))
                    && property.equals(p.property);
        }
        return false;
    }

    public Integer getTaskOperationId() {
        return taskOperationId;
    }

    public void setProperty(OperationPropertyDTO property) {
        this.property = property;
    }

    public void setTaskOperationId(Integer taskOperationId) {
        this.taskOperationId = taskOperationId;
    }

    public OperationPropertyDTO getProperty() {
        return property;
    }

}
