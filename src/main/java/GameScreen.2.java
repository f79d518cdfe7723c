import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {

	// Each row: {index, kind, ...parameters}
	public static final int[][] entryTable = {{0, 1, 1, 0}, {1, 3, 1, 1, 0, 0, 0, 1}, {2, 1, 1, 2}, {3, 2, 1, 3, 0, 2},
			{4, 1, 1, 4}, {5, 2, 0, 3, 0, 4}, {6, 2, 1, 5, 0, 5}};

	static Sprite[] menuSprites;
	static Sprite[] hudSprites;
	static Sprite[] titleSprites;
	static Sprite[] panelSprites;
	static Sprite[] bodySprites;
	static Sprite[] buttonPanels;

	public boolean soundOn;
	public int cursorX2;
	public int[] fieldValues;
	public int[] counters;
	public int phase;
	public int command;
	public byte state;
	public byte phase2;
	public byte subState;
	public int cursor;
	public GameState board;
	public int itemCount;
	public int chipCount;
	public int bombCount;
	public int bonus;
	public Level level;
	public byte lastValue;
	public boolean confirmed;
	public boolean redraw;
	public int hintY;
	public boolean hasMenu;
	public boolean hasDialog;
	public boolean hasSave;
	public boolean busy;
	public byte difficulty;
	public int elapsed;
	public int coins;
	public int[] bonusValues;
	public int bestKey;
	public int[] bestScores;
	public int[] bestTimes;
	public int bestRank;
	public int bestScore;
	public int[] barHeights;
	public int[] barValues;
	public int chartMax;
	public int chartStep;
	public int[] colA;
	public int[] colB;
	public int cameraY;
	public int accum;
	public byte[] saveData2;
	public int logCount;
	public int[] handHistory;

	public static String message;
	public static boolean exiting;
	public static String footerText;

	static Image backBuffer;
	static Graphics backGraphics;

	int[] bufferA;
	int[] bufferB;
	int cellX;
	int cellZ;
	static int flagBits;
	int[][] bitTable;
	int bitRow;
	int baseLine;
	static String currentLang;

	private void applyStage(int step) throws Exception
	{
		int targetRow = step;
		// Steps above 15 all run the case 15 branch; the unclamped value is kept as targetRow so
		// that step 15 + k restarts unit k.
		if (step > 15){
			step = 15;
		}
		switch (step) {
		case 0:
			GameCanvas.loadStrings(currentLang, 2);
			if (hasDialog) {
				board.mode = 7;
				counters[0] = 7;
				clearSprites();
			}

			if (hasMenu) {
				phase = 2;
			} 
			break;
		case 1: {
			int type = counters[4];
			int row = counters[5];
			
			if (type == 0) {
				int sz = counters[7];
				int bg_id = counters[1];
				if(row==0){	
					if(sz==0){
						counters[9] =10;
						counters[10] =20;

					} else if(sz==1){
						counters[9] =50;
						counters[10] =100;
					} else {
						counters[9] =100;
						counters[10] =200;
					}
					counters[2] =0+bg_id;
				}else{
					counters[2] =3+bg_id;				
					counters[8] =1;

				}

				if(bg_id==0){
					counters[11] =30;

				} else if(bg_id==1){
					counters[11] =60;
				} else {
					counters[11] =100;
				}
				counters[12] =8;
				counters[13] =1;
				itemCount = 0;
				chipCount = 0;
				bombCount = 0;
				
			} else if (type == 1) {
				int stage = counters[6];
			
				if(row==0){					
					counters[2] =stageTable[stage][0];				
					counters[9] =stageTable[stage][6];
					counters[10] =stageTable[stage][7];					
					counters[11] =stageTable[stage][1];
					counters[12] =stageTable[stage][2];					
					counters[13] =stageTable[stage][3];
					itemCount = baseLine;					
					// In this branch baseLine moves from entry 1 into itemCount, so entry 1 drops
					// by the amount handed out.
					setEntryValue(1,getEntryValue(1) - baseLine);
					
				}else{

					counters[2] =unitTable[stage][0];
					counters[8] =unitTable[stage][4];			
					counters[11] =unitTable[stage][1];
					counters[12] =unitTable[stage][2];					
					counters[13] =unitTable[stage][3];
					counters[3] =0;
					itemCount = unitTable[stage][5];	
				}
				chipCount = 0;
				bombCount = 0;
			} 
			
			
			// counters[2] was set by the type-specific branch above; if counters[4] is neither 0
			// nor 1 it keeps its earlier value.
			int nMapIndex = counters[2];	// map to load

			GameCanvas.openPack("/12");

			GameState.mapData = (byte[]) GameCanvas.readObject(nMapIndex);
			GameCanvas.closePack();

			initDigits();
			board = new GameState(counters);

			level = new Level((byte) 13, board, 0);
			board.setFieldValues(fieldValues);
			board.init();
			board.placeLevel(level, fieldValues, baseLine);

			// restore a saved game from its fixed offsets in the save record
			if (this.hasSave) {
				board.turn = this.saveData2[385];
				board.position = this.saveData2[386];
				board.moveCount = GameCanvas.readInt(this.saveData2, 387);
				if (board.viewMode == 1) {
					board.posX = GameState.positions[this.board.position * 3 + 0];
					board.posY = GameState.positions[this.board.position * 3 + 1];
				}

				for (int i = 0; i < board.cardTypes.length; i++) {
					board.cardTypes[i] = this.saveData2[481 + i];
					board.unitTypes[i] = this.saveData2[490 + i];
					board.grades[i] = this.saveData2[499 + i];
				}

				// Each of the 9 unit records is 10 bytes starting at 388: x, y, targetX, targetY,
				// step, direction, then an int state at +6. Unit 3, for example, starts at 388 +
				// 30 = 418.
				for (int i = 0; i < 9; i++) {
					int base = 388 + i * 10;
					int type1 = GameCanvas.readInt(saveData2, base + 6);
					// A state of -1 marks an empty slot: the unit is dropped and its card, unit
					// and grade entries reset, so later loops must allow null units.
					if (type1 == -1) {
						board.units[i] = null;

						board.cardTypes[i] = -1;
						board.unitTypes[i] = 0;
						board.grades[i] = 0;
						continue;
					}
					Level pLevel = board.units[i];
					pLevel.x = saveData2[base + 0];
					pLevel.y = saveData2[base + 1];
					pLevel.targetX = saveData2[base + 2];
					pLevel.targetY = saveData2[base + 3];
					pLevel.direction = saveData2[base + 5];
					pLevel.step = saveData2[base + 4];
					pLevel.setState(type1);

					// Unit 0 keeps the value set by placeLevel; only units 1..8 get their value
					// recomputed from the saved card, unit and grade types.
					if (i != 0) {
						byte cardType = board.cardTypes[i];
						byte unitType = board.unitTypes[i];
						byte gradeType = board.grades[i];
						pLevel.value = GameState.computeValue(unitType, gradeType, cardType);
						
						pLevel.cardType = cardType;
						pLevel.unitType = unitType;
						pLevel.grade = gradeType;
					}
					// Only card types 11 and 12 keep a unit type and grade; all others are cleared
					// to -1 and 0 after any recompute.
					if (pLevel.cardType != 11 && pLevel.cardType != 12) {
						pLevel.unitType = -1;
						pLevel.grade = 0;
					}

				}

				board.roundCount = saveData2[478];
				board.turnCount = saveData2[479];
				board.actionCount = saveData2[480];

				for (int i = 0; i < 4; i++)
					board.scores[i] = GameCanvas.readInt(saveData2, 508 + i * 4);
				for (int i = 0; i < 4; i++)
					board.lastScores[i] = GameCanvas.readInt(saveData2, 524 + i * 4);

				for (int i = 0; i < board.usedFlags.length; i++)
					board.usedFlags[i] = saveData2[540 + i] != 0;

				board.usedCount = saveData2[551];

				for (int i = 0; i < bonusValues.length; i++)
					bonusValues[i] = GameCanvas.readInt(saveData2, 560 + i * 4);

				bestKey = saveData2[620];

				for (int i = 0; i < 5; i++) {
					bestScores[i] = saveData2[621 + i];
					bestTimes[i] = saveData2[626 + i];
				}
				bestRank = GameCanvas.readInt(saveData2, 631);
				bestScore = saveData2[635];

				for (int i = 0; i < 5; i++) {
					barHeights[i] = saveData2[636 + i];
					barValues[i] = saveData2[641 + i];
				}
				chartMax = GameCanvas.readInt(saveData2, 646);
				chartStep = saveData2[650];
				for (int i = 0; i < 5; i++) {
					colA[i] = saveData2[651 + i];
					colB[i] = saveData2[656 + i];
				}

				// logCount is capped at 60, the size of the hand history read below, while
				// moveCount itself is left uncapped.
				if (board.moveCount > 60)
					this.logCount = 60;
				else
					this.logCount = board.moveCount;

				for (int i = 0; i < 60; i++) {
					this.handHistory[i] = GameCanvas.readInt(this.saveData2, 661 + i * 4);
				}
				GameState.deckIndex = this.saveData2[901];
				for (int i = 0; i < 9; i++) {
					GameState.deck[i] = GameCanvas.readInt(this.saveData2, 902 + i * 4);
				}
			}

			break;
		}
		case 2: {
			int type1 = counters[4];
			byte[] arr = board.cardTypes;
			int[] cardTypeMap = new int[arr.length];
			for (int i = 0; i < cardTypeMap.length; i++)
				cardTypeMap[i] = arr[i];
			// Sprites load in sorted card-type order rather than slot order; each type loads only
			// once, even when several slots share it.
			int[] idxMap = GameCanvas.sortIndices(cardTypeMap);
			GameCanvas.openPack("/7");

			for (int i = 0; i < arr.length; i++) {
				int setID = arr[idxMap[i]];
				if ((setID != -1) && (bodySprites[setID] == null)) {
					bodySprites[setID] = new Sprite();

					// For type 1, set 13 reads the entry offset by the top byte of the current
					// bitTable row. The shift is signed, so a top bit set gives a negative offset.
					if ((type1 == 1) && (setID == 13)){
						bodySprites[setID].load(
								GameCanvas.readBytes(setID
										+ ((bitTable[bitRow][0] & 0xFF000000) >> 24)), 0
						);
					} else {
						bodySprites[setID].load(GameCanvas.readBytes(setID), 0);
					}
				}
			}

			// Palettes are added only when sets 11 or 12 were loaded above, from entries 15..23
			// and 24..29 of the same pack.
			if (bodySprites[11] != null) {
				for (int i = 0; i < 9; i++) {
					byte[] data = GameCanvas.readBytes(15 + i);
					bodySprites[11].setPalette(i, data);
				}
			}
			if (bodySprites[12] != null) {
				for (int i = 0; i < 6; i++) {
					byte[] data = GameCanvas.readBytes(24 + i);
					bodySprites[12].setPalette(i, data);
				}
			}
			GameCanvas.closePack();
			break;
		}
		case 3: {
			byte[] arr = board.cardTypes;
			int[] cardTypeMap = new int[arr.length];
			for (int i = 0; i < cardTypeMap.length; i++)
				cardTypeMap[i] = arr[i];
			int[] idxMap = GameCanvas.sortIndices(cardTypeMap);
			GameCanvas.openPack("/8");
			for (int i = 0; i < arr.length; i++) {
				int setID = arr[idxMap[i]];
				if (setID != -1) {
					// Set 13 never gets a button panel, so buttonPanels[13] stays null.
					if (setID == 13)
						continue;
					if (buttonPanels[setID] == null) {
						buttonPanels[setID] = new Sprite();
						buttonPanels[setID].load(GameCanvas.readBytes(setID), 0);
					}
				}
			}
			GameCanvas.closePack();

			if (hasMenu) {
				if (hasDialog) {
					phase = 7;
				} else {
					phase = 15;
				}
			}

			break;
		}
		case 4:
			GameCanvas.openPack("/2");
			panelSprites[0] = new Sprite();
			panelSprites[0].load(GameCanvas.readBytes(0), 0);
			GameCanvas.closePack();
			break;
		case 5:
			panelSprites[2].setupImage(0, 1, -1, -1);
			panelSprites[2].setupImage(1, 1, -1, -1);
			panelSprites[2].build();
			break;
		case 6: {
			GameCanvas.openPack("/2");
			byte[] data = (byte[]) GameCanvas.readObject(3);
			panelSprites[0].loadAnimation(data);
			data = (byte[]) GameCanvas.readObject(5);
			panelSprites[2].loadAnimation(data);
			// Frame step is a sixth of the frame count, rounded down; for example, 20 frames give
			// a step of 3. Fewer than 6 frames give a step of 0.
			panelSprites[2].setFrameStep(panelSprites[2].getFrameCount() / 6);
			GameCanvas.closePack();
			break;
		}
		case 7:
			this.loadPhaseResources(board.mode);
			break;
		case 8:
			this.loadSprites();
			break;
		case 9:
			resetSprites();
			break;
		case 10:
			this.buildSprites();
			if (hasDialog) {
				phase = 15;
			}
			break;
		case 11:
			GameCanvas.openPack("/6");
			hudSprites[2] = new Sprite();
			hudSprites[2].load(GameCanvas.readBytes(2), 0);
			hudSprites[5] = new Sprite();
			hudSprites[5].load(GameCanvas.readBytes(5), 0);
			hudSprites[0] = new Sprite();
			hudSprites[0].load(GameCanvas.readBytes(0), 0);
			hudSprites[3] = new Sprite();
			hudSprites[3].load(GameCanvas.readBytes(3), 0);
			hudSprites[4] = new Sprite();
			hudSprites[4].load(GameCanvas.readBytes(4), 0);
			hudSprites[6] = new Sprite();
			hudSprites[6].load(GameCanvas.readBytes(6), 0);
			hudSprites[8] = new Sprite();
			hudSprites[8].load(GameCanvas.readBytes(8), 0);
			hudSprites[9] = new Sprite();
			hudSprites[9].load(GameCanvas.readBytes(9), 0);
			hudSprites[10] = new Sprite();
			hudSprites[10].load(GameCanvas.readBytes(10), 0);
			hudSprites[11] = new Sprite();
			hudSprites[11].load(GameCanvas.readBytes(11), 0);
			{
				byte[] data = GameCanvas.readBytes(12);
				byte[] data1 = GameCanvas.readBytes(13);
				byte[] data2 = GameCanvas.readBytes(14);
				hudSprites[5].setPalette(0, data);
				hudSprites[5].setPalette(1, data1);
				hudSprites[5].setPalette(2, data2);
			}
			GameCanvas.closePack();
			break;
		case 12:
			hudSprites[0].setupImage(0, 0, -1, -1);
			hudSprites[0].build();
			hudSprites[2].setupImage(0, 0, -1, -1);
			hudSprites[2].build();
			hudSprites[3].setupImage(0, 0, -1, -1);
			hudSprites[3].setupImage(1, 0, -1, -1);
			hudSprites[3].build();
			hudSprites[4].setupImage(0, 0, -1, -1);
			hudSprites[4].build();
			hudSprites[5].setupImage(0, 0, -1, -1);
			hudSprites[5].build();
			hudSprites[6].setupImage(0, 0, -1, -1);
			hudSprites[6].build();
			for (int i = 0; i < 7; i++) {
				hudSprites[8].setupImage(i, 0, -1, -1);
			}
			hudSprites[8].build();
			hudSprites[9].setupImage(0, 0, -1, -1);
			hudSprites[9].build();
			hudSprites[10].setupImage(0, 0, -1, -1);
			hudSprites[10].build();
			hudSprites[11].setupImage(0, 0, -1, -1);
			hudSprites[11].build();
			break;
		case 13: {
			cursorX2 = getPhase();
			Button.load("/3", 1);
			Button.load("/3", 2);
			Button.load("/3", 4 + cursorX2);

			Button.load("/3", 13);
			Button.load("/3", 14);
			Button.load("/3", 16);
			Button.load("/3", 20);
			Button.load("/3", 21);
			Button.load("/3", 22);
			Button.load("/3", 23);
			break;
		}
		case 14: {
			GameCanvas.openPack("/1");
			Level.tileData = GameCanvas.readBytes(0);
			Level.headerSize = 8;
			Level.tileCols = GameCanvas.readInt(Level.tileData, 0);
			Level.tileRows = GameCanvas.readInt(Level.tileData, 0 + 4);
			GameCanvas.closePack();

			Level.scaledHeights = new int[13][13];
			for (int j = 0; j < 13; j++) {
				for (int i = 0; i < 13; i++) {
					// (h << 10) * 1000 / 10240 equals h * 100; for example, a height of 3 gives
					// 3072000 / 10240 = 300. The intermediate overflows int only for heights above
					// about 2096.
					Level.scaledHeights[j][i] = (GameState.heightMap[j][i] << 10) * 1000 / 10240;
				}
			}
			break;
		}
		case 15: {
			Level[] t = board.units;
			// Unit index is the original step minus 15, so steps 15..23 visit units 0..8; a null
			// unit is skipped.
			int valueIndex = targetRow - 15;
			if (t[valueIndex] != null) {
				if (t[valueIndex].isActive()) {
					t[valueIndex].restart();
					t[valueIndex].animState = 1;
					t[valueIndex].duration = t[valueIndex].getDuration();
				}
			}

			if (this.hasSave) {
				// The board refresh runs once, after the last unit (index 8) has been restarted,
				// and only when restoring a save.
				if (valueIndex == 8)
					board.refresh();
			}

			break;
		}
		default:
			break;
		}
		// Runs after every step, including unknown ones, so memory is reclaimed between loading
		// steps.
		GameCanvas.collectGarbage();
	}
	
	/** Releases stage resources; a full reset also drops the board and sounds. */
	private void resetStage(boolean bReset) throws Exception
	{
		// Partial resets keep units, the tile data and the map so that only animations and sprites
		// are rebuilt.
		clearSprites();
		if (bReset)
		{
			panelSprites[0] = null;
		}
		hudSprites[0] = null;
		hudSprites[1] = null;
		hudSprites[10] = null;
		if (bReset)
		{
			hudSprites[2] = null;
			hudSprites[3] = null;
			hudSprites[4] = null;
			hudSprites[5] = null;
			hudSprites[6] = null;
			hudSprites[8] = null;
			hudSprites[9] = null;
			hudSprites[11] = null;
			hudSprites[7] = null;
		}

		if (bReset)
		{
			Level.tileData = null;
			// The loop checks for null because a reset can run before step 14 has built the table.
			for (int j = 0; j < 13; j++)
				if (Level.scaledHeights != null )
					Level.scaledHeights[j] = null;
			Level.scaledHeights = null;
		}
		if (board != null)
		{
			if (bReset)
			{
				board.cache = null;
				// A full reset drops the units before board itself; a partial reset keeps units
				// but clears their animation.
				for (int j = 0; j < board.units.length; j++)
				{
					board.units[j] = null;
				}
				level = null;
				for (int j = 0; j < 30; j++)
				{
					bodySprites[j] = null;
				}
			}
			else
			{
				for (int j = 0; j < board.units.length; j++)
				{
					if (board.units[j] != null)
						board.units[j].animation = null;
				}
				for (int j = 0; j < 30; j++)
				{
					bodySprites[j] = null;
				}
			}
			for (int j = 0; j < 13; j++)
			{
				buttonPanels[j] = null;
			}
			if (bReset)
			{
				GameState.mapData = null;
				board = null;
			}
		}
		Button.stopAll();
		if (bReset)
		{
			Button.unload(1);
			Button.unload(2);
			// Uses the cursorX2 stored at step 13 so that the same sound entry that was loaded is
			// the one unloaded.
			Button.unload(4 + cursorX2);

			Button.unload(13);
			Button.unload(14);
			Button.unload(16);
			Button.unload(20);
			Button.unload(23);
		}

		GameCanvas.collectGarbage();
	}

	/** Current game mode of the board. */
	private int getPhase()
	{
		return board.mode;
	}

	private void handleCommand(int command) throws Exception
	{
		switch (command)
		{
		case 0:
			// hintY of 2 or more means a stage is active, so it is torn down fully before the
			// title strings load.
			if (hintY >= 2){
				resetStage(true);
			}
			GameCanvas.loadStrings(currentLang, 1);

			// The back buffer is made once, screen-sized; on the first call the method returns
			// right after creating it.
			if (backBuffer == null) {
				backBuffer = Image.createImage(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
				backGraphics = backBuffer.getGraphics();
				return;
			}
			break;
		case 1:
			panelSprites[2] = null;
			GameCanvas.openPack("/2");
			panelSprites[2] = new Sprite();
			panelSprites[2].load(GameCanvas.readBytes(2), 0);
			GameCanvas.closePack();	
			return;
		case 2:
			panelSprites[2].setupImage(0, 27, 52, -1);
			panelSprites[2].setupImage(0, 1, -1, -1);
			panelSprites[2].setupImage(1, 1, -1, -1);
			panelSprites[2].setupImage(2, 1, -1, -1);
			panelSprites[2].build();
			return;
		case 3: {
			GameCanvas.openPack("/2");
			byte[] data = (byte[]) GameCanvas.readObject(5);
			panelSprites[2].loadAnimation(data);
			panelSprites[2].setFrameStep(panelSprites[2].getFrameCount() / 6);
			GameCanvas.closePack();
			return;
		}
		case 4:
			GameCanvas.openPack("/5");
			titleSprites[0] = new Sprite();
			titleSprites[0].load(GameCanvas.readBytes(0), 0);
			titleSprites[1] = new Sprite();
			titleSprites[1].load(GameCanvas.readBytes(1), 0);
			titleSprites[3] = new Sprite();
			titleSprites[3].load(GameCanvas.readBytes(3), 0);
			titleSprites[4] = new Sprite();
			titleSprites[4].load(GameCanvas.readBytes(4), 0);
			titleSprites[5] = new Sprite();
			titleSprites[5].load(GameCanvas.readBytes(5), 0);
			GameCanvas.closePack();	
			initMenuLayout();
			return;
		case 5:
			return;
		case 7:
			titleSprites[1].setupImage(0, 0, -1, -1);
			titleSprites[1].build();
			titleSprites[0].setupImage(0, 0, -1, -1);
			titleSprites[0].build();
			panelSprites[2].setupImage(2, 0, -1, -1);
			initTitleSprites();
			return;
		case 8:
			Button.load("/3", 0);
			return;
		case 9:
			if (hintY > 0 && !Button.isPlaying(0))
			{
				Button.play(0, 0, 1, soundOn ? 100 : 0, 0);
			}
			initBuffers();
			resetTo(0);
			if (hintY >= 2 && hintY != 4)
			{
				if(counters[4] == 1 )
				{
					if(chipCount>0 && counters[5] ==1 && counters[6] == unitTable.length-1  ){
						GameCanvas.openPack("/5");
						titleSprites[6] = new Sprite();
						titleSprites[6].load(GameCanvas.readBytes(6), 0);	
						GameCanvas.closePack();				
						titleSprites[6].setupImage(0,0,-1,-1);	
						titleSprites[6].build();	
						
						 // The bit index is 8 + 7 - 1 = 14 with the shown 7-row entry table, so
						 // adding rows moves the bit.
						 flagBits |= (1<<(8+entryTable.length-1));
						 resetTo(89);

					}else{
						// Hand data is packed and the save rebuilt only for row 0; byte 368 is
						// cleared before the save is rebuilt.
						if(counters[5] ==0){
							packHandData();
							this.saveData2[368] = (byte)0;
							
							this.buildSaveData();
						}
						 queueStage(39);

					}

				} else if(counters[4] == 0 ){
					 queueStage(1);
				}
				
			} else
			{
				// hintY 4 saves without queueing a stage, and hand data is packed only for type 1.
				if (hintY == 4 && counters[5] == 0)
				{
					if(counters[4] == 1 ){
						packHandData();
					}
					this.saveData2[368] = (byte)0;
					
					this.buildSaveData();
				}
				bonus = 0;
			}
			
			GraphicsUtil.resetBlink();
			busy = false;
			redraw = true;
			break;
		default:
			break;
		}
	}	

	/** Releases the title screen. */
	private void closeMenu() throws Exception
	{
		resetMenuSprites();
		titleSprites[1] = null;
		Button.stopAll();
		Button.unload(0);
	}
	
	private void loadStage(int xxxx) throws Exception
	{
		switch (xxxx)
		{
		case 0:
			GameCanvas.openPack("/4");
			menuSprites[1] = new Sprite();
			menuSprites[1].load(GameCanvas.readBytes(1), 0);
			menuSprites[2] = new Sprite();
			menuSprites[2].load(GameCanvas.readBytes(2), 0);
			GameCanvas.closePack();	
			return;
		case 1:
			menuSprites[1].setupImage(0, 0, -1, -1);
			menuSprites[1].setupImage(1, 0, -1, -1);
			menuSprites[1].build();	
			menuSprites[2].setupImage(0, 0, -1, -1);
			menuSprites[2].build();
			return;
		case 2:
			GameCanvas.openPack("/2");
			panelSprites[1] = new Sprite();
			panelSprites[1].load(GameCanvas.readBytes(1), 0);
			GameCanvas.closePack();	
			return;
		case 3:
			// Slot 0 is set up three times in a row before slot 3.
			panelSprites[1].setupImage(0, 1, -1, -1);	
			panelSprites[1].setupImage(0, 1, -1, -1);	
			panelSprites[1].setupImage(0, 1, -1, -1);	
			panelSprites[1].setupImage(3, 1, -1, -1);
			panelSprites[1].build();	
			return;
		case 4: {
			GameCanvas.openPack("/2");
			byte[] data = (byte[]) GameCanvas.readObject(4);
			panelSprites[1].loadAnimation(data);
			GameCanvas.closePack();		
			return;
		}
		case 6: {
			Button.load("/3", 17);
			Button.load("/3", 18);
			return;
		}
		case 7:
			{
			GameCanvas.openPack("/11");
			Level.animTable = (int[][]) GameCanvas.readObject(0);
			GameState.heightMap = (byte[][]) GameCanvas.readObject(1);
			// Object 2 is read and discarded; the read still has to happen before object 3.
			GameCanvas.readObject(2);
			GameState.positions = (int[]) GameCanvas.readObject(3);
			GameState.typeTable = (byte[]) GameCanvas.readObject(4);
			GameState.gradeTable = (byte[]) GameCanvas.readObject(5);
			GameState.costTable = (byte[]) GameCanvas.readObject(6);
			GameState.rangeTable = (byte[]) GameCanvas.readObject(7);
			GameState.powerTable = (byte[]) GameCanvas.readObject(8);
			GameState.speedTable = (byte[]) GameCanvas.readObject(9);
			GameCanvas.closePack();
			this.initArrays();
			break;
			}
		default:
			break;
		}
	}

	private void initBuffers()
	{
		// Buffers are built only once; the null check on bufferB makes later calls do nothing.
		if (this.bufferB != null)
			return;
		this.bufferA = new int[10];
		this.bufferB = new int[10];
		this.cellX = 0;
		// cellZ starts at -1 until resetCells sets it.
		this.cellZ = -1;
		this.resetCells(0);
	}

	private void resetTo(int i)
	{
		this.cellX = 0;
		this.seekCell(i);
	}
	
}
