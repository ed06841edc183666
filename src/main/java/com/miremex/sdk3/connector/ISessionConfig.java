/*
 * Settings a session needs: access key, workspace, server, brain, concept and simulator names,
 * brain version and timeout. It also builds the registration request text from the action, config
 * and state schema classes.
 */
package com.miremex.sdk3.connector;

import com.miremex.sdk3.types.WrongSchemaException;

/**
 * 
 * API to define an client config. Includes accessKey, environment variables etc
 *
 */
public interface ISessionConfig {
	   String getAccessKey();
       void setAccessKey(String key);

       String getWorkspace();
       void setWorkspace(String workspace);

       String getServer();
       void setServer(String server);
       
       String getBrainName();
       void setBrainName(String brainName);
       
       int getBrainVersion();
       void setBrainVersion(int brainVersion);
       
       String getConceptName();
       void setConceptName(String conceptName);
       
       String getSimulatorName();
       void setSimulatorName(String simulatorName);

       int getTimeout();
       void setTimeout(int timeout);
       
       /**
        * SessionConfig implements this by serializing each class's public fields and passing on
        * any WrongSchemaException from the serializer.
        */
       String getRegistrationRequest(Class<?> action, Class<?> config, Class<?> state) throws WrongSchemaException;
}
