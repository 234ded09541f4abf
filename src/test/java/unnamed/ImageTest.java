/*
 * Writes small images into the emulated memory card, opens them through the history screen or the
 * file browser, and checks the ImageViewer's fields after each key, tap or menu choice. Helpers
 * build the files with ImageIO: solid or two-colour PNGs, baseline or progressive JPEGs, JPEGs
 * swollen by comment segments, and animated GIFs with chosen frame delays. JpegDecoder and
 * SoftDecoder are also driven directly. All tests share one device and static settings, so each
 * writes into its own folder and clears FileList where the neighbouring names matter.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 19: view images; the JPEG and GIF decoders and stepping through a folder. */
public class ImageTest {
	@BeforeClass
	public static void start() {
		Device.start();
	}

	@Test
	public void browserOpensImageCentredStepsPansCyclesColoursAndMenuActs() throws Exception {
		Device.write("e/view/a.png", png(40, 30, 0xff0000));
		Device.write("e/view/b.png", png(20, 20, 0xff));
		Device.write("e/view/c.txt", "text".getBytes());
		AppSettings.lastOpenDir = "/e/view/";
		Device.choose("Open");
		Device.fire("a.png");
		ImageViewer v = (ImageViewer) Device.top();
		assertNotNull(v.image);
		// The screen is 176 wide, so a 40-pixel image starts at (176 - 40) / 2 = 68.
		assertEquals(68, v.imageX);
		Device.key(Device.LSOFT);
		MainCanvas.lastActionTime = 0;
		Device.canvas.pointerDragged(80, 100);
		Device.key(Device.RSOFT);
		assertEquals(95, v.imageY);
		// In browse mode LEFT steps forward to b.png and RIGHT back to a.png.
		Device.key(Device.LEFT);
		assertEquals("/e/view/b.png", v.path);
		Device.key(Device.RIGHT);
		assertEquals("/e/view/a.png", v.path);
		// FIRE leaves browse mode, after which LEFT pans the picture by imageMoveStep instead of
		// changing file.
		Device.key(Device.FIRE, Device.LEFT);
		assertFalse(v.browseMode);
		assertEquals(68 - AppSettings.imageMoveStep, v.imageX);
		Device.key(Device.FIRE);
		int color = AppSettings.fontColor1;
		// Key code 35 is the '#' key; here it inverts the first font colour.
		Device.key(35);
		assertEquals(0xffffff - color, AppSettings.fontColor1);
		AppSettings.addProfile("two");
		Device.key(35);
		assertEquals(0, AppSettings.configureIndex);
		Device.choose("Edit", "Fit Screen");
		// Fit Screen scales 40x30 by 176 / 40 = 4.4, giving 176 by 30 * 4.4 = 132.
		assertEquals(176, v.scaledImage.getWidth());
		assertEquals(132, v.scaledImage.getHeight());
		Device.key(Device.FIRE);
		// The fitted image is as wide as the screen, so it starts at x 0.
		assertEquals(0, v.imageX);
		Device.key(Device.FIRE);
		Device.choose("Edit", "Restore");
		// Restore drops the scaled copy and centres the original at 68 again.
		assertNull(v.scaledImage);
		assertEquals(68, v.imageX);
		Device.choose("Edit", "Set Wallpaper");
		assertEquals(v.path, AppSettings.backgroundImage);
		Device.key(Device.RSOFT);
		Device.choose("Close");
		assertTrue(Device.top() instanceof MenuScreen);
	}

	@Test
	public void largeJpegAnimatedGifZipEntryAndTooLargePng() throws Exception {
		// Padded past 240 KB, this JPEG still decodes, halved from 352x200 to 176x100 to fit the
		// screen width.
		ImageViewer v = open("e/img/big.jpg", pad(jpeg(blocks(352, 200, 0xff0000, 0xff), false)));
		Device.waitFor(() -> v.image != null);
		assertEquals(176, v.image.getWidth());
		assertEquals(100, v.image.getHeight());
		ImageViewer g = open("e/img/anim.gif", gif(10, 10, 10));
		assertTrue(g.softDecoded);
		Device.waitFor(() -> g.image != null);
		javax.microedition.lcdui.Image first = g.image;
		// A different Image object appearing shows the frames are advancing.
		Device.waitFor(() -> g.image != first);
		int x = g.imageX;
		Device.key(Device.FIRE, Device.LEFT);
		assertEquals(x - AppSettings.imageMoveStep, g.imageX);
		// An entry is opened by the zip path, '#' and the entry name, and LEFT steps to the next
		// entry in the zip.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bo);
		zip.putNextEntry(new ZipEntry("pic.png"));
		zip.write(png(30, 30, 0xff00));
		zip.putNextEntry(new ZipEntry("q.png"));
		zip.write(png(9, 9, 0));
		zip.close();
		Device.write("e/img/x.zip", bo.toByteArray());
		FileList.clear();
		assertTrue(HistoryScreen.openEntry(new RecentEntry("/e/img/x.zip#pic.png", false)));
		assertEquals(30, ((ImageViewer) Device.top()).image.getWidth());
		Device.key(Device.LEFT);
		assertEquals("/e/img/x.zip#q.png", ((ImageViewer) Device.top()).path);
		// A valid 8x8 PNG padded with zeros to 210000 bytes is refused with the size message and
		// left unloaded.
		ImageViewer p = open("e/img/huge.png", Arrays.copyOf(png(8, 8, 0), 210000));
		assertFalse(p.loaded);
		assertEquals(Lang.get("file too large"), p.message);
	}

	@Test
	public void jpegDecoderScalesKeepsColoursAndRefusesProgressiveOrTruncated() throws Exception {
		ImageViewer v = open("e/img/v.png", png(8, 8, 0xff0000));
		BufferedImage b = blocks(64, 32, 0xff0000, 0xff);
		byte[] jpg = jpeg(b, false);
		JpegDecoder d = new JpegDecoder();
		// With a 32x32 limit the 64x32 image halves to 32x16, keeping its aspect; pixel (8,8) lies
		// in the red left half and (24,8) in the blue right half.
		d.setMaxSize(32, 32);
		d.decode(new ByteArrayInputStream(jpg), v);
		assertEquals(32, v.width);
		assertEquals(16, v.height);
		near(0xff0000, v.getPixel(8, 8));
		near(0x0000ff, v.getPixel(24, 8));
		d.setMaxSize(100, 100);
		d.decode(new ByteArrayInputStream(jpg), v);
		assertEquals(64, v.width);
		assertEquals(32, v.height);
		near(0x0000ff, v.getPixel(48, 16));
		// Cutting the last 40 bytes makes decode throw IOException.
		assertThrows(IOException.class, () -> d.decode(new ByteArrayInputStream(Arrays.copyOf(jpg, jpg.length - 40)), v));
		// A progressive JPEG, also padded, ends unloaded with a message other than the size one,
		// so its coding and not its length refuses it.
		ImageViewer p = open("e/img/prog.jpg", pad(jpeg(b, true)));
		Device.waitFor(() -> !p.loaded && !p.message.equals(Lang.get("file too large")));
	}

	@Test
	public void softDecoderFramesDelaysAndStepLapsInFolderOfOneImage() throws Exception {
		// GIF delays are in hundredths of a second, so 10, 20 and 30 become 100, 200 and 300
		// milliseconds.
		SoftDecoder s = new SoftDecoder(gif(10, 20, 30));
		assertTrue(s.init());
		assertEquals(3, s.frameCount);
		assertArrayEquals(new int[] { 100, 200, 300 }, s.delays);
		// A single-frame GIF written by ImageIO is not taken by the software decoder.
		assertFalse(SoftDecoder.isSupported(encode(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "gif")));
		Device.write("e/one/a.txt", "a".getBytes());
		Device.write("e/one/only.png", png(10, 10, 0xff0000));
		Device.write("e/one/z.txt", "z".getBytes());
		assertTrue(HistoryScreen.openEntry(new RecentEntry("/e/one/", true)));
		Device.fire("only.png");
		// With one image in the folder LEFT and RIGHT both come back to it, never stopping on the
		// text files.
		Device.key(Device.LEFT, Device.RIGHT);
		ImageViewer v = (ImageViewer) Device.top();
		assertEquals("/e/one/only.png", v.path);
		assertNotNull(v.image);
	}

	@Test
	public void historyStepsInThePicturesFolderAndBarsFollowLoadAndReturn() throws Exception {
		// a.png lies beside b.png, and with FileList cleared LEFT must still find it in b.png's
		// folder.
		Device.write("e/hs/a.png", png(8, 8, 0));
		FileList.clear();
		ImageViewer v = open("e/hs/b.png", png(8, 8, 0));
		Device.key(Device.LEFT);
		assertEquals("/e/hs/a.png", v.path);
		v.load("/e/hs/b.png", (byte) 0);
		// the canvas thread's frame can come before the paint that draws the new caption
		v.animate();
		// The corner pixel must show the title bar colour once the load has finished.
		assertEquals(Painter.titleBackground, header());
		Device.idle();
		Device.choose("Open");
		// With the canvas marked hidden, coming back from the Open browser must still leave the
		// title bar drawn, checked by painting directly; visible is restored for later tests.
		Device.set(Device.canvas, "visible", false);
		Device.key(Device.RSOFT);
		assertEquals(Painter.titleBackground, header());
		Device.set(Device.canvas, "visible", true);
	}

	@Test
	public void arrowStepsFromAnAnimatedGifsOwnPlace() throws Exception {
		FileList.clear();
		// The list names a.png, b.gif and c.png though only c.png and the GIF exist; LEFT from the
		// GIF must go to c.png, the entry after its own place.
		for (String n : new String[] { "a.png", "b.gif", "c.png" })
			FileList.add("/e/ag/" + n);
		Device.write("e/ag/c.png", png(8, 8, 0));
		ImageViewer g = open("e/ag/b.gif", gif(10, 10));
		Device.key(Device.LEFT);
		assertEquals("/e/ag/c.png", g.path);
	}

	/**
	 * Paints the whole canvas into a 176x220 image and returns the RGB of pixel (1, 1) with alpha
	 * masked off.
	 */
	private static int header() {
		javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(176, 220);
		Device.canvas.paint(shot.getGraphics());
		int[] px = new int[1];
		shot.getRGB(px, 0, 1, 1, 1, 1, 1);
		return px[0] & 0xffffff;
	}

	/**
	 * Writes the file, opens it as a recent entry with the leading slash that device paths use,
	 * and returns the top screen as the viewer.
	 */
	private static ImageViewer open(String path, byte[] data) throws Exception {
		Device.write(path, data);
		assertTrue(HistoryScreen.openEntry(new RecentEntry("/" + path, false)));
		return (ImageViewer) Device.top();
	}

	private static void near(int rgb, int got) {
		// Each of the blue, green and red bytes may differ by up to 12, room for JPEG rounding.
		for (int s = 0; s < 24; s += 8)
			assertEquals(rgb >> s & 255, got >> s & 255, 12);
	}

	/**
	 * Left half one colour and right half another; equal colours give a solid fill.
	 */
	private static BufferedImage blocks(int w, int h, int left, int right) {
		BufferedImage i = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				i.setRGB(x, y, x < w / 2 ? left : right);
		return i;
	}

	private static byte[] png(int w, int h, int rgb) throws Exception {
		return encode(blocks(w, h, rgb, rgb), "png");
	}

	private static byte[] encode(BufferedImage i, String format) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(i, format, bo);
		return bo.toByteArray();
	}

	/**
	 * Quality 0.95 keeps the block colours within near's tolerance; progressive mode uses the
	 * writer's default scans.
	 */
	private static byte[] jpeg(BufferedImage i, boolean progressive) throws Exception {
		ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam p = w.getDefaultWriteParam();
		p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		p.setCompressionQuality(0.95f);
		if (progressive)
			p.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageOutputStream os = ImageIO.createImageOutputStream(bo);
		w.setOutput(os);
		w.write(null, new IIOImage(i, null, null), p);
		os.close();
		return bo.toByteArray();
	}

	/**
	 * Inserts four JPEG comment segments (marker FF FE) right after the two-byte start marker;
	 * each length 60002 counts its own two bytes plus 60000 zeros, so the file grows by 4 * 60004
	 * = 240016 bytes yet stays valid.
	 */
	private static byte[] pad(byte[] jpg) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		bo.write(jpg, 0, 2);
		for (int n = 0; n < 4; n++) {
			bo.write(new byte[] { (byte) 0xff, (byte) 0xfe, (byte) (60002 >> 8), (byte) 60002 }, 0, 4);
			bo.write(new byte[60000], 0, 60000);
		}
		bo.write(jpg, 2, jpg.length - 2);
		return bo.toByteArray();
	}

	/**
	 * Writes one 8x8 frame per delay, each with a white pixel at (i, i) so frames differ, and sets
	 * delayTime in the graphic control extension of the GIF metadata tree.
	 */
	private static byte[] gif(int... delays) throws Exception {
		ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageOutputStream os = ImageIO.createImageOutputStream(bo);
		w.setOutput(os);
		w.prepareWriteSequence(null);
		String f = "javax_imageio_gif_image_1.0";
		for (int i = 0; i < delays.length; i++) {
			BufferedImage b = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			b.setRGB(i, i, 0xffffff);
			IIOMetadata m = w.getDefaultImageMetadata(new ImageTypeSpecifier(b), null);
			IIOMetadataNode root = new IIOMetadataNode(f), g = new IIOMetadataNode("GraphicControlExtension");
			String[] a = { "disposalMethod", "none", "userInputFlag", "FALSE", "transparentColorFlag", "FALSE",
					"transparentColorIndex", "0", "delayTime", "" + delays[i] };
			for (int k = 0; k < a.length; k += 2)
				g.setAttribute(a[k], a[k + 1]);
			root.appendChild(g);
			m.mergeTree(f, root);
			w.writeToSequence(new IIOImage(b, null, m), null);
		}
		w.endWriteSequence();
		os.close();
		return bo.toByteArray();
	}
}
