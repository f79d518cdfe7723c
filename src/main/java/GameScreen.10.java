import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas
{
	static GloftMIDP midlet;
	static GameSprite[] sprites;
	static GameSprite[] menuSprites;
	static GameSprite[] effectSprites;
	public int selectedIndex;
	public StringBuffer textBuffer;
	public byte state;
	public byte subState;
	public Board board;
	public Level level;
	public boolean confirmed;
	public boolean redraw;
	public boolean busy;
	public boolean suspended;
	static boolean initialized;
	public static boolean exiting;
	int[] bufferB;
	int cellX;
	static int animFrame;
	static int animState;
	static int dataCount;
	int scrollX;
	int scrollY;
	int scrollMin;
	int scrollMax;
	int fadeY;
	int fadeAlpha;
	int fadeStep;
	Vector events;
	int holdA = 0;
	int downArrowX = 0;
	int arrowY = 0;
	static int listX;
	static int listY;
	String[] menuLabels;
	int[][] menuData;
	int menuCount;
	static int textX;
	static int textY;
	static int boxX;
	static int boxY;
	static int boxWidth;
	static int boxHeight;
	public static int bitRow = 0;
	static int hintX;
	static int hintWidth;
	static int hintHeight;
	static int listRowY;
	int repeatCount = 0;
	int pressX;
	int pressY;
	public static boolean isFirstHighlighted = false;
	public static boolean downArrowHeld = false;
	static int cursorX;
	static int cursorY2;
	static int pointerX;
	static int pointerY;
	boolean isDragging = false;
	boolean dragged = false;
	boolean confirmPending = false;

	private void handleScrollArrows()
	{
		//-- highlight the arrow being pressed
		if(isPressHit(getScreenWidth() - 30, 281, 30, 30))
			downArrowHeld = true;
		else if(isPressHit(getScreenWidth() - 30, 50, 30, 30))
			isFirstHighlighted = true;
		else
		{
			isFirstHighlighted = false;
			downArrowHeld = false;
		}


		int arrowX = getScreenWidth() - 30;
		//-- scroll down arrow
		if(hitTest(arrowX, 281, 30, 30))
		{
			downArrowHeld = false;
			pressDown();
			return;
		}
		//-- scroll up arrow
		if(hitTest(arrowX, 50, 30, 30))
		{
			isFirstHighlighted = false;
			pressUp();
			return;
		}
	}

	private void handleInput()
	{
		if(state == 8)
			handleSubmenuInput();
		else if(state == 15)
			handleListNav();

		// back button
		int backBtnX = 130;
		int backBtnY = 318;
		int backBtnW = 56;
		int backBtnH = 23;
		int backBtnAnchor = 33;
		// The back button is skipped while subState is 1 or once dragged is set; pressSelectKey
		// sets dragged, so repeated taps do not resend the key until it is cleared.
		if(subState != 1 && !dragged && isAlignedTapI(backBtnX, backBtnY, backBtnW, backBtnH, backBtnAnchor))
		{
			pressSelectKey();
			redraw = true;
			return;
		}
		// letter panel check
		if(state != 3 && state != 6 && !busy && 
				!exiting && state > 1 && state < 11 &&
				board.phase >= 2 && board.phase <= 6 && isLetterPanelHit())
		{
			// States 13 and 14 never reach this test, since only states 2 to 10 pass the check
			// above; the guard has no effect as written.
			if(state != 14 && state != 13)
			{
				confirmPending = true;
				confirmed = true;
				redraw = true;
				return;
			}
		}
	}

	private void handleSubmenuInput()
	{
		// The first matching region wins and sets bitRow; the checks run in this order, so an
		// earlier region shadows a later one where they overlap; a touch on none leaves bitRow at
		// 0.
		labelChoice: {
			if(isAlignedTapI(66, 286, 20, 16, 3))
			{
				bitRow = 3;
				if (true)
					break labelChoice;
			}
			if(isAlignedTapI(14, 286, 23, 16, 3))
			{
				bitRow = 2;
				if (true)
					break labelChoice;
			}
			if(isTouchNear(44, 286, 13)) 
			{
				bitRow = 1;
				if (true)
					break labelChoice;
			}
			if(isAlignedTapI(44, 262, 50, 10, 3))
			{
				bitRow = 4;
				if (true)
					break labelChoice;
			}
			if(isAlignedTapI(44, 307, 42, 10, 3))
			{
				bitRow = 5;
				if (true)
					break labelChoice;
			}
			bitRow = 0;
		} // labelChoice:
		
		switch(subState)
		{
		default:
			break;
		case 0:
			if(checkUpButtonTap())
			{
				resetPointer();
				return;
			}
			if(checkDownButtonTap())
			{
				resetPointer();
				return;
			}

			//-- menu prev
			if(isAlignedTapF(24, 286, 40, 26, 3))
			{
				resetPointer();
				pressLeft();
				return;
			}
			//-- menu next
			if(isAlignedTapF(66, 286, 43, 24, 3))
			{
				resetPointer();
				pressRight();
				return;
			}
			break;

		case 4:
			return;

		case 1:
			// Lowest value the left control may reach; at this value a left tap is taken on
			// release (isAlignedTapF) instead of on press, and a tap that began as a drag only
			// clears isDragging.
			int minValue = board.total - level.used + board.extra;
			// The right control steps only when repeatCount is exactly 10, so presses before that
			// count do nothing here.
			if(repeatCount == 10 && isAlignedTapI(66, 286, 20, 16, 3))
			{
				pressRight();
				return;
			}

			// Above the minimum a left press marks a drag and steps only at repeatCount 10;
			// otherwise it leaves the switch without trying the remaining controls.
			if(level.current != minValue && isAlignedTapI(14, 286, 23, 16, 3))
			{
				isDragging = true;
				if(repeatCount == 10)
				{
					pressLeft();
					return;
				}
				break;
			} else
			if(level.current == minValue && isAlignedTapF(14, 286, 23, 16, 3))
			{
				if(!isDragging)
				{
					pressLeft();
					resetPointer();
					return;
				}
				isDragging = false;
				resetPointer();
				return;
			}

			if(isPointerNear(44, 286, 13)) // menu option click
			{
				pressFire();
				resetPointer();
				return;
			}
			if(checkUpButtonTap())
			{
				resetPointer();
				return;
			}
			if(checkDownButtonTap())
			{
				resetPointer();
				return;
			}
			break;
		}
	}

	private boolean checkUpButtonTap()
	{
		if(isAlignedTapF(44, 262, 50, 10, 3))
		{
			pressUp();
			return true;
		}
		return false;
	}

	private boolean checkDownButtonTap()
	{
		if(isAlignedTapF(44, 307, 42, 10, 3))
		{
			pressDown();
			return true;
		}
		return false;
	}

	private void pressSelectKey()
	{
		dragged = true;
		// Key code 53 is the '5' key, used here as the select key.
		keyPressed(53);
	}

	private void releaseSelectKey()
	{
		keyReleased(53);
	}

	private void handlePointerTap()
	{
		if(exiting) {
			return;
		}


		// Left arrow sits 11 px left of the centred label; e.g. width 240 and label 100 give x =
		// 70 - 11 = 59.
		int leftBtnX = ((getScreenWidth() - GameSprite.getLabelWidth()) >> 1) - 7 - 4;
		int lewftBtnY = 103;
        int rightBtnX = ((getScreenWidth() + GameSprite.getLabelWidth() + 7) >> 1) - 2;
		int rightBtnY = 103;
		int leftBtnW = 15;
		int leftBtnH = 27;

		// Same value as leftBtnX; the select box starts 17 px to its right.
		int w = ((getScreenWidth() - GameSprite.getLabelWidth()) >> 1) - 7 - 4;
		int middleBtnX = w + 7 + 8 + 2;
		int middleBtnW = 80;
		int middleBtnY = 103;
        int middleBtnH = 27;

		//-- click on l arrow
		if(hitTest(leftBtnX, lewftBtnY, leftBtnW, leftBtnH))
		{
			pressLeft();
			return;
		}

		//-- click on r arrow
		if(hitTest(rightBtnX, rightBtnY, leftBtnW, leftBtnH))
		{
			pressRight();
			return;
		}

		//-- click on select
		if(hitTest(middleBtnX, middleBtnY, middleBtnW, middleBtnH))
		{
			pressSelect();
			return;
		}
	}

	private void handleListTaps()
	{
		if(animState == 4)
		{
			// Rows start half a sprite frame above dataCount and advance by hintWidth + hintHeight
			// per row; fadeY is the row count.
			listRowY = dataCount - (menuSprites[3].getFrameHeight(0) >> 1);
			for(int lokCiter = 0; lokCiter < fadeY; lokCiter++)
			{
				if(isTouchHit(hintX, listRowY + (hintHeight >> 1), 167, hintWidth + 4))
				{
					if(isTapped())
					{
						pressSelect();
						return;
					}
					// Tapping a row other than the first steps down and stores the row above;
					// tapping the first row steps up and stores row 1.
					if(lokCiter > 0)
					{
						fadeAlpha = lokCiter - 1;
						pressDown();
						return;
					}
					fadeAlpha = lokCiter + 1;
					pressUp();
					return;
				}
				listRowY += hintWidth + hintHeight;
			}
		}
		
		if(isCellHit(holdA, arrowY)) 
		{
			pressLeft();
			return;
		}
		
		if(isCellHit(downArrowX, arrowY))
		{
			pressRight();
			return;
		}

		if(events != null)
		{
			for(int i = 0; i < events.size(); i++)
			{
				int[] data = (int[])events.elementAt(i);
				// Entries with type 2 cannot be tapped; an entry is [type, x, y].
				if(data[0] == 2)
					continue;
				if(isPointerNear(data[1], data[2], 7))
				{
					// Tapping the selected dot confirms it; tapping dot 0 moves left, any other
					// dot moves right, with selectedIndex set one step away beforehand so the key
					// press lands on the tapped dot.
					if(i == selectedIndex)
					{
						pressSelect();
						break;
					}
					else if(i == 0)
					{
						selectedIndex = i + 1;
						pressLeft();
						break;
					} else
					{
						selectedIndex = i - 1;
						pressRight();
						break;
					}
				}
			}
		}
	}

	private boolean isPointerNear(int x, int y, int radius)
	{
		if(!isTapped())
			return false;
		// Distance is truncated to an int before comparison, so a point up to just under radius +
		// 1 away still counts as near.
		int x1 = x - cursorX;
		int y1 = y - cursorY2;
		if((int)Math.sqrt(x1 * x1 + y1 * y1) > radius)
			return false;
		return true;
	}

	private static boolean isTouchNear(int x, int y, int radius)
	{
		int x1 = x - pointerX;
		int y1 = y - pointerY;
		if((int)Math.sqrt(x1 * x1 + y1 * y1) > radius)
			return false;
		return true;
	}

	private boolean isCellHit(int x, int y)
	{
		return hitTest(x - 2, y - 2, 11, 11);
	}

	private boolean isLetterPanelHit() {
		return isPressHit(38, 103, 162, 84);
	}
	
	private boolean isSlotValid(int index)
	{
		// The slot is rejected when the entry it points to has -1 in column 1 or kind 2, 3 or 7 in
		// column 3; index is added to 6, so it selects among the reference columns starting at 6.
		if(scriptTable[scriptTable[bufferB[cellX]][6 + index]][1] == -1 || scriptTable[scriptTable[bufferB[cellX]][6 + index]][3] == 2 || scriptTable[scriptTable[bufferB[cellX]][6 + index]][3] == 7 || scriptTable[scriptTable[bufferB[cellX]][6 + index]][3] == 3)
			return false;
		return true;
	}

	// anchor flags: 1 = horizontal center, 2 = vertical center, 8 = right, 0x20 = bottom
	private boolean isAlignedTapF(int x, int y, int w, int h, int align)
	{
		if((align & 1) != 0)
			x -= w / 2;
		if((align & 2) != 0)
			y -= h / 2;
		if((align & 8) != 0)
			x -= w;
		if((align & 0x20) != 0)
			y -= h;
		return hitTest(x, y, w, h);
	}

	private boolean isAlignedTapI(int x, int y, int w, int h, int align)
	{
		if((align & 1) != 0)
			x -= w / 2;
		if((align & 2) != 0)
			y -= h / 2;
		if((align & 8) != 0)
			x -= w;
		if((align & 0x20) != 0)
			y -= h;
		return isPressHit(x, y, w, h);
	}

	private boolean isAlignedTapG(int x, int y, int w, int h, int align)
	{
		if((align & 1) != 0)
			x -= w / 2;
		if((align & 2) != 0)
			y -= h / 2;
		if((align & 8) != 0)
			x -= w;
		if((align & 0x20) != 0)
			y -= h;
		return isDragHit(x, y, w, h);
	}

	/*
	 * draw letter panel
	 */
	private void drawLetterPanel(int slideOffset) throws Exception
	{
		int panelHeight = 68;
		int cellSize = 18;
		int spacing = 25;
		int startX = 15;
		int startY = 216;

		// The panel image is made once and reused; each call repaints the cells over it, so cell
		// colours change without rebuilding the background.
		if(keyboardImage == null) {
			keyboardImage = Image.createImage(getScreenWidth(), panelHeight);
			keyboardGraphics = keyboardImage.getGraphics();

			keyboardGraphics.setColor(248, 248, 248);
			keyboardGraphics.fillRoundRect(0, 0, getScreenWidth(), panelHeight, 8 * 2, 8 * 2);
		}
		
		for(int row = 0; row < letterGrid.length; row++)
		{
			for(int col = 0; col < letterGrid[row].length; col++)
			{
				keyboardGraphics.setColor(192, 72, 72);
				// A cell is highlighted using its screen y (startY + row * 20), while it is drawn
				// at 6 + row * 20 inside the panel image, which is placed at screen y 210.
				if(pressX != -1 && isPointInRect(startX + col * spacing, startY + row * 20, cellSize, cellSize, pressX, pressY)) {
					keyboardGraphics.setColor(192, 40, 0);
				}
				keyboardGraphics.fillRoundRect(startX + col * spacing, 6 + row * 20, cellSize, cellSize, 8 / 2, 8 / 2);
				drawTextOn(keyboardGraphics, effectSprites[1], 0, String.valueOf(letterGrid[row][col]), startX + col * spacing + cellSize / 2, 6 + row * 20 + cellSize / 2, 3);
			}
		}

		// The panel may slide left but never right of x = 0.
		if(slideOffset > 0) {
			slideOffset = 0;
		}

		drawImage(keyboardImage, slideOffset, 216 - 6, 20);
	}

	private int pickLetterAtPointer()
	{
		int cellSize = 18;
		int spacing = 25;
		int startX = 15;
		int startY = 216;

		for(int row = 0; row < letterGrid.length; row++)
		{
			for(int col = 0; col < letterGrid[row].length; col++)
				if(hitTest(startX + col * spacing, startY + row * 20, cellSize, cellSize))
				{
					resetPointer();
					// The pointer is reset before returning, so one tap yields one letter.
					return letterGrid[row][col];
				}
		}
		return -1;
	}

	private boolean handleLetterKey(int keyCode)
	{
		boolean handled = false;
		if(keyCode == -1)
			return handled;
		// Only upper-case A to Z are added, and the buffer holds at most 8 letters; extra letters
		// are dropped but still count as handled.
		if(keyCode >= 65 && keyCode <= 90)
		{
			if(textBuffer.length() < 8)
				textBuffer.append((char)keyCode);
			handled = true;
		} else
		if(keyCode == 35 && textBuffer.length() > 0 && textBuffer.length() <= 8)
		{
			textBuffer.deleteCharAt(textBuffer.length() - 1);
			handled = true;
		}
		// The message is refreshed only when the buffer changes between empty and one letter, so
		// prompt 7 shows while there is text and -1 when the buffer is empty.
		if(handled && (textBuffer.length() == 0 || textBuffer.length() == 1))
		{
			redraw = true;
			if(textBuffer.length() > 0)
				setMessages(7, scriptTable[bufferB[cellX]][5]);
			else
				setMessages(-1, scriptTable[bufferB[cellX]][5]);
		}
		return handled;
	}

	private static boolean isPointInRect(int x, int y, int w, int h, int pointerX, int pointerY)
	{
		// Edges are inclusive, so the hit area is w + 1 by h + 1 pixels.
		if(pointerX >= x && pointerY >= y && pointerX <= x + w && pointerY <= y + h)
			return true;
		return false;
	}
	
	final static char letterGrid[][] =
	{
		{
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I'
		}, {
			'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R'
		}, {
			'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '\u0023'
		}
	};

	Image keyboardImage;
	Graphics keyboardGraphics;

}
