/*
 * Stores the frame rectangles of one sprite sheet in a flat short array and draws single frames
 * from its images, clipped to the viewport. init sizes the arrays and setFrame fills each frame.
 * addName records image file names whose indices match the images array. drawFrame applies the
 * frame's offset, then drawFrameClipped intersects the frame with the clip rectangle and calls
 * drawRegion.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {
	public byte format;
	public int frameCount;
	/**
	 * Per frame: source x, y, width and height, then, with format bit 2, a draw offset x and y and
	 * a frame width and height; stride is 4 or 8 to match.
	 */
	public short[] frameData;
	public byte stride;
	public Vector imageNames = new Vector();
	public Image[] images;
	/**
	 * Image index per frame, allocated only when there is more than one image; otherwise every
	 * frame uses images[0].
	 */
	public byte[] frameImageIndex;
	/**
	 * Static scratch arrays shared by every sheet; drawFrame overwrites clipBuf on each call.
	 */
	private static int[] clipBuf = new int[4];
	private static int[] drawBuf = new int[4];
	/**
	 * When set, the next draw resets the Graphics clip to twice the screen size and clears the
	 * flag.
	 */
	public static boolean clipDirty = false;

	public final void init(byte flags, int frames, int atlases) {
		this.format = flags;
		this.frameCount = frames;
		this.stride = (this.format & 2) != 0 ? (byte) 8
				: (byte) 4;
		this.frameData = new short[this.frameCount
				* this.stride];
		if (atlases > 1) {
			this.frameImageIndex = new byte[this.frameCount];
		}
		this.images = new Image[atlases];
	}

	public final short getFrameWidth(int i) {
		// With bit 2 the frame size comes from slots 6 and 7, not from the source region size.
		if ((this.format & 2) != 0) {
			return this.frameData[(i * this.stride) + 6];
		}
		return this.frameData[(i * this.stride) + 2];
	}

	public final short getFrameHeight(int i) {
		if ((this.format & 2) != 0) {
			return this.frameData[(i * this.stride) + 7];
		}
		return this.frameData[(i * this.stride) + 3];
	}

	public final short getRegionX(int i) {
		return this.frameData[(i * this.stride) + 0];
	}

	public final short getRegionY(int i) {
		return this.frameData[(i * this.stride) + 1];
	}

	public final short getRegionWidth(int i) {
		return this.frameData[(i * this.stride) + 2];
	}

	public final short getRegionHeight(int i) {
		return this.frameData[(i * this.stride) + 3];
	}

	private short getPadX(int i) {
		if ((this.format & 2) != 0) {
			return this.frameData[(i * this.stride) + 4];
		}
		return 0;
	}

	private short getPadY(int i) {
		if ((this.format & 2) != 0) {
			return this.frameData[(i * this.stride) + 5];
		}
		return 0;
	}

	public final void setFrame(int index, int x, int y, int w, int h,
			int dx, int dy, int dw, int dh) {
		this.frameData[(index * this.stride) + 0] = (short) x;
		this.frameData[(index * this.stride) + 1] = (short) y;
		this.frameData[(index * this.stride) + 2] = (short) w;
		this.frameData[(index * this.stride) + 3] = (short) h;
		if ((2 & this.format) != 0) {
			this.frameData[(index * this.stride) + 4] = (short) dx;
			this.frameData[(index * this.stride) + 5] = (short) dy;
			this.frameData[(index * this.stride) + 6] = (short) dw;
			this.frameData[(index * this.stride) + 7] = (short) dh;
		}
	}

	/**
	 * Returns the existing index for a name already listed, so duplicates share one image slot.
	 */
	public final int addName(String name) {
		int index = indexOfName(name);
		if (index != -1) {
			return index;
		}
		index = this.imageNames.size();
		this.imageNames.addElement(name);
		return index;
	}

	public final int indexOfName(String name) {
		for (int i = 0; i < this.imageNames.size(); i++) {
			String test = (String) this.imageNames.elementAt(i);
			if (test.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public final Image getImage(int i) {
		if (this.frameImageIndex == null) {
			return this.images[0];
		}
		return this.images[this.frameImageIndex[i]];
	}

	public static final SpriteSheet createSingle(String path) {
		SpriteSheet sheet = new SpriteSheet();
		if (path.startsWith("/")) {
			path = path.substring(1, path.length());
		}
		// addName may come before init because imageNames is created with the object; the image is
		// loaded only after init allocates images.
		sheet.addName(path);
		sheet.init((byte) 0, 1, 1);
		sheet.images[0] = SpriteLoader.loadImage("/" + path);
		if (sheet.images[0] != null) {
			sheet.setFrame(0, 0, 0, sheet.images[0].getWidth(),
					sheet.images[0].getHeight(), 0, 0, 0, 0);
		} else {
			// A failed load leaves a zero-size frame, which drawFrameClipped skips because
			// getImage returns null.
			sheet.setFrame(0, 0, 0, 0, 0, 0, 0, 0, 0);
		}
		return sheet;
	}

	public final void unloadImages() {
		for (int i = 0; i < this.images.length; i++) {
			this.images[i] = null;
		}
	}

	public final void loadImages() {
		for (int i = 0; i < this.imageNames.size(); i++) {
			String name = (String) this.imageNames.elementAt(i);
			if (this.images[i] == null) {
				this.images[i] = SpriteLoader.loadImage("/" + name);
			}
		}
	}

	public final void drawFrame(Graphics gfx, int i, int x, int y) {
		if ((2 & this.format) != 0) {
			x += getPadX(i);
			y += getPadY(i);
		}
		clipBuf[0] = GameScreen.viewport.x;
		clipBuf[1] = GameScreen.viewport.y;
		clipBuf[2] = GameScreen.viewport.width;
		clipBuf[3] = GameScreen.viewport.height;
		drawFrameClipped(gfx, i, x, y, clipBuf);
	}

	public final void drawFrameClipped(Graphics gfx, int i, int x,
			int y, int[] clip) {
		try {
			if (getImage(i) == null) {
				return;
			}
			// The destination is the frame rectangle intersected with the clip, and the source is
			// also limited to the image. E.g. x -5, clip 0..100 and width 20 draw 15 pixels at x
			// 0, starting 5 pixels into the region.
			drawBuf[0] = x > clip[0] ? x : clip[0];
			drawBuf[1] = y > clip[1] ? y : clip[1];
			int w = (getRegionX(i) + getRegionWidth(i) < getImage(i)
					.getWidth() ? getRegionX(i)
					+ getRegionWidth(i)
					: getImage(i).getWidth())
							- getRegionX(i);
			int h = (getRegionY(i) + getRegionHeight(i) < getImage(i)
					.getHeight() ? getRegionY(i)
					+ getRegionHeight(i)
					: getImage(i).getHeight())
							- getRegionY(i);
			drawBuf[2] = (x + w < clip[0] + clip[2] ? x
					+ w : clip[0] + clip[2])
							- drawBuf[0];
			drawBuf[3] = (y + h < clip[1] + clip[3] ? y
					+ h : clip[1] + clip[3])
							- drawBuf[1];
			// Nothing visible, so no draw.
			if (drawBuf[2] <= 0 || drawBuf[3] <= 0) {
				return;
			}
			if (clipDirty) {
				gfx.setClip(0, 0, GameScreen.screenWidth * 2,
						GameScreen.screenHeight * 2);
				clipDirty = false;
			}
			gfx.drawRegion(getImage(i), getRegionX(i)
					+ (drawBuf[0] - x), getRegionY(i)
					+ (drawBuf[1] - y), drawBuf[2],
					drawBuf[3], Sprite.TRANS_NONE, drawBuf[0], drawBuf[1],
					Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
		}
	}
}
