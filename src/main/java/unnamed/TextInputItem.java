/*
 * A single-line text-entry item. layout places it at a flowing row cursor and wraps it to a new
 * line when the row has too little room. paintItem draws the border, an optional icon, the
 * selection or background, and the text, shown as asterisks in password mode. handleKey consumes
 * every key: down toggles selection and fire triggers the item's action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class TextInputItem extends BaseItem {
	public Image icon;
  public String text = "";
  /**
   * layout also uses this to size the item, at 5 pixels per character.
   */
  public int maxLength = 60;
	public int inputMode=TextField.ANY;



  public TextInputItem() {
      setStyle(defaultStyle);
  }

  public TextInputItem(String text) {
      setStyle(defaultStyle);
      this.text = text;
  }

  public TextInputItem(int maxLength, String text) {
      this();
      this.maxLength = maxLength;
      this.text = text;
  }

  public TextInputItem(int maxLength, String text,int inputMode) {
      this();
      this.maxLength = maxLength;
      this.text = text;
	  this.inputMode=inputMode;
  }



/**
 * Returns true for every key, so no key reaches the screen; up and any other key do nothing.
 */
public final boolean handleKey(int keyCode) {
	if (keyCode==AppSettings.VKEY_UP){
		return true;
	}else if (keyCode==AppSettings.VKEY_DOWN){
		this.setSelected(!this.selected);
        return true;

	}else if (keyCode==AppSettings.VKEY_FIRE){
		 this.fireAction();
		 return true;
	}else{
		return true;
	}
}

/**
* Paints an item inside its box.
*/
  public final void paintItem(Graphics g,
                             int xloffset,
                             int topoffset ) {
      int y = top - topoffset;
      int x = left;
      // Skipped when the item lies entirely above the visible area.
      if ( y + height < 0 ) {
          return;
      }

      Painter.drawItemBorder( g, x, y, width );

      x = left + 1 - xloffset;
      y = top + 1 - topoffset;
			int w = width - 2;

			// An icon moves the text area right by the icon's width and narrows it by the same
			// amount.
			if (icon != null){
												g.drawImage(icon,x+2,y+2,Graphics.TOP|Graphics.LEFT);
												x=x+icon.getWidth();
												w=width - 2 - icon.getWidth();
			}


      if ( selected ) {
          Painter.drawSelection( g, x, y, w, 18 );
      }
      else {
          g.setColor(Painter.itemBackground);
          g.fillRect(x,y,w,18);
      }
      // Centres one line of text in the 20-pixel row.
      y = top + ( 20 - Font.getHeight()) / 2 - topoffset;

	//password mode, alone or with another constraint, shows the text masked
	if ((this.inputMode & TextField.PASSWORD) == 0)  {
	          if ( selected )
              Font.setColor(Painter.selectedTextColor);
          else
              Font.setColor(Painter.textColor);

          Font.setStyle(getStyle());
          Font.drawString(g, text, x+2, y);
	}else{
			StringBuffer s=new StringBuffer();
			// One asterisk per character, so the length stays visible.
			for ( int i = 0; i < text.length(); i++ ) {
					s.append('*');
			}
          if ( selected )
              Font.setColor(Painter.selectedTextColor);
          else
              Font.setColor(Painter.textColor);

          Font.setStyle(getStyle());
          Font.drawString(g, s.toString(), x+2, y);
	}

}

  /**
   * d is a cursor of x, y, width left on the row and row height, updated here for the next item.
   * Height is the larger of the font height and the icon height (at most 16), plus 6.
   */
  public final void layout( int[] d, int margin) {
      if ( !visible )
          return;


		int msgH=Font.getHeight();
		if (this.icon != null){
							int iconH=this.icon.getHeight();
							if (iconH> 16)iconH=16;
							if (iconH>msgH)msgH=iconH;
		}
		msgH=msgH+6;


      setLeft(d[0]);
		// In a taller row the item sits near its bottom.
		if (d[3]>msgH){
        	setTop(d[1]+d[3]-Font.getHeight()-1);
		}else{
				setTop(d[1]);
		}

	int longestLabel=20;
	if (this.icon != null){
		longestLabel=longestLabel+20;
	}

		//minimum of maxLength *5.
	int m=maxLength*5;
   // Width is the larger of 20 (40 with an icon) and maxLength*5, capped at margin: maxLength 60
   // gives 300, cut to 230 when margin is 230.
   if (longestLabel<m)longestLabel=m;
  if (longestLabel > margin)longestLabel = margin;
      width = longestLabel;
      height = msgH;

		//save current x,y,w,h
		int x=d[0];
		int y=d[1];
		int w=d[2];
		int h=d[3];

      //set next item
	if (d[2]<longestLabel){
				this.setTop(d[1]+d[3]+1);
        setLeft(3);
        d[0] = 3+longestLabel;
        d[1] =  y+h;
        d[2] = margin - longestLabel;
        d[3] =  msgH;
	}else{
        d[0] = x + longestLabel+3;
        d[1] = y;
        d[2] = margin - longestLabel-x;
        d[3] = msgH;
	}
		//add y offset bottom
	    if ( spacingAfter > -1 ) {
     		 // A spacingAfter of 0 or more sends the next item to a new line, spacingAfter pixels
     		 // lower.
     		 d[0] = 0;
      		 d[1] = d[1] + d[3]+1 + spacingAfter;
      		 d[2] = margin+3;
      		 d[3] = 1;
	    }

}//layout







}
