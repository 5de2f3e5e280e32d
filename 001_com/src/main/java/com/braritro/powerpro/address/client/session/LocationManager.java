/*
 * EJB component interface joining EJBObject with the location manager's remote business methods.
 */
package com.braritro.powerpro.address.client.session;

import javax.ejb.EJBObject;

public interface LocationManager extends EJBObject, LocationManagerRemote
{

}
