/*
 * Connects a simulator to a remote service over HTTP: it registers with a JSON request, then
 * repeatedly posts the simulator's current state to an advance endpoint and passes each returned
 * event to the simulator, and can delete the session. startSession must run first, because
 * register sets the sessionId and sequenceId that every advance and delete call depends on. The
 * loop in startSession and the event handling in getNextEvent share simulatorStatus and running;
 * the loop ends once the status becomes Halted or running is cleared. Network exceptions and
 * 502/503/504 replies are retried up to MAX_RETRY_ATTEMPTS times per event request.
 */
package com.miremex.sdk3.connector;

import com.miremex.sdk3.types.WrongSchemaException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Simulator session connector for Bonsai. Works after session is started This class provides interface for getting
 * events from Bonsai service and provides simulator class with this events Also it can be used to register and
 * unregister sessions manually.
 */
public class SimulatorSession {
    /**
     * Static and non-final, so it applies to every instance; getNextEvent allows this many retries
     * after the first post, so the default of 10 permits up to 11 posts for one event.
     */
    public static  int MAX_RETRY_ATTEMPTS = 10;

    private static Logger logger = Logger.getLogger(SimulatorSession.class.getName());

    /**
     * Each placeholder in these templates is filled once with replaceFirst, using the server and
     * workspace from sessionConfig and the current sessionId.
     */
    private static final String REGISTER_URI = "<server>/workspaces/<workspace>/simulatorSessions";
    private static final String ADVANCE_URI = "<server>/workspaces/<workspace>/simulatorSessions/<sessionId>/advance";
    private static final String DELETE_URI = "<server>/workspaces/<workspace>/simulators/<sessionId>";

    private Client client = ClientBuilder.newClient();
    private ISessionConfig sessionConfig;

    private SimulatorStatus simulatorStatus = SimulatorStatus.Unregistered;
    /**
     * Volatile so that setRunning(false) from another thread is seen by the startSession loop.
     */
    private volatile boolean running = false;
    private String sessionId;

    /**
     * Set to 1 by register, then replaced by the sequenceId of each received event and sent back
     * in the next advance request.
     */
    private int sequenceId;
    private ISimulator sim;
    private String registerRequest;
    /**
     * actionClass and configClass go into the registration request and are the type arguments used
     * to deserialize every SimulatorEvent.
     */
    private Class actionClass;
    private Class configClass = Config.class; //Reasonable default value

    public SimulatorSession(ISessionConfig config, ISimulator sim, Class actionClass, Class configClass) {
        sessionConfig = config;
        this.sim = sim;
        this.actionClass = actionClass;
        this.configClass = configClass;
        // The logger is static, so every constructed session adds one more HttpLogHandler to the
        // same logger.
        logger.addHandler(new HttpLogHandler());
        getLogger().setLevel(Level.ALL);
    }

    public SimulatorSession(ISessionConfig config, ISimulator sim, Class actionClass) {
        this(config, sim, actionClass, Config.class);
    }

    public void startSession() {
        getLogger().log(Level.INFO, "Bonsai interface " + SimulatorSession.class.getPackage());

        // Registration
        getLogger().log(Level.INFO, "Registration attempt");

        try {
            // The registration request is built from the action, config and observable classes; a
            // schema error or a failed registration returns before any event is requested.
            boolean registered = register(sessionConfig.getRegistrationRequest(actionClass, configClass, sim.getObservable().getClass()));
            if (!registered) {
                getLogger().log(Level.SEVERE, "Didn't register.");
                return;
            }
        } catch (WrongSchemaException e) {
            e.printStackTrace();
            return;
        }
        setRunning(true);
        while (isRunning() && simulatorStatus != SimulatorStatus.Halted) {
            // A new request is built on each pass, so the server always receives the state and
            // halted flag left by the previously applied event.
            SimulatorEventRequest req = new SimulatorEventRequest<>();
            req.sessionId = sessionId;
            req.sequenceId = sequenceId;
            req.state = sim.getObservable();
            req.halted = sim.halted();

            // Get next event from server
            getNextEvent(req);
        }
    }

    public void stopSession() {
        unregister();
    }

    public void getNextEvent(SimulatorEventRequest req) {
        // sessionId must already have been set by register, since it is substituted into the
        // advance URI.
        String advanceUri = ADVANCE_URI.replaceFirst("<server>", sessionConfig.getServer());
        advanceUri = advanceUri.replaceFirst("<workspace>", sessionConfig.getWorkspace());
        advanceUri = advanceUri.replaceFirst("<sessionId>", sessionId);

        String reqStr = null;
        int attemptCounter = 0;
        boolean needRetry = true;
        try {

            // If the request cannot be serialized, the session is halted without contacting the
            // server, which ends the startSession loop.
            ObjectMapper mapper = new ObjectMapper();
            reqStr = mapper.writeValueAsString(req);
            getLogger().log(Level.INFO, reqStr);

        } catch (Exception e) {
            e.printStackTrace();
            getLogger().log(Level.SEVERE, "Couldn't construct SimulationRequest. Terminating session.");
            simulatorStatus = SimulatorStatus.Halted;
            return ;
        }

        // Retry on gateway errors and network failures up to MAX_RETRY_ATTEMPTS
        while (needRetry) {
            // Cleared at the start of each pass, so the loop exits unless a retryable failure
            // below sets it again.
            needRetry = false;
            try {

                getLogger().log(Level.INFO, "calling: " + advanceUri);
                Response response = client.target(advanceUri).request(MediaType.APPLICATION_JSON).header("Authorization",this.sessionConfig.getAccessKey()).post(Entity.entity(reqStr, MediaType.APPLICATION_JSON));

                String body = response.readEntity(String.class);
                getLogger().log(Level.INFO, body);

                // Only 200 carries an event; any other status skips deserialization and dispatch.
                if (response.getStatus() == 200) {

                    SimulatorEvent event = null;
                    // Deserialize into SimulatorEvent
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        // Builds the type SimulatorEvent<actionClass, configClass>, so
                        // episodeStart.config and episodeStep.action arrive as the simulator's own
                        // classes.
                        JavaType type = mapper.getTypeFactory().constructParametricType(SimulatorEvent.class,actionClass,configClass);
                        event = mapper.readValue(body, type);
                    } catch (Exception e) {
                        getLogger().log(Level.INFO,"Verify the constructor on your simulator to inlcude the action and config");
                        e.printStackTrace();
                        simulatorStatus = SimulatorStatus.Halted;
                        return;
                    }

                    // sequenceId is updated before dispatch, so it also advances for event types
                    // that the switch ignores.
                    sequenceId = event.sequenceId;

                    // EpisodeFinish leaves the status unchanged, Unregister halts the session and
                    // deletes it on the server, and any other type does nothing.
                    switch (event.type) {
                        case EpisodeStart:
                            sim.episodeStart(event.episodeStart.config);
                            simulatorStatus = SimulatorStatus.Working;
                            break;
                        case EpisodeStep:
                            sim.episodeStep(event.episodeStep.action);
                            simulatorStatus = SimulatorStatus.Working;
                            break;
                        case EpisodeFinish:
                            sim.episodeFinish();
                            break;
                        case Unregister:
                            simulatorStatus = SimulatorStatus.Halted;
                            unregister();
                            break;
                        default:
                            break;
                    }

                } else if (response.getStatus() == 502 || response.getStatus() == 503 || response.getStatus() == 504) {
                    // Gateway errors are retried at once, without the one-second pause of the
                    // exception branch; with the default of 10, the 11th consecutive 502 makes
                    // attemptCounter 11 and halts the session.
                    attemptCounter++;
                    getLogger().log(Level.INFO, "Server returned: " + response.getStatus() + "\nRetry attempt: " + attemptCounter + " out of " + MAX_RETRY_ATTEMPTS);
                    if (attemptCounter <= MAX_RETRY_ATTEMPTS)
                        needRetry = true;
                    else
                        simulatorStatus = SimulatorStatus.Halted;

                } else {
                    // Any other status, such as 401 or 404, halts the session at once with no
                    // retry.
                    getLogger().log(Level.SEVERE, "Server returned: " + response.getStatus() + "\nTerminating session!");
                    simulatorStatus = SimulatorStatus.Halted;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The same counter counts gateway replies and exceptions within one call, so mixed
                // failures share one retry budget.
                attemptCounter++;
                if (attemptCounter <= MAX_RETRY_ATTEMPTS) {
                    needRetry = true;
                    try {
                        // A one-second pause before the next attempt; an interruption during the
                        // pause is ignored.
                        Thread.sleep(1000);
                    } catch (Exception e1) {
                    }
                    getLogger().log(Level.SEVERE, "General network error.\nRetry attempt: " + attemptCounter + " out of " + MAX_RETRY_ATTEMPTS);
                } else {
                    getLogger().log(Level.SEVERE, "Max retry attempts reached. Terminating");
                    simulatorStatus = SimulatorStatus.Halted;
                }
            }
        }
    }


    /**
     * Registers simulator with given registration request
     *
     * @param registerRequest
     * @return true, if registration successful and ID received
     * false, if unsuccessful
     */
    public boolean register(String registerRequest) {
        String uri = REGISTER_URI.replaceFirst("<server>", sessionConfig.getServer());
        uri = uri.replaceFirst("<workspace>", sessionConfig.getWorkspace());
        Entity request =  Entity.entity(registerRequest, MediaType.APPLICATION_JSON);
        getLogger().log(Level.INFO, "registrationRequest: " + request.getEntity().toString());
        getLogger().log(Level.INFO, "calling:" + uri);
        Response response = client.target(uri).request(MediaType.APPLICATION_JSON).header("Authorization", this.sessionConfig.getAccessKey()).post(request);

        // Only 201 counts as success; any other status, including 200, returns false without
        // reading a session ID.
        if (response.getStatus() == 201) {
            String jResponse = null;
            try {
                jResponse = response.readEntity(String.class);
                getLogger().log(Level.INFO, jResponse);
                getLogger().log(Level.INFO, "Registered");

                JSONObject jObj = new JSONObject(jResponse);
                // A body that is not JSON, or has no sessionId key, throws here and is reported as
                // a failed registration.
                this.sessionId = jObj.getString("sessionId");
                // The first advance request after registration carries sequence 1.
                this.sequenceId = 1;
                simulatorStatus = SimulatorStatus.Idle;
                return true;
            } catch (Exception e) {
                getLogger().log(Level.INFO, jResponse);
                getLogger().log(Level.SEVERE, e.getMessage());
                return false;
            }
        } else {
            getLogger().log(Level.INFO, "received " + response.getStatus() + " from registration");
            return false;
        }
    }

    /**
     * Unregisters current simulator
     */
    public void unregister() {
        // Uses the sessionId stored by the last successful register.
        unregister(sessionId);
    }

    /**
     * Unregisters simulator by given ID
     *
     * @param sessionId
     */
    public void unregister(String sessionId) {
        String uri = DELETE_URI.replaceFirst("<server>", sessionConfig.getServer());
        uri = uri.replaceFirst("<workspace>", sessionConfig.getWorkspace());
        uri = uri.replaceFirst("<sessionId>", sessionId);

        getLogger().log(Level.INFO, "calling:" + uri);
        try {
            // The response status is not checked, so success is logged for any reply that does not
            // throw.
            client.target(uri).request().header("Authorization", this.sessionConfig.getAccessKey()).delete();
            getLogger().log(Level.INFO, "Simulator unregistered successfully");
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, e.getMessage());
        }
    }

    /**
     * Converts given observation to JSON string
     *
     * @param obs Observation to convert
     * @return JSON string for given observation in JSON
     */
    public String observationJSON(Observation obs) {

        // Returns null rather than throwing if the observation cannot be serialized.
        try {
            ObjectMapper mapper = new ObjectMapper();
            return mapper.writeValueAsString(obs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets status of the simulator session
     *
     * @param status of the status to be set
     */
    public void setStatus(SimulatorStatus status) {
        // Setting Halted ends the startSession loop once the current getNextEvent call returns.
        simulatorStatus = status;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        // Clearing this stops the startSession loop before its next event request.
        this.running = running;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static void setLogger(Logger logger) {
        SimulatorSession.logger = logger;
    }

    /**
     * Override of finalize method, that would unregister session
     * in case if someone forgot to unregister it manually
     */
    @Override
    protected void finalize() {
        // Finalize will unregister session if it is running
        if (isRunning())
            unregister();
    }
}
