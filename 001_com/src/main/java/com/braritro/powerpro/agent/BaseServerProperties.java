/*
 * Turns command-line arguments into server settings, validates them and applies console log
 * levels. setArgs passes over the arguments once and stores raw strings per option in a map that
 * the constructor seeds with defaults. verifyOptionValues then converts and checks those strings,
 * fills the typed fields, sets logger levels and ends the process when a check fails. Subclasses
 * supply displayProductName and can widen option handling by overriding recognizeShortOption,
 * recognizeLongOption and processParam.
 */
package com.braritro.powerpro.agent;

import com.braritro.powerpro.agent.persistence.PersistenceTypeEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.weld.environment.se.bindings.Parameters;
import org.picocontainer.annotations.Inject;

public abstract class BaseServerProperties {
	
	protected abstract void displayProductName();
	
	/**
	 * The ordinal order must match the positions in SHORT_OPTIONS and LONG_OPTIONS, because the
	 * index found there is used directly as BaseOptions.values()[index].
	 */
	enum BaseOptions{ HELP, SYSLOG_PORT, DATABASE_PATH, AGENT_ID, 
		SERVER_ADDRESS, SERVER_PORT, LOG, PERSISTENCE }
	
	/**
	 * A name's position in this list is its BaseOptions ordinal; for example -sp sits at index 5,
	 * which is SERVER_PORT.
	 */
	private static final ArrayList<String> SHORT_OPTIONS = new ArrayList<String>(){
		private static final long serialVersionUID = 1L;
		{ add("-h");add("-p");add("-db");add("-a");add("-s");add("-sp");add("-l");add("-ps"); }};
	private static final ArrayList<String> LONG_OPTIONS = new ArrayList<String>(){ 
		private static final long serialVersionUID = 1L;
		{ add("--help");add("--syslog-port");add("--database-directory");add("--agent-id");add("--server");
			add("--server-port");add("--log");add("--persistence"); } };
	/**
	 * Raw option strings; a missing key means the option was never given and has no default, which
	 * is the case for AGENT_ID and SERVER_ADDRESS.
	 */
	private HashMap<BaseOptions, String> propertiesMap = new HashMap<BaseOptions, String>();
	
	/**
	 * These typed fields are set only by verifyOptionValues; before that syslogPort is 0,
	 * dbDirectory and persistenceType are null, and serverPort is 8192.
	 */
	private int syslogPort;
	private String dbDirectory;
	private int serverPort = 8192;
	private PersistenceTypeEnum persistenceType;
	
	/**
	 * Defaults let verifyOptionValues parse every typed field even when no option is given.
	 */
	public BaseServerProperties(){
		propertiesMap.put(BaseOptions.DATABASE_PATH, "/var/db/powerpro");
		propertiesMap.put(BaseOptions.SYSLOG_PORT, "10514");
		propertiesMap.put(BaseOptions.SERVER_PORT, "8192");
		propertiesMap.put(BaseOptions.LOG, Level.WARNING.getName());
		propertiesMap.put(BaseOptions.PERSISTENCE, PersistenceTypeEnum.NO_SQL.name());
	}
	
	protected void displayUsageOptions(){
		System.out.println("Usage: cmd [options]");
		System.out.println("  -h --help                Display this message");
		System.out.println("  -p x --syslog-port=x            Set syslog tcp listener port to x. Default is 10514");
		System.out.println("  -db dir " + System.getProperty("line.separator"));
		System.out.println("  --database-directory=dir Set database directory to <dir>. This is where program stores all local database information. Default is /var/db/powerpro");
		System.out.println("  -a agentId");
		System.out.println("  --agent-id=agentId        Provide agent identifier. It is used to authorize agent with monitoring aggregator");
		System.out.println("  -s server");
		System.out.println("  --server=server           Provides ip address or host name of the monitoring aggregator");
		System.out.println("  -sp port");
		System.out.println("  --server-port=port        Provides tcp port for communication with monitoring aggregator. Default is 8192.");
		System.out.println("  -ps persistence");
		System.out.println("  --persistence=persistence Specifies persistence mechanism used by agent to store it's data. Default is NO_SQL. Other possible values are FILE and SQL.");
		System.out.println("  -l logger,log_level");
		System.out.println("  --log=logger,log_level    Specifies console log level for logger. Default is INFO. Possible values are ALL, FINEST, FINE, INFO, WARNING, SEVERE");
	}
	
	public String getAgentIdentifier() { return propertiesMap.get(BaseOptions.AGENT_ID); }
	public String getDbDirectory() { return dbDirectory; }
	public String getLogLevel() {	return propertiesMap.get(BaseOptions.LOG); }
	public String getServerAddress() { return propertiesMap.get(BaseOptions.SERVER_ADDRESS); }
	public int getServerPort() { return serverPort; }
	public int getSyslogPort() { return syslogPort; }
	public PersistenceTypeEnum getPersistenceType(){ return this.persistenceType; }
	
	/**
	 * Example: ["-p","2000","--server=host"] reads -p as index 1 and keeps it pending, stores
	 * "2000" as SYSLOG_PORT on the next pass, then splits the third argument into "--server"
	 * (index 4) and "host" within a single pass.
	 */
	private void initializePrivate(String[] args) throws Exception{
		int param = -1;
		String paramName = null;
		for(String arg : args){
			// Both unset means a new option is expected; otherwise the current argument is the
			// value for the short option read on the previous pass.
			if (param == -1 && paramName == null){
				// if params does not start with two dashes(--) then it is short parameter specification
				if (!arg.startsWith("--")){
					// An unknown short name yields -1 and is reported only on the next pass, when
					// that argument would have been taken as its value.
					param = this.recognizeShortOption(arg);
					paramName = arg;
					continue;
				}
				else if (arg.indexOf("=") > 0){
					// The split happens at the first '=', so everything after it, including any
					// further '=', becomes the value.
					paramName = arg.substring(0, arg.indexOf("="));
					param = this.recognizeLongOption(paramName);
					arg = arg.substring(arg.indexOf("=")+1);
				}
				else
					invalidOption(arg);
			}
			
			// Reached either with a long option's value in the same pass or with a short option's
			// value one pass later; the reset below makes the next argument be read as an option
			// again.
			if (param >= 0){
				if(!processParam(arg, param))
					invalidOption(paramName);
				
				param = -1;
				paramName = null;
			}
			else
				invalidOption(paramName);
		}
	}

	private void invalidOption(String paramName) {
		showErrorAndExit(String.format("Invalid option %1$s\nUse -h to see all available options.", paramName));
	}
	
	/**
	 * Per-logger levels from logger,level values; they are applied after the com.braritro level,
	 * so they take precedence for the loggers they name.
	 */
	private Map<String, String> logLevelsMap = new HashMap<String, String>();
	
	protected boolean processParam(String arg, int param) throws Exception{
		switch(BaseOptions.values()[param]){
		// Prints the usage text and ends the process with status 0.
		case HELP: displayUsageOptions(); System.exit(0); break;
		case SYSLOG_PORT:
		case DATABASE_PATH:
		case AGENT_ID:
		case SERVER_ADDRESS:
		case SERVER_PORT:
		case PERSISTENCE:
			propertiesMap.put(BaseOptions.values()[param], arg);
			break;
		case LOG:
			// "-l com.x,FINE" stores com.x with FINE, and "com.x," falls back to INFO; a value
			// with no comma, or with a comma at position 0, replaces the overall level instead.
			if (arg.indexOf(",")>0){
				String logger = arg.substring(0, arg.indexOf(","));
				String level = "INFO";
				if (arg.indexOf(",") < arg.length()-1)
					level = arg.substring(arg.indexOf(",")+1);
				logLevelsMap.put(logger, level);
			}
			else
				propertiesMap.put(BaseOptions.values()[param], arg);
			break;
		default: return false;
		}
		return true;
	}
	
	protected int recognizeLongOption(String paramName){
		return LONG_OPTIONS.indexOf(paramName);
	}
	
	protected int recognizeShortOption(String paramName){
		return SHORT_OPTIONS.indexOf(paramName);
	}
	
	@Inject @javax.inject.Inject
	public void setArgs(@Parameters String[] args) {
		try{ initializePrivate(args); }
		catch(Exception e){ e.printStackTrace(); System.exit(-1); }
	}
	
	/**
	 * System.exit does not return, so code after a call to this method never runs.
	 */
	protected void showErrorAndExit(String errorMessage){
		System.err.println(errorMessage);
		displayUsageOptions();
		System.exit(-1);
	}
	
	/**
	 * Checks run in order and the first failure ends the process, so the later fields stay unset
	 * in that case.
	 */
	protected void verifyOptionValues() {
		dbDirectory = propertiesMap.get(BaseOptions.DATABASE_PATH);
		File dir = new File(dbDirectory);
		if (!dir.exists()){
			showErrorAndExit(String.format("Directory %1$s does not exists!", dbDirectory));
		}
		if (!dir.isDirectory()){
			showErrorAndExit(String.format("Provided database path %1$s is not directory!", dbDirectory));
		}
		
		try{
			// Probes that the directory is writable by creating and then deleting a temporary
			// file; any failure ends the process with -1.
			String tmpFileName = dir.getPath()+System.getProperty("file.separator")+"testFile.tmp";
			new FileOutputStream(tmpFileName).close();
			new File(tmpFileName).delete();
		}catch(Exception e){ e.printStackTrace(); System.exit(-1); }
		
		try {
			this.syslogPort = Integer.parseInt(this.propertiesMap.get(BaseOptions.SYSLOG_PORT));
		} catch (NumberFormatException e) {
			showErrorAndExit(String.format("Invalid syslog port number(%1$s)!", propertiesMap.get(BaseOptions.SYSLOG_PORT)));
		}
		try{
			this.serverPort = Integer.parseInt(propertiesMap.get(BaseOptions.SERVER_PORT));
		} catch (NumberFormatException e) {
			showErrorAndExit(String.format("Invalid server port number(%1$s)!", propertiesMap.get(BaseOptions.SERVER_PORT)));
		}
		if (this.propertiesMap.containsKey(BaseOptions.LOG)){
			// Level.parse throws on an unknown level name
			try{
				Level.parse(this.propertiesMap.get(BaseOptions.LOG));
			} catch (IllegalArgumentException e) {
				showErrorAndExit("Invalid value for log level!");
			}
		}
		try{
			this.persistenceType = PersistenceTypeEnum.valueOf(this.propertiesMap.get(BaseOptions.PERSISTENCE));
		} catch (IllegalArgumentException e) {
			showErrorAndExit(String.format("Invalid persistence type specified(%1$s)!", propertiesMap.get(BaseOptions.PERSISTENCE)));
		}
		
		// The package-wide level is set first, so any per-logger entry for a sub-logger can then
		// override it.
		Logger.getLogger("com.braritro").setLevel(Level.parse(getLogLevel()));
		for(String logger : logLevelsMap.keySet())
			Logger.getLogger(logger).setLevel(Level.parse(logLevelsMap.get(logger)));
		
		// Required options are checked last, after all typed fields have already been filled.
		if (!this.propertiesMap.containsKey(BaseOptions.AGENT_ID)){
			showErrorAndExit("Missing or invalid agent identifier!");
		}
		if (!this.propertiesMap.containsKey(BaseOptions.SERVER_ADDRESS)){
			showErrorAndExit("Missing or invalid server address!");
		}
	}

}
