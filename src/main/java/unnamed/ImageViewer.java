/*
 * Shows one picture in a viewer, decoding it either with the platform's Image.createImage, with a
 * SoftDecoder, or with a JpegDecoder running on a background thread. load reads the file, tries
 * the soft decoder and then the platform decoder; if both fail for a .jpg/.jpeg file, or a soft
 * decoder exists, it marks the view loaded and starts run(). run() feeds JpegDecoder, which calls
 * setSize, setPixel and getPixel to fill pixels before they become an RGB image. The UI thread and
 * the decode thread share image, decoder, softDecoder, pixels, loaded and message; a non-null
 * decoder blocks the arrow keys and keeps isBusy and checkDecoded reporting true. In browse mode
 * the arrows step through the image files of FileList; otherwise they pan the picture.
 */
package unnamed;

import com.ismyway.anyview.Anyview;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageViewer extends BaseViewer implements Runnable {
  public JpegDecoder decoder = null;
  public SoftDecoder softDecoder = null;
  public int[] pixels = null;
  public int width;
  public int height;
  public Image image = null;
  public Image scaledImage = null;
  public int imageX;
  public int imageY;
  public int fileIndex = 0;
  public boolean browseMode = true;
  public boolean softDecoded = false;

  public ImageViewer(Anyview midlet, String image_path, byte locationMode) {
    super(midlet, image_path, locationMode);
    MenuItem[] cms;
    image = null;
    scaledImage = null;
    decoder = null;
    softDecoder = null;
    cms = new MenuItem[3];
    cms[0] = new MenuItem(Lang.get("Restore"));
    cms[1] = new MenuItem(Lang.get("Fit Screen"));
    cms[2] = new MenuItem(Lang.get("Set Wallpaper"));
    // The three edit items built above become the submenu of the Edit entry, between the open and
    // close commands.
    cms = new MenuItem[]{
      MenuScreen.openCommand,
      new MenuItem(Lang.get("Edit"), cms),
      MenuScreen.closeCommand,
    };
    this.setMenu(new Command(Lang.get("Menu"), Command.OK, 1), new AlertScreen(this, cms));
    // Frees the font, the audio player and the cache before collecting garbage, so decoding starts
    // with as much heap as possible.
    if (Font.isLoaded())
      Font.unload();
    if (AudioPlayer.isLoaded())
      AudioPlayer.load("");
    if (ImageViewer.cached != null)
      ImageViewer.cached = null;
    AppSettings.runGcIfEnabled();
    // Opened from the history or a search, the picture's own folder is listed for the arrows.
    if (indexOfCurrentFile() < 0)
      AppContext.getBrowser(null, null).browse(image_path.substring(0, Math.max(image_path.lastIndexOf('/'),
          image_path.lastIndexOf('#')) + 1), (byte) 1);
    // Run after the folder may have been browsed, so the index points into the list the arrows
    // step through.
    fileIndex = indexOfCurrentFile();
    load(image_path, locationMode);
  }

  public final void load(String image_path, byte locationMode) {
    super.load(image_path, locationMode);
    setCaption(image_path.substring(image_path.lastIndexOf('/') + 1));
    loaded = false;
    file = null;
    try {
      file = new FileAccess(image_path);
      // Files over 204800 bytes skip in-memory decoding and keep loaded false; a large .jpg still
      // reaches the background thread below, which reads the file itself.
      if (file.size() > 200 * 1024) {
        message = Lang.get("file too large");
      } else {
        byte[] data = file.read((int) file.size());
        softDecoded = false;
        if (SoftDecoder.isSupported(data)) {
          softDecoder = new SoftDecoder(data);
          softDecoded = softDecoder.init();
        }
        if (!softDecoded) {
          softDecoder = null;
          // Throws for formats the platform cannot decode; the catch leaves loaded false so a JPEG
          // falls through to the thread.
          this.image = Image.createImage(data, 0, data.length);
          // Centres the picture: a 100-pixel-wide image in a 240-pixel view gets imageX (240 -
          // 100) >> 1 = 70.
          this.imageX = (this.viewWidth - this.image.getWidth()) >> 1;
          this.imageY = this.viewY + ((this.viewHeight - this.image.getHeight()) >> 1);
          fileIndex = indexOfCurrentFile();
          loaded = true;
        }
      }
    } catch (OutOfMemoryError e) {
      loaded = false;
      message = e.toString();
    } catch (Exception e) {
      loaded = false;
      message = e.toString();
    } finally {
      try {
        if (file != null)
          file.close();
      } catch (Exception e) {
      }
    }
    // JPEG files and soft-decoded images are decoded in a background thread
    if (!loaded) {
      if (image_path.toLowerCase().endsWith(".jpg") || image_path.toLowerCase()
          .endsWith(".jpeg") || softDecoder != null) {
        // Set before the thread starts so paint shows the progress text rather than the message.
        loaded = true;
        new Thread(this).start();
      }
    }
  }

  public final void moveUp() {
    if (decoder != null)
      return;
    // In browse mode up and left go to the next file, down and right to the previous; otherwise
    // they pan by AppSettings.imageMoveStep.
    if (browseMode) {
      release();
      showNextFile();
    } else
      imageY -= AppSettings.imageMoveStep;
  }

  public final void moveDown() {
    if (decoder != null)
      return;
    if (browseMode) {
      release();
      showPrevFile();
    } else
      imageY += AppSettings.imageMoveStep;
  }

  public final void moveLeft() {
    if (decoder != null)
      return;
    if (browseMode) {
      release();
      showNextFile();
    } else
      imageX -= AppSettings.imageMoveStep;
  }

  public final void moveRight() {
    if (decoder != null)
      return;
    if (browseMode) {
      release();
      showPrevFile();
    } else
      imageX += AppSettings.imageMoveStep;
  }

  public final void toggleBrowseMode() {
    if (image != null) {
      centre();
      browseMode = !browseMode;
    }
  }

  /** Centres the picture drawn: the fitted copy when there is one. */
  private void centre() {
    Image shown = scaledImage != null ? scaledImage : image;
    imageX = (this.viewWidth - shown.getWidth()) >> 1;
    imageY = this.viewY + ((this.viewHeight - shown.getHeight()) >> 1);
  }

  public final void cycleTheme() {
    int index;
    String[] themes;
    themes = AppSettings.getProfileNames();
    if (themes.length == 1) {
      AppSettings.fontColor1 = 0xffffff - AppSettings.fontColor1;
      AppSettings.fontColor2 = 0xffffff - AppSettings.fontColor2;
      AppSettings.backgroundColor = 0xffffff - AppSettings.backgroundColor;
    } else {
      index = AppSettings.configureIndex + 1;
      if (index > themes.length - 1)
        index = 0;
      AppSettings.loadProfile(index);
      Painter.applyTheme(AppSettings.themeName);
      reloadTheme();
    }
    requestRepaint();
  }

  public final void release() {
    image = null;
    scaledImage = null;
    decoder = null;
    softDecoder = null;
    AppSettings.runGcIfEnabled();
    super.release();
  }

  public final void paint(Graphics g) {
    // Before the first full paint only the bars are drawn.
    if (!painted) {
      drawBars(g);
      return;
    }
    g.setColor(AppSettings.backgroundColor);
    g.fillRect(viewX, viewY, viewWidth, viewHeight);
    if (!loaded) {
      int x = (viewWidth - Font.stringWidth(message)) >> 1;
      int y = viewY + ((viewHeight - Font.getHeight()) >> 1);
      Font.setColor(AppSettings.fontColor1);
      Font.drawString(g, message, x, y);
    } else {
      if (scaledImage != null) {
        if (scaledImage != null)
          g.drawImage(scaledImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);

        // Bars are drawn over the picture only when panning is on and the free height exceeds half
        // the header: view 300, image 200, header 20 gives 100 > 10, so bars are drawn.
        if (scaledImage == null || (panEnabled && viewHeight - scaledImage.getHeight() > (getHeaderHeight() >>
            1)))
          drawBars(g);
      } else {
        // the decode thread may clear decoder at any time
        JpegDecoder jpeg = decoder;
        if (image != null)
          g.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.LEFT);
        else if (jpeg != null) {
          String s = Lang.get("process...") + jpeg.getProgress() + '%';
          int x = (viewWidth - font.stringWidth(s)) >> 1;
          int y = viewY + ((viewHeight - font.getHeight()) >> 1);
          g.setColor(AppSettings.fontColor1);
          g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
        }

        if (image == null || (panEnabled && viewHeight - image.getHeight() > (getHeaderHeight() >>
            1)))
          drawBars(g);
      }

      if (!browseMode) {
        int cx = this.viewWidth >> 1;
        int cy = this.viewHeight >> 1;
        // Puts 0x7f in the alpha byte, so the arrows are about half transparent.
        int arrowColor = AppSettings.fontColor1 | 0x7f << 24;
        // Four arrows sit above, below, left and right of the view centre to show that the arrows
        // now pan.
        Painter.drawArrow(g, cx - 3, cy - 10, 1, arrowColor);
        Painter.drawArrow(g, cx - 3, cy + 5, 2, arrowColor);
        Painter.drawArrow(g, cx - 9, cy - 4, 3, arrowColor);
        Painter.drawArrow(g, cx + 6, cy - 4, 4, arrowColor);
      }
    }

  }

  /**
   * Linear search of FileList by exact path; -1 when the current path is not listed.
   */
  private int indexOfCurrentFile() {
    int index = -1;
    String filePath;

    for (int i = 0; i < FileList.count; i++) {
      filePath = (String) FileList.get(i);
      if (filePath.equals(path)) {
        index = i;
        break;
      }
    }

    return index;
  }

  /**
   * Steps forward with wrap-around, skipping non-image files; stops after a full lap, which comes
   * back to the current image and loads it again, so the only image of a folder stays on screen.
   */
  private void showNextFile() {
    String sName;
    String fileExt;
    for (int n = 0; n < FileList.count; n++) {
      // Wraps from the last entry to 0; an index of -1 from a missing path also becomes 0.
      fileIndex = fileIndex < FileList.count - 1 ? fileIndex + 1 : 0;
      sName = (String) FileList.get(fileIndex);
      fileExt = ImageUtil.getExtension(sName);
      if (fileExt.equals(".png") || fileExt.equals(".gif")) {
        load(sName, (byte) 0);
        break;
      }
      if (fileExt.equals(".jpg") || fileExt.equals(".jpeg")) {
        load(sName, (byte) 0);
        return;
      }
    }
  }

  private void showPrevFile() {
    String sName;
    String fileExt;
    for (int n = 0; n < FileList.count; n++) {
      // Wraps to the last entry when the index is 0 or out of range: with 5 files, index 0 becomes
      // 4 and -1 becomes 4.
      fileIndex = fileIndex > 0 && fileIndex < FileList.count ? fileIndex - 1 : FileList.count - 1;
      sName = (String) FileList.get(fileIndex);
      fileExt = ImageUtil.getExtension(sName);
      if (fileExt.equals(".png") || fileExt.equals(".gif")) {
        load(sName, (byte) 0);
        break;
      }
      if (fileExt.equals(".jpg") || fileExt.equals(".jpeg")) {
        load(sName, (byte) 0);
        return;
      }
    }
  }

  public final boolean onDrag(int x, int y) {
    int dx;
    int dy;
    if (super.onDrag(x, y))
      return true;

    // With the drag locked, moves that start or end inside the footer area are not taken as pans.
    if (dragLocked) {
      if (y > viewHeight - getFooterHeight() || lastY > viewHeight - getFooterHeight())
        return false;
    }

    // Shifts the picture by the pointer's travel since the last event: lastX 100 and x 90 give dx
    // 10, so imageX grows by 10.
    dy = lastY - y;
    dx = lastX - x;
    imageX += dx;
    imageY += dy;
    return true;
  }

  public final void onMenuAction(CommandSource scr, Command c, Object[] oParams) {
    String label = c.getLabel();
    // Menu labels are compared with the localized strings, so they must match what the constructor
    // passed to Lang.get.
    if (scr instanceof AlertScreen) {
      if (label.equals(MenuScreen.openCommand.label)) {
        canvas.pushScreen(AppContext.getBrowser(null, this), 3);
        AppContext.getBrowser(null, null).browse(AppSettings.lastOpenDir, (byte) 1);
        return;
      }
      if (label.equals(MenuScreen.closeCommand.label)) {
        release();
        canvas.setScreen(new MenuScreen());
        return;
      }
      if (label.equals(Lang.get("Restore"))) {
        // Drops the fitted copy so the original is drawn again, centred.
        scaledImage = null;
        if (image != null)
          centre();
        refresh();
        requestRepaint();
        return;
      }
      if (label.equals(Lang.get("Fit Screen"))) {
        if (image == null)
          return;
        try {
          scaledImage = null;
          // Any failure, such as running out of memory, is swallowed and leaves scaledImage null,
          // so the original stays on screen.
          scaledImage = ImageUtil.scaleImage(image, this.viewWidth, this.viewHeight);
          centre();
          refresh();
          requestRepaint();
        } catch (Throwable e) {
        }
        return;
      }
      if (label.equals(Lang.get("Set Wallpaper"))) {
        // A soft-decoded picture is refused as wallpaper; otherwise only its path is stored.
        if (softDecoded) {
          showMessage(Lang.get("cant't apply soft decode image!"));
          return;
        }
        AppSettings.backgroundImage = path;
        showMessage(Lang.get("Success"));
        return;
      }
    }
  }

  public final void onPause() {
  }

  // these methods are used by the built-in JPEG decoder
  public final void setSize(int w, int h) {
    width = w;
    height = h;
    // Sized from the decoder's output size, one int per pixel in row-major order.
    pixels = new int[w * h];
  }

  public final void setPixel(int x, int y, int rgb) {
    int i = (width * y) + x;
    // Only the upper bound is checked; a write past the end of the array is dropped.
    if (i < pixels.length)
      pixels[i] = rgb;
  }

  public final int getPixel(int x, int y) {
    int i = (width * y) + x;
    if (i < pixels.length)
      return pixels[i];

    // Reads beyond the buffer give 0.
    return 0;
  }

  public final void run() {
    // Soft-decoded frames are collected by checkDecoded instead, so the thread has nothing to do.
    if (softDecoder != null)
      return;

    try {
      file = new FileAccess(path);
      decoder = new JpegDecoder();
      // Limits the decoded size to the view.
      decoder.setMaxSize(viewWidth, viewHeight);

      if (FileBrowser.archive == null) {
        // Files under 512000 bytes are read whole and decoded from memory; larger ones are
        // streamed from the file.
        if (file.size() < 500 * 1024) {
          byte[] data = file.read((int) file.size());
          ByteArrayInputStream bin = new ByteArrayInputStream(data);
          decoder.decode(bin, this);
          bin.close();
        } else {
          decoder.decode(file.openInputStream(), this);
        }
      } else {
        ArchiveEntry fe = FileBrowser.archive.getEntry(path.substring(path.lastIndexOf('#') + 1));
        System.out.println(fe);
        // Inside an archive only entries under 256000 bytes are decoded; larger ones show a
        // message.
        if (file.size() < 250 * 1024) {
          byte[] data = file.read((int) file.size());
          ByteArrayInputStream bin = new ByteArrayInputStream(data);
          decoder.decode(bin, this);
          bin.close();
        } else {
          loaded = false;
          message = Lang.get("in zip & too large");
          return;
        }
      }

      // Wraps the pixels filled through setPixel as an image without alpha.
      image = Image.createRGBImage(pixels, width, height, false);

      imageX = (viewWidth - image.getWidth()) >> 1;
      imageY = viewY + ((viewHeight - image.getHeight()) >> 1);
      fileIndex = indexOfCurrentFile();
      refresh();
      requestRepaint();
    } catch (Throwable ex) {
      ex.printStackTrace();
      loaded = false;
      message = ex.toString();
    } finally {
      // Clearing decoder re-enables the arrow keys and lets isBusy and checkDecoded report false,
      // whether decoding succeeded or failed.
      decoder = null;
      pixels = null;

      AppSettings.runGcIfEnabled();
      try {
        if (file == null)
          return;
        file.close();
      } catch (Exception e) {
      }
    }

  }

  public final boolean isBusy() {
    if (super.isBusy())
      return true;
    // Busy while either decoder is still set.
    if (decoder == null && softDecoder == null) {
      return false;
    } else {
      return true;
    }
  }

  public final boolean checkDecoded() {
    boolean changed = super.checkDecoded();
    if (changed)
      return changed;

    if (softDecoder != null) {
      // Only the first frame is centred, so later frames keep the user's panning.
      boolean first = image == null;
      image = softDecoder.getImage();
      if (first && image != null) {
        // The shift binds looser than the subtraction, so this centres exactly like load does.
        imageX = this.viewWidth - image.getWidth() >> 1;
        imageY = this.viewY + (this.viewHeight - image.getHeight() >> 1);
      }
    }
    // Keeps reporting true while either decoder remains set.
    if (decoder == null && softDecoder == null) {
      return false;
    } else {
      return true;
    }
  }

}
