/*
 * Models a tank that SimulatorSession drives: a config sets the level, each action adds its flow,
 * and one shared Tank object is the state reported after each call.
 */
import com.miremex.sdk3.connector.Action;
import com.miremex.sdk3.connector.Config;
import com.miremex.sdk3.connector.ISimulator;
import com.miremex.sdk3.connector.Observation;
import com.miremex.sdk3.connector.SessionConfig;
import com.miremex.sdk3.connector.SimulatorSession;
import com.miremex.sdk3.types.FieldComment;
import com.miremex.sdk3.types.NumberNamedValues;
import com.miremex.sdk3.types.NumberRange;
import com.miremex.sdk3.types.NumberRangeStep;

/**
 * Example simulator: a water tank whose level moves with the flow of each action.
 * It runs one whole session against the training service that SIM_API_HOST points at (the stand-in, see README).
 */
public class TankExample implements ISimulator<TankExample.Flow, TankExample.Start> {

	/**
	 * Action built from each step event; flow is signed, so a negative value drains the tank.
	 */
	public static class Flow extends Action {
		@NumberRange(start = -1, end = 1)
		@FieldComment(comment = "litres in (or out) each step")
		public double flow;
	}

	public static class Start extends Config {
		@NumberRangeStep(start = 0, end = 10, step = 0.5)
		public double level;
	}

	public static class Tank extends Observation {
		@FieldComment(comment = "litres in the tank")
		public double level;
		@NumberNamedValues(names = {"ok", "overflow"}, values = {0, 1})
		public int alarm;
	}

	/**
	 * Single state object: getObservable hands out this instance, so the writes in episodeStart
	 * and episodeStep are what gets sent.
	 */
	private final Tank tank = new Tank();

	public Observation getObservable() {
		return tank;
	}

	public void episodeStart(Start config) {
		tank.level = config.level;
		System.out.println("Episode start: level " + tank.level);
	}

	public void episodeStep(Flow action) {
		tank.level += action.flow;
		// Alarm is recomputed only here: from 9.5 a flow of 1 gives 10.5 and alarm 1, while
		// exactly 10 still reads 0.
		tank.alarm = tank.level > 10 ? 1 : 0;
		System.out.println("Step: flow " + action.flow + ", level " + tank.level);
	}

	public void episodeFinish() {
		System.out.println("Episode finish: level " + tank.level);
	}

	public boolean halted() {
		return false;
	}

	public static void main(String[] args) {
		// Arguments are access key, workspace and simulator name.
		SessionConfig config = new SessionConfig("secret", "example", "tank");
		new SimulatorSession(config, new TankExample(), Flow.class, Start.class).startSession();
	}
}
