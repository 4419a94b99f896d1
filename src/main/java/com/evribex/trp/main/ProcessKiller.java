/*
 * Collects the PIDs whose parent is this process, including the children of any su process among
 * them. It then sends all of them one signal through a single kill command run by sh. signal is
 * synchronized, so two signals never run at the same time.
 */
package com.evribex.trp.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

/**
 * Signals the ping processes of this app: its own child processes, found in /proc by their parent,
 * and the children of su among them.
 */
public class ProcessKiller {

	public static void sigstop() {
		signal("STOP");
	}

	public static void sigcont() {
		signal("CONT");
	}

	public static void killall() {
		signal("KILL");
	}

	private static synchronized void signal(String signal) {
		try {
			StringBuilder command = new StringBuilder("kill -").append(signal);
			// /proc/self resolves to this process's own directory, so its canonical name is our
			// PID.
			List<String> pids = children(new File("/proc/self").getCanonicalFile().getName());
			if (pids.isEmpty())
				return;
			for (String pid : pids)
				command.append(' ').append(pid);
			new ProcessBuilder("sh", "-c", command.toString()).start().waitFor();
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	private static List<String> children(String parent) {
		List<String> pids = new ArrayList<String>();
		for (File proc : new File("/proc").listFiles()) {
			if (!proc.getName().matches("\\d+"))
				continue;
			String stat;
			try {
				BufferedReader reader = new BufferedReader(new FileReader(new File(proc, "stat")));
				stat = reader.readLine();
				reader.close();
			} catch (Exception e) {
				continue; // the process has ended
			}
			// "pid (name) state ppid ...": the name may hold spaces, so fields count from the last ')'
			String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
			// For example, "1234 (ping) S 1000 ..." leaves "S 1000 ...", so fields[1] is the
			// parent PID, 1000.
			if (fields[1].equals(parent)) {
				pids.add(proc.getName());
				// Processes started through su are children of su, not of this process, so su's
				// own children are added recursively.
				if (stat.contains("(su)"))
					pids.addAll(children(proc.getName()));
			}
		}
		return pids;
	}
}
