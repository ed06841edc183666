/*
 * Holds a session's connection and simulator settings and builds the registration request. Access
 * key, workspace and server can be overridden by environment variables when they are read.
 * Registration combines the simulator name, the timeout, an optional context string from the
 * environment and three schemas built by Serializer. All instances share one static logger.
 */
package com.miremex.sdk3.connector;

import com.miremex.sdk3.types.WrongSchemaException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionConfig implements ISessionConfig {
	
    private String accessKey;
    private String workspace;
    private String server;
    
    private String brainName;
    private int brainVersion;
    private String conceptName;

    private String simulatorName;
    private int timeout;
    
    private static Logger logger = Logger.getLogger(SessionConfig.class.getName());
    
    /**
     * Leaves every field unset, so server stays null until setServer or SIM_API_HOST supplies one,
     * which getServer needs because it calls endsWith on it.
     */
    public SessionConfig() {
    	
    }

    /**
     * Sets the server to a fixed default host and the timeout to 60; each call adds another
     * HttpLogHandler to the shared static logger and sets it to log all levels.
     */
    public SessionConfig(String accessKey, String workspace, String brainName, int brainVersion, String conceptName, String simulatorName) {
		this.accessKey = accessKey;
		this.workspace = workspace;
		this.server = "https://api.bons.ai";
		
		this.brainName = brainName;
		this.brainVersion = brainVersion;
		this.conceptName = conceptName;
		this.simulatorName = simulatorName;
		this.timeout = 60;
		logger.addHandler(new HttpLogHandler());
		getLogger().setLevel(Level.ALL);
	}

    /**
     * Same defaults as the constructor above; brain name and concept stay null and brain version
     * stays 0.
     */
    public SessionConfig(String accessKey, String workspace, String simulatorName) {
		this.accessKey = accessKey;
		this.workspace = workspace;
		this.server = "https://api.bons.ai";

		this.simulatorName = simulatorName;

		this.timeout = 60;
		logger.addHandler(new HttpLogHandler());
		getLogger().setLevel(Level.ALL);
	}
	
	public String getAccessKey() {
		// When set, the environment value wins over the stored key on every call and is logged
		// each time; the field itself is left unchanged.
		if (System.getenv("SIM_ACCESS_KEY")!=null) {
			getLogger().log(Level.INFO, "using SIM_ACCESS_KEY from env");
			return System.getenv("SIM_ACCESS_KEY");
		}
		return accessKey;
	}

	public void setAccessKey(String key) {
		this.accessKey = key;
	}

	public String getWorkspace() {
		if (System.getenv("SIM_WORKSPACE")!=null) {
			getLogger().log(Level.INFO, "using SIM_WORKSPACE from env");
			return System.getenv("SIM_WORKSPACE");
		}
		return workspace;
	}
	
	public void setWorkspace(String workspace) {
		this.workspace = workspace;
	}

	/**
	 * Unlike the other overrides, SIM_API_HOST is written into the field. The /v2 suffix is added
	 * only when missing, so repeated calls are stable: a host h becomes h/v2 and stays h/v2.
	 */
	public String getServer() {
		if (System.getenv("SIM_API_HOST")!=null) {
			getLogger().log(Level.INFO, "using SIM_API_HOST from env");
			this.server = System.getenv("SIM_API_HOST");
		}
		
		if (! this.server.endsWith("/v2")) {
			this.server += "/v2";
		}
		
		return this.server;
	}
	
	public void setServer(String server) {
		this.server = server;
	}

	public String getBrainName() {
		return brainName;
	}

	public void setBrainName(String brainName) {
		this.brainName = brainName;
	}

	public int getBrainVersion() {
		return brainVersion;
	}

	public void setBrainVersion(int brainVersion) {
		this.brainVersion = brainVersion;
	}
	
	public String getConceptName() {
		return conceptName;
	}

	public void setConceptName(String conceptName) {
		this.conceptName = conceptName;
	}

	public String getSimulatorName() {
		return simulatorName;
	}

	public void setSimulatorName(String simulatorName) {
		this.simulatorName = simulatorName;
	}
    
    public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Builds the JSON by concatenation, with each schema from a fresh compact Serializer. The
	 * description lists action, state, config in that order, whatever the parameter order.
	 */
	public String getRegistrationRequest(Class<?> action, Class<?> config, Class<?> state) throws WrongSchemaException {
		String registerRequest = "{\"name\": \"" + getSimulatorName() + "\", " +
				"\"timeout\": " + getTimeout() + ", " +// - может, добавить как секунды, так и миллисекунды timeout?
				"\"capabilities\": {}, ";
		
		//simctx
		registerRequest += "\"simulatorContext\": " + getSimulatorContext() + ", ";
				
		String act = new Serializer().serializeClass(action);
		String conf = new Serializer().serializeClass(config);
		String stat = new Serializer().serializeClass(state);
		
		registerRequest += 
				"\"description\":" +
				"{\"action\": " + act +
				", \"state\": " + stat +
				", \"config\": " + conf +
				" }}";

		return registerRequest;
	}

    /**
     * Returns SIM_CONTEXT as a JSON string with double quotes backslash-escaped, so a"b becomes
     * "a\"b"; without the variable it returns a quoted empty string.
     */
    String getSimulatorContext() {
        String simulatorContext = "\"\"";
        if (System.getenv("SIM_CONTEXT")!=null) {
        	return "\"" + System.getenv("SIM_CONTEXT").replace("\"", "\\\"") + "\"";
        }
        return simulatorContext;
    }

    public static Logger getLogger() {
    	return logger;
    }
    
    /**
     * Replaces the logger for all instances; handlers added by earlier constructors stay on the
     * previous logger.
     */
    public static void setLogger(Logger log){
        logger = log;
    }



}
