/*
 * A plain stand-in for the broker's server (test code only): the price history of a seed security and
 * the PNG chart that get-chart returns. The history is a fixed random walk per security that ends at
 * the seed's previous close and today's price, so charts and ranges agree with the quoted prices.
 */
package broker.stub;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONObject;

final class Chart {

	static final int DAYS = 1300;
	private static final int POINTS = 121;

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private Chart() {
	}

	/** Daily closes, oldest first; the last one is the previous close (price - change). */
	static double[] closes(JSONObject s) {
		double[] c = new double[DAYS];
		Random rnd = new Random(s.optLong("id") * 7919);
		double v = s.optDouble("volatility", 0.015);
		c[DAYS - 1] = s.optDouble("price") - s.optDouble("change");
		for (int i = DAYS - 1; i > 0; i--)
			c[i - 1] = c[i] * Math.exp(-(0.0002 + v * rnd.nextGaussian()));
		return c;
	}

	/** Intraday path of the day daysAgo trading days back (0 = today, from the previous close to the price). */
	static double[] day(JSONObject s, double[] closes, int daysAgo) {
		double open = closes[DAYS - 1 - daysAgo];
		double close = daysAgo == 0 ? s.optDouble("price") : closes[DAYS - daysAgo];
		Random rnd = new Random(s.optLong("id") * 31 + daysAgo);
		double sigma = open * s.optDouble("volatility", 0.015) * 0.8 / Math.sqrt(POINTS);
		double[] w = new double[POINTS];
		for (int k = 1; k < POINTS; k++)
			w[k] = w[k - 1] + sigma * rnd.nextGaussian();
		double[] x = new double[POINTS];
		for (int k = 0; k < POINTS; k++) {
			double t = k / (double) (POINTS - 1);
			x[k] = open + (close - open) * t + w[k] - t * w[POINTS - 1];
		}
		return x;
	}

	/** {daily min, daily max, 52-week min, 52-week max}. */
	static double[] ranges(JSONObject s) {
		double[] c = closes(s);
		double[] today = day(s, c, 0);
		double[] r = { Double.MAX_VALUE, -Double.MAX_VALUE, 0, 0 };
		for (double x : today) {
			r[0] = Math.min(r[0], x);
			r[1] = Math.max(r[1], x);
		}
		r[2] = r[0];
		r[3] = r[1];
		for (int i = DAYS - 250; i < DAYS; i++) {
			r[2] = Math.min(r[2], c[i]);
			r[3] = Math.max(r[3], c[i]);
		}
		for (int i = 0; i < 4; i++)
			r[i] = Math.round(r[i] * 100) / 100.0;
		return r;
	}

	/** Bars {open, high, low, close, volume} with an x label each, oldest first. */
	private static List<double[]> bars(JSONObject s, String period, List<String> labels) {
		double[] c = closes(s);
		int days;
		int perDay = 0;
		int group = 1;
		switch (period == null ? "" : period) {
		case "D1": days = 1; perDay = 20; break;
		case "D5": days = 5; perDay = 5; break;
		case "D10": days = 10; perDay = 3; break;
		case "M1": days = 22; break;
		case "M6": days = 126; break;
		case "R5": days = 1260; group = 5; break;
		default: days = 250;
		}
		Random rnd = new Random(s.optLong("id") * 131 + days);
		double dayVolume = s.optDouble("volumeInTh", 10);
		List<double[]> out = new ArrayList<>();
		for (int d = days - 1; d >= 0; d -= group) {
			LocalDate date = tradingDay(d);
			if (perDay > 0) {
				double[] p = day(s, c, d);
				int step = (POINTS - 1) / perDay;
				for (int b = 0; b < perDay; b++) {
					out.add(bar(p, b * step, (b + 1) * step, dayVolume / perDay * (0.5 + rnd.nextDouble())));
					int minutes = 9 * 60 + b * 480 / perDay;
					labels.add(days == 1 ? String.format("%d:%02d", minutes / 60, minutes % 60) : date.format(DateTimeFormatter.ofPattern("d.M.")));
				}
			} else {
				double[] bar = null;
				for (int g = d; g > d - group && g >= 0; g--) {
					double[] x = bar(day(s, c, g), 0, POINTS - 1, dayVolume * (0.5 + rnd.nextDouble()));
					bar = bar == null ? x : new double[] { bar[0], Math.max(bar[1], x[1]), Math.min(bar[2], x[2]), x[3], bar[4] + x[4] };
				}
				out.add(bar);
				labels.add(date.format(DateTimeFormatter.ofPattern(days > 300 ? "M/yyyy" : "d.M.")));
			}
		}
		return out;
	}

	private static double[] bar(double[] p, int from, int to, double volume) {
		double[] b = { p[from], p[from], p[from], p[to], volume };
		for (int k = from; k <= to; k++) {
			b[1] = Math.max(b[1], p[k]);
			b[2] = Math.min(b[2], p[k]);
		}
		return b;
	}

	private static LocalDate tradingDay(int daysAgo) {
		LocalDate d = LocalDate.now();
		while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY)
			d = d.minusDays(1);
		for (int i = 0; i < daysAgo; i++) {
			d = d.minusDays(1);
			while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY)
				d = d.minusDays(1);
		}
		return d;
	}

	/** The chart as Base64 PNG, as GetChart's callers decode it. */
	static String png(JSONObject s, String period, int width, int height, boolean ohlc, boolean volume, boolean xAxis,
			boolean yAxis, boolean label) throws IOException {
		int w = width > 0 ? Math.min(width, 2000) : 300;
		int h = height > 0 ? Math.min(height, 2000) : 200;
		List<String> labels = new ArrayList<>();
		List<double[]> bars = bars(s, period, labels);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		int left = 4, right = yAxis ? 48 : 4, top = label ? 16 : 4, bottom = xAxis ? 16 : 4;
		int plotH = h - top - bottom;
		int volH = volume ? plotH / 5 : 0;
		int priceH = plotH - volH;
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, maxVol = 1;
		for (double[] b : bars) {
			min = Math.min(min, ohlc ? b[2] : b[3]);
			max = Math.max(max, ohlc ? b[1] : b[3]);
			maxVol = Math.max(maxVol, b[4]);
		}
		double pad = (max - min) * 0.05 + 1e-9;
		min -= pad;
		max += pad;
		int plotW = w - left - right;
		g.setColor(new Color(225, 225, 225));
		for (int i = 0; i <= 4; i++)
			g.drawLine(left, top + priceH * i / 4, left + plotW, top + priceH * i / 4);
		int n = bars.size();
		int[] xs = new int[n];
		int[] ys = new int[n];
		for (int i = 0; i < n; i++) {
			double[] b = bars.get(i);
			xs[i] = left + (int) Math.round((i + 0.5) * plotW / n);
			ys[i] = y(b[3], min, max, top, priceH);
			if (volume) {
				int vh = (int) Math.round(b[4] / maxVol * (volH - 2));
				g.setColor(new Color(170, 180, 195));
				g.fillRect(xs[i] - Math.max(1, plotW / n / 3), top + plotH - vh, Math.max(1, plotW / n * 2 / 3), vh);
			}
			if (ohlc) {
				g.setColor(b[3] >= b[0] ? new Color(0, 140, 60) : new Color(200, 30, 30));
				int tick = Math.max(1, plotW / n / 3);
				g.drawLine(xs[i], y(b[1], min, max, top, priceH), xs[i], y(b[2], min, max, top, priceH));
				g.drawLine(xs[i] - tick, y(b[0], min, max, top, priceH), xs[i], y(b[0], min, max, top, priceH));
				g.drawLine(xs[i], ys[i], xs[i] + tick, ys[i]);
			}
		}
		if (!ohlc) {
			g.setColor(new Color(0, 90, 160));
			g.setStroke(new BasicStroke(1.5f));
			g.drawPolyline(xs, ys, n);
		}
		try {
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
			g.setColor(Color.DARK_GRAY);
			if (yAxis)
				for (int i = 0; i <= 4; i++)
					g.drawString(String.format(new Locale("cs", "CZ"), "%.2f", max - (max - min) * i / 4), left + plotW + 3,
							top + priceH * i / 4 + 4);
			if (xAxis)
				for (int i : new int[] { 0, n / 2, n - 1 })
					g.drawString(labels.get(i), Math.max(0, Math.min(xs[i] - 12, w - 30)), h - 4);
			if (label)
				g.drawString(s.optString("ticker") + " (" + period + ")", left + 2, 12);
		} catch (Throwable e) {
			// no fonts on this machine: the chart stays without texts
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private static int y(double v, double min, double max, int top, int height) {
		return top + (int) Math.round((max - v) / (max - min) * height);
	}
}
