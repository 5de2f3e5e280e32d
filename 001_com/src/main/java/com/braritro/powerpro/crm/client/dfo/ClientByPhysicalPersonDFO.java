package com.braritro.powerpro.crm.client.dfo;

/**
 * Finder criteria for clients that are physical persons.
 */
public class ClientByPhysicalPersonDFO extends ClientDFO {
}
