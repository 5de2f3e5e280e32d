/*
 * Base for SNMP network devices with a config file name, which is kept in step with the "filename"
 * option of the device's IP host. Subclasses decide whether dynamic hosts are allowed. They call
 * updateConfigFileOption to derive the name from the host's IP or MAC while auto-naming is on.
 * Each setter calls setModified before storing, so the old value is still in the field when it is
 * compared.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.exception.BrariTroException;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.internet.client.InetHostType;

/**
 * Абстрактен клас за устройствата, чиято конфигурация се записва в текстов файл
 */
public abstract class ConfigFileDeviceDto extends SNMPNetworkDeviceDto {
	private static final String DOUBLE_QUOTES = "\"";
	private static final String FILENAME = "filename"; //$NON-NLS-1$
	protected String configFileName;
	protected boolean autoConfigFileName = true;
	protected boolean immediateRebuild = true;
	protected boolean includeInRebuild = true;
	
	protected abstract boolean allowDynamicHosts();
	@Override
	public void setHostType(InetHostType hostType) {
		// A request for a dynamic host is stored as PSEUDO_DYNAMIC_HOST when the subclass
		// disallows dynamic hosts; every other type passes through unchanged.
		if ((InetHostType.DYNAMIC_HOST == hostType) && !allowDynamicHosts()) {
			super.setHostType(InetHostType.PSEUDO_DYNAMIC_HOST);
		} else {
			super.setHostType(hostType);
		}
	}
	
	public boolean isAutoConfigFileName() {
		return autoConfigFileName;
	}
	
	public String getConfigFileName() {
		return configFileName;
	}
	
	public void setConfigFileName(String configFileName) throws DTOFindException {
		// The host option changes only when setModified reports a change. A non-null name is
		// stored wrapped in double quotes, and a null name removes the option.
		if (setModified(this.configFileName, configFileName, "configFileName")) {
			this.configFileName = configFileName;
			if (getIpHost() != null) {
				if (configFileName != null) {
					getIpHost().setOptionValue(FILENAME, DOUBLE_QUOTES + getConfigFileName() + DOUBLE_QUOTES);
				} else {
					getIpHost().removeOption(FILENAME);
				}
			}
		}
	}
	
	public void setAutoConfigFileName(boolean autoConfigFileName) {
		setModified(this.autoConfigFileName, autoConfigFileName, "autoConfigFileName");
		this.autoConfigFileName = autoConfigFileName;
	}

	/**
	 * Hook that subclasses can override to take the file name from a host other than getIpHost;
	 * updateConfigFileOption reads through it.
	 */
	protected IPHostDto getIpHostForConfigFile() throws BrariTroException {
		return getIpHost();
	}

	protected void updateConfigFileOption(String fileNamePrefix, String extension) throws BrariTroException {
		if (isAutoConfigFileName()) {
			if (getIpHostForConfigFile() != null) {
				IPHostDto hostDto = getIpHostForConfigFile();
				if (getHostType() == InetHostType.PSEUDO_STATIC_HOST) {
					setConfigFileName(String.format("%1$s%2$s.%3$s", fileNamePrefix, hostDto.getIp(), extension));
				} else {
					if (hostDto.getMac() != null) {
						String macPart = hostDto.getMac().replaceAll(":", "_").toLowerCase();
						setConfigFileName(String.format("%1$s%2$s.%3$s", fileNamePrefix, macPart, extension));
					} else {
						setConfigFileName(null);
					}
				}
			} else {
				setConfigFileName(null);
			}
		}
	}

	public void setImmediateRebuild(boolean immediateRebuild) {
		setModified(this.immediateRebuild, immediateRebuild, "immediateRebuild");
		this.immediateRebuild = immediateRebuild;
	}

	public boolean isImmediateRebuild() {
		return immediateRebuild;
	}

	public boolean isIncludeInRebuild() {
		return includeInRebuild;
	}

	public void setIncludeInRebuild(boolean includeInRebuild) {
		setModified(this.includeInRebuild, includeInRebuild, "includeInRebuild");
		this.includeInRebuild = includeInRebuild;
	}

}
