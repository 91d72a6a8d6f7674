package com.zenvetia.bcr;

// Stand-in for the native card recognition engine, which can't be had here. It holds one binary
// bitmap made with plain Java image work, and as there is no OCR it "recognises" the card text
// lines carried in the JPEG's comment (COM) segment, or the plain text of an e-mail signature.

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class JNISDK {

	/**
	 * A binary bitmap: one byte a pixel (1 = black), with the card's text lines and the box
	 * [left, top, right, bottom] each line takes. Its file form starts with MAGIC.
	 */
	private static class Binary {
		int mWidth;
		int mHeight;
		byte[] mPixels;
		ArrayList<String> mLines = new ArrayList<String>();
		ArrayList<int[]> mBoxes = new ArrayList<int[]>();

		/** Turns the bitmap, with its boxes, a quarter turn clockwise aQuarters times. */
		void rotate(int aQuarters) {
			for (int k = 0; k < ((aQuarters % 4) + 4) % 4; k++) {
				byte[] pixels = new byte[mPixels.length];
				for (int y = 0; y < mHeight; y++)
					for (int x = 0; x < mWidth; x++)
						pixels[x * mHeight + (mHeight - 1 - y)] = mPixels[y * mWidth + x];
				for (int i = 0; i < mBoxes.size(); i++) {
					int[] b = mBoxes.get(i);
					mBoxes.set(i, new int[] { mHeight - b[3], b[0], mHeight - b[1], b[2] });
				}
				mPixels = pixels;
				int w = mWidth;
				mWidth = mHeight;
				mHeight = w;
			}
		}
	}

	private static final int MAGIC = 0x5A424231;
	private static Binary sHeld = null;
	private static int[] sClip = null;

	private static final Pattern PHONE = Pattern.compile(
			"(?i)^(?:(tel|phone|t|office|o|work|w|direct|d|mobile|mob|m|cell|c|fax|f|home|h)\\.?\\s*[:：]?\\s*)?([+(]?\\d[\\d\\s().\\-/]{5,}\\d)$");
	private static final Pattern LABEL = Pattern.compile("^[\\p{L} .\\-]{1,12}[:：]\\s*(.+)$");

	public static synchronized int Connect(byte[] aDataDir) {
		return 0;
	}

	public static synchronized int Disconnect() {
		return 0;
	}

	/** Binarizes the JPEG into the held bitmap; returns its zoom size (always 1), or -1. */
	public static synchronized int CreateBinarize(byte[] aJpeg, byte aMode, int aKernelRatio) {
		BufferedImage image = decodeJpeg(aJpeg);
		if (image == null)
			return -1;
		sHeld = binarize(image, readComment(aJpeg));
		return 1;
	}

	/** Loads a binary bitmap file image into the held bitmap: 0, or -1 for anything else. */
	public static synchronized int LoadBinaryBitmap(byte[] aBinary) {
		Binary binary = readBinary(aBinary);
		if (binary == null)
			return -1;
		sHeld = binary;
		return 0;
	}

	public static synchronized int RotateBinarize(byte aQuarters) {
		if (sHeld == null)
			return -1;
		sHeld.rotate(aQuarters);
		return 0;
	}

	public static synchronized int FreeBinaryBitmap() {
		sHeld = null;
		sClip = null;
		return 0;
	}

	/** Writes the given binary bitmap file image, turned aQuarters clockwise, to aPath. */
	public static synchronized int RotateBinaryData(byte[] aBinary, byte aQuarters, byte[] aPath) {
		Binary binary = readBinary(aBinary);
		if (binary == null)
			return -1;
		binary.rotate(aQuarters);
		return writeFile(aPath, writeBinary(binary)) ? 0 : -1;
	}

	/** Writes the JPEG turned aDegrees clockwise (its comment kept) to aPath. */
	public static synchronized int JpegBufferRotation(byte[] aJpeg, int aDegrees, byte[] aPath) {
		BufferedImage image = decodeJpeg(aJpeg);
		if (image == null)
			return -1;
		for (int k = 0; k < ((aDegrees / 90) % 4 + 4) % 4; k++) {
			BufferedImage turned = new BufferedImage(image.getHeight(), image.getWidth(), BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < image.getHeight(); y++)
				for (int x = 0; x < image.getWidth(); x++)
					turned.setRGB(image.getHeight() - 1 - y, x, image.getRGB(x, y));
			image = turned;
		}
		return writeFile(aPath, encodeJpeg(image, readComment(aJpeg))) ? 0 : -1;
	}

	/**
	 * Recognises the held bitmap into aResult; refuses (-1) without the app's signature and
	 * returns -2 with no bitmap held. Otherwise returns the field count.
	 */
	public static synchronized int Understanding_BizCard(char[] aResult, byte aDirection, byte aRecogLang,
			byte aTransLang, byte[] aSignature) {
		if (aSignature == null || aSignature.length == 0)
			return -1;
		if (sHeld == null)
			return -2;
		return recognise(sHeld, aResult);
	}

	/**
	 * Recognises a binary bitmap file image (or a JPEG when aIsJpeg is not 0) into aResult and
	 * returns the card's rotation in degrees: the one given, or 0 when asked to detect it (-1).
	 */
	public static synchronized int Understanding_BizCard_Batch(byte[] aDataDir, byte[] aImage, int aIsJpeg,
			int aZoomSize, char[] aResult, byte aDirection, byte aRecogLang, byte aTransLang, byte[] aSignature) {
		if (aSignature == null || aSignature.length == 0)
			return -1;
		Binary binary = null;
		if (aIsJpeg != 0) {
			BufferedImage image = decodeJpeg(aImage);
			if (image != null)
				binary = binarize(image, readComment(aImage));
		} else {
			binary = readBinary(aImage);
		}
		if (binary == null)
			return -2;
		recognise(binary, aResult);
		return aDirection > 0 ? aDirection * 90 : 0;
	}

	/**
	 * Recognises one field in the area [aLeft, aTop, aRight, aBottom] of the held bitmap: the
	 * text line overlapping the area most, given the type of the area code aFieldType
	 * (5051-5072). Returns 1, or -1 when no line lies in the area.
	 */
	public static synchronized int ScanEye_BizCard(char[] aResult, byte aRotation, byte aRecogLang, byte aTransLang,
			char aFieldType, int aLeft, int aTop, int aRight, int aBottom) {
		aResult[0] = 0;
		int[] type = areaFieldType(aFieldType);
		if (sHeld == null || type == null)
			return -1;
		int best = -1;
		long bestArea = 0;
		for (int i = 0; i < sHeld.mLines.size(); i++) {
			int[] b = sHeld.mBoxes.get(i);
			long area = (long) Math.max(0, Math.min(b[2], aRight) - Math.max(b[0], aLeft))
					* Math.max(0, Math.min(b[3], aBottom) - Math.max(b[1], aTop));
			if (area > bestArea) {
				bestArea = area;
				best = i;
			}
		}
		if (best < 0)
			return -1;
		ArrayList<int[]> fields = new ArrayList<int[]>();
		ArrayList<String> values = new ArrayList<String>();
		int[] b = sHeld.mBoxes.get(best);
		fields.add(new int[] { type[0], type[1], b[0], b[1], b[2], b[3] });
		values.add(fieldValue(sHeld.mLines.get(best), type[0]));
		return writeResult(aResult, fields, values);
	}

	/** Classifies the lines of an e-mail signature into aResult; returns the field count. */
	public static synchronized int ParsingSignature(char[] aText, char[] aResult) {
		Binary text = new Binary();
		for (String line : String.valueOf(aText).split("\r?\n")) {
			if (line.trim().length() > 0) {
				text.mLines.add(line.trim());
				text.mBoxes.add(new int[] { -1, -1, -1, -1 });
			}
		}
		return recognise(text, aResult);
	}

	/** Selects a clip of the held bitmap; fills aSize with its width and height, returns w*h. */
	public static synchronized int getClipBitmapBufferSize(int aLeft, int aTop, int aRight, int aBottom, int[] aSize) {
		if (sHeld == null)
			return 0;
		int left = Math.max(0, aLeft), top = Math.max(0, aTop);
		int right = Math.min(sHeld.mWidth, aRight), bottom = Math.min(sHeld.mHeight, aBottom);
		if (right <= left || bottom <= top)
			return 0;
		sClip = new int[] { left, top, right, bottom };
		aSize[0] = right - left;
		aSize[1] = bottom - top;
		return aSize[0] * aSize[1];
	}

	/** Fills aBuffer with the selected clip as RGB_565 pixels (black or white). */
	public static synchronized int getClipBitmapBuffer(short[] aBuffer) {
		if (sHeld == null || sClip == null)
			return -1;
		int i = 0;
		for (int y = sClip[1]; y < sClip[3]; y++)
			for (int x = sClip[0]; x < sClip[2] && i < aBuffer.length; x++)
				aBuffer[i++] = sHeld.mPixels[y * sHeld.mWidth + x] == 1 ? 0 : (short) 0xFFFF;
		return i;
	}

	/** Reads the text of a JPEG's comment (COM) segments, "" when there is none. */
	public static String readComment(byte[] aJpeg) {
		StringBuilder text = new StringBuilder();
		if (aJpeg == null || aJpeg.length < 4 || (aJpeg[0] & 0xFF) != 0xFF || (aJpeg[1] & 0xFF) != 0xD8)
			return "";
		int p = 2;
		while (p + 4 <= aJpeg.length && (aJpeg[p] & 0xFF) == 0xFF) {
			int marker = aJpeg[p + 1] & 0xFF;
			int length = ((aJpeg[p + 2] & 0xFF) << 8) | (aJpeg[p + 3] & 0xFF);
			if (marker == 0xDA || marker == 0xD9 || p + 2 + length > aJpeg.length)
				break;
			if (marker == 0xFE)
				text.append(new String(aJpeg, p + 4, length - 2, StandardCharsets.UTF_8));
			p += 2 + length;
		}
		return text.toString();
	}

	/** Decodes a JPEG into an RGB image, null if it can't. */
	public static BufferedImage decodeJpeg(byte[] aJpeg) {
		try {
			BufferedImage image = aJpeg == null ? null : ImageIO.read(new ByteArrayInputStream(aJpeg));
			if (image == null)
				return null;
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.getGraphics().drawImage(image, 0, 0, null);
			return rgb;
		} catch (IOException e) {
			return null;
		}
	}

	/** Encodes an image as JPEG with aComment in a COM segment right after SOI. */
	public static byte[] encodeJpeg(BufferedImage aImage, String aComment) {
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(aImage, "jpg", jpeg);
			byte[] plain = jpeg.toByteArray();
			byte[] comment = aComment.getBytes(StandardCharsets.UTF_8);
			if (comment.length == 0)
				return plain;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(plain, 0, 2);
			out.write(new byte[] { (byte) 0xFF, (byte) 0xFE, (byte) ((comment.length + 2) >> 8), (byte) (comment.length + 2) });
			out.write(comment);
			out.write(plain, 2, plain.length - 2);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/** The binary bitmap file image of an image (darker than mid grey = black) and its text. */
	public static byte[] binaryBitmap(BufferedImage aImage, String aComment) {
		return writeBinary(binarize(aImage, aComment));
	}

	/** Writes aData to the file named by aPath (no trailing NUL), making its folder. */
	public static boolean writeFile(byte[] aPath, byte[] aData) {
		if (aData == null)
			return false;
		File file = new File(new String(aPath));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(aData);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Thresholds an image; the text lines are laid over it top to bottom in equal bands. */
	private static Binary binarize(BufferedImage aImage, String aText) {
		Binary binary = new Binary();
		binary.mWidth = aImage.getWidth();
		binary.mHeight = aImage.getHeight();
		binary.mPixels = new byte[binary.mWidth * binary.mHeight];
		for (int y = 0; y < binary.mHeight; y++) {
			for (int x = 0; x < binary.mWidth; x++) {
				int rgb = aImage.getRGB(x, y);
				int grey = (((rgb >> 16) & 0xFF) * 30 + ((rgb >> 8) & 0xFF) * 59 + (rgb & 0xFF) * 11) / 100;
				binary.mPixels[y * binary.mWidth + x] = (byte) (grey < 128 ? 1 : 0);
			}
		}
		for (String line : aText.split("\r?\n")) {
			if (line.trim().length() > 0)
				binary.mLines.add(line.trim());
		}
		int n = binary.mLines.size();
		for (int i = 0; i < n; i++) {
			binary.mBoxes.add(new int[] { binary.mWidth / 20, binary.mHeight * i / n,
					binary.mWidth - binary.mWidth / 20, binary.mHeight * (i + 1) / n });
		}
		return binary;
	}

	private static byte[] writeBinary(Binary aBinary) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(MAGIC);
			out.writeInt(aBinary.mWidth);
			out.writeInt(aBinary.mHeight);
			out.writeInt(aBinary.mLines.size());
			for (int i = 0; i < aBinary.mLines.size(); i++) {
				for (int v : aBinary.mBoxes.get(i))
					out.writeInt(v);
				out.writeUTF(aBinary.mLines.get(i));
			}
			out.write(aBinary.mPixels);
			return bytes.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	private static Binary readBinary(byte[] aData) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(aData));
			if (in.readInt() != MAGIC)
				return null;
			Binary binary = new Binary();
			binary.mWidth = in.readInt();
			binary.mHeight = in.readInt();
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				binary.mBoxes.add(new int[] { in.readInt(), in.readInt(), in.readInt(), in.readInt() });
				binary.mLines.add(in.readUTF());
			}
			binary.mPixels = new byte[binary.mWidth * binary.mHeight];
			in.readFully(binary.mPixels);
			return binary;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** Classifies every line of aBinary and writes the fields found into aResult. */
	private static int recognise(Binary aBinary, char[] aResult) {
		ArrayList<int[]> fields = new ArrayList<int[]>();
		ArrayList<String> values = new ArrayList<String>();
		boolean haveName = false;
		for (int i = 0; i < aBinary.mLines.size(); i++) {
			String line = aBinary.mLines.get(i);
			int[] type = classify(line, haveName);
			if (type == null)
				continue;
			haveName |= type[0] == 1;
			int[] b = aBinary.mBoxes.get(i);
			fields.add(new int[] { type[0], type[1], b[0], b[1], b[2], b[3] });
			values.add(fieldValue(line, type[0]));
		}
		return writeResult(aResult, fields, values);
	}

	/**
	 * The result layout: [0] field count, then for each field its type, subtype, left, top,
	 * right, bottom (-1 as 0xFFFF), the value's length and the value. Fields that don't fit are
	 * left out.
	 */
	private static int writeResult(char[] aResult, ArrayList<int[]> aFields, ArrayList<String> aValues) {
		int p = 1, count = 0;
		for (int i = 0; i < aFields.size(); i++) {
			String value = aValues.get(i);
			if (p + 7 + value.length() > aResult.length)
				break;
			for (int v : aFields.get(i))
				aResult[p++] = (char) v;
			aResult[p++] = (char) value.length();
			value.getChars(0, value.length(), aResult, p);
			p += value.length();
			count++;
		}
		aResult[0] = (char) count;
		return count;
	}

	/** The WCXF field type and subtype of one line of card text, null for none. */
	private static int[] classify(String aLine, boolean aHaveName) {
		String line = aLine.trim();
		Matcher phone = PHONE.matcher(line);
		if (line.matches("(?i)^(?:e-?mail\\s*[:：]\\s*)?[\\w.+\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+$"))
			return new int[] { 7, 701 };
		if (phone.matches()) {
			String label = phone.group(1) == null ? "" : phone.group(1).toLowerCase();
			if (label.matches("mobile|mob|m|cell|c"))
				return new int[] { 6, 603 };
			if (label.matches("fax|f"))
				return new int[] { 6, 607 };
			if (label.matches("home|h"))
				return new int[] { 6, 602 };
			return new int[] { 6, 601 };
		}
		if (line.matches("(?i)^(?:(web|url|website)\\s*[:：]\\s*)?(https?://|www\\.)\\S+$"))
			return new int[] { 8, 802 };
		if (line.matches("(?i).*\\b(department|dept|division)\\b.*|.*(部門|事業部).*"))
			return new int[] { 4, 0 };
		if (line.matches("(?i).*\\b(manager|director|engineer|president|ceo|cto|cfo|coo|officer|consultant|specialist"
				+ "|assistant|executive|head|vp|chairman|founder|partner|designer|developer|analyst|supervisor"
				+ "|architect|accountant|representative)\\b.*|.*(經理|经理|總監|总监|董事|工程師|工程师|主任|課長|部長|社長|代表).*"))
			return new int[] { 5, 0 };
		if (line.matches("(?i).*\\b(inc|corp|corporation|co|ltd|llc|gmbh|company|group|limited|plc|ag)\\b\\.?.*"
				+ "|.*(株式会社|有限公司|公司|股份).*"))
			return new int[] { 2, 2001 };
		if (line.matches("(?i)^(address|addr)\\s*[:：].*") || (line.matches(".*\\d.*")
				&& line.matches("(?i).*(,|\\b(st|street|rd|road|ave|avenue|blvd|lane|ln|floor|fl|suite|dr|drive|way|sec)\\b).*|.*[路街號号市区區].*")))
			return new int[] { 3, 301 };
		if (!aHaveName && line.matches("^\\p{Lu}[\\p{L}.'\\-]*(\\s+\\p{Lu}[\\p{L}.'\\-]*){1,3}$|^[\\p{IsHan}]{2,4}$"))
			return new int[] { 1, 0 };
		return null;
	}

	/** The value of a line: without its label, and a phone as its number alone. */
	private static String fieldValue(String aLine, int aType) {
		String line = aLine.trim();
		Matcher phone = PHONE.matcher(line);
		if (aType == 6 && phone.matches())
			return phone.group(2);
		Matcher label = LABEL.matcher(line);
		if ((aType == 3 || aType == 6 || aType == 7 || aType == 8) && label.matches())
			return label.group(1);
		return line;
	}

	/**
	 * The WCXF field type and subtype of an area code: 5051/5063 name, 5055 phone, 5056 fax,
	 * 5058 mobile, 5059 e-mail, 5070 home phone, 5054/5066 company, 5053/5065 job title,
	 * 5071/5072 department, 5052/5064 address, 5061 web (Asian/western code pairs).
	 */
	private static int[] areaFieldType(int aCode) {
		switch (aCode) {
		case 5051: case 5063: return new int[] { 1, 0 };
		case 5055: return new int[] { 6, 601 };
		case 5056: return new int[] { 6, 607 };
		case 5058: return new int[] { 6, 603 };
		case 5059: return new int[] { 7, 701 };
		case 5070: return new int[] { 6, 602 };
		case 5054: case 5066: return new int[] { 2, 2001 };
		case 5053: case 5065: return new int[] { 5, 0 };
		case 5071: case 5072: return new int[] { 4, 0 };
		case 5052: case 5064: return new int[] { 3, 301 };
		case 5061: return new int[] { 8, 802 };
		}
		return null;
	}
}
