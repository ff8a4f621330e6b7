/*
 * Starts each java.lang.Runnable on a new, named, unpooled thread and returns at once.
 */
package jes.subsystem.s;

import org.springframework.stereotype.Service;

/**
 * 后台执行
 */
@Service
public class AsynRunner {

	public void runCalc(Runnable task, String name) {
		new Thread(task, name).start();
	}
}
