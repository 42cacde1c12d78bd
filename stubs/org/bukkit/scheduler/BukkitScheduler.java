// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Counts in ticks; the host calls tick(), 20 times a second.
 */
public class BukkitScheduler {
	private long tick;
	private final List<Task> tasks = new ArrayList<Task>();

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(task, tick + Math.max(1, delay), period));
		return tasks.size();
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	public void cancelAllTasks() {
		tasks.clear();
	}

	// runs the tasks that are due; one that is cancelled meanwhile no longer runs
	public void tick() {
		tick++;
		for (Task t : new ArrayList<Task>(tasks)) {
			if (t.next > tick || !tasks.contains(t)) {
				continue;
			}
			if (t.period > 0) {
				t.next = tick + t.period;
			} else {
				tasks.remove(t);
			}
			t.task.run();
		}
	}

	private static class Task {
		final Runnable task;
		long next;
		final long period;

		Task(Runnable task, long next, long period) {
			this.task = task;
			this.next = next;
			this.period = period;
		}
	}
}
