package com.calletro.RNColorThief;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Colour quantizer of image files: the dominant colour and a palette of an image, as {r, g, b}
 * triples, by median cut over its sampled pixels. Null when the file is no readable image or has
 * no pixel to count.
 */
public final class ColorThief {
    private static final int DOMINANT_PALETTE_SIZE = 5;

    private ColorThief() {
    }

    public static int[] getColor(String path, int quality, boolean ignoreWhite) {
        int[][] palette = getPalette(path, DOMINANT_PALETTE_SIZE, quality, ignoreWhite);
        // The dominant colour is the first entry of a five-colour palette: the mean of the most
        // populated box, not of the whole image.
        return palette == null ? null : palette[0];
    }

    /**
     * Up to colorCount colours, the most frequent first. Every quality-th pixel is sampled;
     * transparent ones are skipped, and near-white ones too with ignoreWhite.
     */
    public static int[][] getPalette(String path, int colorCount, int quality, boolean ignoreWhite) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        List<int[]> samples = new ArrayList<>();
        // A quality below 1 is taken as 1. Quality 10 on a 100×100 image samples 1000 pixels.
        for (int i = 0; i < pixels.length; i += Math.max(1, quality)) {
            int[] rgb = {Color.red(pixels[i]), Color.green(pixels[i]), Color.blue(pixels[i])};
            boolean white = rgb[0] > 250 && rgb[1] > 250 && rgb[2] > 250;
            if (Color.alpha(pixels[i]) >= 125 && !(ignoreWhite && white)) {
                samples.add(rgb);
            }
        }
        if (samples.isEmpty()) {
            return null;
        }

        // Splits the most populated box that has more than one colour, along its widest channel,
        // near its median, until there are enough boxes
        List<List<int[]>> boxes = new ArrayList<>();
        boxes.add(samples);
        while (boxes.size() < colorCount) {
            List<int[]> box = null;
            int channel = 0;
            for (List<int[]> candidate : boxes) {
                int widest = widestChannel(candidate);
                // Boxes of one colour are never split. On equal sizes the earlier box is kept.
                if (range(candidate, widest) > 0 && (box == null || candidate.size() > box.size())) {
                    box = candidate;
                    channel = widest;
                }
            }
            // Every box holds one colour, so the palette can be shorter than colorCount.
            if (box == null) {
                break;
            }
            final int splitChannel = channel;
            box.sort(Comparator.comparingInt(rgb -> rgb[splitChannel]));
            // The cut moves off the median to the nearest change of value, so one colour stays whole
            int median = box.size() / 2;
            // A box with a range above 0 holds at least two samples, so median is at least 1 and
            // cut - 1 stays in bounds.
            int cut = median;
            while (cut < box.size() && box.get(cut)[splitChannel] == box.get(cut - 1)[splitChannel]) cut++;
            // For 3,5,5,5 there is no change at or above the median, so the search goes down and
            // stops at cut 1, giving [3] and [5,5,5]. A range above 0 guarantees a change below.
            if (cut == box.size()) {
                cut = median;
                while (box.get(cut)[splitChannel] == box.get(cut - 1)[splitChannel]) cut--;
            }
            boxes.remove(box);
            boxes.add(new ArrayList<>(box.subList(0, cut)));
            boxes.add(new ArrayList<>(box.subList(cut, box.size())));
        }

        // Sorted by size, most populated first, so palette[0] is the dominant colour.
        boxes.sort((a, b) -> b.size() - a.size());
        int[][] palette = new int[boxes.size()][];
        for (int i = 0; i < palette.length; i++) {
            // Sums are long because an int total of 255s overflows past about 8.4 million samples.
            long[] sum = new long[3];
            for (int[] rgb : boxes.get(i)) {
                for (int c = 0; c < 3; c++) sum[c] += rgb[c];
            }
            int size = boxes.get(i).size();
            // Each mean is truncated: 255 and 254 average to 254.
            palette[i] = new int[]{(int) (sum[0] / size), (int) (sum[1] / size), (int) (sum[2] / size)};
        }
        return palette;
    }

    /**
     * On equal ranges the lower channel wins, red before green before blue.
     */
    private static int widestChannel(List<int[]> box) {
        int widest = 0;
        for (int c = 1; c < 3; c++) {
            if (range(box, c) > range(box, widest)) widest = c;
        }
        return widest;
    }

    private static int range(List<int[]> box, int channel) {
        int min = 255;
        int max = 0;
        for (int[] rgb : box) {
            min = Math.min(min, rgb[channel]);
            max = Math.max(max, rgb[channel]);
        }
        return max - min;
    }
}
