/*
 * Holds an agent's startup options: Weld injects the command-line arguments into setArgs, which
 * parses them into a map keyed by BaseOptions on top of the defaults set in the constructor.
 * verifyOptionValues must then run to check that the database directory exists and is writable,
 * parse the two ports and the persistence type into fields, apply console log levels, and require
 * an agent id and server address. Until it runs, getDbDirectory, getPersistenceType and the port
 * getters return unparsed initial values. Failed checks print usage and stop the process through
 * showErrorAndExit. Subclasses supply displayProductName and may override option recognition and
 * processParam.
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

import javax.inject.Inject;

import org.jboss.weld.environment.se.bindings.Parameters;

public abstract class BaseServerProperties {
    public PersistenceTypeEnum getPersistenceType() {
        return persistenceType;
    }
    /**
     * Stays null until verifyOptionValues converts the PERSISTENCE string.
     */
    private PersistenceTypeEnum persistenceType;

    /**
     * Each constant's ordinal must equal the index of its flag in SHORT_OPTIONS and LONG_OPTIONS,
     * because processParam maps an index back with values()[param]; for example "-sp" is at index
     * 5, which is SERVER_PORT.
     */
    enum BaseOptions{
        HELP,
        SYSLOG_PORT,
        DATABASE_PATH,
        AGENT_ID,
        SERVER_ADDRESS,
        SERVER_PORT,
        LOG,
        PERSISTENCE
    }
    /**
     * Filled by an instance initializer in an anonymous subclass, which is why it declares its own
     * serialVersionUID.
     */
    private static final ArrayList<String> SHORT_OPTIONS = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;

        {
            add("-h");
            add("-p");
            add("-db");
            add("-a");
            add("-s");
            add("-sp");
            add("-l");
            add("-ps");
        }
    };
    private static final ArrayList<String> LONG_OPTIONS = new ArrayList<String>()
    {
        private static final long serialVersionUID = 1L;

        {
            add("--help");
            add("--syslog-port");
            add("--database-directory");
            add("--agent-id");
            add("--server");
            add("--server-port");
            add("--log");
            add("--persistence");
        }
    };
   
    /**
     * Holds raw option strings; verifyOptionValues parses the ones that need converting.
     */
    private Map<BaseOptions, String> propertiesMap = new HashMap<>();
    private int syslogPort;
    private String dbDirectory;
    private int serverPort = 8192;

    /**
     * Class constructor
     */
    public BaseServerProperties() {
        // Defaults let options that were not given still pass validation; AGENT_ID and
        // SERVER_ADDRESS get none, so they must come from the command line.
        propertiesMap.put(BaseOptions.DATABASE_PATH,"/var/db/powerpro");
        propertiesMap.put(BaseOptions.SYSLOG_PORT,"10514");
        propertiesMap.put(BaseOptions.SERVER_PORT,"8192");
        propertiesMap.put(BaseOptions.LOG, Level.WARNING.getName());
        propertiesMap.put(BaseOptions.PERSISTENCE, PersistenceTypeEnum.NO_SQL.name());
    }

    protected abstract void displayProductName();

    protected void displayUsageOptions() {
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

    /**
     * Returns agent identifier
     * @return
     */
    public String getAgentIdentifier(){
        return propertiesMap.get(BaseOptions.AGENT_ID);
    }


    public String getDbDirectory() {
        return dbDirectory;
    }

    /**
     * Returns log level for console
     * @return
     */
    public String getLogLevel(){
        return propertiesMap.get(BaseOptions.LOG);
    }

    /**
     * Returns server address
     * @return
     */
    public String getServerAddress(){
        return propertiesMap.get(BaseOptions.SERVER_ADDRESS);
    }

    public int getServerPort() {
        return serverPort;
    }

    public int getSyslogPort() {
        return syslogPort;
    }

    private void initializePrivate(String[] args) throws Exception
    {
        // param and paramName hold a short option that is waiting for its value, which is the next
        // argument.
        int param = -1;
        String paramName = null;
        for(String arg : args)
        {
            if(param == -1 && paramName == null)
            {
                // Any argument not starting with "--" is taken as a short option name, and its
                // value is consumed on the next loop pass.
                if(!arg.startsWith("--"))
                {
                    param = recognizeShortOption(arg);
                    paramName = arg;
                    continue;
                }
                else {
                    // A long option must be written as name=value; for example
                    // "--server-port=9000" gives paramName "--server-port", param 5 and value
                    // "9000". A long option without "=" is rejected.
                    if(arg.indexOf("=") > 0)
                    {
                        paramName = arg.substring(0, arg.indexOf("="));
                        param = recognizeLongOption(paramName);
                        arg = arg.substring(arg.indexOf("=")+1);
                    }
                    else
                        invalidOption(arg);
                }
            }
            // An unrecognized name yields index -1 from indexOf and ends in invalidOption.
            if(param >= 0)
            {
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
        showErrorAndExit(String.format("Invalid option %1$s\nUse -h to see all available options.",paramName));        
    }

    /**
     * Per-logger levels from "-l logger,level"; they are applied in verifyOptionValues after the
     * global level.
     */
    private Map<String,String> logLevelsMap = new HashMap<>();
    protected boolean processParam(String arg, int param) throws Exception
    {
        // param is an index into BaseOptions.values(), as produced by recognizeShortOption or
        // recognizeLongOption.
        switch(BaseOptions.values()[param])
        {
            case HELP:
                displayUsageOptions();
                System.exit(0);
                break;
            case SYSLOG_PORT:
            case DATABASE_PATH:
            case AGENT_ID:
            case SERVER_ADDRESS:
            case SERVER_PORT:
            case PERSISTENCE:
                propertiesMap.put(BaseOptions.values()[param], arg);
                break;
            case LOG:
                // "-l a.b,FINE" stores FINE for logger a.b; "-l a.b," stores INFO because the
                // comma is the last character; a value with no comma, or one starting with a
                // comma, replaces the global console level.
                if(arg.indexOf(",") > 0)
                {
                    String logger = arg.substring(0,arg.indexOf(","));
                    String level = "INFO";
                    if(arg.indexOf(",") < arg.length()-1)
                        level = arg.substring(arg.indexOf(",")+1);
                    logLevelsMap.put(logger, level);
                }
                else
                    propertiesMap.put(BaseOptions.values()[param], arg);
                break;
            default:
                return false;
        }
        return true;
    }

    protected int recognizeLongOption(String paramName){
        return LONG_OPTIONS.indexOf(paramName);
    }

    protected int recognizeShortOption(String paramName){
        return SHORT_OPTIONS.indexOf(paramName);
    }


    /**
     * Runs at injection with the program arguments; any exception escaping the parser prints its
     * stack trace and exits with status -1.
     */
    @Inject
    public void setArgs(@Parameters String[] args) {
        try {
            initializePrivate(args);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    /**
     * Never returns normally, so callers go on as if the failed value had been accepted only
     * because the process has already ended.
     */
    protected void showErrorAndExit(String errorMessage) {
        System.err.println(errorMessage);
        displayUsageOptions();
        System.exit(-1);
    }

    /**
     * Call after setArgs; this is where dbDirectory, syslogPort, serverPort and persistenceType
     * get their real values.
     */
    protected void verifyOptionValues(){
        dbDirectory = propertiesMap.get(BaseOptions.DATABASE_PATH);
        File dir = new File(dbDirectory);
        if(!dir.exists())
            showErrorAndExit(String.format("Directory %1$s does not exists!", dbDirectory));
        if(!dir.isDirectory())
            showErrorAndExit(String.format("Provided database path %1$s is not directory!", dbDirectory));
        try {
            // Creating and deleting a temporary file proves the directory is writable before any
            // database uses it.
            String tmpFileName = dir.getPath() + System.getProperty("file.separator") + "testFile.tmp";
            new FileOutputStream(tmpFileName).close();
            new File(tmpFileName).delete();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
        try {
            syslogPort = Integer.parseInt(propertiesMap.get(BaseOptions.SYSLOG_PORT));
        }catch (NumberFormatException e){
            showErrorAndExit(String.format("Invalid syslog port number(%1$s)!",propertiesMap.get(BaseOptions.SYSLOG_PORT)));
        }
        try {
            serverPort = Integer.parseInt(propertiesMap.get(BaseOptions.SERVER_PORT));
        }catch (NumberFormatException e){
            showErrorAndExit(String.format("Invalid server port number(%1$s)!",propertiesMap.get(BaseOptions.SERVER_PORT)));
        }
        if(propertiesMap.containsKey(BaseOptions.LOG))
            if(Level.parse(propertiesMap.get(BaseOptions.LOG)) == null)
                showErrorAndExit("Invalid value for log level!");
        try {
            persistenceType = PersistenceTypeEnum.valueOf(propertiesMap.get(BaseOptions.PERSISTENCE));
        }catch (IllegalArgumentException e){
            showErrorAndExit(String.format("Invalid persistence type specified(%1$s)!",propertiesMap.get(BaseOptions.PERSISTENCE)));
        }
        // The global level applies to the "com.braritro" logger tree. Per-logger levels are set
        // afterwards, so they take precedence for their own loggers.
        Logger.getLogger("com.braritro").setLevel(Level.parse(getLogLevel()));
        // Set after the global level so an explicit per-logger level wins for that logger.
        for(String logger : logLevelsMap.keySet()){
            Logger.getLogger(logger).setLevel(Level.parse(logLevelsMap.get(logger)));
        }
        // These two options have no defaults, so only the command line can supply them.
        if(!propertiesMap.containsKey(BaseOptions.AGENT_ID))
            showErrorAndExit("Missing or invalid agent identifier!");
        if(!propertiesMap.containsKey(BaseOptions.SERVER_ADDRESS))
            showErrorAndExit("Missing or invalid server address!");
    }
}
