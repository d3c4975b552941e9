/*
 * Loads sprite index resources and the PNG images they name, and keeps a registry of every loader
 * so an image already held by any sheet is reused instead of reloaded. The constructor parses
 * "<name>.idx" into SpriteSheets keyed by name, loading each frame's image at once if asked.
 * loadImage, getCachedImage and loadFrameImage fetch images lazily, and loadAll/unloadAll fill or
 * clear every sheet's images.
 */
package unnamed;

import com.slg.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SpriteLoader {
	private Hashtable sheets = new Hashtable();
	private static Image cachedImage = null;
	private static String cachedName;
	/**
	 * Every constructed loader, searched by findLoadedImage; the shown code never removes entries.
	 */
	private static Vector loaders = new Vector();
	/**
	 * Characters collected from the index when flag bit 1 is set; each constructor resets it, so
	 * it holds the glyphs of the latest loader.
	 */
	public static String glyphChars;
	public byte flags;

	public SpriteLoader(String name, boolean preload) {
		glyphChars = "";
		InputStream is = getClass()
				.getResourceAsStream(
						name + ".idx");
		if (is != null) {
			parseIndex(name, is, preload);
		}
		loaders.addElement(this);
		Application.stepProgress();
	}

	private void parseIndex(String path, InputStream is, boolean loadImages) {
		DataInputStream dis = new DataInputStream(is);
		Application.serviceEvents();
		// The name must contain a dot; the base runs from its second character to the first dot,
		// e.g. "/font.x" gives "font".
		String baseName = path.substring(1, path.indexOf("."));
		try {
			// Reads a discarded short, the flags, a short that sizes each sheet's image array, and
			// the sheet count. Each sheet then has a frame count, a key and its frame records.
			dis.readShort();
			this.flags = dis.readByte();
			short totalFrames = dis.readShort();
			short sheetCount = dis.readShort();
			int i = 0;
			while (i < sheetCount) {
				String imageName;
				String key;
				short frameCount = dis.readShort();
				key = dis.readUTF();
				SpriteSheet sheet = new SpriteSheet();
				this.sheets.put(key, sheet);
				sheet.init(this.flags, frameCount, totalFrames);
				for (int j = 0; j < frameCount; j++) {
					short charCode = dis.readShort();
					short imageId = dis.readShort();
					// Two-digit padding: image 3 becomes "font_03.png", image 12 "font_12.png".
					if (imageId > 9) {
						imageName = baseName + "_" + imageId + ".png";
					} else {
						imageName = baseName + "_0" + imageId + ".png";
					}
					sheet.addName(imageName);
					if (sheet.frameImageIndex != null) {
						sheet.frameImageIndex[j] = (byte) sheet
								.indexOfName(imageName);
					}
					short baseX = dis.readShort();
					short baseY = dis.readShort();
					short width = dis.readShort();
					short height = dis.readShort();
					short offsetX = 0;
					short offsetY = 0;
					short trimW = 0;
					short trimH = 0;
					// Flag bit 2 adds four more shorts per frame: a draw offset and a frame size.
					if ((this.flags & 2) != 0) {
						offsetX = dis.readShort();
						offsetY = dis.readShort();
						trimW = dis.readShort();
						trimH = dis.readShort();
					}
					sheet.setFrame(j, baseX, baseY, width, height,
							offsetX, offsetY, trimW, trimH);
					if (loadImages) {
						loadFrameImage(sheet, j);
					}
					if ((this.flags & 1) != 0) {
						glyphChars = glyphChars + (char) charCode;
					}
				}
				i++;
			}
			dis.close();
		} catch (IOException e) {
		}
		Application.serviceEvents();
	}

	public static final Image loadImage(String name) {
		// An image already held by any loader's sheet is returned first; names need the leading
		// "/" to match.
		Image img = findLoadedImage(name);
		if (img != null) {
			return img;
		}
		Application.stepProgress();
		Application.serviceEvents();
		try {
			System.out.println("Loading PNG " + name);
			img = Image.createImage(name);
			return img;
		} catch (IOException e) {
			System.out.println("** Failed loading PNG " + name + " **");
			return null;
		}
	}

	public final SpriteSheet getSheet(String name) {
		return (SpriteSheet) this.sheets.get(name);
	}

	public static final Image getCachedImage(String name) {
		// Single-entry cache: a different name replaces the held image, so alternating names
		// reload each time.
		if (cachedImage == null
				|| cachedName.compareTo(name) != 0) {
			cachedImage = null;
			cachedImage = loadImage("/" + name);
			cachedName = name;
		}
		return cachedImage;
	}

	public static final void loadFrameImage(SpriteSheet sheet,
			int index) {
		byte imgIdx = sheet.frameImageIndex != null ? sheet.frameImageIndex[index]
				: (byte) 0;
		// Frames sharing an image load it once, and consecutive loads of one name hit
		// getCachedImage's cache.
		if (sheet.images[imgIdx] == null) {
			String name = (String) sheet.imageNames
					.elementAt(imgIdx);
			sheet.images[imgIdx] = getCachedImage(name);
		}
	}

	public final void unloadAll() {
		Enumeration sheetsEnum = this.sheets.elements();
		while (sheetsEnum.hasMoreElements()) {
			SpriteSheet sheet = (SpriteSheet) sheetsEnum
					.nextElement();
			sheet.unloadImages();
		}
	}

	public final void loadAll() {
		Enumeration sheetsEnum = this.sheets.elements();
		while (sheetsEnum.hasMoreElements()) {
			SpriteSheet sheet = (SpriteSheet) sheetsEnum
					.nextElement();
			sheet.loadImages();
		}
	}

	public static final Image findLoadedImage(String name) {
		for (int i = 0; i < loaders.size(); i++) {
			Image img = ((SpriteLoader) loaders.elementAt(i))
					.findCachedImage(name);
			if (img != null) {
				return img;
			}
		}
		return null;
	}

	public final Image findCachedImage(String name) {
		Enumeration sheetsEnum = this.sheets.elements();
		while (sheetsEnum.hasMoreElements()) {
			SpriteSheet sheet = (SpriteSheet) sheetsEnum
					.nextElement();
			for (int i = 0; i < sheet.imageNames.size(); i++) {
				String imgName = (String) sheet.imageNames
						.elementAt(i);
				if (sheet.images[i] != null
						&& name.equals("/" + imgName)) {
					System.out.println("found image " + name + " in cache. matched:" + imgName);
					return sheet.images[i];
				}
			}
		}
		return null;
	}
}
