/*
 * Serializable holder that pairs a ServicePropertyDTO with a display name and a character width,
 * all set and read through plain accessors.
 */
package com.braritro.powerpro.service.client.dto;

import java.io.Serializable;

public class ServicePropertyConfigDTO implements Serializable
{

    private String visibleName;
    private ServicePropertyDTO prop;
    /**
     * Stays 0 until setCharWidth is called, because the no-arg constructor sets nothing.
     */
    private int charWidth;

    public int getCharWidth()
    {
        return charWidth;
    }

    public void setCharWidth(int charWidth)
    {
        this.charWidth = charWidth;
    }

    /**
     * Creates a new ServicePropertyConfigDTO object.
     */
    public ServicePropertyConfigDTO()
    {
    }

    public void setVisibleName(String visibleName)
    {
        this.visibleName = visibleName;
    }

    public void setProp(ServicePropertyDTO prop)
    {
        this.prop = prop;
    }

    public ServicePropertyDTO getProp()
    {
        return prop;
    }

    public String getVisibleName()
    {
        return visibleName;
    }

}
