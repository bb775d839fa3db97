/*
 * Recolors the glyph cells of a rendered compass line into a moving rainbow, where hue follows the
 * cell's position and the elapsed time. paint() first counts the cells, then walks the component
 * tree in the same order with a shared Cursor, giving each cell a column index, and keeps the
 * original width.
 */
package org.syvovel.theMob.hud.compass.betterhud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import kr.toxicity.hud.api.component.WidthComponent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;

final class CompassPalette {
	static final int GOLD = 0xFFD700;
	static final double CYCLE_SECONDS = 4.0;
	private static final int GLYPH_START = 0xC0000;
	private static final int GLYPH_END = 0xC8000;
	private static final int SPACE_ORIGIN = 0xD0000;

	private CompassPalette() {
	}

	static WidthComponent paint(WidthComponent source, double seconds) {
		TextComponent original = source.component().build();
		int columns = countCells(original);
		// A line with no recognized cells is returned unchanged, without rebuilding the component.
		if (columns == 0) {
			return source;
		}
		Component painted = paintTree(original, new Cursor(columns, seconds));
		// The root stays a TextComponent after recoloring, and the width is reused because color
		// does not change glyph advance.
		return new WidthComponent(((TextComponent) painted).toBuilder(), source.width());
	}

	static int rgb(int column, int columns, double seconds) {
		// Example: with 5 columns at 1 second, column 0 gives phase -0.25, hue 0.75 and brightness
		// 0.92. Column 4 gives phase 0.75 and the same color, so the two ends match. Math.max
		// avoids dividing by zero when there is one column.
		double phase = (double) column / Math.max(1, columns - 1) - seconds / CYCLE_SECONDS;
		float hue = (float) (phase - Math.floor(phase));
		// Brightness swings between 0.84 and 1.0 once per cycle.
		float brightness = (float) (0.92 + 0.08 * Math.cos(2.0 * Math.PI * phase));
		// The mask drops the alpha byte that HSBtoRGB sets.
		return Color.HSBtoRGB(hue, 0.85f, brightness) & 0xFFFFFF;
	}

	private static int countCells(Component component) {
		int count = isCell(component)
			? 1
			: 0;
		for (Component child : component.children()) {
			count += countCells(child);
		}
		return count;
	}

	private static Component paintTree(Component component, Cursor cursor) {
		Component result = component;
		if (isCell(component)) {
			// column is increased in pre-order, parent before children, which matches the order
			// countCells walks.
			result = component.color(TextColor.color(rgb(cursor.column++, cursor.columns, cursor.seconds)));
		}
		if (!component.children().isEmpty()) {
			List<Component> children = new ArrayList<>(component.children().size());
			for (Component child : component.children()) {
				children.add(paintTree(child, cursor));
			}
			result = result.children(children);
		}
		return result;
	}

	// A compass cell is a glyph framed by two spacing characters.
	private static boolean isCell(Component component) {
		if (!(component instanceof TextComponent text)) {
			return false;
		}
		String content = text.content();
		if (content.codePointCount(0, content.length()) != 3) {
			return false;
		}
		int first = content.codePointAt(0);
		int middle = content.codePointAt(content.offsetByCodePoints(0, 1));
		int last = content.codePointAt(content.offsetByCodePoints(0, 2));
		// The spacing characters may lie up to 8192 code points on either side of SPACE_ORIGIN.
		// The glyph must fall in the half-open range [GLYPH_START, GLYPH_END).
		return Math.abs(first - SPACE_ORIGIN) <= 8192
			&& Math.abs(last - SPACE_ORIGIN) <= 8192
			&& middle >= GLYPH_START
			&& middle < GLYPH_END;
	}

	private static final class Cursor {
		private final int columns;
		private final double seconds;
		private int column;

		private Cursor(int columns, double seconds) {
			this.columns = columns;
			this.seconds = seconds;
		}
	}
}
