package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Previews one file at a time and steps through the files of a listing, wrapping at both ends.
 * Only files whose extension is in the allowed list are kept, and a null list allows none.
 */
public final class FilePreview extends ScrollableScreen {
    public FileItem item = new FileItem("");

    public int index = -1;

    public String folderPath = null;

    public PathList files = null;
    
    private String[] allowedExtensions = null;

    public FilePreview(Screen from, PathList list, int offset, String[] allowed) {
		super(from);
		this.allowedExtensions = allowed;
		ItemGroup ig = new ItemGroup();
		ig.addItem(this.item);
		ig.addItem(new Spacing());

		// Next, Previous and Open are added only for listings with more than one entry and at
		// least one allowed file.
		if (list != null && list.size > 1) {
		    // keep only the files with an allowed extension
		    this.files = new PathList();
		    index = 0;
		    for (int i = 0; i < list.size; i++) {
			String fi = (String) list.get(i);
			if (this.isAllowedFile(fi)) {
			    // the allowed files up to the offset give the place one past it
			    if (i <= offset)
				index++;
			    this.files.add(fi);
			}
		    }
		}
		if (this.files != null && this.files.size > 0) {
		    ig.addItem(new TextLabel(Lang.get("Next"), "next"));
		    ig.addItem(new TextLabel(Lang.get("Previous"), "previous"));
		    // Starts at the first allowed file past the offset and wraps to 0 past the end.
		    if (index > this.files.size - 1)
			index = 0;
		    String path = (String) this.files.get(index);
		    this.folderPath = path.substring(0, path.lastIndexOf('/'));

		    setTitle(this.folderPath);
		    this.item.name = (path.substring(path.lastIndexOf('/') + 1));
		    addCommand(new Command(Lang.get("Open"), Command.OK, 1));
		} else {
		    ig.addItem(new TextLabel(""));
		}
		addGroup(ig);

		scrollStep = 100;

		layout();
		// Computed after layout(), since it relies on the layout's topOffset.
		viewHeight = canvas.getHeight() - topOffset;
		addCommand(new Command(Lang.get("Close"), Command.EXIT, 1));
    }

    public final void onCommand(Command command, CommandSource displayable) {
		String label = command.getLabel();
		if (label.equals(Lang.get("Close"))) {
		    canvas.popScreen();
		} else if (label.equals(Lang.get("Open"))) {
		    // open file
		    if (this.previousScreen != null) {
			// Going back first makes the previous screen current before it handles the open
			// request.
			canvas.popScreen();
			this.previousScreen.onMenuAction(this, new Command(
				Lang.get("Open"), Command.OK, 1),
				new Object[]{
					this.folderPath + "/" + this.item.name});
		    }
		} else if (label.equals("next")) {
		    this.index++;
		    if (this.index > this.files.size - 1)
			this.index = 0;
		    String path = (String) this.files.get(index);
		    this.item.name = (path.substring(path.lastIndexOf('/') + 1));
		    refresh();
		    return;
		} else if (label.equals("previous")) {
		    this.index--;
		    if (this.index < 0)
			this.index = this.files.size - 1;
		    String path = (String) this.files.get(index);
		    this.item.name = (path.substring(path.lastIndexOf('/') + 1));
		    refresh();

		    return;
		}
		if (displayable instanceof FileItem
			&& !"".equals(((FileItem) displayable).name)
			&& this.previousScreen != null) {
		    canvas.popScreen();
		    this.previousScreen.onMenuAction(this, new Command(Lang.get("Open"),
			    Command.OK, 1), new Object[]{
			    this.folderPath + "/" + this.item.name});
		}
    }

    private boolean isAllowedFile(String path) {

		String ext = ImageUtil.getExtension(path);
		for (int i = 0; this.allowedExtensions != null && i < this.allowedExtensions.length; i++) {
		    if (this.allowedExtensions[i].equals(ext))
			return true;
		}
		return false;
    }
}
