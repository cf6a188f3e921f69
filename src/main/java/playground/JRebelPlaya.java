/*
 * Prints a greeting with the current time every five seconds, forever, from a single loop.
 */
package playground;

import java.util.Date;

import net.model3.lang.ThreadX;

public class JRebelPlaya {

	public static void main(String[] args) {
		new JRebelPlaya().run();
	}

	void run(){
		while(true){
			doit();
		}
	}

	private void doit() {
		System.out.println("hello " + new Date());
		ThreadX.sleep(5000);
	}
}
