/*
 * Remote EJB session interface for modules: server modules are installed, removed and listed as
 * installed or deployed in String-keyed maps, while UI modules are listed in full or as allowed,
 * and are created, modified or removed.
 */
package com.braritro.framework.enterprise.client.session;

import com.braritro.framework.client.exception.BrariTroException;
import com.braritro.framework.client.exception.FrameworkException;
import com.braritro.framework.enterprise.client.dto.ServerModuleDTO;
import com.braritro.framework.enterprise.client.dto.UIModuleDTO;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBObject;

/**
 * Session interface for module management.
 */
public interface ModuleManager extends EJBObject {

    public void removeServerModule(ServerModuleDTO serverModuleDto) throws RemoteException, BrariTroException;

    public Map<String, ServerModuleDTO> getInstalledServerModules() throws BrariTroException, RemoteException;

    public Map<String, ServerModuleDTO> getDeployedServerModules() throws BrariTroException, RemoteException;

    /**
     * Arguments cross RMI by value, so the caller should use the returned ServerModuleDTO rather
     * than expect its own argument to change; the same holds for the UI module create and modify
     * calls.
     */
    public ServerModuleDTO installServerModule(ServerModuleDTO serverModuleDto) throws FrameworkException, RemoteException;

    public Set<UIModuleDTO> getAllowedUIModules() throws BrariTroException, RemoteException;

    public Set<UIModuleDTO> getAllUIModules() throws BrariTroException, RemoteException;

    public UIModuleDTO modifyUIModule(UIModuleDTO uiModuleDto) throws BrariTroException, RemoteException;

    public UIModuleDTO createUIModule(UIModuleDTO uiModuleDto) throws BrariTroException, RemoteException;

    public void removeUIModule(UIModuleDTO uiModuleDto) throws BrariTroException, RemoteException;
}
