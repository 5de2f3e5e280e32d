/*
 * Adds a row id and an Integer property value to a named custom service property.
 */
package com.braritro.powerpro.billingservice.client;

import com.braritro.powerpro.billingservice.client.dto.CustomServicePropertyDTO;

public class CustomRowPropertyValueDto extends CustomServicePropertyDTO{

    private Integer rowId;
    private Integer propertyValue;

    /**
     * The property name is the only value set here; row id and value start null.
     */
    public CustomRowPropertyValueDto(String propName) {
        setPropertyName(propName);
    }

    public Integer getRowId() {
        return rowId;
    }

    public void setRowId(Integer rowId) {
        // Each setter passes the old value, new value and field name to setModified before the
        // assignment, so the call must stay first to see the old value.
        setModified(this.rowId, rowId, "rowId");
        this.rowId = rowId;
    }

    public void setPropertyValue(Integer propertyValue) {
        setModified(this.propertyValue, propertyValue, "propertyValue");
        this.propertyValue = propertyValue;
    }

    public Integer getPropertyValue() {
        return propertyValue;
    }

}
