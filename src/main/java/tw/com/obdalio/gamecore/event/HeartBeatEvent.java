/*
 * Game event carrying one long heartbeat value, which stays zero until setHeartbeat is called;
 * EVENT_NAME is the name its parser passes to the parser base.
 */
package tw.com.obdalio.gamecore.event;

import tw.com.obdalio.gamecore.GameEvent;

public class HeartBeatEvent extends GameEvent {

	public final static String EVENT_NAME = "heartbeat";
	
	private long heartbeat ;
	
	public HeartBeatEvent(String eventName) {
		super(eventName);
	}

	public long getHeartbeat() {
		return heartbeat;
	}

	public void setHeartbeat(long heartbeat) {
		this.heartbeat = heartbeat;
	}

}
