/*
 * Runs the application's full-screen canvas as a singleton whose background thread ticks every
 * AppSettings.delayTime ms. Each tick advances a screen transition, the overlay animation or the
 * top screen's animation, and requests repaints. Screens are one base screen plus a stack whose
 * last element is on top; painting, keys and pointer events go to that top screen or, with an
 * empty stack, to the base screen. With AppSettings.rotateScreen set, drawing goes to an
 * off-screen buffer that is then drawn rotated, and the logical width, height and touch
 * coordinates are swapped to match. Inactivity longer than AppSettings.shutDownTime closes the
 * app.
 */
package unnamed;

import com.ismyway.anyview.Anyview;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MainCanvas extends Canvas implements Runnable {

    /**
     * Created lazily by getInstance and cleared by shutdown, so a later getInstance builds a new
     * canvas and thread.
     */
    static private MainCanvas instance=null;

    /**
     * Physical display size. getWidth and getHeight read these, so they must be set before the
     * first getInstance call, because the constructor already uses them.
     */
    public static int screenWidth;
    public static int screenHeight;

    private Screen currentScreen = null;
    /**
     * Screens stacked above currentScreen. The last element is the top screen, which gets input
     * and per-tick animation.
     */
    private Vector screenStack = null;

    /**
     * Used only while rotation is on. paint rebuilds it whenever its size differs from the logical
     * canvas and drops it when rotation is off.
     */
    private Image frameBuffer = null;

    /**
     * Set when the top screen's animate() reports a change; the run loop repaints and then clears
     * it.
     */
    private boolean repaintPending = false;
    private boolean running = false;

    /**
     * Cleared by hideNotify so the run loop skips animation and repaints while the canvas is
     * hidden.
     */
    private boolean visible=true;


    /**
     * Time of the last user input; the run loop compares it with AppSettings.shutDownTime to close
     * the app.
     */
    public long lastInputTime=0;

    //transition variables
    private int transitionType = 1; //1=right-toleft, 2=left-to-right, 3=bottom-to-top, 4=top-to-bottom, 5=expand-from-left, 6=expand-from-center
    private int transitionStep=0; //0-3
    /**
     * Snapshot of the incoming screen. While it is non-null, paint draws only the part revealed by
     * transitionStep and press and key input is dropped.
     */
    private Image transitionImage=null;
    /**
     * Canvas position where the transition snapshot is anchored.
     */
    private int transitionX; private int transitionY;
    /**
     * When true, paint draws the base screen and then every stacked screen from bottom to top,
     * instead of only the top one.
     */
    private boolean fullRepaintPending = false;


    //overlay
    private static boolean overlayActive=false;
    /**
     * Top-left corner of the 20-pixel overlay, kept inside the canvas.
     */
    private static int overlayX;
    private static int overlayY;
    /**
     * Frame 0 to 3 passed to Painter.drawOverlay; it advances each tick while the overlay is on.
     */
    private static int overlayFrame=0;

    /**
     * Set at class load and by resume; every input handler ignores events arriving within 100 ms
     * of it.
     */
    public static long lastActionTime = System.currentTimeMillis();

    /**
     * The first call also starts the run thread from the constructor.
     */
    static public MainCanvas getInstance(){
        if (instance==null) instance=new MainCanvas();
        return instance;
    }

    private MainCanvas(){
        setFullScreenMode(true);
    	screenStack = new Vector(6);
    	running = true;

        //Set safe area
        ScreenMetrics.availableHeight = getHeight() - getTopBarHeight() - getBottomBarHeight() -10;
        // Usable height is the canvas height minus the two 20-pixel bars and a 10-pixel margin,
        // e.g. 320 - 20 - 20 - 10 = 270. visibleRows is how many whole rows of
        // ScreenMetrics.rowHeight fit in it.
        ScreenMetrics.visibleRows = ScreenMetrics.availableHeight / ScreenMetrics.rowHeight;

        // Centres the 20-pixel overlay: a width of 240 gives (240 - 20) >> 1 = 110.
        overlayX=( (getWidth()-20)>>1);
        overlayY=( (getHeight()-20)>>1);
        overlayFrame=0;
        lastInputTime=System.currentTimeMillis(); //new input time

        Anyview.pointerSupported =  this.hasPointerEvents();

        //run thread after complete constructor
        new Thread(this).start();
    }


    /**
     * Both bars have a fixed height of 20 pixels.
     */
    private static int getBottomBarHeight(){

    	return 20;
    }


    private static int getTopBarHeight(){

    	return 20;
    }





    /**
     * Draws one thing, in order of priority: a running transition snapshot, otherwise the overlay,
     * otherwise the screens. Each path ends with drawFrameBuffer, which copies the buffer rotated
     * onto g when rotation is on and does nothing otherwise, since then bg is g itself.
     */
    public final void paint(Graphics g){

        int w = this.getWidth();
        int h = this.getHeight();

        Graphics bg = g;

        //check if screen needs to be rotated
        if ( AppSettings.rotateScreen != 0 ) {
            // Recreated when the logical size changes, for instance after a rotation change swaps
            // width and height.
            if ( this.frameBuffer==null || frameBuffer.getWidth()!=w || frameBuffer.getHeight()!=h ){
                this.frameBuffer=Image.createImage(w,h);
            }
            bg = this.frameBuffer.getGraphics();
        }else{//clear
            bg=g;
            this.frameBuffer=null;
        }

        // Only the snapshot is drawn while a transition runs; the real screens are repainted once
        // the run loop clears it.
        if (this.transitionImage!=null){
            switch(this.transitionType){
                case 1: { //1=right-to-left
                    int imgH = this.transitionImage.getHeight();
                    int imgW = this.transitionImage.getWidth();
                    int partW = imgW/3;

                    int x = this.transitionX;
                    int y = this.transitionY;
                    // Shows the rightmost partW*step columns at transitionX. With width 240 (partW
                    // 80) and step 2, the region starts at source x 80 and is 160 wide; step 3
                    // shows the whole image.
                    bg.drawRegion(this.transitionImage,imgW-(partW*this.transitionStep), 0,
                                partW*this.transitionStep, imgH,
                              0, x, y, Graphics.TOP|Graphics.LEFT);
                    break;
                }
                case 2: { //2=left-to-right
                    int imgH = this.transitionImage.getHeight();
                    int imgW = this.transitionImage.getWidth();
                    int partW = imgW/3;

                    // The image's leftmost partW*step columns are drawn so they end at
                    // transitionX. setScreenWithTransition puts that at the canvas width for this
                    // type.
                    int x = this.transitionX - (partW*this.transitionStep);
                    int y = this.transitionY;
                    bg.drawRegion(this.transitionImage, 0, 0,
                                partW*this.transitionStep, imgH,
                            0, x, y, Graphics.TOP|Graphics.LEFT);
                    break;
                }
                case 3: { //3=bottom-to-top
                    int imgH = this.transitionImage.getHeight();
                    int imgW = this.transitionImage.getWidth();
                    int partH = imgH/3;

                    int x = this.transitionX;
                    // The clip shows partH*step rows holding the top of the image at the bottom of
                    // the area. With height 300 and step 1, y is transitionY + 200 and 100 rows
                    // are visible.
                    int y = this.transitionY + imgH - (partH*this.transitionStep) ;
                    bg.setClip(this.transitionX,y,imgW,partH*this.transitionStep);
                    bg.drawImage(this.transitionImage,x, y,Graphics.TOP|Graphics.LEFT);
                    break;
                }
                case 4: { //4=top-to-bottom
                    int imgH = this.transitionImage.getHeight();
                    int imgW = this.transitionImage.getWidth();
                    int partH = imgH/3;
                    int x = this.transitionX;
                    // The image is shifted up so its bottom partH*step rows show at the top of the
                    // area. With height 300 and step 1 it is drawn at transitionY - 200 under a
                    // 100-row clip.
                    int y = this.transitionY - imgH + (partH*this.transitionStep) ;
                    bg.setClip(this.transitionX,this.transitionY,imgW,partH*this.transitionStep);
                    bg.drawImage(this.transitionImage,x, y,Graphics.TOP|Graphics.LEFT);
                    break;
                }
                case 5: { //5=expand-from-left
                    int imgH = this.transitionImage.getHeight();
                    int imgW = this.transitionImage.getWidth();
                    int partW = imgW/3;
                    int partH = imgH/3;
                    int x; int y;
                    // The image is split into three horizontal bands whose left edges lag by one
                    // band each, clamped at 0. At step 1, bands 0 and 1 start at x 0 and band 2 at
                    // partW; by step 3 all start at 0.
                    for(int i=0; i<3;i++){
                            x = partW*(i-this.transitionStep);
                            if (x < 0 ) {x=0;}
                            y=partH*i;
                            bg.drawRegion(this.transitionImage, 0,y, imgW-x, partH,
                                    0, x, y, Graphics.TOP|Graphics.LEFT);
                    }
                    // falls through: the centre region is drawn as well
                }
                case 6: { //6=expand-from-center
                    int imgH = this.transitionImage.getHeight();
                    int imgW = this.transitionImage.getWidth();
                    // Reveals a centred rectangle (step+1)/4 of each dimension. With width 240,
                    // steps 0 to 3 give 60, 120, 180 and 240, and at step 1 x is (240 - 120) >> 1
                    // = 60.
                    int partW = (imgW * (this.transitionStep+1)/4);
                    int partH = (imgH * (this.transitionStep+1)/4);
                    int x = (imgW - partW)>>1;
                    int y = (imgH - partH)>>1;
                    bg.drawRegion(this.transitionImage, x, y, partW, partH,
                            0, x, y, Graphics.TOP|Graphics.LEFT);
                    break;
                }
            }
            this.drawFrameBuffer(frameBuffer, g, w,h);
            return;
        }

        //overlay
        if (overlayActive==true) {
            Painter.drawOverlay(bg,overlayFrame,overlayX,overlayY);
            drawFrameBuffer(frameBuffer,g,w,h);
            return;
        }


        if ( fullRepaintPending ) {
            if ( currentScreen != null )
                currentScreen.paint(bg);
            for ( int i = 0; i < screenStack.size(); i++ )
                ((Screen)screenStack.elementAt(i)).paint(bg);
        } else {
            // Otherwise only the top stacked screen is painted; with an empty stack and no full
            // repaint pending, the base screen is not painted here.
            if (screenStack.size()>0){
                ((Screen)screenStack.elementAt(screenStack.size()-1)).paint(bg);
            }
        }

        drawFrameBuffer(frameBuffer,g,w,h);
    }


    /**
     * Makes the next paint redraw the base screen and the whole stack.
     */
    public final void invalidateAll(){

        fullRepaintPending = true;
        repaint();
    }



    /**
     * w and h are the logical, already swapped size, so the rotated image fills the physical
     * display. A 320x240 logical buffer turned 90 degrees covers a 240x320 screen.
     */
    private void drawFrameBuffer(Image im,Graphics g, int w, int h){

        //check if screen needs to be rotated
        if ( AppSettings.rotateScreen != 0 && this.frameBuffer!=null ) {
            switch (AppSettings.rotateScreen) {
                case 0:
                    g.drawImage(im, 0,0,Graphics.TOP|Graphics.LEFT);
                    break;

                case 1: // rotate 90 degrees clockwise
                    g.drawRegion(im,0,0, w,h, Sprite.TRANS_ROT90, 0, 0, Graphics.TOP|Graphics.LEFT);
                    break;

                case 2: // rotate 180 degrees
                    g.drawRegion(im,0,0, w,h, Sprite.TRANS_ROT180, 0, 0, Graphics.TOP|Graphics.LEFT);
                    break;

                case 3: // rotate 270 degrees clockwise
                   g.drawRegion(im,0 ,0,w,h, Sprite.TRANS_ROT270, 0, 0,Graphics.TOP|Graphics.LEFT);
                   break;
            }
        }

    }

 /**
 *  Set Overlay On or Off
 */

    static public void setOverlayActive(boolean active) {
        // Re-centres the overlay on the current logical size before switching it, so it follows
        // rotation changes.
        MainCanvas.overlayX=( (MainCanvas.getInstance().getWidth()-20)>>1);
        MainCanvas.overlayY=( (MainCanvas.getInstance().getHeight()-20)>>1);
        MainCanvas.overlayActive=active;
    }
 /**
 *  Set Overlay onto location and On or Off
 */
    static public void setOverlayAt(boolean active,int x, int y) {
        // Clamps the position so the 20-pixel overlay stays on the canvas: width 240 and x = 300
        // give 220, and negative values become 0.
        MainCanvas.overlayX=x;
        MainCanvas.overlayY=y;
        if (x < 0) overlayX=0;
        if (x > (MainCanvas.getInstance().getWidth()-20))overlayX=(MainCanvas.getInstance().getWidth()-20);
        if (y < 0) overlayY=0;
        if (y > (MainCanvas.getInstance().getHeight()-20))overlayY=(MainCanvas.getInstance().getHeight()-20);

        MainCanvas.overlayActive=active;
    }

    static public void setDisplay(Displayable screen) {
        DeviceBacklight.getDisplay().setCurrent(screen);
    }

    /**
     * Each tick runs in this order: transition step, overlay or animation and repaint, backlight,
     * inactivity check, sleep. Any Throwable inside the drawing part is printed and the loop
     * carries on.
     */
    public final void run() {
        long timeStarted;

        while (this.running) {
            timeStarted = System.currentTimeMillis();
            if(this.visible){
                try {
                    boolean transitionEnded=false;
                    //transitions
                    if (this.transitionImage!=null){
                        // Steps 1 to 3 are painted on successive ticks. After step 3 the snapshot
                        // is dropped, and transitionEnded forces one repaint of the real screens.
                        this.transitionStep++;
                        if (this.transitionStep > 3) {
                            this.transitionImage=null;
                            transitionEnded=true;
                        }
                    }

                    // While the overlay is on, every tick repaints and cycles the frame 0, 1, 2,
                    // 3, and screen animation is suspended.
                    if (overlayActive==true){
                        this.repaint();
                        overlayFrame++;
                        if (overlayFrame==4 ) overlayFrame=0;
                        // restarts the loop at once, skipping backlight, shutdown check and sleep
                        continue;
                    }else{

//start animate screen items
                        if ( screenStack.size() > 0 ) {
                            // Only the topmost stacked screen animates; the base screen animates
                            // only when the stack is empty.
                            Screen top = (Screen)screenStack.elementAt(screenStack.size() - 1);
                            if (top.isAnimated() && top.animate() )
                                repaintPending = true;
                        }
                        else {
                            if (currentScreen != null && currentScreen.isAnimated() && currentScreen.animate()   ) {
                                repaintPending = true;
                            }
                        }
//end animate screen items
                        if (transitionEnded==true || this.transitionImage!=null || repaintPending) {
                            this.repaint();
                            // serviceRepaints blocks until the requested paint has finished.
                            if (AppSettings.serviceRepaints) this.serviceRepaints();
                            repaintPending = false;
                        }
                    }

                } catch (Throwable t) {
                    System.out.println("Error: " + t.getClass().getName() + ". Msg: " + t.getMessage());
                }
                if (AppSettings.flashBackLight==true) {
                    if (DeviceBacklight.getDisplay().getCurrent() == this )	 DeviceBacklight.flashBacklight( 1000,  AppSettings.lightValue);
                }

            }//visible

            //Check timer to shutdown midlet
            if ( AppSettings.shutDownTime > 0  ) {
                // This check sits outside the visible test, so the app still closes after
                // shutDownTime ms without input while it is hidden. The current state is notified
                // before the loop stops and the app quits.
                if ( System.currentTimeMillis()-lastInputTime > AppSettings.shutDownTime) {
                    if (AppState.current!=null) AppState.current.onClose();
                    this.shutdown();
                    Anyview.quit();
                }
            }

            // Estimate time used in paint & input, then sleep to allow other threads to execute.
            long elapsed = System.currentTimeMillis() - timeStarted;
            // Sleeps for what is left of delayTime, but at least 3 ms. With delayTime 50, 20 ms of
            // work leads to a 30 ms sleep, and 60 ms of work to a 3 ms sleep.
            long sleepTime = AppSettings.delayTime - elapsed;
            if ( sleepTime < 3 )
                sleepTime = 3;
            if ( sleepTime > 0 )
                try { Thread.sleep( sleepTime ); } catch (InterruptedException ie) {  }
        }//while running
    }


    /**
     * Only reasserts full-screen mode. Dimensions come from screenWidth and screenHeight, not from
     * the reported size.
     */
    public final void sizeChanged(int w, int h) {
       this.setFullScreenMode(true);
    }



    /**
     * Resetting lastActionTime makes input in the next 100 ms be ignored. The base screen is then
     * re-shown and every layer repainted.
     */
    public final void resume(){
        lastActionTime = System.currentTimeMillis();
        DeviceBacklight.getDisplay().setCurrent(this);
    	if (currentScreen!=null){
            currentScreen.onShow();
        }
        invalidateAll();
    }

/**
 * Handled only while this canvas is the current displayable and more than 100 ms after the last
 * resume. A press resets the inactivity timer even when the overlay or a transition then drops it.
 */
public final void pointerPressed(int tx, int ty) {

    if ( DeviceBacklight.getDisplay().getCurrent() != this ) return;

    long now = System.currentTimeMillis();
    if ( now - lastActionTime < 100 )
        return;


    //drop all input events if the transition or overlay is active
    this.lastInputTime=System.currentTimeMillis(); //new input time
    if (overlayActive==true) return;
    if (this.transitionImage!=null) return;


    // Maps physical touch coordinates into the rotated logical frame, where getWidth and getHeight
    // already return the swapped size. At 90 degrees on a 240x320 display (logical height 240), a
    // touch at (40, 100) becomes (100, 200).
    int x=tx;
    int y=ty;
    //rotate coordinates
    switch(AppSettings.rotateScreen){
        case 1: //90
            x=ty;
            y=this.getHeight()-tx;

            break;

        case 3: //270
            x=this.getWidth()-ty;
            y=tx;
            break;

        case 2: //180
            x=this.getWidth()-tx;
            y=this.getHeight()-ty;
            break;
    }

        // A true result from the screen means its look changed, so a repaint is requested.
        if ( screenStack.size() > 0 ) {
            if (((Screen)screenStack.elementAt(screenStack.size() - 1)).handlePointerPressed(x, y)) {
                this.repaint();
            }
        }
        else {
            if (currentScreen.handlePointerPressed(x, y)) {
                this.repaint();
            }
        }
    }

/**
 * Only the mapped vertical coordinate is handed on to the screen.
 */
public final void pointerDragged(int tx, int ty) {
    if ( DeviceBacklight.getDisplay().getCurrent() != this ) return;

    long now = System.currentTimeMillis();
    if ( now - lastActionTime < 100 )
        return;

    //drop all input events if the transition or overlay is active
    this.lastInputTime=System.currentTimeMillis(); //new input time
    if (overlayActive==true) return;
    if (this.transitionImage!=null) return;


    int y=ty;

    //rotate coordinates
    switch(AppSettings.rotateScreen){
        case 1: //90
            y=this.getHeight()-tx;
        break;

        case 3: //270
            y=tx;
        break;

        case 2: //180
            y=this.getHeight()-ty;
        break;
    }

        if (screenStack.size() > 0  ) {
            if (((Screen)screenStack.elementAt(screenStack.size() - 1)).handlePointerDragged(y)) {
                this.repaint();
            }
        }
        else if (currentScreen.handlePointerDragged(y)) {
                this.repaint();
        }
}


/**
 * Unlike press and drag, a release is not dropped while the overlay or a transition is active. It
 * is still limited to the current displayable and to the 100 ms window after resume.
 */
public final void pointerReleased(int tx, int ty) {

    if ( DeviceBacklight.getDisplay().getCurrent() != this ) return;

    long now = System.currentTimeMillis();
    if ( now - lastActionTime < 100 )
        return;

    this.lastInputTime=System.currentTimeMillis(); //new input time

    int x=tx;
    int y=ty;
    //rotate coordinates
    switch(AppSettings.rotateScreen){
        case 1: //90
            x=ty;
            y=this.getHeight()-tx;

        break;

        case 3: //270
            x=this.getWidth()-ty;
            y=tx;
        break;

        case 2: //180
            x=getWidth()-tx;
            y=this.getHeight()-ty;
        break;
    }

        if ( screenStack.size() > 0 ) {
            if ( ((Screen)screenStack.elementAt( screenStack.size() - 1 )).handlePointerReleased(x, y)) {
                this.repaint();
            }
        } else {
            if (currentScreen.handlePointerReleased(x, y)) {
                this.repaint();
            }
        }
}

/**
 * The inactivity timer is reset before the overlay and transition checks. A handled key repaints,
 * and with an empty stack the key goes to the base screen when there is one.
 */
public final void keyRepeated(int keyCode){

    if ( DeviceBacklight.getDisplay().getCurrent() != this ) return;

    long now = System.currentTimeMillis();
    if ( now - lastActionTime < 100 )
        return;

    //drop all key events if the transition or overlay is active
    this.lastInputTime=System.currentTimeMillis(); //new input time
    System.out.println( "keyRepeated = " + keyCode );

    if (this.overlayActive==true) return;
    if (this.transitionImage!=null) return;

        if (screenStack.size() > 0 ){
            Screen s = (Screen)screenStack.elementAt(screenStack.size() - 1);
            if (s.handleKeyRepeated(keyCode  ) ) {
                this.repaint();
                return;
            }
        }
        else {
            if (currentScreen != null ){
                if (currentScreen.handleKeyRepeated(keyCode)) {
                    this.repaint();
                }
            }
        }

}

/**
 * Same gating and dispatch as keyRepeated, for key releases.
 */
public final void keyReleased(int keyCode){

    if ( DeviceBacklight.getDisplay().getCurrent() != this ) return;

    long now = System.currentTimeMillis();
    if ( now - lastActionTime < 100 )
        return;

    //drop all key events if the transition or overlay is active
    this.lastInputTime = System.currentTimeMillis(); //new input time
    System.out.println( "keyReleased = " + keyCode );

    if (this.overlayActive==true) return;
    if (this.transitionImage!=null) return;

        if (screenStack.size() > 0 ){
            Screen s = (Screen)screenStack.elementAt(screenStack.size()-1 );
            if (s.handleKeyReleased(keyCode) ) {
                this.repaint();
                return;
            }
        }
        else {
            if (currentScreen != null ){
                if (currentScreen.handleKeyReleased(keyCode)) {
                    this.repaint();
                }
            }
        }

}

    /**
     * Replaces the whole stack with a new base screen, without animation.
     */
    public final void setScreen(Screen screen) {
        this.setScreen(screen, -1);
    }

    public final void setScreen(Screen screen, int animOrientation) {
        this.setScreenWithTransition(screen, animOrientation, false);
    }

    /**
     * Clears every stacked screen, then sizes the new screen to the full canvas and lays it out
     * before it is shown. With transit, the screen is first rendered into a full-canvas snapshot
     * that the run loop reveals step by step.
     */
    private void setScreenWithTransition(Screen screen,int animOrientation,boolean transit) {
        screenStack.removeAllElements();

        screen.width = this.getWidth();
        screen.height = this.getHeight();
        screen.doLayout();
        this.fullRepaintPending = true;

        if (!transit){
            currentScreen = screen;
            this.repaint();

        }else{
            int iw=this.getWidth();
            int ih=this.getHeight();
            Image tImage =  Image.createImage(iw, ih);
            Graphics gimg = tImage.getGraphics();
            screen.paint(gimg,0,0);

            //transition
            this.transitionType=animOrientation;
            this.transitionStep=0;
            //2=left-to-right starts at the right edge of the canvas
            if (animOrientation==2 ) transitionX=this.getWidth();
            //5=expand-from-left starts at the left edge of the canvas
            if (animOrientation==5 ) transitionX=0;



            this.transitionY=0; //top of canvas

            this.transitionImage = tImage;

            currentScreen = screen;
            this.repaint();
        }

        // onActivate runs after the screen is installed and a repaint has been requested.
        if (screen!=null)screen.onActivate();
    }


    public final void pushScreen(Screen screen) {
        pushScreen(screen,-1);
    }

    /**
     * Marks the current top screen (or the base screen) as covered, then either starts a snapshot
     * transition or lays out the new screen and repaints at once. Animation needs
     * AppSettings.enableAnimate, an orientation other than -1, and a screen that is not a
     * ScrollableScreen.
     */
    public final void pushScreen(Screen screen,int animOrientation) {

        if ( screenStack.size() > 0 ) {
            ((Screen)screenStack.elementAt(screenStack.size() - 1)).onCovered();
        } else if (currentScreen!=null) {
            currentScreen.onCovered();
        }

        if (AppSettings.enableAnimate && animOrientation!=-1 && !(screen instanceof ScrollableScreen))  {
            //set step for animation
            this.transitionStep=0;
            this.transitionType=animOrientation;
            // Layout comes first so left, top, width and height are known. The snapshot is
            // anchored at the screen's own position and is no larger than the canvas.
            screen.doLayout();
            this.transitionX = screen.left;
            this.transitionY = screen.top;
            //get width and height of screen
            int iw = screen.width;
            int ih = screen.height;
            //ensure image is not bigger than canvas
            if (iw > this.getWidth())iw=this.getWidth();
            if (ih>this.getHeight())ih=this.getHeight();

            Image tImage =  Image.createImage(iw, ih);
            Graphics g = tImage.getGraphics();
            if (screen instanceof ScrollableScreen) {
                screen.setPosition(0,0);
                screen.paint(g,screen.left,screen.top);
                screen.setPosition(this.transitionX,this.transitionY);
            } else {
                screen.paint(g,screen.left,screen.top);
            }
            this.transitionImage = tImage;
            // add screen to stack
            screenStack.addElement(screen);
        }
        else {
            screen.doLayout();
            screenStack.addElement(screen);
            this.repaint();
        }

    }

 	/**
 	 * Closes and removes the top screen, then re-shows the new top and the base screen. The full
 	 * repaint redraws every layer the popped screen covered. Does nothing on an empty stack.
 	 */
 	public final synchronized void popScreen() {

            if ( screenStack.size() > 0 ) {
                this.fullRepaintPending = true;
                Screen screenToRemove = (Screen)screenStack.elementAt(screenStack.size() - 1);
                screenToRemove.onClose();
                screenStack.removeElementAt(screenStack.size() - 1);
                if ( screenStack.size() > 0 ) {
                    Screen top = (Screen)screenStack.elementAt(screenStack.size() - 1);
                    top.onShow();
                    if (currentScreen!=null) currentScreen.onShow();
                }
                else {
                    if (currentScreen!=null)currentScreen.onShow();
                }
                this.repaint();
            }
    }

    /**
     * Removes every alert screen from the stack.
     */
    public final synchronized void clearScreens() {
        int alertPos= -1;
        if ( screenStack.size() < 1 )
            return;
        // Each removal shifts the later elements, so the search restarts from the bottom until no
        // alert is left. Other screens keep their order.
        while ( ( alertPos = indexOfAlert() ) > -1 )
            screenStack.removeElementAt(alertPos);
        if ( screenStack.size() > 0 ) {
            Screen top = (Screen)screenStack.elementAt(screenStack.size() - 1);
            top.onShow();
        }
        else {
            if (currentScreen != null ) currentScreen.onShow();
        }
        this.repaint();
    }

    /**
     *
     * @return position of the AlertScreen if it is in the stack, -1 if not.
     */
    private synchronized int indexOfAlert() {
        // Returns the lowest index holding an AlertScreen.
        if ( screenStack.size() < 1 )
            return -1;
        for ( int i = 0 ; i < screenStack.size() ; i++ ) {
            if ( screenStack.elementAt(i) instanceof AlertScreen )
                return i;
        }
        return -1;
    }

    /**
     * The loop stops at its next check of running. Clearing instance makes the next getInstance
     * build a new canvas.
     */
    public final void shutdown() {
        try {
            if (this.running) this.running=false;
        } catch (Throwable e) { }
            instance=null;
    }

    /**
     * Rotations 1 and 3 are quarter turns, so the logical width is the physical height; 0 and 2
     * keep the physical size.
     */
    public final int getWidth() {
        if (AppSettings.rotateScreen != 0 && AppSettings.rotateScreen != 2) {
            return screenHeight;
        }
        return screenWidth;
    }

    public final int getHeight() {
        if (AppSettings.rotateScreen != 0 && AppSettings.rotateScreen != 2) {
            return screenWidth;
        }
        return screenHeight;
    }

    /**
     * Resumes ticking, reasserts full-screen mode, notifies the current state and repaints every
     * layer.
     */
    public final void showNotify(){
        System.out.println("showNotify...");

        this.visible=true;
        this.setFullScreenMode(true);
            if (AppState.current!=null) AppState.current.onShow();
        this.invalidateAll();
    }

    /**
     * Stops animation and repaints in the run loop; the inactivity check keeps running.
     */
    public final void hideNotify(){
        System.out.println("hideNotify...");
        this.visible=false;
        History.getInstance().pause();
    }

}
