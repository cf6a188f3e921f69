// Stand-in for net.model3x.swing.M3Panel (not served by any registry): a Swing panel taking row constraints, written from this project's callers.
package net.model3x.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Lays components out left to right in rows, with a gap. Constraint strings (comma separated):
 * "wrap" ends the row after the component, "spanx" makes the component fill the row's width.
 */
public class M3Panel extends JPanel {

	private static final long serialVersionUID = 1L;

	public M3Panel() {
		super(new RowLayout());
	}

	private static class RowLayout implements LayoutManager2 {
		static final int GAP = 6;
		final Map<Component, String> _constraints = new HashMap<Component, String>();

		boolean has(Component c, String word) {
			String constraint = _constraints.get(c);
			if (constraint != null)
				for (String part : constraint.split(","))
					if (part.trim().equalsIgnoreCase(word))
						return true;
			return false;
		}

		/** The visible components grouped by row. */
		List<List<Component>> rows(Container parent) {
			List<List<Component>> rows = new ArrayList<List<Component>>();
			List<Component> row = new ArrayList<Component>();
			for (Component c : parent.getComponents()) {
				if (!c.isVisible())
					continue;
				row.add(c);
				if (has(c, "wrap")) {
					rows.add(row);
					row = new ArrayList<Component>();
				}
			}
			if (!row.isEmpty())
				rows.add(row);
			return rows;
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			int width = 0;
			int height = 0;
			for (List<Component> row : rows(parent)) {
				int w = 0;
				int h = 0;
				for (Component c : row) {
					w += c.getPreferredSize().width + GAP;
					h = Math.max(h, c.getPreferredSize().height);
				}
				width = Math.max(width, w + GAP);
				height += h + GAP;
			}
			Insets in = parent.getInsets();
			return new Dimension(width + in.left + in.right, height + GAP + in.top + in.bottom);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public Dimension maximumLayoutSize(Container target) {
			return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

		@Override
		public void layoutContainer(Container parent) {
			Insets in = parent.getInsets();
			int available = parent.getWidth() - in.left - in.right - GAP;
			int y = in.top + GAP;
			for (List<Component> row : rows(parent)) {
				int fixed = 0;
				int spanning = 0;
				int h = 0;
				for (Component c : row) {
					if (has(c, "spanx"))
						spanning++;
					else
						fixed += c.getPreferredSize().width;
					h = Math.max(h, c.getPreferredSize().height);
				}
				int spanWidth = spanning == 0 ? 0 : Math.max(0, (available - fixed - GAP * row.size()) / spanning);
				int x = in.left + GAP;
				for (Component c : row) {
					int w = has(c, "spanx") ? spanWidth : c.getPreferredSize().width;
					c.setBounds(x, y, w, h);
					x += w + GAP;
				}
				y += h + GAP;
			}
		}

		@Override
		public void addLayoutComponent(Component comp, Object constraints) {
			if (constraints instanceof String)
				_constraints.put(comp, (String) constraints);
		}

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
			_constraints.remove(comp);
		}

		@Override
		public float getLayoutAlignmentX(Container target) {
			return 0.5f;
		}

		@Override
		public float getLayoutAlignmentY(Container target) {
			return 0.5f;
		}

		@Override
		public void invalidateLayout(Container target) {
		}
	}
}
