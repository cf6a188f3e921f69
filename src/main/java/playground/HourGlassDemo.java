/*
 * Shows one image twice in a frame: one copy fixed in the content pane, and one on the layered
 * pane's drag layer that follows the mouse. Every move or drag event repositions the floating copy
 * and prints the time and the event point.
 */
package playground;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.WindowConstants;

public class HourGlassDemo {

	public static void main(String[] args) throws Exception {
		final JFrame f = new JFrame();
		f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		ImageIcon ii = new ImageIcon("/Users/demo/Downloads/ahs-hourglass.gif");
		final JLabel staticLabel = new JLabel(ii);
		final JLabel dragLabel = new JLabel(ii);
		dragLabel.setSize(dragLabel.getPreferredSize());
		f.getContentPane().add(staticLabel);
		f.getLayeredPane().add(dragLabel, JLayeredPane.DRAG_LAYER);
		f.addMouseMotionListener(new MouseMotionAdapter(){
			@Override public void mouseDragged(MouseEvent e) {
				moved(e);
			}
			@Override public void mouseMoved(MouseEvent e) {
				moved(e);
			}
			void moved(MouseEvent e){
				Point lp = f.getLayeredPane().getLocationOnScreen();
				Point np = e.getLocationOnScreen();
				// Converts screen coordinates to layered-pane coordinates; for example, a pointer
				// at screen (500,300) with the pane at (100,80) places the label at (400,220).
				dragLabel.setLocation(np.x - lp.x, np.y - lp.y);
				System.out.println(new Date() + "  " + e.getPoint());
				dragLabel.repaint();
			}
		});
		f.setVisible(true);
	}
}
