/*
 * Task that copies ConfCache's pending events and empties that list under ConfCache's lock, then
 * flushes the copy with the stored context after the lock is released.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public final class ConfCacheFlushTask extends TaskRunner.Task {
	public final Context context;

	public ConfCacheFlushTask(Context context) {
		this.context = context;
	}

	@Override
	public void execute() {
		ArrayList events ;
		synchronized(ConfCache.getLock()) {
			events = new ArrayList(ConfCache.getPendingEvents());
			ConfCache.getPendingEvents().clear();
		}
		ConfCache.flush(this.context, events);
	}
}
