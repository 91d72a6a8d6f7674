package com.zenvetia.enhance;

// Stand-in for the native image enhancement engine, which can't be had here: plain Java crops and
// contrast changes (javax.imageio); every JPEG it writes keeps the input's comment (card text).

import java.awt.image.BufferedImage;

import com.zenvetia.bcr.JNISDK;

public class JNISDK_ENHANCE {

	/**
	 * Finds the card in the JPEG and fills aQuad with its corners in the order left-bottom,
	 * right-bottom, left-top, right-top (x, y each), divided by aZoom. Returns 0, or -1.
	 */
	public static int HoughTrans_Color(byte[] aJpeg, int aZoom, int[] aQuad) {
		BufferedImage image = JNISDK.decodeJpeg(aJpeg);
		if (image == null)
			return -1;
		int[] b = detectCard(image);
		int zoom = Math.max(1, aZoom);
		int[] quad = { b[0], b[3], b[2], b[3], b[0], b[1], b[2], b[1] };
		for (int i = 0; i < 8; i++)
			aQuad[i] = quad[i] / zoom;
		return 0;
	}

	/** Stretches the JPEG's contrast into aOut; returns the new JPEG's length, or -1. */
	public static int LightCorrect(byte[] aJpeg, int aZoom, byte[] aOut) {
		BufferedImage image = JNISDK.decodeJpeg(aJpeg);
		if (image == null)
			return -1;
		return copyOut(JNISDK.encodeJpeg(stretch(image), JNISDK.readComment(aJpeg)), aOut);
	}

	/**
	 * Crops the JPEG to the box around the quad's corners into aOut and returns its length;
	 * never negative: when it can't, the input is given back unchanged (or 0 if it doesn't fit).
	 */
	public static int ThumbnailQuardToRect(byte[] aJpeg, int aZoom, int[] aQuad, byte[] aOut) {
		BufferedImage image = JNISDK.decodeJpeg(aJpeg);
		if (image != null) {
			image = crop(image, aQuad);
			while (image.getWidth() > 16) {
				int length = copyOut(JNISDK.encodeJpeg(image, JNISDK.readComment(aJpeg)), aOut);
				if (length >= 0)
					return length;
				BufferedImage half = new BufferedImage(image.getWidth() / 2, image.getHeight() / 2, BufferedImage.TYPE_INT_RGB);
				half.getGraphics().drawImage(image, 0, 0, half.getWidth(), half.getHeight(), null);
				image = half;
			}
		}
		return Math.max(0, copyOut(aJpeg, aOut));
	}

	/**
	 * Processes the JPEG by aMode (bit 1: crop to aQuad, or to the detected card when aQuad is
	 * all -1; bit 2: contrast), writes it to aJpegPath and, when aBitmapPath is not empty, its
	 * binary bitmap there. Returns the binary bitmap's zoom size: 1, full resolution.
	 */
	public static int AutoImageProcess(byte[] aJpeg, int aJpegZoom, int aMode, int[] aQuad, byte[] aBitmapPath,
			byte[] aJpegPath, int aFlag) {
		BufferedImage image = JNISDK.decodeJpeg(aJpeg);
		if (image == null)
			return 1;
		String comment = JNISDK.readComment(aJpeg);
		if ((aMode & 1) != 0) {
			int[] quad = aQuad;
			if (aQuad[0] == -1) {
				int[] b = detectCard(image);
				quad = new int[] { b[0], b[3], b[2], b[3], b[0], b[1], b[2], b[1] };
			}
			image = crop(image, quad);
		}
		if ((aMode & 2) != 0)
			image = stretch(image);
		JNISDK.writeFile(aJpegPath, JNISDK.encodeJpeg(image, comment));
		if (aBitmapPath.length > 0)
			JNISDK.writeFile(aBitmapPath, JNISDK.binaryBitmap(image, comment));
		return 1;
	}

	/** The box [left, top, right, bottom] of the pixels unlike the border's mean grey, else the whole image. */
	private static int[] detectCard(BufferedImage aImage) {
		int w = aImage.getWidth(), h = aImage.getHeight();
		long sum = 0;
		for (int x = 0; x < w; x++)
			sum += grey(aImage.getRGB(x, 0)) + grey(aImage.getRGB(x, h - 1));
		int background = (int) (sum / (2L * w));
		int left = w, top = h, right = -1, bottom = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (Math.abs(grey(aImage.getRGB(x, y)) - background) > 40) {
					left = Math.min(left, x);
					right = Math.max(right, x + 1);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y + 1);
				}
			}
		}
		if (right - left < w / 4 || bottom - top < h / 4)
			return new int[] { 0, 0, w, h };
		return new int[] { left, top, right, bottom };
	}

	private static BufferedImage crop(BufferedImage aImage, int[] aQuad) {
		int left = Math.max(0, Math.min(Math.min(aQuad[0], aQuad[2]), Math.min(aQuad[4], aQuad[6])));
		int top = Math.max(0, Math.min(Math.min(aQuad[1], aQuad[3]), Math.min(aQuad[5], aQuad[7])));
		int right = Math.min(aImage.getWidth(), Math.max(Math.max(aQuad[0], aQuad[2]), Math.max(aQuad[4], aQuad[6])));
		int bottom = Math.min(aImage.getHeight(), Math.max(Math.max(aQuad[1], aQuad[3]), Math.max(aQuad[5], aQuad[7])));
		if (right - left < 2 || bottom - top < 2)
			return aImage;
		return aImage.getSubimage(left, top, right - left, bottom - top);
	}

	/** Maps the image's grey range linearly onto 0-255 in each channel. */
	private static BufferedImage stretch(BufferedImage aImage) {
		int min = 255, max = 0;
		for (int y = 0; y < aImage.getHeight(); y++) {
			for (int x = 0; x < aImage.getWidth(); x++) {
				min = Math.min(min, grey(aImage.getRGB(x, y)));
				max = Math.max(max, grey(aImage.getRGB(x, y)));
			}
		}
		BufferedImage out = new BufferedImage(aImage.getWidth(), aImage.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < aImage.getHeight(); y++) {
			for (int x = 0; x < aImage.getWidth(); x++) {
				int rgb = aImage.getRGB(x, y), value = 0;
				for (int shift = 0; shift <= 16; shift += 8) {
					int c = (((rgb >> shift) & 0xFF) - min) * 255 / Math.max(1, max - min);
					value |= Math.max(0, Math.min(255, c)) << shift;
				}
				out.setRGB(x, y, value);
			}
		}
		return out;
	}

	private static int grey(int aRgb) {
		return (((aRgb >> 16) & 0xFF) * 30 + ((aRgb >> 8) & 0xFF) * 59 + (aRgb & 0xFF) * 11) / 100;
	}

	/** Copies aJpeg into aOut: its length, or -1 when it doesn't fit. */
	private static int copyOut(byte[] aJpeg, byte[] aOut) {
		if (aJpeg == null || aJpeg.length > aOut.length)
			return -1;
		System.arraycopy(aJpeg, 0, aOut, 0, aJpeg.length);
		return aJpeg.length;
	}
}
